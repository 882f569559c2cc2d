/*
 * Links a Unity scene hosted by this activity with the rest of the app, in both directions.
 * Outgoing messages are wrapped in a UnityMessage, turned into JSON and passed to the
 * ReceiveMessageFromClient method of a named Unity object. Incoming calls arrive through the
 * public methods below, each taking one string payload. init subscribes to two event-bus channels
 * tied to the activity lifecycle and forwards what arrives on them to Unity. Most incoming
 * handlers only log; fcmToken and saveMediaToLocal do asynchronous work and reply through
 * sendMsgToUnity.
 */
package com.lorrizo.tomobox.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.ViewDataBinding;

import com.android.appfw.BaseVM;
import com.blankj.utilcode.util.GsonUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lorrizo.buddyglobal.module_unity.UnityActivity;
import com.lorrizo.tomobox.data.LiveEventBusTag;
import com.lorrizo.tomobox.data.SaveMediaToLocalData;
import com.lorrizo.tomobox.data.UnityError;
import com.lorrizo.tomobox.data.UnityMessage;
import com.lorrizo.tomobox.feature.media.MediaPickerBridge;
import com.lorrizo.tomobox.utils.BitmapDownloadUtils;
import com.lorrizo.tomobox.utils.Logger;
import com.lorrizo.tomobox.utils.ShareHelper;
import com.lorrizo.tomobox.utils.ShareToAlbumCallback;
import com.tbruyelle.rxpermissions2.RxPermissions;

public abstract class UnityBaseActivity<VB extends ViewDataBinding, VM extends BaseVM<?>> extends UnityActivity<VB, VM> {
    @Override
    protected void init(Bundle savedInstanceState) {
        // observe(this, ...) binds the subscription to this activity's lifecycle, so it is only
        // active while the activity is. Each file name is forwarded as an "openSystemAlbum"
        // message.
        LiveEventBus.get(LiveEventBusTag.SYSTEM_ALBUM_TO_UNITY, String.class).observe(this, fileName -> {
            sendMsgToUnity("openSystemAlbum", fileName);
        });
        // The payload carries its own function name, data and success flag, so the three-argument
        // overload is used and the picker result reaches Unity unchanged.
        LiveEventBus.get(LiveEventBusTag.MEDIA_PICKER_RESULT, MediaPickerBridge.BusPayload.class).observe(this, payload -> {
            if (payload == null) return;
            sendMsgToUnity(payload.getFuncName(), payload.getData(), payload.isSuccess());
        });
    }

