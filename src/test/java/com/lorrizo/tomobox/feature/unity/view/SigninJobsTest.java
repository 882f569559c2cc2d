/*
 * Drives the sign-in, one-tap phone login, payment, push token and store review calls through the
 * booted host, the way Unity calls them, and reads the answers sent back through UnityPlayer. Each
 * test clears the recorded messages before booting the host, so messages sent during boot stay
 * visible, and shuts the host down afterwards. last() finds the newest message to a given object
 * and function. data() parses the nested JSON held as text in a message's data field, and
 * errorCode() checks that a reply failed and reads its code.
 */
package com.lorrizo.tomobox.feature.unity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import host.Host;

/** Sign-in, one-tap login, WeChat pay, push token and review, each from the start. */
@RunWith(RobolectricTestRunner.class)
public class SigninJobsTest {
    private Host host;

    @Before
    public void boot() {
        // Cleared before boot rather than after, so replies sent while booting stay available to
        // the tests.
        UnityPlayer.clearSentMessages();
        host = Host.boot();
    }

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** The last message to Unity's {@code object} named {@code funcName}. */
    private static JsonObject last(String object, String funcName) {
        List<String[]> sent = UnityPlayer.sentMessages();
        // Scans from the newest message back, so a repeated call is judged by its latest answer;
        // each entry holds the target object at index 0 and the JSON message at index 2.
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject m = JsonParser.parseString(sent.get(i)[2]).getAsJsonObject();
            if (sent.get(i)[0].equals(object) && funcName.equals(m.get("funcName").getAsString())) return m;
        }
        // If nothing matches, the test fails with the object and function that were looked for.
        throw new AssertionError(funcName + " was not sent to " + object);
    }

    private static JsonObject reply(String funcName) {
        return last("MobileInterface", funcName);
    }

    private static JsonObject data(JsonObject message) {
        // The data field is itself JSON text, so it is parsed a second time.
        return JsonParser.parseString(message.get("data").getAsString()).getAsJsonObject();
    }

    private static String errorCode(JsonObject message) {
        // An error reply must carry isSuccess 0 before its code is read.
        assertEquals(0, message.get("isSuccess").getAsInt());
        return data(message).get("code").getAsString();
    }

    @Test
    public void weChatSignIn() {
        host.call("getSignInAuth", "{\"platform\":1}");
        // Until the :install line adds the app package, platform 1 answers PROVIDER_UNAVAILABLE.
        assertEquals("PROVIDER_UNAVAILABLE", errorCode(reply("getSignInAuth")));

        host.line(":install com.tencent.mm");
        host.call("getSignInAuth", "{\"platform\":1}");
        JsonObject signedIn = reply("getSignInAuth");
        assertEquals(1, signedIn.get("isSuccess").getAsInt());
        JsonObject info = data(signedIn);
        assertEquals(1, info.get("platform").getAsInt());
        // The union id is the id token with the prefix wx_.
        assertEquals("wx_" + info.get("idToken").getAsString(), info.get("unionid").getAsString());
    }

    @Test
    public void googleSignInStoresTheUnionIdUntilLogout() {
        host.call("getSignInAuth", "{\"platform\":8}");
        JsonObject info = data(reply("getSignInAuth"));
        String sub = info.get("unionid").getAsString();
        // Platform 8 yields a union id of 21 characters.
        assertEquals(21, sub.length());
        assertEquals(8, info.get("platform").getAsInt());
        // Signing in also pushes a getDevice message to MobileAPI that carries the new union id,
        // without any getDevice call.
        assertEquals(sub, data(last("MobileAPI", "getDevice")).get("unionid").getAsString());

        host.call("logout", "{}");
        host.call("getDevice", "{}");
        // After logout, the device info reports an empty union id.
        assertEquals("", data(last("MobileAPI", "getDevice")).get("unionid").getAsString());
    }

    @Test
    public void signInErrors() {
        host.call("getSignInAuth", "{}");
        // A missing platform and the unknown platform 3 both give INVALID_PARAMS.
        assertEquals("INVALID_PARAMS", errorCode(reply("getSignInAuth")));
        host.call("getSignInAuth", "{\"platform\":3}");
        assertEquals("INVALID_PARAMS", errorCode(reply("getSignInAuth")));
        host.line(":google cancel");
        host.call("getSignInAuth", "{\"platform\":8}");
        assertEquals("USER_CANCELED", errorCode(reply("getSignInAuth")));
        host.line(":google pick");
    }

    @Test
    public void phoneOneTapLogin() {
        host.call("getPhoneQuickInfo", "{}");
        // Without a SIM, quick login is unavailable and its token call fails.
        assertFalse(data(reply("getPhoneQuickInfo")).get("available").getAsBoolean());
        host.call("getPhoneQuickToken", "{}");
        assertEquals("PROVIDER_UNAVAILABLE", errorCode(reply("getPhoneQuickToken")));

        // The :sim line gives an operator code followed by the carrier name that is reported back.
        host.line(":sim 46000 China Mobile");
        host.call("getPhoneQuickInfo", "{}");
        JsonObject info = data(reply("getPhoneQuickInfo"));
        assertTrue(info.get("available").getAsBoolean());
        assertEquals("China Mobile", info.get("carrier").getAsString());
        host.call("getPhoneQuickToken", "{\"button\":{\"text\":\"Log in\"}}");
        assertNotNull(data(reply("getPhoneQuickToken")).get("token").getAsString());
    }

    @Test
    public void weChatPayAnswersUnpaid() {
        host.call("startBillingFlow", "{\"paymentType\":1,\"productId\":\"p1\"}");
        // Payment type 1 without the app installed answers IAP_UNAVAILABLE.
        assertEquals("IAP_UNAVAILABLE", errorCode(reply("startBillingFlow")));

        host.line(":install com.tencent.mm");
        host.call("startBillingFlow", "{\"paymentType\":2,\"productId\":\"p1\",\"extension\":{\"appid\":\"wx1\","
                + "\"partnerid\":\"1900000109\",\"prepayid\":\"wx2014\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"5K8264IL\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2\"}}");
        // With the app installed, the payment still ends as PAY_FAILED.
        assertEquals("PAY_FAILED", errorCode(reply("startBillingFlow")));
    }

    @Test
    public void pushTokenAndStoreReview() {
        host.call("fcmToken", "");
        // fcmTokenBack carries the token as a plain string, not as nested JSON.
        String token = reply("fcmTokenBack").get("data").getAsString();
        host.call("fcmToken", "");
        // A second request returns the same token.
        assertEquals(token, reply("fcmTokenBack").get("data").getAsString());

        host.call("playScore", "");
        // The review request is checked through the log line it writes.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("review flow completed")));
    }
}
