/*
 * Acts as the Android side of a bridge to a Unity player. Most public methods take a JSON string
 * from Unity, do native work and answer through the activity's sendMsgToUnity under a fixed
 * message name. It covers device info, sign-in through the WeChat or Google managers, billing,
 * Health Connect step permission, an email intent and a realtime voice session. That session is
 * held in realtimeClient, which startConnect replaces and the other voice methods read. Health
 * permission needs registerPermissionLauncher before requestHealthPermission, and
 * resumeCheckHealthPermission re-checks after the Health Connect app was opened.
 */
package com.lorrizo.tomobox.feature.core;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.lifecycle.MutableLiveData;

import com.android.appfw.BaseVM;
import com.auth0.android.jwt.JWT;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.data.AudioLevelInfo;
import com.lorrizo.tomobox.data.BaseGameInfo;
import com.lorrizo.tomobox.data.DeviceInfo;
import com.lorrizo.tomobox.data.GetFreeSpaceResponse;
import com.lorrizo.tomobox.data.GetPurchaseInfoReq;
import com.lorrizo.tomobox.data.HealthAuthResult;
import com.lorrizo.tomobox.data.LoginMethods;
import com.lorrizo.tomobox.data.PlayerPurchaseReq;
import com.lorrizo.tomobox.data.RtcLogInfo;
import com.lorrizo.tomobox.data.SignAuthError;
import com.lorrizo.tomobox.data.SignAuthInfo;
import com.lorrizo.tomobox.data.UgcShowKeyBoardBean;
import com.lorrizo.tomobox.data.UnityMessage;
import com.lorrizo.tomobox.data.WebRtcState;
import com.lorrizo.tomobox.feature.core.action.UnityPlayerEnum;
import com.lorrizo.tomobox.model.bean.EphemeralKey;
import com.lorrizo.tomobox.model.extend.ThreadPoolManager;
import com.lorrizo.tomobox.model.extend.billing.BillingManager;
import com.lorrizo.tomobox.model.extend.health.HealthStepsManager;
import com.lorrizo.tomobox.model.extend.login.GoogleLoginManager;
import com.lorrizo.tomobox.model.extend.login.WechatLoginManager;
import com.lorrizo.tomobox.model.extend.realtime.RealtimeClient;
import com.lorrizo.tomobox.model.prop.LauncherPropHelper;
import com.lorrizo.tomobox.model.simple.SimpleLoginCallback;
import com.lorrizo.tomobox.model.simple.SimpleRechargeCallback;
import com.lorrizo.tomobox.model.simple.SimpleTextWatcher;
import com.lorrizo.tomobox.utils.DiskUtils;
import com.lorrizo.tomobox.utils.LaunchUtil;
import com.lorrizo.tomobox.utils.Logger;
import com.lorrizo.tomobox.utils.PermissionUtil;
import com.lorrizo.tomobox.view.UnityBaseActivity;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class UnityPlayerVM extends BaseVM<UnityPlayerEnum> {

    /**
     * Starts with an empty bean, so getKeyboardBean returns an object until something stores null
     * here.
     */
    public MutableLiveData<UgcShowKeyBoardBean> keyboardBean = new MutableLiveData<>(
            new UgcShowKeyBoardBean());
    /**
     * Starts at 0 so getCurrentMode can unbox it; a null stored here would make that unboxing
     * throw.
     */
    public MutableLiveData<Integer> currentMode = new MutableLiveData<>(0);

    /**
     * Holds instructions that createResponse received while the client was not connected, and
     * disconnect resets it to an empty string; it is written with postValue, so any thread may
     * update it.
     */
    public MutableLiveData<String> responseContent = new MutableLiveData<>();
    private SimpleTextWatcher textWatcher;
    /**
     * The single voice session; startConnect replaces it, and every other voice method returns
     * early while it is null.
     */
    private RealtimeClient realtimeClient;

    public MutableLiveData<String> versionCode = new MutableLiveData<>();

    /**
     * Set to true when requestHealthPermission sends the user to the Health Connect app, so that
     * resumeCheckHealthPermission knows a re-check is due.
     */
    public MutableLiveData<Boolean> healthPagePermission = new MutableLiveData<>(false);

    /**
     * Registered by registerPermissionLauncher and left null when Health Connect is unavailable
     * there.
     */
    private ActivityResultLauncher<Set<String>> healthPermissionLauncher;

    public UnityPlayerVM(Application application) {
        super(application);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For example, version code 42 gives the text "version code: 42".
        versionCode.setValue("version code: " + AppUtils.getAppVersionCode());
    }

    public UgcShowKeyBoardBean getKeyboardBean() {
        return keyboardBean.getValue();
    }

    public int getCurrentMode() {
        return currentMode.getValue();
    }

    public TextView.OnEditorActionListener getEditorActionListener() {
        // Every listed IME action, from UNSPECIFIED through PREVIOUS, runs the same
        // ON_EDITOR_ACTION command and consumes the event; any other action id, such as a custom
        // one, returns false so the view keeps its default handling.
        return (v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_NONE:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_PREVIOUS:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    runCommand(UnityPlayerEnum.ON_EDITOR_ACTION);
                    return true;
            }
            return false;
        };
    }

    public SimpleTextWatcher getTextWatcher() {
        // Created once and cached, so a caller that adds the watcher and later removes it gets the
        // same instance both times.
        if (textWatcher == null) {
            textWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    runCommand(UnityPlayerEnum.AFTER_TEXT_CHANGED);
                }
            };
        }
        return textWatcher;
    }

    /**
     * Unlike getDevice, this adds the device model and hides channel login, and it sets neither a
     * union id nor login methods.
     */
    public BaseGameInfo getBaseInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setEnvironment("prod");
        deviceInfo.setMobile("android");
        deviceInfo.setUuid(DeviceUtils.getUniqueDeviceId());
        deviceInfo.setVersion(AppUtils.getAppVersionName());
        deviceInfo.setGeneration(DeviceUtils.getModel());

        BaseGameInfo mBaseGameInfo = new BaseGameInfo();
        mBaseGameInfo.setDeviceInfo(deviceInfo);
        mBaseGameInfo.setShowAppleLogin(false);
        mBaseGameInfo.setShowChannelLogin(false);
        return mBaseGameInfo;
    }

    public BaseGameInfo getDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setEnvironment("prod");
        deviceInfo.setMobile("android");
        deviceInfo.setUuid(DeviceUtils.getUniqueDeviceId());
        deviceInfo.setVersion(AppUtils.getAppVersionName());

        BaseGameInfo mBaseGameInfo = new BaseGameInfo();
        // A missing stored id becomes an empty string, so the serialized JSON carries an empty
        // unionid where Gson would otherwise leave out a null field.
        String unionid = LauncherPropHelper.getUnionId();
        mBaseGameInfo.setUnionid(TextUtils.isEmpty(unionid) ? "" : unionid);
        mBaseGameInfo.setDeviceInfo(deviceInfo);
        mBaseGameInfo.setShowAppleLogin(false);
        // The login options offered depend on whether the WeChat app is installed on this device.
        LoginMethods loginMethods = new LoginMethods(WechatLoginManager.INSTANCE.isInstalled(getApplication()));
        mBaseGameInfo.setLoginMethods(loginMethods);
        return mBaseGameInfo;
    }

    /**
     * Same as getDevice() except that the union id is used exactly as passed, with no stored-value
     * lookup and no empty-string substitution.
     */
    public BaseGameInfo getDevice(String unionid) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setEnvironment("prod");
        deviceInfo.setMobile("android");
        deviceInfo.setUuid(DeviceUtils.getUniqueDeviceId());
        deviceInfo.setVersion(AppUtils.getAppVersionName());

        BaseGameInfo mBaseGameInfo = new BaseGameInfo();
        mBaseGameInfo.setUnionid(unionid);
        mBaseGameInfo.setDeviceInfo(deviceInfo);
        mBaseGameInfo.setShowAppleLogin(false);
        LoginMethods loginMethods = new LoginMethods(WechatLoginManager.INSTANCE.isInstalled(getApplication()));
        mBaseGameInfo.setLoginMethods(loginMethods);
        return mBaseGameInfo;
    }


    public GetFreeSpaceResponse getAvailableFreeSpace(String jsonData) {
        // Wraps the free space reported by DiskUtils, in bytes, in the returned response.
        long availableSpaceInBytes = DiskUtils.INSTANCE.getAvailableSpaceInBytes();
        UnityMessage unityMessage = new UnityMessage();
        unityMessage.setFuncName("getAvailableFreeSpace");
        GetFreeSpaceResponse getFreeSpaceResponse = new GetFreeSpaceResponse(availableSpaceInBytes);
        unityMessage.setData(GsonUtils.toJson(getFreeSpaceResponse));
        return getFreeSpaceResponse;
    }

    /**
     * Platform codes Unity sends in the "platform" field of getSignAuth; getSignAuth rejects any
     * other value as INVALID_PARAMS.
     */
    private static final int PLATFORM_WECHAT = 1;
    private static final int PLATFORM_GOOGLE = 8;

    /**
     * Values for HealthAuthResult's authorization field, each deny code a distinct power of two;
     * saveSendPermissionResult sends only AUTH_OK or AUTH_DENY_STEPS_READ.
     */
    public static final int AUTH_OK = 0;
    public static final int AUTH_DENY_STEPS_READ = 1;
    public static final int AUTH_DENY_STEPS_WRITE = 2;
    public static final int AUTH_DENY_HEART_RATE = 4;
    public static final int AUTH_DENY_SLEEP = 8;


    /**
     * Reads the platform, signs in through the matching manager and answers with a getSignInAuth
     * message holding SignAuthInfo on success or SignAuthError otherwise.
     */
    public void getSignAuth(String jsonData, UnityBaseActivity unityActivity) {
        // Captured by the sign-in callbacks below, which fill in the union id and token before
        // serializing it.
        SignAuthInfo signAuthInfo = new SignAuthInfo();
        try {
            // Any parse failure lands in the catch and is reported as INVALID_PARAMS, including a
            // root that is not an object or a platform that is not a number.
            JsonElement el = JsonParser.parseString(jsonData);
            JsonObject obj = el.getAsJsonObject();
            if (!obj.has("platform")) {
                replySignAuthFailed(unityActivity, "INVALID_PARAMS",
                        "params 缺少 platform 字段");
                return;
            }
            signAuthInfo.setPlatform(obj.get("platform").getAsInt());
        } catch (Exception e) {
            replySignAuthFailed(unityActivity, "INVALID_PARAMS",
                    "params 解析失败: " + e.getMessage());
            return;
        }
        if (signAuthInfo.getPlatform() == PLATFORM_WECHAT) {
            WechatLoginManager.INSTANCE.signIn(unityActivity, new WechatLoginManager.Callback() {
                @Override
                public void onSuccess(String code) {
                    // The WeChat code serves as both values, so code "abc" yields unionid "wx_abc"
                    // and idToken "abc"; unlike the Google path, nothing is stored and no
                    // getDevice message is sent.
                    signAuthInfo.setUnionid("wx_" + code);
                    signAuthInfo.setIdToken(code);
                    unityActivity.sendMsgToUnity("getSignInAuth", GsonUtils.toJson(signAuthInfo));
                }

                @Override
                public void onFailed(String errorCode, String errMsg) {
                    replySignAuthFailed(unityActivity, errorCode, errMsg);
                }
            });
            return;
        }
        if (signAuthInfo.getPlatform() != PLATFORM_GOOGLE) {
            replySignAuthFailed(unityActivity, "INVALID_PARAMS",
                    "不支持的 platform: " + signAuthInfo.getPlatform());
            return;
        }
        GoogleLoginManager.getInstance().signIn(unityActivity, new SimpleLoginCallback() {
            @Override
            public void onLoginSuccess(GoogleLoginManager.UserProfile profile) {
                String sub;
                try {
                    // The Google union id is the subject claim of the ID token; a token that fails
                    // to decode, or decodes with no subject, is reported as TOKEN_INVALID.
                    sub = new JWT(profile.idToken).getSubject();
                } catch (Exception e) {
                    replySignAuthFailed(unityActivity, "TOKEN_INVALID",
                            "idToken 解析失败: " + e.getMessage());
                    return;
                }
                if (TextUtils.isEmpty(sub)) {
                    replySignAuthFailed(unityActivity, "TOKEN_INVALID", "idToken 里没有 sub");
                    return;
                }
                signAuthInfo.setUnionid(sub);
                // Stored so that later getDevice() calls report it. The device info carrying this
                // id is sent on the API channel before the sign-in reply goes out.
                LauncherPropHelper.setUnionId(sub);
                unityActivity.sendMsgToAPIUnity("getDevice", GsonUtils.toJson(getDevice(sub)));
                unityActivity.sendMsgToUnity("getSignInAuth", GsonUtils.toJson(signAuthInfo));
            }


            @Override
            public void onLoginCancel() {
                replySignAuthFailed(unityActivity, "USER_CANCELED", "");
            }

            @Override
            public void onLoginError(Exception e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                replySignAuthFailed(unityActivity, mapSignAuthError(e),
                        String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Logs the failure and sends a SignAuthError under the same getSignInAuth name that success
     * uses, so Unity tells the two apart by payload.
     */
    private void replySignAuthFailed(UnityBaseActivity unityActivity, String errorCode,
                                     String errorMessage) {
        Logger.e("getSignInAuth failed:", errorCode, errorMessage);
        unityActivity.sendMsgToUnity("getSignInAuth",
                GsonUtils.toJson(new SignAuthError(errorCode, errorMessage)),
                AUTH_OK);
    }

    /**
     * Exception types are checked first; only when none matches is the message text searched.
     * Either marker maps to CONFIG_ERROR and anything else to UNKNOWN, and a null message counts
     * as empty.
     */
    private String mapSignAuthError(Exception e) {
        if (e instanceof NoCredentialException) {
            return "NO_CREDENTIAL";
        } else if (e instanceof GetCredentialProviderConfigurationException
                || e instanceof GetCredentialUnsupportedException) {
            return "PROVIDER_UNAVAILABLE";
        } else if (e instanceof GetCredentialCancellationException) {
            return "USER_CANCELED";
        } else if (e instanceof IllegalStateException) {
            return "CONFIG_ERROR";
        } else {
            String msg = e.getMessage() == null ? "" : e.getMessage();
            if (msg.contains("DEVELOPER_ERROR") || msg.contains("28444")) return "CONFIG_ERROR";
            return "UNKNOWN";
        }
    }

    /**
     * Unity gets a reply only when at least one product id is given; a null or empty list returns
     * without any message. Prices arrive later through the callback.
     */
    public void getPurchaseInfo(String data, UnityBaseActivity unityActivity) {
        GetPurchaseInfoReq getPurchaseInfoReq = GsonUtils.fromJson(data, GetPurchaseInfoReq.class);
        List<String> productIds = getPurchaseInfoReq.getVipIds();
        if (productIds == null || productIds.isEmpty()) {
            return;
        }
        BillingManager.getInstance().getPriceListByProductIds(productIds, vipPriceListResponse -> {
            unityActivity.sendMsgToUnity("getPurchaseInfo", GsonUtils.toJson(vipPriceListResponse));
        });
    }

    public void playerPurchase(String data, UnityBaseActivity unityActivity) {
        PlayerPurchaseReq playerPurchaseReq = GsonUtils.fromJson(data, PlayerPurchaseReq.class);
        String vipId = playerPurchaseReq.getVipId();
        String deviceId = playerPurchaseReq.getDeviceId();
        // The callback is set before the flow starts so that its result reaches this activity.
        // Success and failure both refetch VIP info and differ only in the message name,
        // PurchaseSuccess or PurchaseFail.
        BillingManager.getInstance().setRechargeResultCallBack(new SimpleRechargeCallback() {
            @Override
            public void onSuccess(String orderNo) {
                BillingManager.getInstance().getVipInfo(getVIPInfoResponse -> {
                    unityActivity.sendMsgToUnity("PurchaseSuccess", GsonUtils.toJson(getVIPInfoResponse));
                });
            }

            @Override
            public void onFail(int code) {
                BillingManager.getInstance().getVipInfo(getVIPInfoResponse -> {
                    unityActivity.sendMsgToUnity("PurchaseFail", GsonUtils.toJson(getVIPInfoResponse));
                });
            }
        });
        BillingManager.getInstance().startBillingFlow(unityActivity, vipId, deviceId);
    }

    /**
     * Asks for the microphone and, unless a session is already connected, builds a new
     * RealtimeClient from the key in the data. The client forwards server events, state changes,
     * errors and audio levels to Unity and connects on a pool thread.
     */
    public void startConnect(String data, UnityBaseActivity unityActivity) {
        // The permission request comes before the early returns, so even a call that ends up
        // changing nothing may prompt the user.
        requestAudioPermission(unityActivity);
        if (realtimeClient != null && realtimeClient.isConnected()) return;
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
        if (!obj.has("ephemeralKey")) return;
        // The ephemeralKey field holds JSON inside a string, so it is parsed a second time into an
        // EphemeralKey.
        String jsonStr = obj.get("ephemeralKey").getAsString();
        EphemeralKey ephemeralKey = GsonUtils.fromJson(jsonStr, EphemeralKey.class);
        // A key with no client secret is dropped without any reply to Unity.
        if (ephemeralKey == null || ephemeralKey.getClient_secret() == null) return;
        EphemeralKey.ClientSecretBean clientSecret = ephemeralKey.getClient_secret();
        // An earlier client still connecting is released before it is replaced.
        if (realtimeClient != null) realtimeClient.disconnect();
        // The local copy lets the pool task connect this exact instance even if realtimeClient is
        // replaced meanwhile; clientSecret::getValue hands the client a supplier for the secret
        // instead of a fixed string.
        RealtimeClient client = realtimeClient = new
                RealtimeClient(getApplication(),
                ephemeralKey.getModel(),
                clientSecret::getValue,
                new RealtimeClient.EventListener() {
                    @Override
                    public void onServerEvent(JSONObject event) {
                        Logger.i("onServerEvent", event);
                        unityActivity.sendMsgToUnity("OpenAIEvent", event.toString());
                    }

                    @Override
                    public void onConnectionStateChanged(PeerConnection.PeerConnectionState newState) {
                        Logger.i("onConnectionStateChanged", newState);
                        connectionStateChanged(unityActivity, newState);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.i("onError", throwable.getMessage());
                        RtcLogInfo rtcLogInfo = new RtcLogInfo();
                        rtcLogInfo.setLogInfo(String.valueOf(throwable.getMessage()));
                        unityActivity.sendMsgToUnity("RTCLogInfo", GsonUtils.toJson(rtcLogInfo));
                        // The error text goes to Unity as RTCLogInfo, then disconnect() tears the
                        // session down and clears held instructions.
                        disconnect();
                    }
                });
        //在线程池中建立连接
        ThreadPoolManager.getInstance().execute(() -> {
            // The key and voice preset 1 are applied before connect() is called, on a pool thread
            // rather than the caller's.
            ThreadPoolManager.getInstance().execute(() -> {
                client.setEphemeralConfig(ephemeralKey);
                client.setVoicePreset(1);
                client.connect();
            });
        });

        // Each audio level the client reports is sent to Unity as an AudioLevelInfo message named
        // AudioLevel.
        realtimeClient.setAudioLevelListener(audioLevel -> {
            AudioLevelInfo audioLevelInfo = new AudioLevelInfo();
            audioLevelInfo.setAudioLevel(audioLevel);
            unityActivity.sendMsgToUnity("AudioLevel", GsonUtils.toJson(audioLevelInfo));
        });
    }

    //申请麦克风权限
    private void requestAudioPermission(UnityBaseActivity unityActivity) {
        // Does nothing when RECORD_AUDIO is already granted. When the system says a rationale
        // should be shown, which happens after an earlier denial, it opens the app settings
        // instead of asking again; otherwise it requests the permission with request code 1009.
        if (!PermissionUtil.hasPermission(unityActivity, Manifest.permission.RECORD_AUDIO)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(unityActivity,
                    Manifest.permission.RECORD_AUDIO)) {
                PermissionUtil.openAppSettings(unityActivity);
            } else {
                PermissionUtil.requestPermissions(unityActivity, 1009,
                        Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    /**
     * Converts the WebRTC connection state to the numeric code held in WebRtcState and sends it to
     * Unity as ConnectionStateDidChange.
     */
    private void connectionStateChanged(UnityBaseActivity unityActivity, PeerConnection.PeerConnectionState state) {
        //{"new":0,"connecting":1,"connected":2,"disconnected":5,"failed":4,"closed":6}
        WebRtcState webRtcState = new WebRtcState();
        switch (state) {
            case NEW:
                webRtcState.setNewState(0);
                break;
            case CONNECTING:
                webRtcState.setNewState(1);
                break;
            case CONNECTED:
                webRtcState.setNewState(2);
                break;
            case DISCONNECTED:
                webRtcState.setNewState(5);
                break;
            case FAILED:
                webRtcState.setNewState(4);
                break;
            case CLOSED:
                webRtcState.setNewState(6);
                break;
        }
        // The send is timed with uptimeMillis and the time is only logged; a send that takes 3 ms
        // logs "cost=3".
        long start = SystemClock.uptimeMillis();
        unityActivity.sendMsgToUnity("ConnectionStateDidChange", GsonUtils.toJson(webRtcState));
        long cost = SystemClock.uptimeMillis() - start;
        Logger.i("UnitySend", "cost=" + cost);
    }

    public void disconnect() {
        // The client reference is kept after disconnecting, so the other voice methods still get
        // past their null checks.
        if(realtimeClient == null) return;
        realtimeClient.disconnect();
        responseContent.postValue("");
    }

    public void setVoiceType(String data, UnityBaseActivity unityActivity) {
        requestAudioPermission(unityActivity);
        if(realtimeClient == null) return;
        // Applies only to an existing client, kept for its next connection when it has none yet; a
        // new client starts with preset 1 in startConnect.
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
        if (!obj.has("voiceType")) return;
        // A "voiceType" value that is not a number makes getAsInt throw back to the caller, as
        // does malformed JSON in parseString.
        int type = obj.get("voiceType").getAsInt();
        realtimeClient.setVoicePreset(type);
    }

    public void setMicphoneEnable(String data, UnityBaseActivity unityActivity) {
        requestAudioPermission(unityActivity);
        if(realtimeClient == null) return;
        // As in setVoiceType, a missing "enable" key changes nothing, and malformed JSON throws to
        // the caller.
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
        if (!obj.has("enable")) return;
        boolean enable = obj.get("enable").getAsBoolean();
        realtimeClient.setMicphoneEnable(enable);
    }

    public void setAudioSpeakerEnable(String data, UnityBaseActivity unityActivity) {
        requestAudioPermission(unityActivity);
        if(realtimeClient == null) return;
        // Same pattern as setMicphoneEnable, applied to speaker output.
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
        if (!obj.has("enable")) return;
        boolean enable = obj.get("enable").getAsBoolean();
        realtimeClient.setAudioSpeakerEnable(enable);
    }

    public void createResponse(String data, UnityBaseActivity unityActivity) {
        requestAudioPermission(unityActivity);
        if(realtimeClient == null) return;
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
        if (!obj.has("instructions")) return;
        String content = obj.get("instructions").getAsString();
        // While not connected, the instructions are held here, replacing earlier ones. postValue,
        // as Unity calls on its own thread.
        if (!realtimeClient.isConnected()) {
            responseContent.postValue(content);
            return;
        }
        // Once connected, the instructions go out at once and responseContent is left as it is.
        realtimeClient.sendResponseCreate(content);
    }

    public void sendEmail(String data){
        // All three keys toAddress, subject and body must be present; a missing key makes obj.get
        // return null and the getAsString call throw. The email is built with the application
        // context and no cc or bcc.
        JsonObject obj = JsonParser.parseString(data).getAsJsonObject();

        String recipient = obj.get("toAddress").getAsString();
        String subject = obj.get("subject").getAsString();
        String body = obj.get("body").getAsString();
        LaunchUtil.composeEmail(getApplication(), new String[]{recipient},null,null, subject, body);
    }

    public void registerPermissionLauncher(UnityBaseActivity unityActivity) {
        // The ActivityResult API needs a launcher registered before the activity reaches STARTED,
        // so this must run early in the activity's life; it returns with no launcher when Health
        // Connect is unavailable.
        if (!HealthStepsManager.isHealthConnectAvailable(getApplication())) {
            Logger.e("HealthConnectAvailable FALSE");
            return;
        }

        HealthStepsManager healthStepsManager = HealthStepsManager.getInstance(unityActivity);
        // Records the current step permission in preferences before any request is made.
        healthStepsManager.checkStepsPermission(LauncherPropHelper::setIsHealthPermissionGot);

        healthPermissionLauncher = HealthStepsManager.registerPermissionLauncher(unityActivity, (result, granted) -> {
            Logger.i("registerPermissionLauncher", result);


            // A denial records that the dialog was shown. requestHealthPermission launches the
            // dialog only while getHealthPermissionValue is empty, and otherwise sends the user to
            // the Health Connect app.
            if (!result) {
                LauncherPropHelper.setHealthPermissionLaunched(true);
            }
            saveSendPermissionResult(unityActivity, result);
        });
    }

    /**
     * Persists the grant and reports it to Unity; a grant maps to AUTH_OK (0) and any denial to
     * AUTH_DENY_STEPS_READ (1).
     */
    private void saveSendPermissionResult(UnityBaseActivity unityActivity, boolean result) {
        LauncherPropHelper.setIsHealthPermissionGot(result);
        HealthAuthResult healthAuthResult = new HealthAuthResult();
        healthAuthResult.setAuthorization(result ? AUTH_OK : AUTH_DENY_STEPS_READ);
        unityActivity.sendMsgToUnity("HealthAuthorizationResult", GsonUtils.toJson(healthAuthResult));
    }

    public void resumeCheckHealthPermission(UnityBaseActivity unityActivity) {
        // Acts only once requestHealthPermission has opened the Health Connect app and set
        // healthPagePermission; it then re-checks the grant and reports it.
        if (!Boolean.TRUE.equals(healthPagePermission.getValue())) {
            return;
        }
        HealthStepsManager healthStepsManager = HealthStepsManager.getInstance(unityActivity);
        healthStepsManager.checkStepsPermission(granted -> {
            saveSendPermissionResult(unityActivity, granted);
        });
    }

    /**
     * Tries each branch in order and stops at the first that applies. Unavailable gives a toast
     * and a denial; an empty launched flag shows the system dialog; a stored grant reports OK;
     * otherwise it opens the Health Connect app and marks a re-check.
     */
    public void requestHealthPermission(UnityBaseActivity unityActivity) {


        // This matches the availability check in registerPermissionLauncher, so the launcher below
        // is reached only when that method would have registered it.
        if (!HealthStepsManager.isHealthConnectAvailable(getApplication())) {
            Logger.i("HealthConnectAvailable FALSE");
            ToastUtils.showShort(getApplication().getResources().getString(R.string.health_connect_not_available));
            saveSendPermissionResult(unityActivity, false);
            return;
        }

        String launchedFlag = LauncherPropHelper.getHealthPermissionValue();
        if (TextUtils.isEmpty(launchedFlag)) {
            healthPermissionLauncher.launch(HealthStepsManager.STEPS_READ_PERMISSIONS);
            return;
        }
        if (LauncherPropHelper.isHealthPermissionGot()) {
            saveSendPermissionResult(unityActivity, true);
            return;
        }
        // Set before the app opens so that a later resumeCheckHealthPermission call re-checks the
        // grant.
        healthPagePermission.postValue(true);
        HealthStepsManager.openHealthConnectApp(getApplication());
    }
}
