// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

/** The local microphone source; the factory's audio device module records it. */
public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
    }
}
