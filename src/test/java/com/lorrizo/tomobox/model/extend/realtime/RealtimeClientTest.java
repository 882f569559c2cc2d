/*
 * Connects RealtimeClient to the local RealtimeServer and advances Robolectric's main-looper
 * clock. This checks the session.update built from an ephemeral key and the backoff between
 * refused connection attempts. One more test feeds PCM straight to RemoteAudioProcessor and reads
 * what reaches the audio track. Server events, and the uptime of each FAILED connection state, are
 * collected in lists that the assertions read. The server is set to accept offers before and after
 * each test, and the client is disconnected at the end, so a refusing server or an open connection
 * does not reach the next test.
 */
package com.lorrizo.tomobox.model.extend.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.GsonUtils;
import com.lorrizo.tomobox.model.bean.EphemeralKey;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import host.RealtimeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.webrtc.PeerConnection;

/** The rules the realtime voice chat rests on, against the realtime server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeClientTest {
    private final List<JSONObject> events = new ArrayList<>();
    private final List<Long> failedAt = new ArrayList<>();
    private RealtimeClient client;

    @Before
    public void setUp() {
        RealtimeServer.start();
        Host.COMMANDS.get("realtime").accept(null, "accept");
    }

    @After
    public void tearDown() {
        Host.COMMANDS.get("realtime").accept(null, "accept");
        if (client != null) client.disconnect();
    }

    private RealtimeClient connect(String ephemeralKeyJson) {
        EphemeralKey key = GsonUtils.fromJson(ephemeralKeyJson, EphemeralKey.class);
        // The secret is passed as a method reference, so getValue runs whenever the client asks
        // for it, while the getClient_secret receiver is fixed here.
        client = new RealtimeClient(RuntimeEnvironment.getApplication(), key.getModel(),
                key.getClient_secret()::getValue, new RealtimeClient.EventListener() {
            @Override
            public void onServerEvent(JSONObject event) {
                events.add(event);
            }

            @Override
            public void onConnectionStateChanged(PeerConnection.PeerConnectionState state) {
                // Only FAILED states are recorded, with the clock's uptime, so the gaps between
                // entries measure the retry waits.
                if (state == PeerConnection.PeerConnectionState.FAILED) failedAt.add(SystemClock.uptimeMillis());
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // The whole key is given as well, which is where the session settings checked in
        // sessionUpdateIsBuiltFromTheEphemeralKey come from.
        client.setEphemeralConfig(key);
        client.connect();
        return client;
    }

    private static void await(BooleanSupplier done, long ms) throws InterruptedException {
        // The deadline uses SystemClock, which under Robolectric's paused looper is the simulated
        // clock, so ms counts simulated time, not wall time.
        long end = SystemClock.uptimeMillis() + ms;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            // Each round moves the clock 50 ms and sleeps 2 ms of real time, so socket threads can
            // deliver answers before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    private JSONObject event(String type) {
        // Searches a copy, since events may be added while the loop runs, and returns the first
        // event of that type or null.
        for (JSONObject e : new ArrayList<>(events)) if (type.equals(e.optString("type"))) return e;
        return null;
    }

    @Test
    public void sessionUpdateIsBuiltFromTheEphemeralKey() throws Exception {
        connect("{\"model\":\"rt-1\",\"client_secret\":{\"value\":\"ek_1\"},\"voice\":\"verse\","
                + "\"instructions\":\"be brief\",\"temperature\":0.0,\"speed\":1.2,\"tracing\":\"auto\","
                + "\"tools\":[{\"type\":\"function\",\"name\":\"f\"}],\"input_audio_transcription\":{\"model\":\"w\"},"
                + "\"turn_detection\":{\"type\":\"server_vad\",\"silence_duration_ms\":500,\"create_response\":true}}");
        await(() -> event("session.updated") != null, 10_000);

        JSONObject s = event("session.updated").getJSONObject("session");
        assertEquals("rt-1", s.getString("model"));
        assertEquals("verse", s.getString("voice"));
        assertEquals("be brief", s.getString("instructions"));
        assertEquals(1.2, s.getDouble("speed"), 1e-9);
        assertFalse("a temperature of 0 is unset", s.has("temperature"));
        assertFalse("only an object is sent as tracing", s.has("tracing"));
        assertEquals("f", s.getJSONArray("tools").getJSONObject(0).getString("name"));
        assertEquals("{\"model\":\"w\"}", s.getJSONObject("input_audio_transcription").toString());
        // Fields absent from the key come out as interrupt_response false and no idle_timeout_ms.
        JSONObject td = s.getJSONObject("turn_detection");
        assertEquals(500, td.getInt("silence_duration_ms"));
        assertTrue(td.getBoolean("create_response"));
        assertFalse(td.getBoolean("interrupt_response"));
        assertFalse(td.has("idle_timeout_ms"));
    }

    @Test
    public void refusedOffersAreRetriedWithBackoffUntilTheLimit() throws Exception {
        // The server now refuses offers; tearDown sets it back to accepting.
        Host.COMMANDS.get("realtime").accept(null, "refuse");
        connect("{\"model\":\"rt-1\",\"client_secret\":{\"value\":\"ek_1\"}}");
        await(() -> failedAt.size() >= 6, 150_000);
        // Runs the clock 40 s more, to show that no seventh failure follows the fifth retry.
        await(() -> false, 40_000);

        // the offers travel over real sockets while the clock runs fast, so a gap may run long, but
        // never as long as the next wait
        long[] waits = {2000, 5000, 10000, 20000, 30000, 40000};
        assertEquals("one failure and five retries: " + failedAt, 6, failedAt.size());
        for (int i = 0; i < 5; i++) {
            long gap = failedAt.get(i + 1) - failedAt.get(i);
            // Retry i must wait at least waits[i] and less than waits[i + 1], so the first gap
            // lies in [2000, 5000) ms and the fifth in [30000, 40000).
            assertTrue("retry " + (i + 1) + " waits " + waits[i] + ": " + failedAt, gap >= waits[i] && gap < waits[i + 1]);
        }
    }

    @Test
    public void voicePresetResamplesRemoteFrames() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // The frame is taken from this pool, so the last assertion can see whether it was given
        // back.
        ByteArrayPool pool = new ByteArrayPool(4);
        RemoteAudioProcessor p = new RemoteAudioProcessor(pool);
        // Preset 2 resamples by 1.25 on playback.
        p.setVoicePreset(2);
        p.start();
        byte[] frame = pool.obtain(200);
        // Fills 100 little-endian 16-bit samples, low byte first, forming the ramp 0, 100, …,
        // 9900.
        for (int i = 0; i < 100; i++) {
            frame[2 * i] = (byte) (i * 100);
            frame[2 * i + 1] = (byte) ((i * 100) >> 8);
        }
        // 200 bytes at 16 bits per sample, 24000 Hz, one channel.
        p.onRemotePcmFrame(frame, 200, 16, 24000, 1);
        // Playback happens asynchronously, so this waits up to 2 s of real time for the first
        // write to the track.
        for (int i = 0; i < 200 && played.size() == 0; i++) Thread.sleep(10);
        p.stopAsync();
        ShadowAudioTrack.removeAudioDataListener(listener);

        byte[] out = played.toByteArray();
        assertEquals("a voice a quarter higher: 100 samples become 80", 160, out.length);
        for (int i = 0; i < 80; i++) {
            // Output sample i is read at input position i × 1.25, and on a linear ramp the
            // interpolation is exact: for example, i = 2 falls between 200 and 300 at 250, which
            // is 2 × 125.
            assertEquals(i * 125, (short) ((out[2 * i] & 0xff) | (out[2 * i + 1] << 8)));
        }
        // Asking for 200 bytes again returns the very array passed to onRemotePcmFrame, so the
        // processor put it back after use.
        assertSame("the frame's buffer goes back to the pool", frame, pool.obtain(200));
    }
}
