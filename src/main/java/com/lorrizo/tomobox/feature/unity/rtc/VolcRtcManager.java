/*
 * Runs a real-time audio/video session of the RTC SDK inside the Unity process on Android and
 * reports what happens back to Unity as JSON. Unity calls join with a JSON string, which is parsed
 * into the pending fields; camera and microphone permission are then checked, and when a request
 * is needed the flow resumes from onRequestPermissionsResult. realJoin then runs on the UI thread
 * to rebuild the engine, start capture, attach the mic-gain processor and local preview, and join
 * the room. Callbacks from the engine and room handlers, and the results of room commands, end in
 * notifyUnity, which posts UnitySendMessage on the UI thread under one of three funcNames. Most
 * state is guarded by the singleton's monitor, which UI-thread tasks re-take, while the
 * audio-thread frame processor shares only volatile fields with the 200 ms playback reporter.
 * Subtitles start once local audio is published or after a 2.5 s fallback, and leave or release
 * tear down the room, then the engine, then the views.
 */
package com.lorrizo.tomobox.feature.unity.rtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.data.UnityMessage;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.ss.bytertc.engine.IAudioFrameProcessor;
import com.ss.bytertc.engine.IAudioSource;
import com.ss.bytertc.engine.IVideoSource;
import com.ss.bytertc.engine.RTCEngine;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.SysStats;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.data.AVSyncEvent;
import com.ss.bytertc.engine.data.AVSyncState;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioProcessorMethod;
import com.ss.bytertc.engine.data.AudioRoute;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioVADType;
import com.ss.bytertc.engine.data.DeadLockMsg;
import com.ss.bytertc.engine.data.EngineConfig;
import com.ss.bytertc.engine.data.ForwardStreamEventInfo;
import com.ss.bytertc.engine.data.ForwardStreamStateInfo;
import com.ss.bytertc.engine.data.FrameUpdateInfo;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioStreamError;
import com.ss.bytertc.engine.data.LocalAudioStreamState;
import com.ss.bytertc.engine.data.PublishState;
import com.ss.bytertc.engine.data.PublishStateChangeReason;
import com.ss.bytertc.engine.data.RecordingInfo;
import com.ss.bytertc.engine.data.RecordingProgress;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteVideoConfig;
import com.ss.bytertc.engine.data.SimulcastStreamType;
import com.ss.bytertc.engine.data.StreamInfo;
import com.ss.bytertc.engine.data.StreamSyncInfoConfig;
import com.ss.bytertc.engine.data.SubscribeState;
import com.ss.bytertc.engine.data.SubscribeStateChangeReason;
import com.ss.bytertc.engine.data.VideoDenoiseMode;
import com.ss.bytertc.engine.data.VideoDenoiseModeChangedReason;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.data.VideoSuperResolutionMode;
import com.ss.bytertc.engine.data.VideoSuperResolutionModeChangedReason;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.live.MixedStreamTaskErrorCode;
import com.ss.bytertc.engine.live.MixedStreamTaskEvent;
import com.ss.bytertc.engine.live.MixedStreamTaskInfo;
import com.ss.bytertc.engine.live.SingleStreamTaskErrorCode;
import com.ss.bytertc.engine.live.SingleStreamTaskEvent;
import com.ss.bytertc.engine.type.AnsMode;
import com.ss.bytertc.engine.type.AudioAEDType;
import com.ss.bytertc.engine.type.AudioDeviceType;
import com.ss.bytertc.engine.type.AudioDumpStatus;
import com.ss.bytertc.engine.type.AudioRecordingErrorCode;
import com.ss.bytertc.engine.type.AudioRecordingState;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.AudioSelectionPriority;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.EchoTestResult;
import com.ss.bytertc.engine.type.EffectErrorType;
import com.ss.bytertc.engine.type.FirstFramePlayState;
import com.ss.bytertc.engine.type.FirstFrameSendState;
import com.ss.bytertc.engine.type.HardwareEchoDetectionResult;
import com.ss.bytertc.engine.type.LocalProxyError;
import com.ss.bytertc.engine.type.LocalProxyState;
import com.ss.bytertc.engine.type.LocalProxyType;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.MessageConfig;
import com.ss.bytertc.engine.type.NetworkDetectionLinkType;
import com.ss.bytertc.engine.type.NetworkDetectionStopReason;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.PerformanceAlarmMode;
import com.ss.bytertc.engine.type.PerformanceAlarmReason;
import com.ss.bytertc.engine.type.PublicStreamErrorCode;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RecordingErrorCode;
import com.ss.bytertc.engine.type.RecordingState;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.RemoteStreamSwitch;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;
import com.ss.bytertc.engine.type.RenderError;
import com.ss.bytertc.engine.type.RoomEvent;
import com.ss.bytertc.engine.type.RoomEventInfo;
import com.ss.bytertc.engine.type.RoomState;
import com.ss.bytertc.engine.type.RoomStateChangeReason;
import com.ss.bytertc.engine.type.RtcUser;
import com.ss.bytertc.engine.type.SEIStreamUpdateEvent;
import com.ss.bytertc.engine.type.SetRoomExtraInfoResult;
import com.ss.bytertc.engine.type.SnapshotErrorCode;
import com.ss.bytertc.engine.type.SourceWantedData;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.ss.bytertc.engine.type.SubtitleConfig;
import com.ss.bytertc.engine.type.SubtitleErrorCode;
import com.ss.bytertc.engine.type.SubtitleMessage;
import com.ss.bytertc.engine.type.SubtitleMode;
import com.ss.bytertc.engine.type.SubtitleState;
import com.ss.bytertc.engine.type.UserVisibilityChangeError;
import com.ss.bytertc.engine.type.VideoDeviceType;
import com.ss.bytertc.engine.utils.IAudioFrame;
import com.ss.bytertc.engine.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volc RTC in-app manager.
 * Same process as Unity; renders into the overlay view R.id.fl_rtc_overlay.
 * Events are pushed to Unity as JSON through UnityPlayerActivity.UnitySendMessage.
 *
 * If camera/mic permission is missing, join requests it via ActivityCompat.requestPermissions;
 * the activity forwards the result back via onRequestPermissionsResult and we proceed.
 */
public final class VolcRtcManager {
    /**
     * Tag for every Log call in this class.
     */
    private static final String LOG_TAG = "VolcRtc";

    /**
     * Request code passed to requestPermissions in join; onRequestPermissionsResult ignores
     * results carrying any other code, so the activity can forward every permission result here
     * without filtering it first.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 9921;

    /** Unity received via UnityPlayerActivity.UnitySendMessage to {@code MobileInterface.ReceiveMessageFromClient}. */
    public static final String UNITY_FUNC_VOLC_RTC = "volcRtc";

    /**
     * Token lifecycle: when the token is about to expire (onTokenWillExpire), this funcName tells Unity
     * to fetch a new token and call updateToken.
     */
    public static final String UNITY_FUNC_VOLC_RTC_TOKEN = "volcRtcTokenNeedFresh";

    /**
     * funcName for subtitle traffic: startSubtitle attempts, subtitle state changes, subtitle
     * message batches and room binary payloads. All of these are wrapped by notifySubtitleUnity
     * with type "subtitle".
     */
    public static final String UNITY_FUNC_VOLC_RTC_SUBTITLE = "volcRtcSubtitle";

    /**
     * Eagerly created single instance. All fields below belong to the process rather than to an
     * activity, which is why release checks which activity is calling before it clears anything.
     */
    private static final VolcRtcManager INSTANCE = new VolcRtcManager();

    /**
     * Only access point for the instance; the constructor is private.
     */
    public static VolcRtcManager getInstance() {
        return INSTANCE;
    }

    private VolcRtcManager() {}

    /**
     * Activity from the latest join. It is the target for runOnUiThread, view creation and
     * UnitySendMessage. release proceeds only when it matches the caller or is null, and after
     * release sets it to null, notifyUnity drops every event.
     */
    private UnityPlayerActivity activity;
    /**
     * Found by id in join. realJoin makes it visible and clearUi hides it again.
     */
    private FrameLayout overlay;
    /**
     * Created lazily by ensureContainers. The remote view fills the overlay and the local preview
     * sits in a small box drawn above it. clearUi nulls both, so the next join rebuilds them
     * against the current activity.
     */
    private FrameLayout remoteContainer;
    private FrameLayout localContainer;

    /**
     * Created together in realJoin and torn down in order: the room in leaveInternal, then the
     * engine in destroyEngineInternal. Room commands check rtcRoom and engine-level setters check
     * rtcEngine; null means there is no active session.
     */
    private RTCEngine rtcEngine;
    private RTCRoom rtcRoom;

    /**
     * True between a permission request in join and the matching onRequestPermissionsResult. A
     * result that arrives while this is false is ignored, so a stray or repeated result cannot
     * start a second join.
     */
    private boolean waitingPermission;

    /**
     * Parsed from the latest join JSON and kept after joining. pendingUserId identifies the local
     * user in the publish and leave callbacks, appId, roomId and userId are echoed in token
     * refresh requests, and updateToken overwrites pendingToken.
     */
    private String pendingAppId;
    private String pendingRoomId;
    private String pendingUserId;
    private String pendingToken;

    /** Set once startSubtitle has been accepted for the current join. */
    private boolean subtitleStartAttempted;

    /**
     * From "subtitleEnable" in the join JSON, default true. When false, no fallback is scheduled
     * and tryStartSubtitleAfterJoin returns at once.
     */
    private boolean subtitleEnable = true;

    /** JSON "subtitleMode": "translation" selects translation, anything else recognize. */
    private SubtitleMode pendingSubtitleMode = SubtitleMode.SUBTITLE_MODE_RECOGINTE;

    /** Passed to SubtitleConfig as target language. */
    private String pendingSubtitleTargetLanguage = "";

    /**
     * When true: stay RTC-invisible (subscribe without appearing); skip {@code setUserVisibility(true)} after join.
     * Pass {@code "rtcStayInvisible": true} in join JSON.
     */
    private boolean rtcStayInvisibleAfterJoin;

    /**
     * Software gain for every recorded PCM sample, read on the SDK audio thread once per frame. It
     * is volatile because setMicGainMultiplier writes it without taking the monitor. applyPcmGain
     * leaves frames unchanged when the value is 1 or not positive.
     */
    private volatile float micGainMultiplier = 1f;

    /** Mic capture volume for SDK setCaptureVolume, clamped to 0-400. Default 400. */
    private int pendingCaptureVolume = 400;

    /** SDK 3A ANS noise suppression; JSON "ansMode" string. */
    private AnsMode pendingAnsMode = AnsMode.ANS_MODE_HIGH;

    /** SDK audio scenario; JSON "audioScenario"; default AICLIENT. */
    private AudioScenarioType pendingAudioScenario = AudioScenarioType.AICLIENT;

    /**
     * Upper bound and default for the capture volume, shared by clampCaptureVolume, join and
     * release.
     */
    private static final int DEFAULT_CAPTURE_VOLUME = 400;

    /**
     * Clamps into 0..400: -5 becomes 0, 900 becomes 400, and 250 stays 250. Both join and
     * setCaptureVolume pass through here, so pendingCaptureVolume always stays in range.
     */
    private static int clampCaptureVolume(int v) {
        if (v < 0) return 0;
        if (v > DEFAULT_CAPTURE_VOLUME) return DEFAULT_CAPTURE_VOLUME;
        return v;
    }

