package com.lorrizo.tomobox.model.extend.realtime;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;

/**
 * A PeerConnection.Observer whose callbacks do nothing; subclasses override the ones they need.
 */
public class SimplePeerConnection implements PeerConnection.Observer {
    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }
}