    /**
     * Matches the two-argument sendMsgToUnity but targets the "MobileAPI" object instead of
     * "MobileInterface". No success flag is set, and a failure while serializing or sending is
     * logged, not thrown.
     */
    public void sendMsgToAPIUnity(String funcName,String data){
        try {
            UnityMessage unityMessage = new UnityMessage();
            unityMessage.setFuncName(funcName);
            unityMessage.setData(data);
            String unityMessageStr = GsonUtils.toJson(unityMessage);
            Logger.d("sendMsgToUnity",unityMessageStr);
            UnitySendMessage("MobileAPI",
                    "ReceiveMessageFromClient",
                    unityMessageStr);
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
    }

    public void sendMsgToUnity(String funcName,String data){
        try {
            UnityMessage unityMessage = new UnityMessage();
            unityMessage.setFuncName(funcName);
            unityMessage.setData(data);
            String unityMessageStr = GsonUtils.toJson(unityMessage);
            Logger.d("sendMsgToUnity",unityMessageStr);
            UnitySendMessage("MobileInterface",
                    "ReceiveMessageFromClient",
                    unityMessageStr);
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
    }

    /**
     * Same as the two-argument form plus a success flag. Callers in this class pass 1 for success
     * and 0 for failure.
     */
    public void sendMsgToUnity(String funcName,String data, int success){
        try {
            UnityMessage unityMessage = new UnityMessage();
            unityMessage.setFuncName(funcName);
            unityMessage.setData(data);
            unityMessage.setSuccess(success);
            String unityMessageStr = GsonUtils.toJson(unityMessage);
            Logger.d("sendMsgToUnity",unityMessageStr);
            UnitySendMessage("MobileInterface",
                    "ReceiveMessageFromClient",
                    unityMessageStr);
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
    }

    /**
     * The UnityError is serialized first and then sent as the data string, so Unity receives JSON
     * nested inside a JSON string. The success flag is always 0.
     */
    public void notifyErrorCode(String data, String msg) {
        sendMsgToUnity("notifyErrorCode",
                GsonUtils.toJson(new UnityError(data, msg)),
                0);
    }

        /**
         * The handlers from here through CreateTxtChat, except fcmToken, only log their payload.
         * They are public and non-final, so subclasses can override them to act on the call.
         */
        public void onBoardPage(String message) {
        Logger.d("onBoardPage");
    }

    //Unity调用用户权限
    public void requestAutthorization(String message) {
        Logger.d("requestAutthorization", message);
    }

    //Unity调用强制扬声器
    public void forceToSpeaker(String message) {
        Logger.d("forceToSpeaker", message);
    }

    // Unity调用获取FCMToken
    public void fcmToken(String message) {
        Logger.d("fcmToken");
        // The token is fetched asynchronously. On failure only a warning is logged and Unity gets
        // no "fcmTokenBack" reply at all.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Logger.w("Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Logger.d("FCM TOKEN: ", token);
                    sendMsgToUnity("fcmTokenBack", token);
                });
    }

    public void inputInit(String message) {
        Logger.d("inputInit", message);
    }

    public void inputExecute(String message) {
        Logger.d("inputExecute", message);
    }

    public void inputDestroy(String message) {
        Logger.d("inputDestroy", message);
    }

    public void ExitRoom(String message) {
        Logger.d("ExitRoom", message);
    }

    public void EnterRoom(String message) {
        Logger.d("EnterRoom", message);
    }

    public void RoomTxtInput(String message) {
        Logger.d("RoomTxtInput", message);
    }


    public void RoomCustomData(String message) {
        Logger.d("RoomCustomData", message);
    }

    public void RoomSwitch(String message) {
        Logger.d("RoomSwitch", message);
    }

    public void RoomInit(String message) {
        Logger.d("RoomInit", message);
    }

    public void unityDidLaunch(String message) {
        Logger.d("unityDidLaunch", message);
    }


    public void replyUserInfo(String message) {
        Logger.d("replyUserInfo", message);
    }

    public void openWebview(String message) {
        Logger.d("openWebview", message);
    }

    public void oldSignAuth(String message) {
        Logger.d("oldSignAuth", message);
    }

    public void startBillingFlow(String message) {
        Logger.d("startBillingFlow", message);
    }

    public void refreshIconBadgeNumber(String message) {
        Logger.d("refreshIconBadgeNumber", message);
    }

    public void IAPProductsInit(String message) {
        Logger.d("IAPProductsInit", message);
    }

    public void CreateTxtChat(String message) {
        Logger.d("CreateTxtChat", message);
    }

    //保存设备媒体资源
    public void saveMediaToLocal(String message) {
        // Every early return below ends the call silently, with no reply to Unity. This covers an
        // empty message, JSON that parses to null, a mediaType other than 1, and an empty URL.
        if(TextUtils.isEmpty(message)) return;
        try {
            SaveMediaToLocalData saveMediaToLocalData = GsonUtils.fromJson(message,SaveMediaToLocalData.class);
            if(saveMediaToLocalData == null) return;
            if(saveMediaToLocalData.getMediaType() != 1) return;
            String url = saveMediaToLocalData.getMediaUrl();
            if(TextUtils.isEmpty(url)) return;
            // The bitmap arrives in a callback, so saving and the reply to Unity both happen after
            // this method has returned.
            BitmapDownloadUtils.getBitmapFromUrl(this, url, bitmap -> {
                // From Android 10 (Q) on, the image is saved without asking for a storage
                // permission. Older versions first request WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ShareHelper.shareToAlbum(this, bitmap, new ShareToAlbumCallback() {
                        @Override
                        public void shareToAlbumSuccess() {
                            // Both outcomes reply under the same function name with empty data.
                            // Only the success flag, 1 or 0, tells them apart.
                            sendMsgToUnity("saveMediaToLocal", "", 1);
                        }

                        @Override
                        public void shareToAlbumFailed(String errInfo) {
                            sendMsgToUnity("saveMediaToLocal", "", 0);
                        }
                    });
                } else {
                    // The save runs inside the subscriber, so it starts only after the permission
                    // request has resolved.
                    new RxPermissions(this)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(aBoolean -> ShareHelper.shareToAlbum(this, bitmap, new ShareToAlbumCallback() {
                                @Override
                                public void shareToAlbumSuccess() {
                                    sendMsgToUnity("saveMediaToLocal", "", 1);
                                }

                                @Override
                                public void shareToAlbumFailed(String errInfo) {
                                    sendMsgToUnity("saveMediaToLocal", "", 0);
                                }
                            }));
                }
            });
        }catch (Exception exception) {
            // Only exceptions thrown while parsing or starting the download land here. They are
            // logged, and Unity gets no reply.
            Logger.e(exception.getMessage());
        }
    }
}
