// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM): see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local track (from an AudioSource) or a remote one, whose PCM goes to its sinks. */
public class AudioTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();
    private volatile double volume = 1.0;

    AudioTrack() {
        super("audio");
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void addSink(AudioTrackSink sink) {
        sinks.add(sink);
    }

    public void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }

    /** Remote 16-bit mono PCM arriving from the peer. */
    void deliver(byte[] pcm, int sampleRate) {
        if (!enabled()) return;
        for (AudioTrackSink s : sinks) {
            s.onData(ByteBuffer.wrap(pcm).asReadOnlyBuffer(), 16, sampleRate, 1, pcm.length / 2, System.currentTimeMillis());
        }
    }
}
