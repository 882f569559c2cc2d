/*
 * Robolectric tests that drive the RTC voice room through the host's Unity calls and read what is
 * sent back to Unity. Each call goes through host.call with a funcName and JSON arguments, and
 * host.pump lets queued callbacks run. The replies are then picked out of UnityPlayer's recorded
 * messages by funcName and action. setUp clears the recorded messages and boots the host; tearDown
 * removes any fake microphone source and shuts the host down, so each test sees only its own
 * replies. One test reaches the private room event handler by reflection to feed it binary
 * messages the way the engine would.
 */
package com.lorrizo.tomobox.feature.unity.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The RTC voice room (jobs 26 and 27) from the game screen, on the RTC engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VolcRtcManagerTest {
    /**
     * Left without its closing brace so a test can append more fields before closing it, as the
     * mic-gain test does with captureVolume.
     */
    private static final String JOIN = "{\"appId\":\"a\",\"roomId\":\"r1\",\"userId\":\"u1\",\"token\":\"t\"";
    private Host host;

    @Before
    public void setUp() {
        UnityPlayer.clearSentMessages();
        host = Host.boot();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        host.shutdown();
    }

    /** The payloads ({type, action, extra}) sent to Unity under the given funcName, in order. */
    private static List<JSONObject> replies(String funcName) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Walks a copy of the recorded list taken at this moment.
        for (String[] m : new ArrayList<>(UnityPlayer.sentMessages())) {
            // The third element of each recorded message is a JSON envelope; its data field is
            // itself a JSON string and is parsed a second time.
            JSONObject msg = new JSONObject(m[2]);
            if (funcName.equals(msg.optString("funcName"))) out.add(new JSONObject(msg.getString("data")));
        }
        return out;
    }

    private static JSONObject last(String funcName, String action) throws Exception {
        JSONObject found = null;
        // Keeps the latest match, so when an action repeats the newest reply wins; it returns null
        // when there is none, which the permission test relies on.
        for (JSONObject p : replies(funcName)) if (action.equals(p.optString("action"))) found = p;
        return found;
    }

    private View overlay() {
        return host.find(UnityPlayerActivity.class).findViewById(R.id.fl_rtc_overlay);
    }

    @Test
    public void joinsAndLeavesTheVoiceRoom() throws Exception {
        host.call("volcRtcJoin", JOIN + "}");
        // Join results arrive through callbacks, so the host is pumped before the joined reply is
        // read.
        host.pump(300);
        assertEquals("r1", new JSONObject(last("volcRtc", "joined").getString("extra")).getString("roomId"));
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertNotNull("subtitles start once the local audio is published", last("volcRtcSubtitle", "state_changed"));
        assertNotNull("the camera preview runs", last("volcRtc", "onFirstLocalVideoFrameCaptured"));

        host.call("volcRtcCloseMic", "{}");
        // Closing the mic is answered under muteAudioCapture with the extra "0".
        assertEquals("0", last("volcRtc", "muteAudioCapture").getString("extra"));
        host.call("volcRtcUpdateToken", "{\"token\":\"t2\"}");
        assertNotNull(last("volcRtc", "updated"));
        host.call("volcRtcLeave", "{}");
        assertNotNull(last("volcRtc", "left"));
        assertEquals(View.GONE, overlay().getVisibility());
    }

    @Test
    public void roomCallsAnswerWithTheirResults() throws Exception {
        host.call("volcRtcJoin", JOIN + "}");
        host.call("volcRtcSendRoomMessage", "{\"message\":\"hi\"}");
        host.call("volcRtcSendUserMessage", "{\"uid\":\"u2\",\"message\":\"hi\"}");
        host.call("volcRtcPublishStreamAudio", "{\"publish\":false}");
        host.call("volcRtcGetCallId", "{}");
        host.pump(200);

        String roomMsg = last("volcRtc", "sendRoomMessage").getString("extra");
        // The send result echoes the extra of the send call, followed by ", 0".
        assertEquals(roomMsg + ", 0", last("volcRtc", "onRoomMessageSendResult").getString("extra"));
        String userMsg = last("volcRtc", "sendUserMessage").getString("extra");
        // u2 never joined, so the user-message result ends in ", 100"; the first argument is only
        // the failure message.
        assertEquals("u2 is not in the room", userMsg + ", 100", last("volcRtc", "onUserMessageSendResult").getString("extra"));
        assertEquals("0", last("volcRtc", "publishStreamAudio").getString("extra"));
        assertTrue(last("volcRtc", "getCallId").getString("extra").length() > 0);
    }

    @Test
    public void joinChecksItsArgumentsAndPermissions() throws Exception {
        // The arguments are checked in steps: unparsable JSON first, then a missing token, then
        // the denied camera permission. Each step is answered with its own action, and no joined
        // reply is sent.
        host.call("volcRtcJoin", "{bad");
        assertNotNull(last("volcRtc", "invalid_json"));
        host.call("volcRtcJoin", "{\"appId\":\"a\",\"roomId\":\"r1\",\"userId\":\"u1\"}");
        assertNotNull(last("volcRtc", "missing_fields"));
        host.line(":deny android.permission.CAMERA");
        host.call("volcRtcJoin", JOIN + "}");
        assertNotNull(last("volcRtc", "permission_denied"));
        assertEquals(null, last("volcRtc", "joined"));
    }

    @Test
    public void binaryRoomMessagesWithAZeroByteGoAsBase64() throws Exception {
        host.call("volcRtcJoin", JOIN + "}");
        // The handler is a private field of the singleton, so reflection fetches it in order to
        // call its callbacks directly.
        Field f = VolcRtcManager.class.getDeclaredField("rtcRoomEventHandler");
        f.setAccessible(true);
        IRTCRoomEventHandler room = (IRTCRoomEventHandler) f.get(VolcRtcManager.getInstance());
        // Three payloads are sent. The one with a zero byte goes as base64, valid JSON goes as
        // json_utf8 with the parsed object, and plain text goes as text_utf8.
        room.onRoomBinaryMessageReceived("bot", ByteBuffer.wrap(new byte[] {1, 0, 2}));
        room.onRoomBinaryMessageReceived("bot", ByteBuffer.wrap("{\"t\":1}".getBytes(StandardCharsets.UTF_8)));
        room.onRoomBinaryMessageReceived("bot", ByteBuffer.wrap("hello".getBytes(StandardCharsets.UTF_8)));
        host.pump(100);

        List<JSONObject> got = new ArrayList<>();
        for (JSONObject p : replies("volcRtcSubtitle")) {
            if ("room_binary".equals(p.optString("action"))) got.add(new JSONObject(p.getString("extra")));
        }
        assertEquals(3, got.size());
        assertEquals("base64", got.get(0).getString("format"));
        assertEquals("AQAC", got.get(0).getString("data"));
        assertEquals("json_utf8", got.get(1).getString("format"));
        assertEquals(1, got.get(1).getJSONObject("payload").getInt("t"));
        assertEquals("text_utf8", got.get(2).getString("format"));
        assertEquals("hello", got.get(2).getString("text"));
    }

    @Test
    public void micGainScalesRecordedFrames() throws Exception {
        // the microphone hears a steady 8000; the user hears its own stream
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes each 16-bit sample little-endian, low byte then high byte; the bound
                // skips an odd trailing byte, and (byte) 8000 keeps only the low eight bits.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) 8000;
                    data[i + 1] = (byte) (8000 >> 8);
                }
                return size;
            }
        });
        // captureVolume 100 is added to the join arguments. Subscribing to the local stream makes
        // the gained audio come back as a remote playing state.
        host.call("volcRtcJoin", JOIN + ",\"captureVolume\":100}");
        host.call("volcRtcEnableSubscribeLocalStream", "{\"enable\":true}");
        host.call("volcRtcSetMicGain", "{\"gain\":2}");
        host.pump(600);
        // A gain of 2 turns each 8000 sample into 16000, which is still inside the signed 16-bit
        // range.
        assertEquals(48, new JSONObject(last("volcRtc", "remote_playing_state").getString("extra")).getInt("volume"));

        host.call("volcRtcSetMicGain", "{\"gain\":5}");
        host.pump(600);
        // A gain of 5 would give 40000, above 32767, so the samples clip and the reported volume
        // is 100.
        assertEquals("clamped to 16 bits", 100,
                new JSONObject(last("volcRtc", "remote_playing_state").getString("extra")).getInt("volume"));
    }
}
