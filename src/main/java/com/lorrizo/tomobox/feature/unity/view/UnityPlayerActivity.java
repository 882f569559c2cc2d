/*
 * Hosts the game's player view and acts as the native side of its string-based calls, turning each
 * one into a reply or a platform action. Most public methods take one string argument, often JSON.
 * Each one either answers at once through sendMsgToUnity under its own name, hands the work to the
 * view model together with this activity, or forwards it to VolcRtcManager or to a same-named
 * static method of UnityInterfaceManager. Lifecycle and permission callbacks are passed on to
 * UnityInterfaceManager, the WeChat managers and the RTC managers. A static INSTANCE lets other
 * code reach the live activity between init and onDestroy.
 */
package com.lorrizo.tomobox.feature.unity.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.dalrino.biyoudideshijie.extend.unity.UnityInterfaceManager;

import com.android.appfw.action.ICommand;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.data.UnityError;
import com.lorrizo.tomobox.databinding.UnityPlayerActivityBinding;
import com.lorrizo.tomobox.feature.core.UnityPlayerVM;
import com.lorrizo.tomobox.feature.core.action.UnityPlayerEnum;
import com.lorrizo.tomobox.feature.core.service.IUnityService;
import com.lorrizo.tomobox.feature.media.MediaPickerBridge;
import com.lorrizo.tomobox.feature.unity.rtc.VolcRtcManager;
import com.lorrizo.tomobox.model.extend.billing.BillingManager;
import com.lorrizo.tomobox.model.extend.login.GoogleLoginManager;
import com.lorrizo.tomobox.model.extend.login.PhoneQuickLoginManager;
import com.lorrizo.tomobox.model.extend.login.WechatLoginManager;
import com.lorrizo.tomobox.model.extend.login.WechatPayManager;
import com.lorrizo.tomobox.model.extend.realtime.WebRtcCore;
import com.lorrizo.tomobox.model.simple.SimpleLoginCallback;
import com.lorrizo.tomobox.utils.InAppReviewHelper;
import com.lorrizo.tomobox.utils.Logger;
import com.lorrizo.tomobox.utils.PermissionUtil;
import com.lorrizo.tomobox.view.UnityBaseActivity;

import java.util.Collections;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Supplies the layout and the command enum to the generic base activity, and implements
 * IUnityService, whose methods the game calls by name.
 */
public class UnityPlayerActivity extends UnityBaseActivity<UnityPlayerActivityBinding, UnityPlayerVM> implements IUnityService {

    /**
     * Used only as the tag for logging whether createPlayer succeeded.
     */
    private final static String TAG = "isPlayerExist";
    /**
     * startBillingFlow accepts only this paymentType. Any other value is rejected, including 0,
     * which is what an absent paymentType key becomes.
     */
    private static final int PAYMENT_TYPE_WECHAT = 2;
    /**
     * Reuses VolcRtcManager's own request code, so onRequestPermissionsResult can recognise that
     * manager's results and hand them back to it.
     */
    private static final int REQUEST_CODE_VOLC_RTC = VolcRtcManager.REQUEST_CODE_PERMISSIONS;
    /**
     * Request code for requestMicrophonePermission. If it equalled the RTC code, both routing
     * branches in onRequestPermissionsResult would fire for one result.
     */
    private static final int REQUEST_CODE_MICROPHONE = 1009;

    /**
     * Main-looper handler, so the delayed task posted by Disconnect runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set in init and cleared in onDestroy only while it still points at the activity being
     * destroyed. A newer instance that was initialised before the old one is destroyed therefore
     * keeps its reference.
     */
    private static UnityPlayerActivity INSTANCE = null;

    /**
     * True only while a microphone request this activity launched is waiting for its result.
     * Without it, a stray result with the same code would send an unasked reply to the game.
     */
    private boolean microphonePermissionPending;

    @Override
    protected int getLayoutId() {
        return R.layout.unity_player_activity;
    }

