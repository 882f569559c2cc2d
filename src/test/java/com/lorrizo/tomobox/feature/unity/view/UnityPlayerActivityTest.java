/*
 * Boots the host and checks the game activity as Unity uses it: the Unity view in its layout,
 * device and app info replies, the native text input and its limits, view model commands, mail
 * intents, microphone permission and ending the process. Unity calls enter as host lines of the
 * form "funcName json". Lines starting with a colon drive the simulated device, for example by
 * typing or by granting a permission. Answers are read back from UnityPlayer's recorded messages,
 * either as formatted reply strings from replies() or as the parsed data of the newest message
 * from data().
 */
package com.lorrizo.tomobox.feature.unity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrizo.tomobox.feature.core.action.UnityPlayerEnum;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The game screen from the start: Unity's calls, the native keyboard, mail and the microphone. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private Host host;
    private UnityPlayerActivity game;

    @Before
    public void boot() {
        // Cleared before boot so boot's own messages are kept; the game activity is looked up once
        // the host is running.
        UnityPlayer.clearSentMessages();
        host = Host.boot();
        game = host.find(UnityPlayerActivity.class);
    }

    /** Replies to Unity as "object funcName data status", oldest first, those named funcs only. */
    private static List<String> replies(String... funcs) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages()) {
            JsonObject msg = JsonParser.parseString(m[2]).getAsJsonObject();
            String func = msg.get("funcName").getAsString();
            for (String f : funcs) {
                // isSuccess is appended as its JSON text, so success reads as 1, and empty data
                // leaves two spaces, as in "MobileInterface hideKeyboard  1".
                if (f.equals(func)) out.add(m[0] + " " + func + " " + msg.get("data").getAsString() + " " + msg.get("isSuccess"));
            }
        }
        return out;
    }

    private static JsonObject data(String func) {
        List<String[]> all = UnityPlayer.sentMessages();
        // Walks back from the newest message and matches on the function name alone, whatever
        // object the message was sent to.
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject msg = JsonParser.parseString(all.get(i)[2]).getAsJsonObject();
            if (func.equals(msg.get("funcName").getAsString())) return JsonParser.parseString(msg.get("data").getAsString()).getAsJsonObject();
        }
        // Null when no such message was sent, so a caller that reads from the result fails with
        // NullPointerException.
        return null;
    }

    @Test
    public void startOpensTheGameScreenWithTheUnityView() {
        assertTrue(host.front() instanceof UnityPlayerActivity);
        // The Unity player view is the first child of the game view container.
        assertTrue(game.getBinding().flGameView.getChildAt(0) instanceof UnityPlayer);
        assertEquals("version code: 1", game.getBinding().txtVersionCode.getText().toString());
    }

    @Test
    public void deviceAndAppInfo() {
        host.line("getDevice {}");
        JsonObject device = data("getDevice");
        assertEquals("android", device.getAsJsonObject("deviceInfo").get("platform").getAsString());
        // Before any sign-in, the union id is empty.
        assertEquals("", device.get("unionid").getAsString());
        assertNotNull(device.get("loginMethods"));
        // The device reply is addressed to MobileAPI.
        assertTrue(replies("getDevice").get(0).startsWith("MobileAPI "));

        host.line("getBaseInfo {}");
        assertEquals(android.os.Build.MODEL, data("getBaseInfo").getAsJsonObject("deviceInfo").get("generation").getAsString());
        host.line("getAvailableFreeSpace {}");
        assertTrue(data("getAvailableFreeSpace").get("availableFreeSpace").getAsLong() > 0);

        host.line("showVersionCode {}");
        assertEquals(View.VISIBLE, game.getBinding().txtVersionCode.getVisibility());
        host.line("hideVersionCode {}");
        assertEquals(View.GONE, game.getBinding().txtVersionCode.getVisibility());
    }

    @Test
    public void typedTextGoesToUnityOnTheImeAction() {
        // Opens the native input with default text hi, a limit of 10, and input mode and return
        // key settings.
        host.line("showKeyboard {\"maxLength\":10,\"defaultText\":\"hi\",\"inputMode\":2,\"returnKeyType\":6}");
        assertEquals(View.VISIBLE, game.getBinding().editLayout.getVisibility());
        host.line(":type abc");
        // The IME action closes the input and sends the text to Unity.
        host.line(":ime");
        assertEquals(View.GONE, game.getBinding().editLayout.getVisibility());
        List<String> sent = replies("hideKeyboard", "showKeyboard");
        // The typed text is appended to the default text, and the empty hideKeyboard reply comes
        // just before it.
        assertEquals("MobileInterface showKeyboard hiabc 1", sent.get(sent.size() - 1));
        assertEquals("MobileInterface hideKeyboard  1", sent.get(sent.size() - 2));
    }

    @Test
    public void keyboardKeepsTheLengthAndDropsEmoji() {
        // Malformed JSON leaves the input closed.
        host.line("showKeyboard {bad");
        assertEquals(View.GONE, game.getBinding().editLayout.getVisibility());
        host.line("showKeyboard {\"maxLength\":5,\"isFilterEmoji\":1}");
        // Eight letters typed against a limit of 5 keep only the first five.
        host.line(":type abcdefgh");
        assertEquals("abcde", game.getBinding().gameCommentEditText.getText().toString());
        host.line("showKeyboard {\"isFilterEmoji\":1}");
        // With emoji filtering on, typing an emoji leaves the text as it was.
        host.line(":type \uD83D\uDE00");
        assertEquals("abcde", game.getBinding().gameCommentEditText.getText().toString());
        // type 1 leaves the text to Unity's own keyboard
        host.line("showKeyboard {\"type\":1}");
        assertEquals(View.GONE, game.getBinding().editLayout.getVisibility());
        List<String> sent = replies("showKeyboard");
        // The answer for type 1 carries empty data and success 1.
        assertEquals("MobileInterface showKeyboard  1", sent.get(sent.size() - 1));
    }

    @Test
    public void viewModelCommandsRunTheirActionWithTheirParams() {
        // Commands run on the UI thread, and pump(100) lets them finish before the check; without
        // params the keyboard does not open.
        game.runOnUiThread(() -> game.getViewModel().runCommand(UnityPlayerEnum.SHOW_KEYBOARD));
        host.pump(100);
        assertEquals(View.GONE, game.getBinding().editLayout.getVisibility());
        // With params, the same command opens the input filled with their default text.
        game.runOnUiThread(() -> game.getViewModel().runCommand(UnityPlayerEnum.SHOW_KEYBOARD, "{\"defaultText\":\"x\"}"));
        host.pump(100);
        assertEquals(View.VISIBLE, game.getBinding().editLayout.getVisibility());
        assertEquals("x", game.getBinding().gameCommentEditText.getText().toString());
    }

    @Test
    public void mailAndMicrophonePermission() {
        List<Intent> started = new ArrayList<>();
        // Records the intent instead of opening an app.
        Host.ExternalApp mail = (h, caller, intent, code) -> started.add(intent);
        // Added at the front so it handles the request ahead of the other registered apps, and
        // removed in finally because the list is static and shared with later tests.
        Host.EXTERNAL_APPS.add(0, mail);
        try {
            host.line("sendEmail {\"toAddress\":\"a@b.c\",\"subject\":\"Hi\",\"body\":\"x y\"}");
        } finally {
            Host.EXTERNAL_APPS.remove(mail);
        }
        assertEquals(Intent.ACTION_SENDTO, started.get(0).getAction());
        // Subject and body go into the mailto query, with the space in the body encoded as %20.
        assertEquals("mailto:a@b.c?subject=Hi&body=x%20y", started.get(0).getData().toString());

        // A denied permission gets the MICROPHONE_PERMISSION_DENIED code, and after a grant the
        // same request answers granted.
        host.line(":deny android.permission.RECORD_AUDIO");
        host.line("requestMicrophonePermission {}");
        assertEquals("MICROPHONE_PERMISSION_DENIED", data("requestMicrophonePermission").get("code").getAsString());
        host.line(":grant android.permission.RECORD_AUDIO");
        host.line("requestMicrophonePermission {}");
        assertTrue(data("requestMicrophonePermission").get("granted").getAsBoolean());
    }

    @Test
    public void killAppEndsTheProcess() {
        List<Integer> exits = new ArrayList<>();
        // The manager allows every permission so it can be set and cleared, and it turns
        // System.exit into a recorded status plus a SecurityException so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.line("killApp {}");
        } finally {
            // Removed in finally so later code can exit normally.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0, is expected.
        assertEquals(List.of(0), exits);
    }
}
