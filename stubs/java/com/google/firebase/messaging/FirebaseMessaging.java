package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Firebase Messaging stand-in (the served client needs Google's servers and Play services): it
 * issues this app's push registration token on first request and keeps it.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":"
                    + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