    @Override
    protected Class<? extends ICommand> getEnumCommand() {
        // The runAction calls below pass constants of this enum, such as SHOW_KEYBOARD and
        // PURCHASE_COINS.
        return UnityPlayerEnum.class;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Assigned before initView, so getInstance already returns this activity while the player
        // view is being built.
        INSTANCE = this;
        binding.setViewModel(viewModel);

        initView();
        GoogleLoginManager.getInstance().init(this);
        // Registered during init, before onResume triggers resumeCheckHealthPermission.
        viewModel.registerPermissionLauncher(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UnityInterfaceManager receives the activity only after super.onCreate has finished. Its
        // start, stop, result and destroy hooks are forwarded from the callbacks below.
        UnityInterfaceManager.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on so that UnityInterfaceManager can complete requests it
        // started itself.
        UnityInterfaceManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityInterfaceManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat login and pay managers are told about resume here and about pause in onPause,
        // always as a pair.
        WechatLoginManager.INSTANCE.onHostResumed();
        WechatPayManager.INSTANCE.onHostResumed();
        // On every return to the foreground the current VIP info is fetched again and pushed to
        // the game. The empty argument is only logged.
        getVipInfo("");
        viewModel.resumeCheckHealthPermission(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WechatLoginManager.INSTANCE.onHostPaused();
        WechatPayManager.INSTANCE.onHostPaused();
    }

    /**
     * Assigned once in initView from getGameView and kept public for outside access.
     */
    public View gameView;

    private void initView() {
        // Only logged. The view is fetched and attached whether or not creation reported success.
        boolean created = createPlayer();
        Logger.d(TAG, created);

        gameView = getGameView();

        // A View can have only one parent. addView throws IllegalStateException if the game view
        // is still attached elsewhere, so it is detached first.
        ViewParent parent = gameView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(gameView);
        }
        binding.flGameView.addView(gameView);
        binding.coverGame.setOnClickListener(v -> hideEditText());
        // Pads the root by the navigation bar insets only and leaves the top at 0, so content runs
        // under the status bar but not under the nav bar. With a 48px bottom nav bar the padding
        // is (0, 0, 0, 48). In landscape, with the bar at the right edge, it becomes (0, 0, 48,
        // 0).
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
        applyEdgeToEdge();
    }

    /**
     * 让内容延伸到系统栏区域。
     */
    private void applyEdgeToEdge() {
        // With decor fitting turned off, the window draws behind the system bars. The insets
        // listener in initView then restores only the navigation bar space.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied every time the window regains focus, for example after a dialog or another
        // window in front of it closes.
        if (hasFocus) {
            applyEdgeToEdge();
        }
    }

    /**
     * Ends the loading state: it hides the loading layout, stops the image animation and shows the
     * confirm button. Taps on the cover keep closing the editor.
     */
    public void updateUI() {
        binding.loadingLayout.setVisibility(View.GONE);
        binding.editComfirmBtn.setVisibility(View.VISIBLE);
        binding.loadingImage.clearAnimation();
        binding.coverGame.setOnClickListener(v -> {
            hideEditText();
        });
    }

    /**
     * Shows the input row together with the cover, which sits over the game view and closes the
     * editor when tapped.
     */
    public void showEditText() {
        binding.editLayout.setVisibility(View.VISIBLE);
        binding.coverGame.setVisibility(View.VISIBLE);
        KeyboardUtils.showSoftInput(binding.gameCommentEditText);
    }

    /**
     * A non-empty argument wins over the typed text. With text "" and the field holding "hi", "hi"
     * is sent; with text "ok", "ok" is sent whatever the field holds. hideEditText runs first, so
     * the game receives "hideKeyboard" before the text, which it receives under the "showKeyboard"
     * name. requireNonNull throws if the field reports null text.
     */
    public void sendTextToGame(String text) {
        hideEditText();
        String editText = Objects.requireNonNull(binding.gameCommentEditText.getText()).toString();
        String textToSend = StringUtils.isEmpty(text) ? editText : text;
        // Cleared after it is read, so the next showEditText starts empty.
        binding.gameCommentEditText.setText("");
        sendMsgToUnity("showKeyboard", textToSend);
    }

    /**
     * Besides hiding the views and the soft keyboard, this hides the navigation bar again,
     * detaches the view model's text watcher and always sends "hideKeyboard" with an empty
     * payload. Calling it while already hidden sends that message again.
     */
    public void hideEditText() {
        binding.coverGame.setVisibility(View.GONE);
        binding.editLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(binding.gameCommentEditText);
        BarUtils.setNavBarVisibility(this, false);
        binding.gameCommentEditText.removeTextChangedListener(viewModel.getTextWatcher());
        sendMsgToUnity("hideKeyboard", "");
    }

    @Override
    protected void onStop() {
        // Forwarded before super.onStop, the reverse of onStart, where super runs first.
        UnityInterfaceManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // RTC and UnityInterfaceManager are released before super.onDestroy. The static reference
        // is cleared after it, then the game view is detached from its container and WebRtcCore is
        // released.
        VolcRtcManager.getInstance().release(this);
        UnityInterfaceManager.onDestroy();
        super.onDestroy();
        if (INSTANCE == this) INSTANCE = null;
        binding.flGameView.removeAllViews();
        WebRtcCore.get(this).release();
    }

    /**
     * Returns null before the first init and after the current instance is destroyed, so callers
     * must check for it.
     */
    public static UnityPlayerActivity getInstance() {
        return INSTANCE;
    }

    @Override
    public void getDevice(String param) {
        Logger.d("getDevice", param);
        // Unlike the other replies, this one goes through sendMsgToAPIUnity, with the view model's
        // device data serialised by Gson.
        sendMsgToAPIUnity("getDevice", GsonUtils.toJson(viewModel.getDevice()));
    }

    @Override
    public void getBaseInfo(String param) {
        Logger.d("getBaseInfo", param);
        sendMsgToUnity("getBaseInfo", GsonUtils.toJson(viewModel.getBaseInfo()));
    }

    @Override
    public void getSignInAuth(String param) {
        Logger.d("getSignInAuth", param);
        // The view model receives this activity and sends the reply itself, so nothing is sent
        // from here.
        viewModel.getSignAuth(param, this);
    }

    @Override
    public void getPhoneQuickInfo(String param) {
        Logger.d("getPhoneQuickInfo", param);
        // The reply is built inside the callback. For example, available=true with carrier "X"
        // gives {"available":true,"carrier":"X","message":...}. An empty carrier name leaves out
        // the carrier key. With org.json, put with a null message drops that key. A JSONException
        // is ignored and whatever was built so far is still sent.
        PhoneQuickLoginManager.INSTANCE.probe(this, (available, carrierName, message) -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("available", available);
                if (available && !carrierName.isEmpty()) {
                    jsonObject.put("carrier", carrierName);
                }
                jsonObject.put("message", message);
            } catch (Exception ignored) {
            }
            sendMsgToUnity("getPhoneQuickInfo", jsonObject.toString());
        });
    }

    @Override
    public void getPhoneQuickToken(String param) {
        Logger.d("getPhoneQuickToken", param);
        PhoneQuickLoginManager.INSTANCE.getToken(this, param, new PhoneQuickLoginManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // On success the reply is {"token": token}. On failure it is a serialised
                // UnityError with the code and message, sent with the extra argument 0, the same
                // value the other failure replies here use.
                sendMsgToUnity("getPhoneQuickToken", GsonUtils.toJson(Collections.singletonMap("token", token)));
            }

            @Override
            public void onFailed(String code, String message) {
                Logger.e("getPhoneQuickToken failed:", code, message);
                sendMsgToUnity("getPhoneQuickToken", GsonUtils.toJson(new UnityError(code, message)), 0);
            }
        });
    }

    @Override
    public void startBillingFlow(String param) {
        Logger.d("startBillingFlow", param);
        int paymentType;
        String productId;
        JsonElement extElement;
        try {
            // A null or malformed param, a non-object JSON value or a wrongly typed field all end
            // in the INVALID_PARAMS reply below. A missing extension leaves extElement null, and
            // it is passed on to pay unchanged.
            JsonObject json = JsonParser.parseString(param).getAsJsonObject();
            paymentType = json.has("paymentType") ? json.get("paymentType").getAsInt() : 0;
            // productId is assigned exactly once, and the catch branch returns, so it stays
            // effectively final and the anonymous callback can capture it. Reassigning it would
            // stop this from compiling.
            productId = json.has("productId") ? json.get("productId").getAsString() : "";
            extElement = json.get("extension");
        } catch (Exception e) {
            sendMsgToUnity("startBillingFlow", GsonUtils.toJson(new UnityError(
                    "INVALID_PARAMS", "params 解析失败: " + e.getMessage())), 0);
            return;
        }
        // For example, {"paymentType":1} is rejected with IAP_UNAVAILABLE, and so is {} because
        // its type defaults to 0. Only 2 goes on to WeChat Pay.
        if (paymentType != PAYMENT_TYPE_WECHAT) {
            sendMsgToUnity("startBillingFlow", GsonUtils.toJson(new UnityError(
                    "IAP_UNAVAILABLE", "不支持的 paymentType: " + paymentType)), 0);
            return;
        }

        WechatPayManager.INSTANCE.pay(this, extElement, new WechatPayManager.Callback() {
            @Override
            public void onSuccess() {
                // For productId "p1" the success reply is
                // {"resultType":1,"productId":"p1","channelName":"wechat"}. A JSONException while
                // building it is ignored.
                JSONObject payload = new JSONObject();
                try {
                    payload.put("resultType", 1);
                    payload.put("productId", productId);
                    payload.put("channelName", "wechat");
                } catch (Exception ignored) {
                }
                sendMsgToUnity("startBillingFlow", payload.toString());
            }

            @Override
            public void onFailed(String code, String message) {
                Logger.e("startBillingFlow failed:", code, message);
                sendMsgToUnity("startBillingFlow", GsonUtils.toJson(new UnityError(code, message)), 0);
            }
        });
    }

    @Override
    public void showKeyboard(String param) {
        Logger.d("showKeyboard", param);
        // Dispatched through the command enum with the raw param. The editor UI in showEditText is
        // not touched here.
        runAction(UnityPlayerEnum.SHOW_KEYBOARD, param);
    }

    @Override
    public void openSystemAlbum(String param) {
        Logger.d("openSystemAlbum", param);
        MediaPickerBridge.openSystemAlbum(this, param);
    }

    @Override
    public void openMediaPicker(String param) {
        Logger.d("openMediaPicker", param);
        MediaPickerBridge.open(this, param);
    }

    @Override
    public void logout(String param) {
        Logger.d("logout", param);
        // Only the Google sign-out runs, and no reply is sent to the game.
        GoogleLoginManager.getInstance().signOut(new SimpleLoginCallback());
    }

    @Override
    public void killApp(String param) {
        Logger.d("killApp", param);
        // Ends the whole app through AppUtils, not just this activity.
        AppUtils.exitApp();
    }

    @Override
    public void getAvailableFreeSpace(String param) {
        Logger.d("getAvailableFreeSpace", param);
        // The view model turns the param into the free-space result, and this method serialises it
        // with Gson.
        sendMsgToUnity("getAvailableFreeSpace", GsonUtils.toJson(viewModel.getAvailableFreeSpace(param)));
    }

    @Override
    public void getPurchaseInfo(String param) {
        Logger.d("getPurchaseInfo", param);
        viewModel.getPurchaseInfo(param, this);
    }

    @Override
    public void getVipInfo(String param) {
        Logger.d("getVipInfo", param);
        // Asynchronous: the reply goes out only when BillingManager calls back.
        BillingManager.getInstance().getVipInfo(response -> {
            sendMsgToUnity("getVipInfo", GsonUtils.toJson(response));
        });
    }

    @Override
    public void playerPurchase(String param) {
        Logger.d("playerPurchase:", param);
        viewModel.playerPurchase(param, this);
    }

    @Override
    public void playerRestore(String param) {
        Logger.d("playerRestore", param);
        // Fetches VIP info the same way getVipInfo does, but replies under the name
        // "RestoreSuccess" rather than this method's name.
        BillingManager.getInstance().getVipInfo(vipInfo -> {
            sendMsgToUnity("RestoreSuccess", GsonUtils.toJson(vipInfo));
        });
    }

    @Override
    public void StartConnect(String param) {
        Logger.logLongJson("StartConnect", param);
        viewModel.startConnect(param, this);
    }

    @Override
    public void Disconnect(String param) {
        Logger.d("Disconnect");
        viewModel.disconnect();
        // 1.5 seconds after disconnecting, the volume keys are pointed back at STREAM_MUSIC. The
        // task runs on the main handler and is never removed here.
        handler.postDelayed(() -> {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }, 1500);
    }

    @Override
    public void SetMicphoneEnable(String param) {
        Logger.d("SetMicphoneEnable", param);
        viewModel.setMicphoneEnable(param, this);
    }

    @Override
    public void SetAudioSpeakerEnable(String param) {
        Logger.d("SetAudioSpeakerEnable", param);
        viewModel.setAudioSpeakerEnable(param, this);
    }

    @Override
    public void CreateResponse(String param) {
        Logger.logLongJson("CreateResponse", param);
        viewModel.createResponse(param, this);
    }

    @Override
    public void SetVoiceType(String param) {
        Logger.d("SetVoiceType", param);
        viewModel.setVoiceType(param, this);
    }

    @Override
    public void playScore(String param) {
        // The param is ignored. It only asks InAppReviewHelper to start a review request.
        InAppReviewHelper.requestReview(this);
    }

    @Override
    public void sendEmail(String param) {
        viewModel.sendEmail(param);
    }

    @Override
    public void showVersionCode(String param) {
        // View visibility must change on the UI thread, so the change is posted with
        // runOnUiThread. hideVersionCode does the same.
        runOnUiThread(() -> binding.txtVersionCode.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideVersionCode(String param) {
        runOnUiThread(() -> binding.txtVersionCode.setVisibility(View.GONE));
    }

    @Override
    public void RequestHealthAuthorization(String param) {
        Logger.d("RequestHealthAuthorization", param);
        viewModel.requestHealthPermission(this);
    }

    @Override
    public void GetStepCount(String param) {
        Logger.d("GetStepCount", param);
        // The command carries no argument, and the param is only logged.
        runAction(UnityPlayerEnum.GET_STEPS_COUNT);
    }

    @Override
    public void PurchaseCoins(String param) {
        Logger.d("PurchaseCoins", param);
        runAction(UnityPlayerEnum.PURCHASE_COINS, param);
    }

    public void volcRtcJoin(String param) {
        // This and the following volcRtc methods forward to the VolcRtcManager singleton. Only
        // join also receives the activity.
        VolcRtcManager.getInstance().join(this, param);
    }

    public void volcRtcLeave(String param) {
        VolcRtcManager.getInstance().leave();
    }

    public void volcRtcUpdateToken(String param) {
        VolcRtcManager.getInstance().updateToken(param);
    }

    public void volcRtcOpenMic(String param) {
        VolcRtcManager.getInstance().muteAudioCapture(false);
    }

    public void volcRtcCloseMic(String param) {
        VolcRtcManager.getInstance().muteAudioCapture(true);
    }

    public void volcRtcSetMicGain(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // For {"gain":1.5} the multiplier is 1.5, and a missing gain key gives 20.0. Malformed
            // JSON is swallowed and nothing is set.
            float gain = (float) json.optDouble("gain", 20.0);
            VolcRtcManager.getInstance().setMicGainMultiplier(gain);
        } catch (Exception ignored) {
        }
    }

    public void volcRtcSetPlaybackVolume(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // A missing volume key gives 100. Malformed JSON is swallowed and the volume stays as
            // it was.
            int volume = json.optInt("volume", 100);
            VolcRtcManager.getInstance().setPlaybackVolume(volume);
        } catch (Exception ignored) {
        }
    }

    public void volcRtcSendUserMessage(String param) {
        VolcRtcManager.getInstance().sendUserMessage(param);
    }

    public void volcRtcSendUserBinaryMessage(String param) {
        VolcRtcManager.getInstance().sendUserBinaryMessage(param);
    }

    public void volcRtcSendRoomMessage(String param) {
        VolcRtcManager.getInstance().sendRoomMessage(param);
    }

    public void volcRtcSendRoomBinaryMessage(String param) {
        VolcRtcManager.getInstance().sendRoomBinaryMessage(param);
    }

    public void volcRtcPublishStreamAudio(String param) {
        VolcRtcManager.getInstance().publishStreamAudio(param);
    }

    public void volcRtcPublishStreamVideo(String param) {
        VolcRtcManager.getInstance().publishStreamVideo(param);
    }

    public void volcRtcSubscribeStreamAudio(String param) {
        VolcRtcManager.getInstance().subscribeStreamAudio(param);
    }

    public void volcRtcSubscribeStreamVideo(String param) {
        VolcRtcManager.getInstance().subscribeStreamVideo(param);
    }

    public void volcRtcSubscribeAllStreamsAudio(String param) {
        VolcRtcManager.getInstance().subscribeAllStreamsAudio(param);
    }

    public void volcRtcSubscribeAllStreamsVideo(String param) {
        VolcRtcManager.getInstance().subscribeAllStreamsVideo(param);
    }

    public void volcRtcPauseAllSubscribedStreamAudio(String param) {
        VolcRtcManager.getInstance().pauseAllSubscribedStreamAudio();
    }

    public void volcRtcResumeAllSubscribedStreamAudio(String param) {
        VolcRtcManager.getInstance().resumeAllSubscribedStreamAudio();
    }

    public void volcRtcPauseAllSubscribedStreamVideo(String param) {
        VolcRtcManager.getInstance().pauseAllSubscribedStreamVideo();
    }

    public void volcRtcResumeAllSubscribedStreamVideo(String param) {
        VolcRtcManager.getInstance().resumeAllSubscribedStreamVideo();
    }

    public void volcRtcEnableSubscribeLocalStream(String param) {
        VolcRtcManager.getInstance().enableSubscribeLocalStream(param);
    }

    public void volcRtcSetRemoteRoomAudioPlaybackVolume(String param) {
        VolcRtcManager.getInstance().setRemoteRoomAudioPlaybackVolume(param);
    }

    public void volcRtcSetRemoteVideoConfig(String param) {
        VolcRtcManager.getInstance().setRemoteVideoConfig(param);
    }

    public void volcRtcSetRemoteSimulcastStreamType(String param) {
        VolcRtcManager.getInstance().setRemoteSimulcastStreamType(param);
    }

    public void volcRtcSetMultiDeviceAVSync(String param) {
        VolcRtcManager.getInstance().setMultiDeviceAVSync(param);
    }

    public void volcRtcSetAudioSelectionConfig(String param) {
        VolcRtcManager.getInstance().setAudioSelectionConfig(param);
    }

    public void volcRtcSetRoomExtraInfo(String param) {
        VolcRtcManager.getInstance().setRoomExtraInfo(param);
    }

    public void volcRtcSetStreamExtraInfo(String param) {
        VolcRtcManager.getInstance().setStreamExtraInfo(param);
    }

    public void volcRtcGetCallId(String param) {
        VolcRtcManager.getInstance().getCallId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to UnityInterfaceManager first. Then the RTC and microphone codes are
        // routed to their own handlers, and super runs last.
        UnityInterfaceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_VOLC_RTC) {
            VolcRtcManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
        }
        if (requestCode == REQUEST_CODE_MICROPHONE) {
            onMicrophonePermissionResult(grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Apart from the microphone permission methods, every method from here to the end passes its
     * string unchanged to the same-named static method of UnityInterfaceManager.
     */
    public void requestEnableBluetooth(String param) {
        UnityInterfaceManager.requestEnableBluetooth(param);
    }

    public void disableBluetooth(String param) {
        UnityInterfaceManager.disableBluetooth(param);
    }

    public void generateBleQrCode(String param) {
        UnityInterfaceManager.generateBleQrCode(param);
    }

    public void stopBleService(String contentText) {
        UnityInterfaceManager.stopBleService(contentText);
    }

    public void getBleBindingStatus(String jsonParams) {
        UnityInterfaceManager.getBleBindingStatus(jsonParams);
    }

    public void isBluetoothEnabled(String jsonParams) {
        UnityInterfaceManager.isBluetoothEnabled(jsonParams);
    }

    public void isBleServiceRunning(String jsonParams) {
        UnityInterfaceManager.isBleServiceRunning(jsonParams);
    }

    public void startBleAdvertising(String jsonParams) {
        UnityInterfaceManager.startBleAdvertising(jsonParams);
    }

    public void stopBleAdvertising(String jsonParams) {
        UnityInterfaceManager.stopBleAdvertising(jsonParams);
    }

    public void scanWifiList(String jsonParams) {
        UnityInterfaceManager.scanWifiList(jsonParams);
    }

    public void getConnectedWifiInfo(String jsonParams) {
        UnityInterfaceManager.getConnectedWifiInfo(jsonParams);
    }

    public void requestBlePermissions(String jsonParams) {
        UnityInterfaceManager.requestBlePermissions(jsonParams);
    }

    public void requestLocationPermission(String jsonParams) {
        UnityInterfaceManager.requestLocationPermission(jsonParams);
    }

    public void checkLocationStatus(String jsonParams) {
        UnityInterfaceManager.checkLocationStatus(jsonParams);
    }

    public void scanAndConnectDevice(String jsonParams) {
        UnityInterfaceManager.scanAndConnectDevice(jsonParams);
    }

    public void sendDataToDevice(String jsonParams) {
        UnityInterfaceManager.sendDataToDevice(jsonParams);
    }

    public void sendDataToClient(String jsonParams) {
        UnityInterfaceManager.sendDataToClient(jsonParams);
    }

    public void sendDataToClientWithAck(String jsonParams) {
        UnityInterfaceManager.sendDataToClientWithAck(jsonParams);
    }

    public void sendWifiConfig(String jsonParams) {
        UnityInterfaceManager.sendWifiConfig(jsonParams);
    }

    public void requestWifiList(String jsonParams) {
        UnityInterfaceManager.requestWifiList(jsonParams);
    }

    public void disconnectDevice(String jsonParams) {
        UnityInterfaceManager.disconnectDevice(jsonParams);
    }

    public void isDeviceConnected(String jsonParams) {
        UnityInterfaceManager.isDeviceConnected(jsonParams);
    }

    public void checkWifiUsable(String jsonParams) {
        UnityInterfaceManager.checkWifiUsable(jsonParams);
    }

    public void requestEnableWifi(String jsonParams) {
        UnityInterfaceManager.requestEnableWifi(jsonParams);
    }

    public void setSysVolume(String jsonParams) {
        UnityInterfaceManager.setSysVolume(jsonParams);
    }

    public void setScreenBrightness(String jsonParams) {
        UnityInterfaceManager.setScreenBrightness(jsonParams);
    }

    public void setVolumeMute(String jsonParams) {
        UnityInterfaceManager.setVolumeMute(jsonParams);
    }

    public void setScreenSleepTime(String jsonParams) {
        UnityInterfaceManager.setScreenSleepTime(jsonParams);
    }

    public void getSysBaseMsg(String jsonParams) {
        UnityInterfaceManager.getSysBaseMsg(jsonParams);
    }

    public void requestCameraPermission(String jsonParams) {
        UnityInterfaceManager.requestCameraPermission(jsonParams);
    }

    public void requestMicrophonePermission(String param) {
        // Runs on the UI thread. If RECORD_AUDIO is already granted, the game gets an immediate
        // positive reply and no dialog is shown. The param is unused.
        runOnUiThread(() -> {
            if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                replyMicrophonePermission(true);
                return;
            }
            // Set before the request is launched, so the result that follows passes the check in
            // onMicrophonePermissionResult.
            microphonePermissionPending = true;
            PermissionUtil.requestPermissions(this, REQUEST_CODE_MICROPHONE, Manifest.permission.RECORD_AUDIO);
        });
    }

    private void onMicrophonePermissionResult(int[] grantResults) {
        // Results that arrive with no request pending are dropped, and the flag is cleared before
        // replying so each request is answered only once.
        if (!microphonePermissionPending) return;
        microphonePermissionPending = false;
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a denial.
        replyMicrophonePermission(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void replyMicrophonePermission(boolean granted) {
        Logger.d("requestMicrophonePermission", granted);
        if (granted) {
            // Success sends {"granted":true} with the extra argument 1. Denial sends a UnityError
            // with code MICROPHONE_PERMISSION_DENIED and the argument 0.
            sendMsgToUnity("requestMicrophonePermission", "{\"granted\":true}", 1);
        } else {
            sendMsgToUnity("requestMicrophonePermission", GsonUtils.toJson(new UnityError(
                    "MICROPHONE_PERMISSION_DENIED", "用户拒绝了麦克风权限")), 0);
        }
    }

    /**
     * The device, system and memory-guard settings below forward unchanged, like the Bluetooth and
     * Wi-Fi calls above.
     */
    public void resetDevice(String jsonParams) {
        UnityInterfaceManager.resetDevice(jsonParams);
    }

    public void getSysVersionCode(String jsonParams) {
        UnityInterfaceManager.getSysVersionCode(jsonParams);
    }

    public void getSysSN(String jsonParams) {
        UnityInterfaceManager.getSysSN(jsonParams);
    }

    public void getSysChipId(String jsonParams) {
        UnityInterfaceManager.getSysChipId(jsonParams);
    }

    public void update(String jsonParams) {
        UnityInterfaceManager.update(jsonParams);
    }

    public void openBacklight(String jsonParams) {
        UnityInterfaceManager.openBacklight(jsonParams);
    }

    public void closeBacklight(String jsonParams) {
        UnityInterfaceManager.closeBacklight(jsonParams);
    }

    public void funSync(String jsonParams) {
        UnityInterfaceManager.funSync(jsonParams);
    }

    public void enableLocationService(String jsonParams) {
        UnityInterfaceManager.enableLocationService(jsonParams);
    }

    public void connectWifi(String jsonParams) {
        UnityInterfaceManager.connectWifi(jsonParams);
    }

    public void setDebugBridgeEnabled(String jsonParams) {
        UnityInterfaceManager.setDebugBridgeEnabled(jsonParams);
    }

    public void setMemoryGuardConfig(String jsonParams) {
        UnityInterfaceManager.setMemoryGuardConfig(jsonParams);
    }

    public void setSysWallpaper(String jsonParams) {
        UnityInterfaceManager.setSysWallpaper(jsonParams);
    }

    public void confirmMemoryRestart(String jsonParams) {
        UnityInterfaceManager.confirmMemoryRestart(jsonParams);
    }

    public void setMemoryGuardBusy(String jsonParams) {
        UnityInterfaceManager.setMemoryGuardBusy(jsonParams);
    }

    public void setGuardianConfig(String jsonParams) {
        UnityInterfaceManager.setGuardianConfig(jsonParams);
    }
}