    /**
     * RECORD frames (local mic) get the software gain applied in place.
     * PLAYBACK frames are left unchanged; only their peak is measured for reporting.
     */
    private final IAudioFrameProcessor micGainProcessor = new IAudioFrameProcessor() {
        // Called on the SDK audio thread for each captured frame. The frame's buffer is changed in
        // place, and the method returns 0 for every frame.
        @Override
        public int onProcessRecordAudioFrame(IAudioFrame frame) {
            applyPcmGain(frame, micGainMultiplier);
            return 0;
        }

        @Override
        public int onProcessPlayBackAudioFrame(IAudioFrame frame) {
            // Peak over the first 128 samples only, avoiding a full buffer scan.
            int peak = computePlaybackPeak(frame);
            // Scales the 16-bit peak to 0..100 with integer division: a peak of 16384 gives
            // 16384*100/32767 = 50. A sample of Short.MIN_VALUE has an absolute value of 32768 as
            // an int, which still gives 100. The main-thread reporter reads the result, hence the
            // volatile field.
            lastPlaybackVolume = peak * 100 / 32767;
            // Only frames whose peak exceeds 200 refresh the timestamp. Quieter frames count as
            // silence, so a low-level noise floor does not keep the reported state at playing.
            if (peak > PLAYBACK_PCM_THRESHOLD) {
                lastPlaybackNonSilentMs = System.currentTimeMillis();
            }
            return 0;
        }

        // Screen, ear-monitor and per-remote-user frames pass through unchanged. realJoin enables
        // only the RECORD and PLAYBACK methods.
        @Override
        public int onProcessScreenAudioFrame(IAudioFrame frame) {
            return 0;
        }

        @Override
        public int onProcessEarMonitorAudioFrame(IAudioFrame frame) {
            return 0;
        }

        @Override
        public int onProcessRemoteUserAudioFrame(String roomId, StreamInfo stream, IAudioFrame frame) {
            return 0;
        }
    };

    /**
     * Reads samples as little-endian 16-bit PCM through an absolute-index ShortBuffer view, so the
     * frame buffer's position does not move. The order call must come before asShortBuffer,
     * because the view takes the byte order the buffer has at that moment. A 480-sample frame is
     * judged by its first 128 samples only. A null frame, or a null or empty buffer, yields 0.
     */
    private static int computePlaybackPeak(IAudioFrame frame) {
        if (frame == null) return 0;
        ByteBuffer bb = frame.getDataBuffer();
        if (bb == null || !bb.hasRemaining()) return 0;
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sb = bb.asShortBuffer();
        int limit = Math.min(sb.remaining(), 128);
        int peak = 0;
        for (int i = 0; i < limit; i++) {
            int v = Math.abs(sb.get(i));
            if (v > peak) peak = v;
        }
        return peak;
    }

    // Remote playback state: lastPlaybackNonSilentMs records the last PLAYBACK frame with peak > PLAYBACK_PCM_THRESHOLD.
    // Every 200ms on the main thread, remote_playing_state is reported: playing=true if such a frame was seen
    // within PLAYBACK_SILENCE_GRACE_MS, otherwise playing=false.
    private static final int PLAYBACK_PCM_THRESHOLD = 200;
    /**
     * How long playback still counts as playing after the last loud frame. With reports every 200
     * ms, a loud frame at t=0 makes a report at t=200 say playing (200 < 250), while a report at
     * t=260 says silent.
     */
    private static final int PLAYBACK_SILENCE_GRACE_MS = 250;

