/*
 * Sums recorded steps between two instants through Health Connect's suspending aggregate query,
 * run inside runBlocking on the IO dispatcher so non-coroutine callers get a plain Long. The
 * calling thread waits until the query finishes.
 */
package com.lorrizo.tomobox.model.extend.health

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object HealthConnectBlocking {

    @JvmStatic
    fun getTodayStepsBlocking(
        client: HealthConnectClient,
        startOfDay: Instant,
        endTime: Instant
    ): Long = runBlocking(Dispatchers.IO) {
        val request = AggregateRequest(
            metrics = setOf(StepsRecord.COUNT_TOTAL),
            timeRangeFilter = TimeRangeFilter.between(startOfDay, endTime)
        )
        // Any exception thrown by aggregate propagates through runBlocking to the caller.
        val result = client.aggregate(request)
        // Yields 0 when the result holds no total, such as when no step records fall in the range.
        result[StepsRecord.COUNT_TOTAL] ?: 0L
    }
}
