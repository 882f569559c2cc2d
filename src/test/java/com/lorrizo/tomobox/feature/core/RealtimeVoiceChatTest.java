/*
 * Boots the app and drives a realtime voice session through the Unity-facing calls: connect, set a
 * voice, ask for a response and disconnect. Every message to UnityPlayer is logged. data collects
 * the payloads sent under a given function name, and event picks out a server event by its type.
 * The host is pumped in 100 ms steps until the expected event shows up, up to five seconds each
 * time. The end of the test checks that instructions given while disconnected are kept in the
 * activity's view model.
 */
package com.lorrizo.tomobox.feature.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Realtime voice chat (job 28) from the game screen, against the realtime server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeVoiceChatTest {
    private static List<String> data(String funcName) throws Exception {
        List<String> out = new ArrayList<>();
        // Iterates over a copy of the message log and returns the data strings of the matching
        // messages in the order they were sent.
        for (String[] m : new ArrayList<>(UnityPlayer.sentMessages())) {
            JSONObject msg = new JSONObject(m[2]);
            if (funcName.equals(msg.optString("funcName"))) out.add(msg.getString("data"));
        }
        return out;
    }

    private static JSONObject event(String type) throws Exception {
        // Returns the first OpenAIEvent of that type, or null when none has arrived yet.
        for (String d : data("OpenAIEvent")) if (new JSONObject(d).optString("type").equals(type)) return new JSONObject(d);
        return null;
    }

    @Test
    public void talksWithTheRealtimeServer() throws Exception {
        UnityPlayer.clearSentMessages();
        Host host = Host.boot();
        // The key is itself a JSON string, nested as a string value under ephemeralKey.
        String key = "{\"model\":\"rt-1\",\"client_secret\":{\"value\":\"ek_1\"},\"voice\":\"verse\"}";
        host.call("StartConnect", new JSONObject().put("ephemeralKey", key).toString());
        host.call("SetVoiceType", "{\"voiceType\":2}");
        // Pumps up to 50 times 100 ms, five seconds, and stops as soon as the session update
        // arrives.
        for (int i = 0; i < 50 && event("session.updated") == null; i++) host.pump(100);
        assertTrue(data("ConnectionStateDidChange").contains("{\"newState\":2}"));
        // The session keeps the voice from the key, verse, after SetVoiceType.
        assertEquals("verse", event("session.updated").getJSONObject("session").getString("voice"));
        // Audio levels must have been reported while the session was open.
        assertTrue("levels of the recorded microphone", data("AudioLevel").size() > 0);

        host.call("CreateResponse", "{\"instructions\":\"say hi\"}");
        for (int i = 0; i < 50 && event("response.done") == null; i++) host.pump(100);
        // The transcript of the finished response matches the instructions given.
        assertEquals("say hi", event("response.audio_transcript.done").getString("transcript"));

        host.call("Disconnect", "{}");
        // 1.6 seconds of pumping gives the disconnect time to report state 6.
        host.pump(1600);
        assertTrue(data("ConnectionStateDidChange").contains("{\"newState\":6}"));
        // while down the instructions are held, from Unity's thread without a throw
        host.call("CreateResponse", "{\"instructions\":\"later\"}");
        assertEquals("later", host.find(UnityPlayerActivity.class).getViewModel().responseContent.getValue());
        // The game screen routes the volume keys to the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, host.find(UnityPlayerActivity.class).getVolumeControlStream());
        // Shutting down stops the session's threads so they do not leak into other tests.
        host.shutdown();
    }
}
