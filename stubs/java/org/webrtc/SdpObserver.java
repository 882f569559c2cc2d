// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
