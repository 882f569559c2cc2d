package com.lorrizo.tomobox.model.extend.health

import androidx.health.connect.client.HealthConnectClient
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Checks on an IO thread whether all permissions are granted and reports the result on the main thread. */
fun checkPermissionsAsync(client: HealthConnectClient, permissions: Set<String>, callback: Consumer<Boolean>) {
    // Each call creates a scope that nothing cancels, so the callback can still run after the
    // caller is gone.
    CoroutineScope(Dispatchers.IO).launch {
        // A failed query, such as a lost connection to the service, counts as not granted.
        val granted = try {
            client.permissionController.getGrantedPermissions()
        } catch (e: Exception) {
            emptySet()
        }
        // An empty permission set always counts as granted.
        val hasAll = granted.containsAll(permissions)
        withContext(Dispatchers.Main) {
            callback.accept(hasAll)
        }
    }
}
