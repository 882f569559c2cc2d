// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;

/** A data channel carried by its peer connection's link to the remote peer. */
public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection pc;
    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection pc, String label) {
        this.pc = pc;
        this.label = label;
    }

    public String label() {
        return label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        return pc.sendData(bytes);
    }

    /**
     * Goes straight to CLOSED, skipping the CLOSING state that WebRTC passes through.
     */
    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        observer = null;
    }

    void setState(State s) {
        if (state == s || state == State.CLOSED) return;
        state = s;
        Observer o = observer;
        if (o != null) o.onStateChange();
    }

    void deliver(byte[] bytes) {
        Observer o = observer;
        // Every message arrives with binary set to false, whatever flag the sender used, because
        // the frame carries no such bit; WebRTC keeps the flag.
        if (o != null && state == State.OPEN) o.onMessage(new Buffer(ByteBuffer.wrap(bytes), false));
    }
}
