package com.lorrizo.tomobox.model.extend.realtime;

import android.content.Context;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * The process's one WebRTC core: the peer connection factory and the audio device module whose
 * recorded microphone samples go to the current mic samples listener. The activity releases it
 * when it is destroyed; the next get builds a new one.
 */
public final class WebRtcCore {
    private static WebRtcCore instance;

    public final PeerConnectionFactory factory;
    private final JavaAudioDeviceModule audioDeviceModule;
    private volatile JavaAudioDeviceModule.SamplesReadyCallback micSamplesListener;

    private WebRtcCore(Context context) {
        audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setSamplesReadyCallback(samples -> {
                    JavaAudioDeviceModule.SamplesReadyCallback l = micSamplesListener;
                    if (l != null) l.onWebRtcAudioRecordSamplesReady(samples);
                })
                .createAudioDeviceModule();
        factory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(audioDeviceModule)
                .createPeerConnectionFactory();
    }

    public static synchronized WebRtcCore get(Context context) {
        if (instance == null) {
            instance = new WebRtcCore(context.getApplicationContext());
        }
        return instance;
    }

    public void setMicSamplesListener(JavaAudioDeviceModule.SamplesReadyCallback listener) {
        micSamplesListener = listener;
    }

    public void release() {
        synchronized (WebRtcCore.class) {
            if (instance == this) instance = null;
        }
        micSamplesListener = null;
        factory.dispose();
        audioDeviceModule.release();
    }
}
