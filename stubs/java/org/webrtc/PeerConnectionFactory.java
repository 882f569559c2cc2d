// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
    public static class Builder {
        private JavaAudioDeviceModule adm;

        public Builder setAudioDeviceModule(JavaAudioDeviceModule adm) {
            this.adm = adm;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(adm);
        }
    }

    final JavaAudioDeviceModule adm;

    private PeerConnectionFactory(JavaAudioDeviceModule adm) {
        this.adm = adm;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(this, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // Ignores id and source, unlike WebRTC, whose track carries that id and draws audio from
        // the source.
        return new AudioTrack();
    }

    public void dispose() {
    }
}
