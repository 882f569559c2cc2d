package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine cannot run here). It is a plain view that the
 * game screen holds; UnitySendMessage prints every message sent to Unity as one line
 * {@code UNITY <object> <method> <message>} and keeps it for the host and tests.
 */
public class UnityPlayer extends FrameLayout {
    private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /** The engine's lifecycle: the stand-in has no game loop to pause, resume or end. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT.add(new String[]{gameObject, method, message});
        System.out.println("UNITY " + gameObject + " " + method + " " + message);
        System.out.flush();
    }

    /** Every message sent so far, oldest first: {object, method, message}. */
    public static List<String[]> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentMessages() {
        SENT.clear();
    }
}
