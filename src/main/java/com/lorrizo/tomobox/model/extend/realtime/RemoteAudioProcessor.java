package com.lorrizo.tomobox.model.extend.realtime;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lorrizo.tomobox.utils.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the remote voice itself (WebRTC's own playout is muted) on a thread of its own, through an
 * AudioTrack on the voice call stream, with the voice preset applied to each 16-bit PCM frame.
 * Presets: 2 raises the voice by a quarter, 3 lowers it by a fifth; 1 and any other play it as it
 * is. Every frame's buffer goes back to the pool once played or dropped.
 */
public class RemoteAudioProcessor {
    private static final String TAG = "RemoteAudioProcessor";
    /** About two seconds of 10 ms frames; later frames are dropped while the queue is full. */
    private static final int MAX_QUEUED = 200;

    private static final class Frame {
        final byte[] pcm;
        final int len;
        final int rate;
        final int channels;

        Frame(byte[] pcm, int len, int rate, int channels) {
            this.pcm = pcm;
            this.len = len;
            this.rate = rate;
            this.channels = channels;
        }
    }

    private static final Frame STOP = new Frame(null, 0, 0, 0);

    private final ByteArrayPool pool;
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>(MAX_QUEUED);
    private volatile int voicePreset = 1;
    private volatile boolean running;
    private AudioTrack track;
    private int trackRate;
    private int trackChannels;

    public RemoteAudioProcessor(ByteArrayPool pool) {
        this.pool = pool;
    }

    public void setVoicePreset(int preset) {
        voicePreset = preset;
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        Thread t = new Thread(this::playLoop, "remote-audio");
        t.setDaemon(true);
        t.start();
    }

    /** Returns at once; the playing thread releases the AudioTrack and the queued buffers. */
    public synchronized void stopAsync() {
        if (!running) return;
        running = false;
        queue.clear();
        queue.offer(STOP);
    }

    public void onRemotePcmFrame(byte[] pcm, int len, int bits, int rate, int channels) {
        if (!running || bits != 16 || !queue.offer(new Frame(pcm, len, rate, channels))) {
            pool.release(pcm);
        }
    }

    private void playLoop() {
        try {
            Frame f;
            while ((f = queue.take()) != STOP) {
                byte[] out = applyPreset(f.pcm, f.len, Math.max(1, f.channels), voicePreset);
                pool.release(f.pcm);
                write(out, f.rate, f.channels);
            }
        } catch (InterruptedException ignored) {
        } finally {
            if (track != null) {
                track.release();
                track = null;
            }
        }
    }

    private void write(byte[] pcm, int rate, int channels) {
        if (track == null || rate != trackRate || channels != trackChannels) {
            if (track != null) track.release();
            int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int min = AudioTrack.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, config,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5 * channels * 2), AudioTrack.MODE_STREAM);
            trackRate = rate;
            trackChannels = channels;
            track.play();
            Logger.d(TAG, "AudioTrack " + rate + " Hz, " + channels + " ch");
        }
        track.write(pcm, 0, pcm.length);
    }

    /**
     * Little-endian 16-bit samples, resampled by the preset's pitch factor with linear
     * interpolation, channel by channel: at 1.25, 100 frames become 80; at 0.8, 125.
     */
    static byte[] applyPreset(byte[] pcm, int len, int channels, int preset) {
        float factor = preset == 2 ? 1.25f : preset == 3 ? 0.8f : 1f;
        int frames = len / 2 / channels;
        if (factor == 1f || frames < 2) return java.util.Arrays.copyOf(pcm, len);
        byte[] out = new byte[(int) (frames / factor) * channels * 2];
        for (int i = 0; i < out.length / 2 / channels; i++) {
            float pos = i * factor;
            int a = Math.min((int) pos, frames - 1);
            int b = Math.min(a + 1, frames - 1);
            for (int c = 0; c < channels; c++) {
                int x = sample(pcm, a * channels + c);
                int v = Math.round(x + (sample(pcm, b * channels + c) - x) * (pos - a));
                out[2 * (i * channels + c)] = (byte) v;
                out[2 * (i * channels + c) + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
}
