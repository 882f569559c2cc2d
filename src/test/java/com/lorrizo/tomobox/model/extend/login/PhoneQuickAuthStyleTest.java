/*
 * Builds AuthUIConfig objects from style JSON through PhoneQuickAuthStyle and reads the resulting
 * keys back, checking valid values, fallbacks for bad ones, and a style wrapped as a JSON string.
 */
package com.lorrizo.tomobox.model.extend.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.mobile.auth.gatewayauth.AuthUIConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneQuickAuthStyleTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void styleJsonSetsThePageAndBadValuesFallBack() {
        String style = "{\"button\":{\"text\":\"Go\",\"textColor\":\"#11223380\",\"height\":60},"
                + "\"number\":{\"color\":\"blue\"},\"layout\":{\"sideMargin\":\"40\"},"
                + "\"checkbox\":{\"defaultChecked\":false},\"logo\":{\"png\":\"not base64!\"}}";
        AuthUIConfig config = PhoneQuickAuthStyle.INSTANCE.build(activity, style, "u", "p");
        assertEquals("Go", config.get("logBtnText"));
        // The colour string is read as RRGGBBAA, so #11223380 becomes the ARGB int 0x80112233,
        // with the alpha moved to the top byte.
        assertEquals(0x80112233, config.get("logBtnTextColor"));
        assertEquals(60, config.get("logBtnHeight"));
        // "blue" is not a hex colour and "40" given as a string is not taken as a number, so both
        // keys keep their defaults.
        assertEquals(0xFF775025, config.get("numberColor"));
        assertEquals(28, config.get("logBtnMarginLeftAndRight"));
        assertEquals(false, config.get("privacyState"));
        // A logo that is not valid base64 still leaves a drawable set.
        assertNotNull(config.get("logoImgDrawable"));
        assertEquals(Arrays.asList("《用户协议》", "u"), config.get("appPrivacyOne"));
    }

    @Test
    public void styleMayComeAsAJsonStringLiteral() {
        // The style arrives as a quoted, escaped JSON string and is unwrapped first, so
        // change.text applies while the button keeps its default text.
        AuthUIConfig config = PhoneQuickAuthStyle.INSTANCE.build(activity, "\"{\\\"change\\\":{\\\"text\\\":\\\"Other\\\"}}\"", "u", "p");
        assertEquals("Other", config.get("switchAccText"));
        assertEquals("本机号码一键登录", config.get("logBtnText"));
    }
}
