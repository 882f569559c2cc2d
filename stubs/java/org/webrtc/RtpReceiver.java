// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
