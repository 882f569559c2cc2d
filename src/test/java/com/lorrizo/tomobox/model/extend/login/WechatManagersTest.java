/*
 * Drives WechatLoginManager and WechatPayManager with WeChat shown as installed and with the main
 * looper's virtual clock. Every callback is recorded as a string in results, so one list
 * comparison checks both the order and the count of answers. The sign-in test feeds response
 * objects straight to onResp. The pay test moves the clock to check the cancel grace after a
 * resume and the overall timeout.
 */
package com.lorrizo.tomobox.model.extend.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatManagersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    private final WechatLoginManager.Callback login = new WechatLoginManager.Callback() {
        @Override
        public void onSuccess(String code) {
            results.add("code " + code);
        }

        @Override
        public void onFailed(String code, String message) {
            results.add(code);
        }
    };

    private final WechatPayManager.Callback pay = new WechatPayManager.Callback() {
        @Override
        public void onSuccess() {
            results.add("paid");
        }

        @Override
        public void onFailed(String code, String message) {
            results.add(code);
        }
    };

    @Before
    public void installWeChat() {
        // Registering a package named com.tencent.mm makes WeChat appear installed before init.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(wechat);
        WechatLoginManager.INSTANCE.init(app);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts a sign-in and returns WeChat's answer as the wxapi screen receives it. */
    private SendAuth.Resp signIn() {
        WechatLoginManager.INSTANCE.signIn(app, login);
        // Idling at zero runs the posted work that starts WeChat's activity, so the intent can be
        // taken next.
        idle(0);
        Intent answer = shadowOf(app).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.fromBundle(answer.getExtras());
        return resp;
    }

    @Test
    public void weChatResponseCodesBecomeErrorCodes() {
        // Cancel and auth-denied both map to USER_CANCELED, and a communication error maps to
        // UNKNOWN; each round starts a new sign-in, so a request is always waiting.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_COMM}) {
            SendAuth.Resp resp = signIn();
            resp.errCode = errCode;
            WechatLoginManager.INSTANCE.onResp(resp);
        }
        SendAuth.Resp noCode = signIn();
        // A success without a code is reported as TOKEN_INVALID.
        noCode.code = null;
        WechatLoginManager.INSTANCE.onResp(noCode);

        // a success carrying another request's state still answers the one waiting, once
        SendAuth.Resp stale = signIn();
        stale.state = "budbox_1";
        WechatLoginManager.INSTANCE.onResp(stale);
        // The repeated delivery finds nothing waiting and adds no result.
        WechatLoginManager.INSTANCE.onResp(stale);

        assertEquals(Arrays.asList("USER_CANCELED", "USER_CANCELED", "UNKNOWN", "TOKEN_INVALID",
                "code " + stale.code), results);
    }

    @Test
    public void payEndsAsCancelledAfterResumeGraceAndFailsAfterItsTimeout() {
        String prepay = "{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
                + "\"timestamp\":1412000000,\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
        // Paying and then resuming at once with no answer from WeChat starts an 800 ms grace that
        // ends in USER_CANCELED.
        WechatPayManager.INSTANCE.pay(app, JsonParser.parseString(prepay), pay);
        WechatPayManager.INSTANCE.onHostResumed();
        idle(799);
        // At 799 ms nothing has been reported yet; the next millisecond ends the grace.
        assertEquals(new ArrayList<String>(), results);
        idle(1);
        assertEquals(Arrays.asList("USER_CANCELED"), results);

        // WeChat's late success still reaches the payment given up on
        PayResp late = new PayResp();
        // Matched by prepay id, the late success calls the same callback again, so one payment
        // yields two results.
        late.prepayId = "wx201410272009395522657a690389285100";
        WechatPayManager.INSTANCE.onResp(late);
        assertEquals(Arrays.asList("USER_CANCELED", "paid"), results);

        // leaving again stops the grace; with no answer the payment fails after 290 s
        WechatPayManager.INSTANCE.pay(app, JsonParser.parseString(prepay), pay);
        WechatPayManager.INSTANCE.onHostResumed();
        // Pausing after the resume cancels the grace and leaves only the 290,000 ms timeout, so at
        // 289,999 ms there are still two results and one more millisecond adds NO_RESPONSE.
        WechatPayManager.INSTANCE.onHostPaused();
        idle(289_999);
        assertEquals(2, results.size());
        idle(1);
        assertEquals(Arrays.asList("USER_CANCELED", "paid", "NO_RESPONSE"), results);
    }
}