    /**
     * Written by the audio thread and read by the reporter. Join and leave reset it to 0, so a new
     * session starts as not playing, because now minus 0 is far beyond 250 ms.
     */
    private volatile long lastPlaybackNonSilentMs = 0L;
    /**
     * Percentage peak of the latest playback frame, written on every playback frame whether or not
     * it was loud.
     */
    private volatile int lastPlaybackVolume = 0;
    /**
     * Bound to the main looper, so the report loop runs on the UI thread no matter which thread
     * started it.
     */
    private final Handler playbackReportHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 200 ms while a room exists. Once rtcRoom is null it returns without
     * reposting, which ends the loop. realJoin starts it, and leaveInternal removes any pending
     * post.
     */
    private final Runnable playbackReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (rtcRoom == null) return;
            long now = System.currentTimeMillis();
            boolean playing = (now - lastPlaybackNonSilentMs) < PLAYBACK_SILENCE_GRACE_MS;
            remoteAudioPlayingState = playing;
            try {
                JSONObject msg = new JSONObject();
                msg.put("playing", playing);
                // Volume is forced to 0 when not playing, so Unity never keeps showing the level
                // of the last loud frame after playback stops.
                msg.put("volume", playing ? lastPlaybackVolume : 0);
                notifyEvent("audio", "remote_playing_state", msg.toString());
            } catch (JSONException ignore) {}
            playbackReportHandler.postDelayed(this, 200);
        }
    };

    /** Latest state of whether subscribed remote audio is playing. */
    private volatile boolean remoteAudioPlayingState = false;

    /** Fallback delayed startSubtitle, in case onAudioPublishStateChanged is missed after join. */
    private Runnable subtitleStartFallbackRunnable;

    /**
     * Multiplies each 16-bit little-endian sample by the gain, rounds it, and saturates to the
     * short range instead of wrapping: with gain 2, 20000 becomes 40000 and is stored as 32767,
     * and -20000 becomes -40000 and is stored as -32768. Absolute get and put leave the buffer
     * position alone.
     */
    private static void applyPcmGain(IAudioFrame frame, float multiplier) {
        if (multiplier <= 0f || multiplier == 1f) {
            return;
        }
        ByteBuffer bb = frame.getDataBuffer();
        if (bb == null || !bb.hasRemaining()) {
            return;
        }
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sb = bb.asShortBuffer();
        int n = sb.remaining();
        for (int i = 0; i < n; i++) {
            int v = Math.round(sb.get(i) * multiplier);
            if (v > Short.MAX_VALUE) {
                v = Short.MAX_VALUE;
            } else if (v < Short.MIN_VALUE) {
                v = Short.MIN_VALUE;
            }
            sb.put(i, (short) v);
        }
    }

    /**
     * Engine-level callbacks. Error, warning, connection-state and network-type events get their
     * own type. Every other callback is flattened by notifyHandlerEvent into a type "event"
     * message named after the callback, with chosen arguments joined by commas; arrays and buffers
     * are reduced to counts or byte lengths.
     */
    private final IRTCEngineEventHandler engineEventHandler = new IRTCEngineEventHandler() {
        @Override
        public void onError(int err) {
            Log.e(LOG_TAG, "engine onError code=" + err);
            notifyEvent("engine", "error", String.valueOf(err));
        }

        @Override
        public void onWarning(int warn) {
            Log.w(LOG_TAG, "engine onWarning code=" + warn);
            notifyEvent("engine", "warning", String.valueOf(warn));
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Log.i(LOG_TAG, "onConnectionStateChanged state=" + state + " extra=" + reason);
            // The payload is JSON {state, extra}. If building it throws, Unity gets the two codes
            // as plain "state,extra" text instead.
            try {
                JSONObject data = new JSONObject();
                data.put("state", state);
                data.put("extra", reason);
                notifyEvent("rtc_connection", "state_changed", data.toString());
            } catch (JSONException e) {
                notifyEvent("rtc_connection", "state_changed", state + "," + reason);
            }
        }

        @Override
        public void onNetworkTypeChanged(int networkType) {
            Log.i(LOG_TAG, "onNetworkTypeChanged type=" + networkType);
            notifyEvent("rtc_network", "type_changed", String.valueOf(networkType));
        }

        @Override
        public void onActiveSpeaker(String roomId, String uid) {
            notifyHandlerEvent("onActiveSpeaker", roomId, uid);
        }

        @Override
        public void onAudioAEDStateUpdate(AudioAEDType aedType) {
            notifyHandlerEvent("onAudioAEDStateUpdate", aedType);
        }

        @Override
        public void onAudioDeviceStateChanged(String deviceId, AudioDeviceType deviceType, int deviceState, int deviceError) {
            notifyHandlerEvent("onAudioDeviceStateChanged", deviceId, deviceType, deviceState, deviceError);
        }

        @Override
        public void onAudioDeviceWarning(String deviceId, AudioDeviceType deviceType, int deviceWarning) {
            notifyHandlerEvent("onAudioDeviceWarning", deviceId, deviceType, deviceWarning);
        }

        @Override
        public void onAudioDumpStateChanged(AudioDumpStatus status) {
            notifyHandlerEvent("onAudioDumpStateChanged", status);
        }

        @Override
        public void onAudioFramePlayStateChanged(String roomId, StreamInfo streamInfo, RtcUser uidInfo, FirstFramePlayState playState) {
            // StreamInfo may be null here; only its userId is forwarded, and a null value shows up
            // as the text "null" in the joined extra string.
            notifyHandlerEvent("onAudioFramePlayStateChanged", roomId, streamInfo != null ? streamInfo.userId : null, playState);
        }

        @Override
        public void onAudioFrameSendStateChanged(String roomId, StreamInfo streamInfo, RtcUser uidInfo, FirstFrameSendState sendState) {
            notifyHandlerEvent("onAudioFrameSendStateChanged", roomId, streamInfo != null ? streamInfo.userId : null, sendState);
        }

        @Override
        public void onAudioMixingPlayingProgress(int progress, long currentTimeMs) {
            notifyHandlerEvent("onAudioMixingPlayingProgress", progress, currentTimeMs);
        }

        @Override
        public void onAudioPlaybackDeviceTestVolume(int volume) {
            notifyHandlerEvent("onAudioPlaybackDeviceTestVolume", volume);
        }

        @Override
        public void onAudioRecordingStateUpdate(AudioRecordingState state, AudioRecordingErrorCode errorCode) {
            notifyHandlerEvent("onAudioRecordingStateUpdate", state, errorCode);
        }

        @Override
        public void onAudioRouteChanged(AudioRoute route) {
            notifyHandlerEvent("onAudioRouteChanged", route);
        }

        @Override
        public void onAudioVADStateUpdate(AudioVADType vadType) {
            notifyHandlerEvent("onAudioVADStateUpdate", vadType);
        }

        @Override
        public void onCloudProxyConnected(int interval) {
            notifyHandlerEvent("onCloudProxyConnected", interval);
        }

        @Override
        public void onDeadLockError(DeadLockMsg message) {
            notifyHandlerEvent("onDeadLockError", message);
        }

        @Override
        public void onEchoTestResult(EchoTestResult result) {
            notifyHandlerEvent("onEchoTestResult", result);
        }

        @Override
        public void onEffectError(EffectErrorType errorType, String errorMsg) {
            notifyHandlerEvent("onEffectError", errorType, errorMsg);
        }

        @Override
        public void onExperimentalCallback(String message) {
            notifyHandlerEvent("onExperimentalCallback", message);
        }

        @Override
        public void onExtensionAccessError(String extensionName, String errorMsg) {
            notifyHandlerEvent("onExtensionAccessError", extensionName, errorMsg);
        }

        @Override
        public void onExternalScreenFrameUpdate(FrameUpdateInfo frameUpdateInfo) {
            notifyHandlerEvent("onExternalScreenFrameUpdate", frameUpdateInfo);
        }

        @Override
        public void onFirstLocalAudioFrame(IAudioSource audioSource) {
            notifyHandlerEvent("onFirstLocalAudioFrame");
        }

        @Override
        public void onFirstLocalVideoFrameCaptured(IVideoSource videoSource, VideoFrameInfo videoFrameInfo) {
            notifyHandlerEvent("onFirstLocalVideoFrameCaptured", videoFrameInfo);
        }

        @Override
        public void onFirstRemoteAudioFrame(String roomId, StreamInfo streamInfo) {
            notifyHandlerEvent("onFirstRemoteAudioFrame", roomId, streamInfo != null ? streamInfo.userId : null);
        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(String roomId, StreamInfo streamInfo, VideoFrameInfo frameInfo) {
            notifyHandlerEvent("onFirstRemoteVideoFrameDecoded", roomId, streamInfo != null ? streamInfo.userId : null);
        }

        @Override
        public void onFirstRemoteVideoFrameRendered(String roomId, StreamInfo streamInfo, VideoFrameInfo frameInfo) {
            notifyHandlerEvent("onFirstRemoteVideoFrameRendered", roomId, streamInfo != null ? streamInfo.userId : null);
        }

        @Override
        public void onGetPeerOnlineStatus(String peerUid, int status) {
            notifyHandlerEvent("onGetPeerOnlineStatus", peerUid, status);
        }

        @Override
        public void onHardwareEchoDetectionResult(HardwareEchoDetectionResult result) {
            notifyHandlerEvent("onHardwareEchoDetectionResult", result);
        }

        @Override
        public void onLicenseWillExpire(int second) {
            notifyHandlerEvent("onLicenseWillExpire", second);
        }

        @Override
        public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] localAudiopropertiesInfos) {
            // Only the entry count is forwarded, and a null array reports 0.
            notifyHandlerEvent("onLocalAudioPropertiesReport", localAudiopropertiesInfos != null ? localAudiopropertiesInfos.length : 0);
        }

        @Override
        public void onLocalAudioStateChanged(IAudioSource audioSource, LocalAudioStreamState state, LocalAudioStreamError error) {
            notifyHandlerEvent("onLocalAudioStateChanged", state, error);
        }

        @Override
        public void onLocalProxyStateChanged(LocalProxyType proxyType, LocalProxyState state, LocalProxyError error) {
            notifyHandlerEvent("onLocalProxyStateChanged", proxyType, state, error);
        }

        @Override
        public void onLocalSnapshotTakenToFile(IVideoSource videoSource, String savePath, int width, int height,
                                               SnapshotErrorCode errorCode, long timestamp) {
            notifyHandlerEvent("onLocalSnapshotTakenToFile", savePath, width, height, errorCode);
        }

        @Override
        public void onLocalVideoSizeChanged(IVideoSource videoSource, VideoFrameInfo videoFrameInfo) {
            notifyHandlerEvent("onLocalVideoSizeChanged", videoFrameInfo);
        }

        @Override
        public void onLocalVideoStateChanged(IVideoSource videoSource, LocalVideoStreamState state, LocalVideoStreamError error) {
            notifyHandlerEvent("onLocalVideoStateChanged", state, error);
        }

        // logContent is not forwarded; Unity only receives the log type.
        @Override
        public void onLogReport(String logType, JSONObject logContent) {
            notifyHandlerEvent("onLogReport", logType);
        }

        // The level and format string are forwarded, and the Throwable is dropped.
        @Override
        public void onLoggerMessage(LogUtil.LogLevel level, String format, Throwable tr) {
            notifyHandlerEvent("onLoggerMessage", level, format);
        }

        @Override
        public void onLoginResult(String uid, int errorCode, int elapsed) {
            notifyHandlerEvent("onLoginResult", uid, errorCode, elapsed);
        }

        @Override
        public void onLogout(int reason) {
            notifyHandlerEvent("onLogout", reason);
        }

        @Override
        public void onMixedStreamEvent(MixedStreamTaskInfo taskInfo, MixedStreamTaskEvent event, MixedStreamTaskErrorCode error) {
            notifyHandlerEvent("onMixedStreamEvent", event, error);
        }

        @Override
        public void onNetworkDetectionResult(NetworkDetectionLinkType type, int quality, int rttMs,
                                             double lostRate, int bitrate, int jitter) {
            notifyHandlerEvent("onNetworkDetectionResult", type, quality, rttMs, lostRate, bitrate, jitter);
        }

        @Override
        public void onNetworkDetectionStopped(NetworkDetectionStopReason reason) {
            notifyHandlerEvent("onNetworkDetectionStopped", reason);
        }

        @Override
        public void onNetworkTimeSynchronized() {
            notifyHandlerEvent("onNetworkTimeSynchronized");
        }

        @Override
        public void onPerformanceAlarms(String roomId, StreamInfo streamInfo, PerformanceAlarmMode mode,
                                        PerformanceAlarmReason reason, SourceWantedData data) {
            notifyHandlerEvent("onPerformanceAlarms", roomId, mode, reason);
        }

        @Override
        public void onPushPublicStreamResult(String roomId, String taskId, PublicStreamErrorCode errorCode) {
            notifyHandlerEvent("onPushPublicStreamResult", roomId, taskId, errorCode);
        }

        @Override
        public void onRecordingProgressUpdate(IVideoSource videoSource, RecordingProgress progress, RecordingInfo info) {
            notifyHandlerEvent("onRecordingProgressUpdate", progress);
        }

        @Override
        public void onRecordingStateUpdate(IVideoSource videoSource, RecordingState state, RecordingErrorCode errorCode,
                                           RecordingInfo info) {
            notifyHandlerEvent("onRecordingStateUpdate", state, errorCode);
        }

        @Override
        public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] remoteAudioPropertiesInfos, int totalRemoteVolume) {
            notifyHandlerEvent("onRemoteAudioPropertiesReport",
                    remoteAudioPropertiesInfos != null ? remoteAudioPropertiesInfos.length : 0, totalRemoteVolume);
        }

        @Override
        public void onRemoteAudioPropertiesReportEx(RemoteAudioPropertiesInfo[] remoteAudioPropertiesInfos) {
            notifyHandlerEvent("onRemoteAudioPropertiesReportEx",
                    remoteAudioPropertiesInfos != null ? remoteAudioPropertiesInfos.length : 0);
        }

        @Override
        public void onRemoteAudioStateChanged(String roomId, StreamInfo streamInfo, RemoteAudioState state,
                                              RemoteAudioStateChangeReason reason) {
            notifyHandlerEvent("onRemoteAudioStateChanged", roomId, state, reason);
        }

        @Override
        public void onRemoteRenderError(String roomId, StreamInfo streamInfo, RenderError errorCode, String errorMsg) {
            notifyHandlerEvent("onRemoteRenderError", roomId, errorCode, errorMsg);
        }

        @Override
        public void onRemoteSnapshotTakenToFile(String roomId, StreamInfo streamInfo, String savePath, int width, int height,
                                                SnapshotErrorCode errorCode, long timestamp) {
            notifyHandlerEvent("onRemoteSnapshotTakenToFile", roomId, savePath, width, height, errorCode);
        }

        @Override
        public void onRemoteVideoSizeChanged(String roomId, StreamInfo streamInfo, VideoFrameInfo frameInfo) {
            notifyHandlerEvent("onRemoteVideoSizeChanged", roomId);
        }

        @Override
        public void onRemoteVideoStateChanged(String roomId, StreamInfo streamInfo, RemoteVideoState state,
                                              RemoteVideoStateChangeReason reason) {
            notifyHandlerEvent("onRemoteVideoStateChanged", roomId, state, reason);
        }

        @Override
        public void onRemoteVideoSuperResolutionModeChanged(String roomId, StreamInfo streamInfo,
                                                            VideoSuperResolutionMode mode,
                                                            VideoSuperResolutionModeChangedReason reason) {
            notifyHandlerEvent("onRemoteVideoSuperResolutionModeChanged", roomId, mode, reason);
        }

        @Override
        public void onSEIMessageReceived(String roomId, StreamInfo streamInfo, ByteBuffer message) {
            // Only the remaining byte count of the SEI buffer is reported. remaining() does not
            // consume the buffer.
            notifyHandlerEvent("onSEIMessageReceived", roomId, message != null ? message.remaining() : 0);
        }

        @Override
        public void onSEIStreamUpdate(String roomId, StreamInfo streamInfo, SEIStreamUpdateEvent event) {
            notifyHandlerEvent("onSEIStreamUpdate", roomId, event);
        }

        @Override
        public void onServerMessageSendResult(long taskId, int error, ByteBuffer msg) {
            notifyHandlerEvent("onServerMessageSendResult", taskId, error);
        }

        @Override
        public void onServerParamsSetResult(int error) {
            notifyHandlerEvent("onServerParamsSetResult", error);
        }

        @Override
        public void onSimulcastSubscribeFallback(String roomId, StreamInfo streamInfo,
                                                 RemoteStreamSwitch remoteStreamSwitch) {
            notifyHandlerEvent("onSimulcastSubscribeFallback", roomId, remoteStreamSwitch);
        }

        @Override
        public void onSingleStreamEvent(String taskId, SingleStreamTaskEvent event, SingleStreamTaskErrorCode errorCode) {
            notifyHandlerEvent("onSingleStreamEvent", taskId, event, errorCode);
        }

        @Override
        public void onStreamSyncInfoReceived(String roomId, StreamInfo streamInfo,
                                             StreamSyncInfoConfig.SyncInfoStreamType streamType,
                                             ByteBuffer message) {
            notifyHandlerEvent("onStreamSyncInfoReceived", roomId, streamType, message != null ? message.remaining() : 0);
        }

        // The stats object is not serialized; Unity only learns that the callback fired.
        @Override
        public void onSysStats(SysStats stats) {
            notifyHandlerEvent("onSysStats");
        }

        @Override
        public void onUserBinaryMessageReceivedOutsideRoom(long taskId, String uid, ByteBuffer msg) {
            notifyHandlerEvent("onUserBinaryMessageReceivedOutsideRoom", taskId, uid, msg != null ? msg.remaining() : 0);
        }

        // Both overloads report under the same action name. The taskId variant carries one extra
        // leading value, which is how Unity can tell them apart.
        @Override
        public void onUserBinaryMessageReceivedOutsideRoom(String uid, ByteBuffer msg) {
            notifyHandlerEvent("onUserBinaryMessageReceivedOutsideRoom", uid, msg != null ? msg.remaining() : 0);
        }

        @Override
        public void onUserMessageReceivedOutsideRoom(long taskId, String uid, String msg) {
            notifyHandlerEvent("onUserMessageReceivedOutsideRoom", taskId, uid, msg);
        }

        @Override
        public void onUserMessageReceivedOutsideRoom(String uid, String msg) {
            notifyHandlerEvent("onUserMessageReceivedOutsideRoom", uid, msg);
        }

        @Override
        public void onUserMessageSendResultOutsideRoom(long taskId, int error) {
            notifyHandlerEvent("onUserMessageSendResultOutsideRoom", taskId, error);
        }

        @Override
        public void onUserStartAudioCapture(String roomId, StreamInfo streamInfo) {
            notifyHandlerEvent("onUserStartAudioCapture", roomId);
        }

        @Override
        public void onUserStartVideoCapture(String roomId, StreamInfo streamInfo) {
            notifyHandlerEvent("onUserStartVideoCapture", roomId);
        }

        @Override
        public void onUserStopAudioCapture(String roomId, StreamInfo streamInfo) {
            notifyHandlerEvent("onUserStopAudioCapture", roomId);
        }

        @Override
        public void onUserStopVideoCapture(String roomId, StreamInfo streamInfo) {
            notifyHandlerEvent("onUserStopVideoCapture", roomId);
        }

        @Override
        public void onVideoDenoiseModeChanged(VideoDenoiseMode mode, VideoDenoiseModeChangedReason reason) {
            notifyHandlerEvent("onVideoDenoiseModeChanged", mode, reason);
        }

        @Override
        public void onVideoDeviceStateChanged(String deviceId, VideoDeviceType deviceType, int deviceState,
                                              int deviceError) {
            notifyHandlerEvent("onVideoDeviceStateChanged", deviceId, deviceType, deviceState, deviceError);
        }

        @Override
        public void onVideoDeviceWarning(String deviceId, VideoDeviceType deviceType, int deviceWarning) {
            notifyHandlerEvent("onVideoDeviceWarning", deviceId, deviceType, deviceWarning);
        }

        @Override
        public void onVideoFramePlayStateChanged(String roomId, StreamInfo streamInfo, RtcUser uidInfo,
                                                 FirstFramePlayState playState) {
            notifyHandlerEvent("onVideoFramePlayStateChanged", roomId, streamInfo != null ? streamInfo.userId : null, playState);
        }

        @Override
        public void onVideoFrameSendStateChanged(String roomId, StreamInfo streamInfo, RtcUser uidInfo,
                                                 FirstFrameSendState sendState) {
            notifyHandlerEvent("onVideoFrameSendStateChanged", roomId, streamInfo != null ? streamInfo.userId : null, sendState);
        }
    };

    /**
     * Room-level callbacks for the room created in realJoin. Room state, user, stream, publish,
     * visibility, token, message and subtitle callbacks get dedicated Unity events and drive local
     * behaviour such as rendering, visibility and subtitle start. The remaining callbacks fall
     * through to notifyHandlerEvent.
     */
    private final IRTCRoomEventHandler rtcRoomEventHandler = new IRTCRoomEventHandler() {
        @Override
        public void onRoomStateChanged(String roomId, String uid, int joinState, String extraInfo) {
            Log.i(LOG_TAG, "onRoomStateChanged roomId=" + roomId + " uid=" + uid + " state=" + joinState + " extra=" + extraInfo);
            // joinState 0 = joined. Make the user visible on the main thread unless asked to stay invisible.
            if (joinState == 0 && activity != null) {
                // The visibility call and fallback scheduling run on the UI thread under the
                // manager lock, matching how realJoin and the subtitle start path touch rtcRoom
                // and the fallback runnable.
                activity.runOnUiThread(() -> {
                    synchronized (VolcRtcManager.this) {
                        // rtcRoom is checked again because a leave may have run between the
                        // callback and this UI task.
                        if (!rtcStayInvisibleAfterJoin && rtcRoom != null) {
                            try {
                                Log.i(LOG_TAG, "setUserVisibility(true) return=" + rtcRoom.setUserVisibility(true));
                            } catch (Throwable t) {
                                Log.e(LOG_TAG, "setUserVisibility failed", t);
                            }
                        }
                        // Fallback: if the audio publish callback is missed or late, this calls tryStartSubtitleAfterJoin 2.5s later; duplicates filtered by subtitleStartAttempted.
                        scheduleSubtitleStartFallback();
                    }
                });
            }
            // The payload holds roomId and uid (JSON null when absent), the state code, and
            // extraInfo. extraInfo is embedded as an object when it parses as JSON and kept as a
            // raw string otherwise: "{\"elapsed\":120}" becomes a nested object, while "abc" stays
            // text.
            try {
                JSONObject data = new JSONObject();
                data.put("roomId", roomId == null ? JSONObject.NULL : roomId);
                data.put("uid", uid == null ? JSONObject.NULL : uid);
                data.put("state", joinState);
                if (extraInfo != null && !extraInfo.isEmpty()) {
                    try {
                        data.put("extraInfo", new JSONObject(extraInfo));
                    } catch (JSONException e) {
                        data.put("extraInfo", extraInfo);
                    }
                }
                // Any non-zero joinState is reported with the action "disconnected".
                String action = joinState == 0 ? "joined" : "disconnected";
                notifyEvent("room", action, data.toString());
            } catch (JSONException e) {
                String action = joinState == 0 ? "joined" : "disconnected";
                notifyEvent("room", action, String.valueOf(joinState));
            }
        }

        @Override
        public void onUserJoined(UserInfo userInfo) {
            Log.i(LOG_TAG, "onUserJoined uid=" + (userInfo != null ? userInfo.uid : "null"));
            if (userInfo != null) {
                // A null userInfo produces no event.
                notifyEvent("user", "joined", userInfo.uid);
            }
        }

        @Override
        public void onUserLeave(String uid, int reason) {
            // Codes 0, 1 and 2 map to QUIT, DROPPED and BECOME_AUDIENCE, and any other code, such
            // as 5, becomes "UNKNOWN_5". The raw number is also sent as reasonCode.
            String reasonStr;
            switch (reason) {
                case 0: reasonStr = "QUIT"; break;
                case 1: reasonStr = "DROPPED"; break;
                case 2: reasonStr = "BECOME_AUDIENCE"; break;
                default: reasonStr = "UNKNOWN_" + reason; break;
            }
            Log.i(LOG_TAG, "onUserLeave uid=" + uid + " reason=" + reason + "(" + reasonStr + ")");
            try {
                JSONObject data = new JSONObject();
                data.put("uid", uid);
                data.put("reason", reasonStr);
                // isSelf compares the uid with the userId from the last join JSON, so a leave
                // callback for the local user is flagged true.
                data.put("isSelf", pendingUserId != null && pendingUserId.equals(uid));
                data.put("reasonCode", reason);
                notifyEvent("user", "left", data.toString());
            } catch (JSONException e) {
                notifyEvent("user", "left", uid);
            }
        }

        @Override
        public void onStreamAdd(RTCStream stream) {
            if (stream == null) return;
            Log.i(LOG_TAG, "onStreamAdd userId=" + stream.userId + " hasAudio=" + stream.hasAudio
                    + " hasVideo=" + stream.hasVideo);
            // Only the userId is forwarded; the audio and video flags are only logged.
            notifyEvent("stream", "added", stream.userId);
        }

        @Override
        public void onUserPublishStreamAudio(String roomId, StreamInfo streamInfo, boolean isPublish) {
            if (streamInfo == null) return;
            Log.i(LOG_TAG, "onUserPublishStreamAudio userId=" + streamInfo.userId + " isPublish=" + isPublish);
            notifyEvent("stream", isPublish ? "remote_audio_on" : "remote_audio_off", streamInfo.userId);
        }

        @Override
        public void onUserPublishStreamVideo(String roomId, StreamInfo streamInfo, boolean isPublish) {
            if (streamInfo == null) return;
            Log.i(LOG_TAG, "onUserPublishStreamVideo userId=" + streamInfo.userId + " isPublish=" + isPublish);
            // Rendering needs the activity to create views and reach the UI thread. Without an
            // activity, no render happens and no event is sent.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                // The remote container holds a single view: a publish replaces its content, and an
                // unpublish of any stream empties it.
                if (isPublish) {
                    setRemoteRender(streamInfo.streamId);
                    notifyEvent("stream", "remote_video_on", streamInfo.userId);
                } else {
                    removeRemoteRender(streamInfo.streamId);
                    notifyEvent("stream", "remote_video_off", streamInfo.userId);
                }
            });
        }

        @Override
        public void onAudioPublishStateChanged(String roomId, StreamInfo streamInfo, PublishState state,
                                               PublishStateChangeReason reason) {
            // Only a PUBLISHED audio state for the local user starts subtitles; remote users and
            // other states return early. A null pendingUserId means no join has been parsed yet.
            if (streamInfo == null || pendingUserId == null) return;
            if (state != PublishState.PUBLISHED) return;
            if (!pendingUserId.equals(streamInfo.userId)) return;
            Log.i(LOG_TAG, "onAudioPublishStateChanged PUBLISHED (local), start subtitle");
            if (activity == null) return;
            // SDK callback may be on a non-UI thread; start subtitle on the main thread.
            activity.runOnUiThread(() -> {
                synchronized (VolcRtcManager.this) {
                    // Cancelling the pending fallback first avoids a second start call 2.5 s
                    // later. Once a start has returned 0, tryStartSubtitleAfterJoin would reject
                    // that second call anyway.
                    cancelSubtitleStartFallback();
                    tryStartSubtitleAfterJoin();
                }
            });
        }

        @Override
        public void onUserVisibilityChanged(boolean visible, UserVisibilityChangeError error) {
            Log.i(LOG_TAG, "onUserVisibilityChanged visible=" + visible + " error=" + error);
            // extra carries the error's enum name, or nothing when error is null.
            notifyEvent("user_visibility", visible ? "visible" : "invisible", error != null ? error.name() : null);
        }

        @Override
        public void onTokenWillExpire() {
            Log.i(LOG_TAG, "onTokenWillExpire");
            // Sent under the token funcName, not the general one, with appId, roomId and userId,
            // so Unity can fetch a new token and pass it to updateToken.
            notifyTokenRefreshNeeded("will_expire");
        }

        @Override
        public void onRoomStateChangedWithReason(String roomId, String uid, RoomState state,
                                                 RoomStateChangeReason reason) {
            Log.i(LOG_TAG, "onRoomStateChangedWithReason roomId=" + roomId + " uid=" + uid
                    + " state=" + state + " reason=" + reason);
            try {
                JSONObject data = new JSONObject();
                data.put("roomId", roomId == null ? JSONObject.NULL : roomId);
                data.put("uid", uid == null ? JSONObject.NULL : uid);
                data.put("state", state != null ? state.name() : JSONObject.NULL);
                data.put("stateCode", state != null ? state.ordinal() : -1);
                data.put("reason", reason != null ? reason.name() : JSONObject.NULL);
                data.put("reasonCode", reason != null ? reason.ordinal() : -1);
                // Ordinal 0 of RoomState counts as joined. Any other state, and a null state, maps
                // to disconnected_with_reason; a null state or reason also gets code -1.
                boolean joined = state != null && state.ordinal() == 0;
                String action = joined ? "joined_with_reason" : "disconnected_with_reason";
                notifyEvent("room", action, data.toString());
            } catch (JSONException e) {
                // ignore
            }
        }

        @Override
        public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
            Log.i(LOG_TAG, "onRoomBinaryMessageReceived userId=" + uid
                    + " bytes=" + (message == null ? 0 : message.remaining()));
            // Both binary overloads feed the same subtitle path; this one logs no text preview.
            handleRoomBinarySubtitle(uid, message);
        }

        @Override
        public void onUserMessageReceived(String uid, String message) {
            Log.i(LOG_TAG, "onUserMessageReceived uid=" + uid);
            // -1 stands for the overload without a message id; notifyUserMessage leaves msgId out
            // for negative values.
            notifyUserMessage(-1L, uid, message);
        }

        @Override
        public void onUserMessageReceived(long msgId, String uid, String message) {
            Log.i(LOG_TAG, "onUserMessageReceived msgId=" + msgId + " uid=" + uid);
            notifyUserMessage(msgId, uid, message);
        }

        @Override
        public void onRoomBinaryMessageReceived(long msgId, String uid, ByteBuffer message) {
            // utf8PreviewForLog copies through a read-only view, so handleRoomBinarySubtitle still
            // sees the full buffer afterwards.
            Log.i(LOG_TAG, "onRoomBinaryMessageReceived msgId=" + msgId + " userId=" + uid
                    + " bytes=" + (message == null ? 0 : message.remaining())
                    + " utf8Preview=" + utf8PreviewForLog(message));
            handleRoomBinarySubtitle(uid, message);
        }

        @Override
        public void onSubtitleMessageReceived(SubtitleMessage[] messages) {
            Log.i(LOG_TAG, "onSubtitleMessageReceived batchSize=" + (messages == null ? 0 : messages.length));
            // Null or empty batches send nothing. Null entries inside a batch are skipped, and
            // count reflects only the entries that were kept.
            if (messages == null || messages.length == 0) return;
            try {
                JSONArray arr = new JSONArray();
                for (SubtitleMessage m : messages) {
                    if (m == null) continue;
                    arr.put(subtitleMessageToJson(m));
                }
                JSONObject payload = new JSONObject();
                payload.put("count", arr.length());
                payload.put("messages", arr);
                notifySubtitleUnity("message", payload.toString());
            } catch (JSONException e) {
                // If building the batch throws, Unity gets message_error with the exception text
                // instead of a partial batch.
                try {
                    JSONObject err = new JSONObject();
                    err.put("message", e.getMessage());
                    notifySubtitleUnity("message_error", err.toString());
                } catch (JSONException ignored) {
                }
            }
        }

        @Override
        public void onSubtitleStateChanged(SubtitleState state, SubtitleErrorCode errorCode, String errorMsg) {
            Log.i(LOG_TAG, "onSubtitleStateChanged state=" + state + " errorCode=" + errorCode + " msg=" + errorMsg);
            // errorMessage is sent as JSON null, not as an empty string, when the SDK passes null.
            try {
                JSONObject data = new JSONObject();
                data.put("state", state != null ? state.name() : JSONObject.NULL);
                data.put("errorCode", errorCode != null ? errorCode.name() : JSONObject.NULL);
                data.put("errorMessage", errorMsg == null ? JSONObject.NULL : errorMsg);
                notifySubtitleUnity("state_changed", data.toString());
            } catch (JSONException e) {
                try {
                    JSONObject err = new JSONObject();
                    err.put("message", e.getMessage());
                    notifySubtitleUnity("state_error", err.toString());
                } catch (JSONException ignored) {
                }
            }
        }

        // Remaining callbacks are forwarded to Unity as generic "event" notifications.
        @Override
        public void onAVSyncEvent(String roomId, String uid, AVSyncEvent event) {
            notifyHandlerEvent("onAVSyncEvent", roomId, uid, event);
        }

        @Override
        public void onAVSyncStateChange(AVSyncState state) {
            notifyHandlerEvent("onAVSyncStateChange", state);
        }

        @Override
        public void onAudioStreamBanned(String roomId, boolean banned) {
            notifyHandlerEvent("onAudioStreamBanned", roomId, banned);
        }

        @Override
        public void onAudioSubscribeStateChanged(String roomId, StreamInfo streamInfo,
                                                 SubscribeState state, SubscribeStateChangeReason reason) {
            notifyHandlerEvent("onAudioSubscribeStateChanged", roomId, state, reason);
        }

        @Override
        public void onForwardStreamEvent(ForwardStreamEventInfo[] infos) {
            notifyHandlerEvent("onForwardStreamEvent", infos != null ? infos.length : 0);
        }

        @Override
        public void onForwardStreamStateChanged(ForwardStreamStateInfo[] infos) {
            notifyHandlerEvent("onForwardStreamStateChanged", infos != null ? infos.length : 0);
        }

        // Room stats are not forwarded. leave() sends its own room/left event independently of
        // this callback.
        @Override
        public void onLeaveRoom(RTCRoomStats stats) {
            notifyHandlerEvent("onLeaveRoom");
        }

        @Override
        public void onLocalStreamStats(String uid, StreamInfo streamInfo, LocalStreamStats stats) {
            notifyHandlerEvent("onLocalStreamStats", uid);
        }

        @Override
        public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQuality) {
            notifyHandlerEvent("onNetworkQuality", remoteQuality != null ? remoteQuality.length : 0);
        }

        @Override
        public void onPublishPrivilegeTokenWillExpire() {
            notifyHandlerEvent("onPublishPrivilegeTokenWillExpire");
        }

        @Override
        public void onRemoteStreamStats(String uid, StreamInfo streamInfo, RemoteStreamStats stats) {
            notifyHandlerEvent("onRemoteStreamStats", uid);
        }

        @Override
        public void onRoomEvent(String roomId, String uid, RoomEvent roomEvent, RoomEventInfo eventInfo) {
            notifyHandlerEvent("onRoomEvent", roomId, uid, roomEvent);
        }

        @Override
        public void onRoomExtraInfoUpdate(String roomId, String key, String value, long updateTimeMs) {
            notifyHandlerEvent("onRoomExtraInfoUpdate", roomId, key, value);
        }

        @Override
        public void onRoomMessageReceived(long msgId, String uid, String message) {
            notifyHandlerEvent("onRoomMessageReceived", msgId, uid, message);
        }

        @Override
        public void onRoomMessageReceived(String userId, String message) {
            notifyHandlerEvent("onRoomMessageReceived", userId, message);
        }

        @Override
        public void onRoomMessageSendResult(long msgId, int error) {
            notifyHandlerEvent("onRoomMessageSendResult", msgId, error);
        }

        @Override
        public void onRoomStats(RTCRoomStats stats) {
            notifyHandlerEvent("onRoomStats");
        }

        @Override
        public void onRoomStreamExtraInfoUpdate(String roomId, StreamInfo streamInfo, String extraInfo) {
            notifyHandlerEvent("onRoomStreamExtraInfoUpdate", roomId, extraInfo);
        }

        @Override
        public void onRoomWarning(int warn) {
            notifyHandlerEvent("onRoomWarning", warn);
        }

        @Override
        public void onSetRoomExtraInfoResult(long taskId, SetRoomExtraInfoResult result) {
            notifyHandlerEvent("onSetRoomExtraInfoResult", taskId, result);
        }

        @Override
        public void onStreamPublishSuccess(String roomId, boolean isScreen) {
            notifyHandlerEvent("onStreamPublishSuccess", roomId, isScreen);
        }

        @Override
        public void onStreamRemove(RTCStream stream, StreamRemoveReason reason) {
            notifyHandlerEvent("onStreamRemove", stream != null ? stream.userId : null, reason);
        }

        @Override
        public void onStreamStateChanged(String roomId, String uid, int avStatus, String extraInfo) {
            notifyHandlerEvent("onStreamStateChanged", roomId, uid, avStatus);
        }

        @Override
        public void onStreamSubscribed(int stateCode, String userId, SubscribeConfig subscribeConfig) {
            notifyHandlerEvent("onStreamSubscribed", stateCode, userId);
        }

        @Override
        public void onSubscribePrivilegeTokenWillExpire() {
            notifyHandlerEvent("onSubscribePrivilegeTokenWillExpire");
        }

        @Override
        public void onUserBinaryMessageReceived(long msgId, String uid, ByteBuffer message) {
            notifyHandlerEvent("onUserBinaryMessageReceived", msgId, uid,
                    message != null ? message.remaining() : 0);
        }

        @Override
        public void onUserBinaryMessageReceived(String userId, ByteBuffer message) {
            notifyHandlerEvent("onUserBinaryMessageReceived", userId,
                    message != null ? message.remaining() : 0);
        }

        @Override
        public void onUserMessageSendResult(long msgId, int error) {
            notifyHandlerEvent("onUserMessageSendResult", msgId, error);
        }

        @Override
        public void onVideoPublishStateChanged(String roomId, StreamInfo streamInfo,
                                               PublishState state, PublishStateChangeReason reason) {
            notifyHandlerEvent("onVideoPublishStateChanged", roomId, state, reason);
        }

        @Override
        public void onVideoStreamBanned(String roomId, boolean banned) {
            notifyHandlerEvent("onVideoStreamBanned", roomId, banned);
        }

        @Override
        public void onVideoSubscribeStateChanged(String roomId, StreamInfo streamInfo,
                                                 SubscribeState state, SubscribeStateChangeReason reason) {
            notifyHandlerEvent("onVideoSubscribeStateChanged", roomId, state, reason);
        }
    };

    /**
     * Full reset for when an activity goes away. A call from an activity other than the one that
     * last joined is ignored, so that activity's teardown does not end a session started by the
     * current one. Unlike leave, this clears the UI on the calling thread, sends no room/left
     * event, and restores every pending setting to its default, including the mic gain.
     */
    public synchronized void release(Activity activity) {
        if (this.activity != null && this.activity != activity) {
            return;
        }
        leaveInternal();
        destroyEngineInternal();
        clearUi();
        // From here on notifyUnity drops events because no activity is attached. leaveInternal has
        // already stopped the playback report loop.
        this.activity = null;
        this.overlay = null;
        this.remoteContainer = null;
        this.localContainer = null;
        this.waitingPermission = false;
        this.pendingAppId = null;
        this.pendingRoomId = null;
        this.pendingUserId = null;
        this.pendingToken = null;
        this.subtitleStartAttempted = false;
        this.subtitleEnable = true;
        this.pendingSubtitleMode = SubtitleMode.SUBTITLE_MODE_RECOGINTE;
        this.pendingSubtitleTargetLanguage = "";
        this.rtcStayInvisibleAfterJoin = false;
        this.pendingAnsMode = AnsMode.ANS_MODE_HIGH;
        this.pendingAudioScenario = AudioScenarioType.AICLIENT;
        this.pendingCaptureVolume = DEFAULT_CAPTURE_VOLUME;
        this.micGainMultiplier = 1f;
    }

    /** Unity-side join invocation. */
    public synchronized void join(UnityPlayerActivity activity, String argsJson) {
        // The activity is stored before any check, so even a rejected join sends its error events,
        // and later UI work, to this activity.
        this.activity = activity;
        this.overlay = activity.findViewById(R.id.fl_rtc_overlay);
        if (overlay == null) {
            Log.e(LOG_TAG, "join aborted: fl_rtc_overlay not found");
            notifyEvent("error", "missing_overlay", null);
            return;
        }
        Log.i(LOG_TAG, "join() invoked");
        try {
            // Missing keys fall back to defaults, and a malformed string makes the constructor
            // throw, which is reported as invalid_json. micGain defaults to the current
            // multiplier, so leaving the key out keeps a value set earlier through
            // setMicGainMultiplier; negative values become 0.
            JSONObject data = new JSONObject(argsJson);
            pendingAppId = data.optString("appId", "");
            pendingRoomId = data.optString("roomId", "");
            pendingUserId = data.optString("userId", "");
            pendingToken = data.optString("token", "");
            subtitleEnable = data.optBoolean("subtitleEnable", true);
            String subtitleMode = data.optString("subtitleMode", "recognize");
            // Only "translation", in any letter case, selects translation. "recognize", an empty
            // string and any other value fall back to recognition.
            if ("translation".equalsIgnoreCase(subtitleMode)) {
                pendingSubtitleMode = SubtitleMode.SUBTITLE_MODE_TRANSLATION;
            } else {
                pendingSubtitleMode = SubtitleMode.SUBTITLE_MODE_RECOGINTE;
            }
            pendingSubtitleTargetLanguage = data.optString("subtitleTargetLanguage", "");
            rtcStayInvisibleAfterJoin = data.optBoolean("rtcStayInvisible", false);
            pendingAnsMode = parseAnsMode(data.optString("ansMode", "high"));
            pendingAudioScenario = parseAudioScenario(data.optString("audioScenario", "aiclient"));
            pendingCaptureVolume = clampCaptureVolume(
                    data.optInt("captureVolume", DEFAULT_CAPTURE_VOLUME));
            micGainMultiplier = (float) Math.max(0d, data.optDouble("micGain", micGainMultiplier));
        } catch (Exception e) {
            notifyEvent("error", "invalid_json", e.getMessage());
            return;
        }

        // All four values must be non-empty. optString turns absent keys into "", so a missing key
        // and an empty value fail the same way. The fields parsed so far stay stored.
        if (pendingAppId.isEmpty() || pendingRoomId.isEmpty()
                || pendingUserId.isEmpty() || pendingToken.isEmpty()) {
            notifyEvent("error", "missing_fields",
                    "need appId,roomId,userId,token");
            return;
        }

        // Both camera and microphone are required. When a request is made, join returns here, and
        // the join resumes from onRequestPermissionsResult using the pending fields stored above.
        if (!hasAudioVideoPermission(activity)) {
            waitingPermission = true;
            Log.i(LOG_TAG, "requesting camera+mic permission");
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            }, REQUEST_CODE_PERMISSIONS);
            notifyEvent("permission", "requesting", null);
            return;
        }
        waitingPermission = false;
        // The real join is posted to the UI thread, so it runs after this synchronized call has
        // returned.
        doJoinAfterPermission();
    }

    /**
     * Tears down the room and engine at once on the caller's thread. room/left is sent in every
     * case, even when no room was active.
     */
    public synchronized void leave() {
        leaveInternal();
        destroyEngineInternal();
        // Unity calls in on its own thread; the overlay is cleared on the UI thread.
        if (activity != null) {
            // clearUi runs later on the UI thread, under the lock, by which time rtcRoom and
            // rtcEngine are already null.
            activity.runOnUiThread(() -> {
                synchronized (VolcRtcManager.this) {
                    clearUi();
                }
            });
        }
        notifyEvent("room", "left", null);
    }

    /**
     * Works only while a room is active. The token is read from the "token" key, and an empty or
     * missing value is skipped with a reason instead of being passed to the SDK.
     */
    public synchronized void updateToken(String argsJson) {
        if (rtcRoom == null) {
            notifyEvent("token", "update_skipped", "no_active_room");
            return;
        }
        String newToken;
        try {
            newToken = new JSONObject(argsJson).optString("token", "");
        } catch (Exception e) {
            notifyEvent("error", "token_update_invalid_json", e.getMessage());
            return;
        }
        if (newToken.isEmpty()) {
            notifyEvent("token", "update_skipped", "empty_token");
            return;
        }
        try {
            rtcRoom.updateToken(newToken);
            // pendingToken changes only after the SDK call returns normally, so a throw leaves the
            // stored token as it was.
            pendingToken = newToken;
            notifyEvent("token", "updated", null);
        } catch (Throwable t) {
            notifyEvent("token", "update_failed", t.getMessage());
        }
    }

    /** Runtime set of the PCM software gain multiplier applied to mic frames; negative values become 0. */
    public void setMicGainMultiplier(float multiplier) {
        if (multiplier < 0f) {
            multiplier = 0f;
        }
        // The volatile write is picked up by the audio thread on its next frame. The value
        // survives leave; only release resets it, and a join carrying "micGain" overwrites it.
        micGainMultiplier = multiplier;
        Log.i(LOG_TAG, "setMicGainMultiplier=" + micGainMultiplier);
    }

    /**
     * Mute / unmute local mic capture via SDK {@code RTCEngine.muteAudioCapture(mute)} and report the return code.
     */
    public synchronized void muteAudioCapture(boolean mute) {
        if (rtcEngine == null) {
            notifyEvent("api", "muteAudioCapture", "error:no_active_engine");
            return;
        }
        // The SDK return code is forwarded as the extra string.
        int ret = rtcEngine.muteAudioCapture(mute);
        Log.i(LOG_TAG, "muteAudioCapture mute=" + mute + " ret=" + ret);
        notifyEvent("api", "muteAudioCapture", String.valueOf(ret));
    }

    /**
     * Set playback volume, clamped to 0-400 (SDK {@code RTCEngine.setPlaybackVolume}).
     */
    public void setPlaybackVolume(int volume) {
        // Clamps locally: 500 becomes 400 and -1 becomes 0. Unlike the capture volume, the value
        // is not stored, so a call made while no engine exists has no effect on a later session.
        int v = volume;
        if (v < 0) v = 0;
        if (v > 400) v = 400;
        if (rtcEngine != null) {
            rtcEngine.setPlaybackVolume(v);
        }
        Log.i(LOG_TAG, "setPlaybackVolume=" + v);
    }

    /** Runtime set of SDK 3A ANS mode; applied now if the engine exists, otherwise on next join. */
    public synchronized void setAnsMode(String ansModeStr) {
        // Unknown strings map to high through parseAnsMode. The parsed mode is kept either way,
        // and realJoin applies it on the next join.
        pendingAnsMode = parseAnsMode(ansModeStr);
        if (rtcEngine != null) {
            try {
                int ret = rtcEngine.setAnsMode(pendingAnsMode);
                Log.i(LOG_TAG, "setAnsMode=" + pendingAnsMode + " ret=" + ret);
            } catch (Throwable t) {
                Log.e(LOG_TAG, "setAnsMode failed", t);
            }
        } else {
            Log.i(LOG_TAG, "setAnsMode pending=" + pendingAnsMode + " (engine not created)");
        }
    }

    /** Runtime set of SDK mic capture volume 0-400 (default 400); applied now if the engine exists. */
    public synchronized void setCaptureVolume(int volume) {
        // Stored clamped, so realJoin applies it again right after startAudioCapture on the next
        // join.
        pendingCaptureVolume = clampCaptureVolume(volume);
        if (rtcEngine != null) {
            rtcEngine.setCaptureVolume(pendingCaptureVolume);
        }
        Log.i(LOG_TAG, "setCaptureVolume=" + pendingCaptureVolume);
    }

    /**
     * Matching ignores case and surrounding whitespace: " Auto " and "automatic" both select
     * automatic. Null, empty and unrecognised strings select high, the same as the default.
     */
    private static AnsMode parseAnsMode(String s) {
        if (s == null) return AnsMode.ANS_MODE_HIGH;
        switch (s.trim().toLowerCase()) {
            case "disable": return AnsMode.ANS_MODE_DISABLE;
            case "low": return AnsMode.ANS_MODE_LOW;
            case "medium": return AnsMode.ANS_MODE_MEDIUM;
            case "high": return AnsMode.ANS_MODE_HIGH;
            case "automatic":
            case "auto": return AnsMode.ANS_MODE_AUTOMATIC;
            default: return AnsMode.ANS_MODE_HIGH;
        }
    }

    /**
     * Matches the same way as parseAnsMode. "gamestreaming" must be written as one word; anything
     * unrecognised, such as "game_streaming", yields AICLIENT.
     */
    private static AudioScenarioType parseAudioScenario(String s) {
        if (s == null) return AudioScenarioType.AICLIENT;
        switch (s.trim().toLowerCase()) {
            case "default": return AudioScenarioType.DEFAULT;
            case "gamestreaming": return AudioScenarioType.GAMESTREAMING;
            case "chatroom": return AudioScenarioType.CHATROOM;
            case "education": return AudioScenarioType.EDUCATION;
            case "aiclient": return AudioScenarioType.AICLIENT;
            default: return AudioScenarioType.AICLIENT;
        }
    }

    // ---------- Room commands (require an active room) ----------

    /** With no active room return false and notify api:<cmd>=error:no_active_room. */
    private boolean ensureRoomReady(String cmd) {
        if (rtcRoom == null) {
            notifyEvent("api", cmd, "error:no_active_room");
            return false;
        }
        return true;
    }

    /**
     * Only the two unreliable names are recognised. Null and any other string, including
     * "reliable_ordered", yield RELIABLE_ORDERED.
     */
    private static MessageConfig parseMessageConfig(String s) {
        if (s != null) {
            switch (s.trim().toLowerCase()) {
                case "unreliable_ordered": return MessageConfig.UNRELIABLE_ORDERED;
                case "unreliable_unordered": return MessageConfig.UNRELIABLE_UNORDERED;
                default: return MessageConfig.RELIABLE_ORDERED;
            }
        }
        return MessageConfig.RELIABLE_ORDERED;
    }

    /**
     * Only "high", trimmed and in any letter case, selects the high priority. Everything else,
     * including null, is normal.
     */
    private static AudioSelectionPriority parseAudioSelectionPriority(String s) {
        if (s != null && s.trim().equalsIgnoreCase("high")) {
            return AudioSelectionPriority.AUDIO_SELECTION_PRIORITY_HIGIH;
        }
        return AudioSelectionPriority.AUDIO_SELECTION_PRIORITY_NORMAL;
    }

    /**
     * Accepts both "mid" and "middle". Null and unknown strings, "high" among them, select the
     * high stream.
     */
    private static SimulcastStreamType parseSimulcastStreamType(String s) {
        if (s != null) {
            switch (s.trim().toLowerCase()) {
                case "weak": return SimulcastStreamType.SIMULCAST_STREAM_TYPE_WEAK;
                case "mid": case "middle": return SimulcastStreamType.SIMULCAST_STREAM_TYPE_MID;
                case "low": return SimulcastStreamType.SIMULCAST_STREAM_TYPE_LOW;
                default: return SimulcastStreamType.SIMULCAST_STREAM_TYPE_HIGH;
            }
        }
        return SimulcastStreamType.SIMULCAST_STREAM_TYPE_HIGH;
    }

    /**
     * The room commands share one pattern. They stop with error:no_active_room when there is no
     * room, read arguments from JSON with defaults, call the room, and forward the SDK return
     * value as api/<command>. Parse or SDK exceptions become error:<message>. An empty uid is
     * passed through unchanged.
     */
    public synchronized void sendUserMessage(String argsJson) {
        if (!ensureRoomReady("sendUserMessage")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            String uid = d.optString("uid", "");
            String msg = d.optString("message", "");
            long ret = rtcRoom.sendUserMessage(uid, msg, parseMessageConfig(d.optString("messageConfig", null)));
            notifyEvent("api", "sendUserMessage", String.valueOf(ret));
        } catch (Exception e) {
            notifyEvent("api", "sendUserMessage", "error:" + e.getMessage());
        }
    }

    public synchronized void sendUserBinaryMessage(String argsJson) {
        if (!ensureRoomReady("sendUserBinaryMessage")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            String uid = d.optString("uid", "");
            // dataBase64 is decoded without line wrapping. Invalid Base64 makes decode throw,
            // which is reported like any other failure, and a missing key sends an empty payload.
            byte[] data = Base64.decode(d.optString("dataBase64", ""), Base64.NO_WRAP);
            long ret = rtcRoom.sendUserBinaryMessage(uid, data, parseMessageConfig(d.optString("messageConfig", null)));
            notifyEvent("api", "sendUserBinaryMessage", String.valueOf(ret));
        } catch (Exception e) {
            notifyEvent("api", "sendUserBinaryMessage", "error:" + e.getMessage());
        }
    }

    public synchronized void sendRoomMessage(String argsJson) {
        if (!ensureRoomReady("sendRoomMessage")) return;
        try {
            String msg = new JSONObject(argsJson).optString("message", "");
            notifyEvent("api", "sendRoomMessage", String.valueOf(rtcRoom.sendRoomMessage(msg)));
        } catch (Exception e) {
            notifyEvent("api", "sendRoomMessage", "error:" + e.getMessage());
        }
    }

    public synchronized void sendRoomBinaryMessage(String argsJson) {
        if (!ensureRoomReady("sendRoomBinaryMessage")) return;
        try {
            byte[] data = Base64.decode(new JSONObject(argsJson).optString("dataBase64", ""), Base64.NO_WRAP);
            notifyEvent("api", "sendRoomBinaryMessage", String.valueOf(rtcRoom.sendRoomBinaryMessage(data)));
        } catch (Exception e) {
            notifyEvent("api", "sendRoomBinaryMessage", "error:" + e.getMessage());
        }
    }

    /**
     * Here, unlike the message commands, bad JSON is swallowed and the default true is used, so a
     * malformed argument still publishes.
     */
    public synchronized void publishStreamAudio(String argsJson) {
        if (!ensureRoomReady("publishStreamAudio")) return;
        boolean publish = true;
        try { publish = new JSONObject(argsJson).optBoolean("publish", true); } catch (Exception ignored) {}
        notifyEvent("api", "publishStreamAudio", String.valueOf(rtcRoom.publishStreamAudio(publish)));
    }

    public synchronized void publishStreamVideo(String argsJson) {
        if (!ensureRoomReady("publishStreamVideo")) return;
        boolean publish = true;
        try { publish = new JSONObject(argsJson).optBoolean("publish", true); } catch (Exception ignored) {}
        notifyEvent("api", "publishStreamVideo", String.valueOf(rtcRoom.publishStreamVideo(publish)));
    }

    public synchronized void subscribeStreamAudio(String argsJson) {
        if (!ensureRoomReady("subscribeStreamAudio")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            // uid defaults to an empty string and subscribe to true.
            notifyEvent("api", "subscribeStreamAudio",
                    String.valueOf(rtcRoom.subscribeStreamAudio(d.optString("uid", ""), d.optBoolean("subscribe", true))));
        } catch (Exception e) {
            notifyEvent("api", "subscribeStreamAudio", "error:" + e.getMessage());
        }
    }

    public synchronized void subscribeStreamVideo(String argsJson) {
        if (!ensureRoomReady("subscribeStreamVideo")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            notifyEvent("api", "subscribeStreamVideo",
                    String.valueOf(rtcRoom.subscribeStreamVideo(d.optString("uid", ""), d.optBoolean("subscribe", true))));
        } catch (Exception e) {
            notifyEvent("api", "subscribeStreamVideo", "error:" + e.getMessage());
        }
    }

    public synchronized void subscribeAllStreamsAudio(String argsJson) {
        if (!ensureRoomReady("subscribeAllStreamsAudio")) return;
        boolean subscribe = true;
        try { subscribe = new JSONObject(argsJson).optBoolean("subscribe", true); } catch (Exception ignored) {}
        notifyEvent("api", "subscribeAllStreamsAudio", String.valueOf(rtcRoom.subscribeAllStreamsAudio(subscribe)));
    }

    public synchronized void subscribeAllStreamsVideo(String argsJson) {
        if (!ensureRoomReady("subscribeAllStreamsVideo")) return;
        boolean subscribe = true;
        try { subscribe = new JSONObject(argsJson).optBoolean("subscribe", true); } catch (Exception ignored) {}
        notifyEvent("api", "subscribeAllStreamsVideo", String.valueOf(rtcRoom.subscribeAllStreamsVideo(subscribe)));
    }

    public synchronized void pauseAllSubscribedStreamAudio() {
        if (!ensureRoomReady("pauseAllSubscribedStreamAudio")) return;
        notifyEvent("api", "pauseAllSubscribedStreamAudio", String.valueOf(rtcRoom.pauseAllSubscribedStreamAudio()));
    }

    public synchronized void resumeAllSubscribedStreamAudio() {
        if (!ensureRoomReady("resumeAllSubscribedStreamAudio")) return;
        notifyEvent("api", "resumeAllSubscribedStreamAudio", String.valueOf(rtcRoom.resumeAllSubscribedStreamAudio()));
    }

    public synchronized void pauseAllSubscribedStreamVideo() {
        if (!ensureRoomReady("pauseAllSubscribedStreamVideo")) return;
        notifyEvent("api", "pauseAllSubscribedStreamVideo", String.valueOf(rtcRoom.pauseAllSubscribedStreamVideo()));
    }

    public synchronized void resumeAllSubscribedStreamVideo() {
        if (!ensureRoomReady("resumeAllSubscribedStreamVideo")) return;
        notifyEvent("api", "resumeAllSubscribedStreamVideo", String.valueOf(rtcRoom.resumeAllSubscribedStreamVideo()));
    }

    public synchronized void enableSubscribeLocalStream(String argsJson) {
        if (!ensureRoomReady("enableSubscribeLocalStream")) return;
        boolean enable = true;
        try { enable = new JSONObject(argsJson).optBoolean("enable", true); } catch (Exception ignored) {}
        notifyEvent("api", "enableSubscribeLocalStream", String.valueOf(rtcRoom.enableSubscribeLocalStream(enable)));
    }

    /**
     * volume defaults to 100 when absent and is passed through without clamping.
     */
    public synchronized void setRemoteRoomAudioPlaybackVolume(String argsJson) {
        if (!ensureRoomReady("setRemoteRoomAudioPlaybackVolume")) return;
        try {
            int volume = new JSONObject(argsJson).optInt("volume", 100);
            notifyEvent("api", "setRemoteRoomAudioPlaybackVolume",
                    String.valueOf(rtcRoom.setRemoteRoomAudioPlaybackVolume(volume)));
        } catch (Exception e) {
            notifyEvent("api", "setRemoteRoomAudioPlaybackVolume", "error:" + e.getMessage());
        }
    }

    public synchronized void setRemoteVideoConfig(String argsJson) {
        if (!ensureRoomReady("setRemoteVideoConfig")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            String uid = d.optString("uid", "");
            // Each field defaults on its own: {"width":1280} asks for 1280x360 at 15 fps, and an
            // empty object asks for 640x360 at 15.
            RemoteVideoConfig cfg = new RemoteVideoConfig(
                    d.optInt("width", 640), d.optInt("height", 360),
                    d.optInt("framerate", 15));
            notifyEvent("api", "setRemoteVideoConfig", String.valueOf(rtcRoom.setRemoteVideoConfig(uid, cfg)));
        } catch (Exception e) {
            notifyEvent("api", "setRemoteVideoConfig", "error:" + e.getMessage());
        }
    }

    public synchronized void setRemoteSimulcastStreamType(String argsJson) {
        if (!ensureRoomReady("setRemoteSimulcastStreamType")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            String uid = d.optString("uid", "");
            notifyEvent("api", "setRemoteSimulcastStreamType",
                    String.valueOf(rtcRoom.setRemoteSimulcastStreamType(
                            uid, parseSimulcastStreamType(d.optString("type", null)))));
        } catch (Exception e) {
            notifyEvent("api", "setRemoteSimulcastStreamType", "error:" + e.getMessage());
        }
    }

    public synchronized void setMultiDeviceAVSync(String argsJson) {
        if (!ensureRoomReady("setMultiDeviceAVSync")) return;
        try {
            String audioUserId = new JSONObject(argsJson).optString("audioUserId", "");
            notifyEvent("api", "setMultiDeviceAVSync", String.valueOf(rtcRoom.setMultiDeviceAVSync(audioUserId)));
        } catch (Exception e) {
            notifyEvent("api", "setMultiDeviceAVSync", "error:" + e.getMessage());
        }
    }

    public synchronized void setAudioSelectionConfig(String argsJson) {
        if (!ensureRoomReady("setAudioSelectionConfig")) return;
        try {
            // An absent priority gives null, which parseAudioSelectionPriority maps to normal.
            String priority = new JSONObject(argsJson).optString("priority", null);
            notifyEvent("api", "setAudioSelectionConfig",
                    String.valueOf(rtcRoom.setAudioSelectionConfig(parseAudioSelectionPriority(priority))));
        } catch (Exception e) {
            notifyEvent("api", "setAudioSelectionConfig", "error:" + e.getMessage());
        }
    }

    public synchronized void setRoomExtraInfo(String argsJson) {
        if (!ensureRoomReady("setRoomExtraInfo")) return;
        try {
            JSONObject d = new JSONObject(argsJson);
            notifyEvent("api", "setRoomExtraInfo",
                    String.valueOf(rtcRoom.setRoomExtraInfo(
                            d.optString("key", ""), d.optString("value", ""))));
        } catch (Exception e) {
            notifyEvent("api", "setRoomExtraInfo", "error:" + e.getMessage());
        }
    }

    public synchronized void setStreamExtraInfo(String argsJson) {
        if (!ensureRoomReady("setStreamExtraInfo")) return;
        try {
            String extra = new JSONObject(argsJson).optString("extraInfo", "");
            notifyEvent("api", "setStreamExtraInfo", String.valueOf(rtcRoom.setStreamExtraInfo(extra)));
        } catch (Exception e) {
            notifyEvent("api", "setStreamExtraInfo", "error:" + e.getMessage());
        }
    }

    /**
     * The call id itself is the extra string. If it is null, notifyUnity leaves the extra key out.
     */
    public synchronized void getCallId() {
        if (!ensureRoomReady("getCallId")) return;
        notifyEvent("api", "getCallId", rtcRoom.getCallId());
    }

    /** The Unity activity forwards its onRequestPermissionsResult here. */
    public synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // A result is accepted only for our request code, only while an activity is attached, and
        // only while a request is outstanding. The flag is cleared before the grants are checked,
        // so a denial also ends the wait.
        if (requestCode != REQUEST_CODE_PERMISSIONS || activity == null) return;
        if (!waitingPermission) return;
        waitingPermission = false;
        // Indices follow the order requested in join: 0 is camera and 1 is microphone. Fewer than
        // two results, such as an empty array, count as denied.
        boolean camOk = grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean micOk = grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        if (!camOk || !micOk) {
            notifyEvent("error", "permission_denied", null);
            return;
        }
        // Resumes with the pending fields that join stored; nothing is parsed again.
        doJoinAfterPermission();
    }

    private boolean hasAudioVideoPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Engine setup and view creation are posted to the UI thread. The lambda takes the manager
     * lock again because the caller's lock has been released by the time it runs.
     */
    private void doJoinAfterPermission() {
        if (activity == null || overlay == null) {
            Log.w(LOG_TAG, "doJoinAfterPermission skipped: activity or overlay null");
            return;
        }
        Log.i(LOG_TAG, "doJoinAfterPermission");
        activity.runOnUiThread(() -> {
            synchronized (VolcRtcManager.this) {
                realJoin();
            }
        });
    }

    /**
     * Runs on the UI thread with the manager lock held. Any old room and engine are torn down
     * first. Containers are built before the local preview attaches its canvas. The processor is
     * registered before its RECORD and PLAYBACK methods are enabled. The room handler is set
     * before joinRoom so early state callbacks reach it. Playback reporting restarts last, with
     * fresh values.
     */
    private void realJoin() {
        // Reset first, so a subtitle that started in an earlier session does not block starting
        // one in this session.
        subtitleStartAttempted = false;
        leaveInternal();
        destroyEngineInternal();

        ensureContainers();
        overlay.setVisibility(View.VISIBLE);

        EngineConfig engineConfig = new EngineConfig();
        engineConfig.context = activity;
        engineConfig.appID = pendingAppId;
        // Only context and appID are set on the config; every engine callback goes to
        // engineEventHandler.
        rtcEngine = RTCEngine.createRTCEngine(engineConfig, engineEventHandler);

        // Set audio scenario and ANS mode before joining the room.
        try {
            int scenRet = rtcEngine.setAudioScenario(pendingAudioScenario);
            int ansRet = rtcEngine.setAnsMode(pendingAnsMode);
            Log.i(LOG_TAG, "setAudioScenario=" + pendingAudioScenario + " ret=" + scenRet
                    + " setAnsMode=" + pendingAnsMode + " ret=" + ansRet);
        } catch (Throwable t) {
            // A failure here is only logged, and the join continues regardless.
            Log.e(LOG_TAG, "setAudioScenario/setAnsMode failed", t);
        }

        // Start mic capture and apply the capture volume; micGainProcessor receives the
        // RECORD PCM for software gain (setMicGainMultiplier).
        rtcEngine.startAudioCapture();
        rtcEngine.setCaptureVolume(pendingCaptureVolume);
        Log.i(LOG_TAG, "setCaptureVolume=" + pendingCaptureVolume + " micGainMultiplier=" + micGainMultiplier);
        // The same processor instance is registered on every join. It reads the live
        // micGainMultiplier, so setMicGainMultiplier takes effect without registering it again.
        rtcEngine.registerAudioProcessor(micGainProcessor);

        // PLAYBACK frames are only measured (peak) to report remote_playing_state.
        rtcEngine.enableAudioProcessor(
                AudioProcessorMethod.AUDIO_FRAME_PROCESSOR_RECORD,
                new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO,
                        AudioChannel.AUDIO_CHANNEL_AUTO));
        rtcEngine.enableAudioProcessor(
                AudioProcessorMethod.AUDIO_FRAME_PROCESSOR_PLAYBACK,
                new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO,
                        AudioChannel.AUDIO_CHANNEL_AUTO));

        // The preview canvas is attached before video capture starts.
        setupLocalPreview();
        rtcEngine.startVideoCapture();

        Log.i(LOG_TAG, "join params appId=" + pendingAppId
                + " roomId=" + pendingRoomId + " userId=" + pendingUserId
                + " tokenLen=" + (pendingToken == null ? 0 : pendingToken.length()));
        rtcRoom = rtcEngine.createRTCRoom(pendingRoomId);
        rtcRoom.setRTCRoomEventHandler(rtcRoomEventHandler);

        UserInfo userInfo = new UserInfo(pendingUserId, "");
        RTCRoomConfig roomConfig = new RTCRoomConfig(
                ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM,
                null,
                true,
                false,
                true,
                false);
        // joinRoom is asynchronous: 0 means the call was accepted, and the outcome arrives later
        // through onRoomStateChanged. join_called is sent even after a non-zero return, right
        // after join_call_failed.
        int joinRet = rtcRoom.joinRoom(pendingToken, userInfo, false, roomConfig);
        Log.i(LOG_TAG, "joinRoom return=" + joinRet
                + " (0=async call accepted)");
        if (joinRet != 0) {
            notifyEvent("room", "join_call_failed", String.valueOf(joinRet));
        }
        notifyEvent("room", "join_called", pendingRoomId);

        // With the values reset, reports say playing=false until a loud playback frame arrives;
        // the first report comes 200 ms later. removeCallbacks prevents two loops if one was still
        // scheduled.
        lastPlaybackNonSilentMs = 0L;
        lastPlaybackVolume = 0;
        playbackReportHandler.removeCallbacks(playbackReportRunnable);
        playbackReportHandler.postDelayed(playbackReportRunnable, 200);
    }

    /**
     * Builds the two layers once per session. The remote view is added first at full size, and the
     * local box is added second so it draws above it, in the bottom-end corner with 12 dp margins.
     * The remoteContainer check turns repeat calls into no-ops until clearUi nulls it, and
     * overlay.removeAllViews drops any leftover children.
     */
    private void ensureContainers() {
        if (remoteContainer != null) return;
        remoteContainer = new FrameLayout(activity);
        remoteContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        localContainer = new FrameLayout(activity);
        int width = dp(120);
        int height = dp(160);
        int margin = dp(12);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.setMargins(margin, margin, margin, margin);
        localContainer.setLayoutParams(lp);
        overlay.removeAllViews();
        overlay.addView(remoteContainer);
        overlay.addView(localContainer);
    }

    /**
     * Converts dp to pixels using the activity's display density and truncates the result: at
     * density 2.75, dp(12) is 33 px and dp(120) is 330 px.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, v,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Replaces any earlier preview with a fresh TextureView that fills the local box, then hands
     * it to the engine. It needs both the engine and the container, so it must come after
     * createRTCEngine and ensureContainers.
     */
    private void setupLocalPreview() {
        if (rtcEngine == null || localContainer == null) return;
        localContainer.removeAllViews();
        TextureView localTv = new TextureView(activity);
        localTv.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        localContainer.addView(localTv);
        VideoCanvas canvas = new VideoCanvas();
        canvas.renderView = localTv;
        canvas.renderMode = 1;
        rtcEngine.setLocalVideoCanvas(canvas);
    }

    /**
     * Called on the UI thread from onUserPublishStreamVideo. Because the container holds one view,
     * a newly published remote stream replaces the previous one on screen.
     */
    private void setRemoteRender(String streamId) {
        if (rtcEngine == null || remoteContainer == null || activity == null) return;
        remoteContainer.removeAllViews();
        TextureView remoteTv = new TextureView(activity);
        remoteTv.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        remoteContainer.addView(remoteTv);
        VideoCanvas canvas = new VideoCanvas();
        canvas.renderView = remoteTv;
        canvas.renderMode = 1;
        rtcEngine.setRemoteVideoCanvas(streamId, canvas);
    }

    /**
     * Detaches the engine's canvas for the stream by passing null, then empties the container.
     */
    private void removeRemoteRender(String streamId) {
        if (rtcEngine != null) {
            rtcEngine.setRemoteVideoCanvas(streamId, null);
        }
        if (remoteContainer != null) {
            remoteContainer.removeAllViews();
        }
    }

    /**
     * The fallback is posted on the decor view, so it is removed through the current activity's
     * decor view. The reference is cleared in every case, even when no activity is attached.
     */
    private void cancelSubtitleStartFallback() {
        if (activity != null && subtitleStartFallbackRunnable != null) {
            try {
                View root = activity.getWindow().getDecorView();
                root.removeCallbacks(subtitleStartFallbackRunnable);
            } catch (Throwable ignored) {
                // ignore
            }
        }
        subtitleStartFallbackRunnable = null;
    }

    /**
     * Each call replaces any pending fallback, so at most one is scheduled. After 2500 ms it calls
     * tryStartSubtitleAfterJoin under the manager lock, which does nothing if subtitles have
     * already started. Nothing is scheduled when subtitles are disabled or no activity exists.
     */
    private void scheduleSubtitleStartFallback() {
        if (activity == null || !subtitleEnable) return;
        cancelSubtitleStartFallback();
        subtitleStartFallbackRunnable = () -> {
            synchronized (VolcRtcManager.this) {
                Log.i(LOG_TAG, "subtitle: delayed fallback -> tryStartSubtitleAfterJoin");
                tryStartSubtitleAfterJoin();
            }
        };
        try {
            View root = activity.getWindow().getDecorView();
            root.postDelayed(subtitleStartFallbackRunnable, 2500L);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "scheduleSubtitleStartFallback postDelayed failed", t);
        }
    }

    /**
     * Stops playback reporting and the subtitle fallback, then shuts the room down in the order
     * stopSubtitle, leaveRoom, destroy. Each step has its own try, so a failure does not skip the
     * rest. Finally it stops capture but leaves the engine alive. Repeated calls find null fields
     * and do only the reset steps.
     */
    private void leaveInternal() {
        playbackReportHandler.removeCallbacks(playbackReportRunnable);
        lastPlaybackNonSilentMs = 0L;
        lastPlaybackVolume = 0;
        remoteAudioPlayingState = false;
        cancelSubtitleStartFallback();
        if (rtcRoom != null) {
            try {
                rtcRoom.stopSubtitle();
            } catch (Throwable ignored) {
                // ignore
            }
            try {
                rtcRoom.leaveRoom();
            } catch (Throwable ignored) {
                // ignore
            }
            try {
                rtcRoom.destroy();
            } catch (Throwable ignored) {
                // ignore
            }
            rtcRoom = null;
        }
        if (rtcEngine != null) {
            try {
                rtcEngine.stopVideoCapture();
                rtcEngine.stopAudioCapture();
            } catch (Throwable ignored) {
                // ignore
            }
        }
    }

    /**
     * Every caller shown runs leaveInternal first, so the room is destroyed before its engine.
     */
    private void destroyEngineInternal() {
        if (rtcEngine != null) {
            RTCEngine.destroyRTCEngine();
            rtcEngine = null;
        }
    }

    /**
     * Must run on the UI thread because it touches views. Nulling the containers makes
     * ensureContainers rebuild them on the next join.
     */
    private void clearUi() {
        if (overlay != null) {
            overlay.removeAllViews();
            overlay.setVisibility(View.GONE);
        }
        remoteContainer = null;
        localContainer = null;
    }

    /** Push a received user message to Unity as rtc_message / user_received. */
    private void notifyUserMessage(long msgId, String uid, String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("uid", uid != null ? uid : JSONObject.NULL);
            payload.put("message", message == null ? JSONObject.NULL : message);
            // msgId is left out when negative; the overload without an id passes -1.
            if (msgId >= 0) {
                payload.put("msgId", msgId);
            }
            notifyEvent("rtc_message", "user_received", payload.toString());
        } catch (JSONException e) {
            // Fallback sends only the bare uid as extra.
            notifyEvent("rtc_message", "user_received", uid);
        }
    }

    /** Forward a room binary message to Unity as base64, JSON or UTF-8 text. */
    private void handleRoomBinarySubtitle(String senderUserId, ByteBuffer message) {
        if (message == null || !message.hasRemaining()) {
            return;
        }
        // Copies through a read-only view, so the SDK buffer's position is not advanced.
        ByteBuffer source = message.asReadOnlyBuffer();
        byte[] raw = new byte[source.remaining()];
        source.get(raw);
        try {
            JSONObject payload = new JSONObject();
            payload.put("source", "room_binary");
            if (senderUserId != null) {
                payload.put("senderUserId", senderUserId);
            }
            // Checks run in order. Any zero byte sends the payload as Base64. Otherwise, text
            // whose first non-blank character is { or [ and that parses fully is embedded as JSON,
            // and anything else, including JSON that fails to parse, goes as UTF-8 text. The bytes
            // of {"a":1} give json_utf8, and hello gives text_utf8.
            if (shouldRoomBinaryAsBase64(raw)) {
                payload.put("format", "base64");
                payload.put("data", Base64.encodeToString(raw, Base64.NO_WRAP));
                notifySubtitleUnity("room_binary", payload.toString());
                return;
            }
            String text = new String(raw, StandardCharsets.UTF_8);
            String trimmed = text.trim();
            if (!trimmed.isEmpty() && (trimmed.charAt(0) == '{' || trimmed.charAt(0) == '[')) {
                try {
                    if (trimmed.charAt(0) == '{') {
                        payload.put("payload", new JSONObject(trimmed));
                    } else {
                        payload.put("payload", new JSONArray(trimmed));
                    }
                    payload.put("format", "json_utf8");
                } catch (JSONException ignored) {
                    payload.put("format", "text_utf8");
                    // The untrimmed text is sent, so leading and trailing whitespace is kept.
                    payload.put("text", text);
                }
            } else {
                payload.put("format", "text_utf8");
                payload.put("text", text);
            }
            notifySubtitleUnity("room_binary", payload.toString());
        } catch (JSONException e) {
            // The error event still carries the raw bytes as Base64, so the data reaches Unity
            // either way.
            try {
                JSONObject err = new JSONObject();
                err.put("source", "room_binary");
                err.put("message", e.getMessage());
                err.put("data", Base64.encodeToString(raw, Base64.NO_WRAP));
                notifySubtitleUnity("room_binary_error", err.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Treats the payload as binary (sent as Base64) when it contains a zero byte.
     */
    private static boolean shouldRoomBinaryAsBase64(byte[] data) {
        // One zero byte anywhere is enough: {0x41, 0x00} returns true. An empty array returns
        // false, and the only caller returns before reaching here with an empty buffer.
        for (byte b : data) {
            if (b == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a log preview of at most 256 bytes decoded as UTF-8, with "..." appended when the
     * message is longer. Cutting at a byte boundary can split a multi-byte character. It reads a
     * read-only copy, so the caller's buffer is untouched.
     */
    private static String utf8PreviewForLog(ByteBuffer message) {
        if (message == null || !message.hasRemaining()) {
            return "";
        }
        ByteBuffer copy = message.asReadOnlyBuffer();
        byte[] full = new byte[copy.remaining()];
        copy.get(full);
        int n = Math.min(full.length, 256);
        String s = new String(full, 0, n, StandardCharsets.UTF_8);
        if (copy.hasRemaining() || full.length > 256) {
            return s + "...";
        }
        return s;
    }

    /**
     * A null mode is written as an explicit JSON null. Null userId, text or language values are
     * left out, because JSONObject.put with a null value removes the key.
     */
    private static JSONObject subtitleMessageToJson(SubtitleMessage m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("userId", m.userId);
        o.put("text", m.text);
        o.put("language", m.language);
        o.put("mode", m.mode != null ? m.mode.name() : JSONObject.NULL);
        o.put("sequence", m.sequence);
        o.put("definite", m.definite);
        return o;
    }

    private void tryStartSubtitleAfterJoin() {
        // Only a return code of 0 marks the start as attempted, so a later trigger can retry after a failure.
        if (!subtitleEnable || rtcRoom == null || subtitleStartAttempted) {
            return;
        }
        try {
            // Translation mode without a target language is only logged; startSubtitle is still
            // called with the empty string.
            if (pendingSubtitleMode == SubtitleMode.SUBTITLE_MODE_TRANSLATION
                    && (pendingSubtitleTargetLanguage == null || pendingSubtitleTargetLanguage.isEmpty())) {
                Log.w(LOG_TAG, "subtitle: translation mode but subtitleTargetLanguage empty");
            }
            SubtitleConfig config = new SubtitleConfig(pendingSubtitleMode, pendingSubtitleTargetLanguage);
            int ret = rtcRoom.startSubtitle(config);
            JSONObject payload = new JSONObject();
            payload.put("returnCode", ret);
            payload.put("mode", pendingSubtitleMode != null ? pendingSubtitleMode.name() : null);
            payload.put("targetLanguage", pendingSubtitleTargetLanguage);
            Log.i(LOG_TAG, "startSubtitle returnCode=" + ret
                    + " (only 0 means accepted; watch volcRtcSubtitle state_changed)");
            if (ret == 0) {
                subtitleStartAttempted = true;
            } else {
                Log.w(LOG_TAG, "startSubtitle non-zero, will retry on next trigger (audio published / fallback)");
            }
            // start_called is sent for every attempt along with its return code, so Unity also
            // sees non-zero results.
            notifySubtitleUnity("start_called", payload.toString());
        } catch (Throwable t) {
            try {
                JSONObject err = new JSONObject();
                err.put("message", t.getMessage());
                notifySubtitleUnity("start_error", err.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * @param unityFuncName UnityPlayerActivity.UnitySendMessage funcName;
     *                     e.g. {@link #UNITY_FUNC_VOLC_RTC} or {@link #UNITY_FUNC_VOLC_RTC_TOKEN}.
     */
    private void notifyUnity(String unityFuncName, String type, String action, String extra) {
        // Copies the field into a local, so a concurrent release cannot null it between the check
        // and its use. Builds {type, action, extra}, leaving extra out when it is null, wraps it
        // in a UnityMessage with the funcName, and posts the Gson form to Unity on the UI thread.
        // extra is a string, so JSON built by callers arrives as a string value, not as a nested
        // object.
        UnityPlayerActivity activity = this.activity;
        if (activity == null || activity.isFinishing()) return;
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            payload.put("action", action);
            if (extra != null) {
                payload.put("extra", extra);
            }
            String contents = payload.toString();
            activity.runOnUiThread(() -> {
                UnityMessage message = new UnityMessage();
                message.setFuncName(unityFuncName);
                message.setData(contents);
                UnityPlayerActivity.UnitySendMessage(
                        "MobileInterface",
                        "ReceiveMessageFromClient",
                        GsonUtils.toJson(message)
                );
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Every subtitle message uses type "subtitle" and the subtitle funcName.
     */
    private void notifySubtitleUnity(String action, String contents) {
        notifyUnity(UNITY_FUNC_VOLC_RTC_SUBTITLE, "subtitle", action, contents);
    }

    private void notifyEvent(String type, String action, String extra) {
        notifyUnity(UNITY_FUNC_VOLC_RTC, type, action, extra);
    }

    /**
     * Joins the values with ", " using String.valueOf rules: ("room1", null, 3) gives "room1,
     * null, 3", and enums appear by their toString. Calling it with no values sends no extra at
     * all.
     */
    private void notifyHandlerEvent(String action, Object... values) {
        StringBuilder extra = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (extra.length() > 0) extra.append(", ");
                extra.append(value);
            }
        }
        notifyEvent("event", action, extra.length() > 0 ? extra.toString() : null);
    }

    /**
     * If building the JSON throws, Unity gets only the phase string as extra.
     */
    private void notifyTokenRefreshNeeded(String phase) {
        try {
            JSONObject data = new JSONObject();
            data.put("phase", phase);
            if (pendingAppId != null) data.put("appId", pendingAppId);
            if (pendingRoomId != null) data.put("roomId", pendingRoomId);
            if (pendingUserId != null) data.put("userId", pendingUserId);
            notifyUnity(UNITY_FUNC_VOLC_RTC_TOKEN, "token", "refresh_needed", data.toString());
        } catch (Exception e) {
            notifyUnity(UNITY_FUNC_VOLC_RTC_TOKEN, "token", "refresh_needed", phase);
        }
    }
}
