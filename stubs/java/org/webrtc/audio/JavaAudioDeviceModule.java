// Stand-in for WebRTC's audio device module (org.webrtc; its native library does not load on the
// JVM): it records the microphone through android.media.AudioRecord while a peer connection sends
// audio, and hands each recorded buffer to the samples callback.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class JavaAudioDeviceModule {
    private static final int SAMPLE_RATE = 48000;
    /** Recorded buffers are 100 ms long. */
    private static final int BUFFER_BYTES = SAMPLE_RATE / 10 * 2;

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Builder {
        private SamplesReadyCallback callback;

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.callback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(callback);
        }
    }

    /**
     * The context is ignored here, while WebRTC's module uses it to reach the system audio
     * services.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    private final SamplesReadyCallback callback;
    private Thread recorder;
    private int users;

    private JavaAudioDeviceModule(SamplesReadyCallback callback) {
        this.callback = callback;
    }

    /** A peer connection starts sending audio; recording runs while any does. */
    public synchronized void startRecording() {
        if (users++ > 0) return;
        recorder = new Thread(this::record, "AudioRecordJavaThread");
        recorder.setDaemon(true);
        recorder.start();
    }

    public synchronized void stopRecording() {
        if (users == 0 || --users > 0) return;
        recorder.interrupt();
        recorder = null;
    }

    public synchronized void release() {
        if (users == 0) return;
        users = 1;
        stopRecording();
    }

    private void record() {
        // Records at a fixed 48 kHz in mono, whereas WebRTC's builder lets callers choose the
        // input sample rate.
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_BYTES * 2);
        rec.startRecording();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Each buffer holds 100 ms of audio, while WebRTC's recorder hands samples to this
                // callback every 10 ms.
                byte[] buf = new byte[BUFFER_BYTES];
                int n = rec.read(buf, 0, buf.length);
                if (n <= 0) break;
                if (callback != null) {
                    callback.onWebRtcAudioRecordSamplesReady(new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1,
                            SAMPLE_RATE, n == buf.length ? buf : java.util.Arrays.copyOf(buf, n)));
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException ignored) {
        } finally {
            rec.stop();
            rec.release();
        }
    }
}
