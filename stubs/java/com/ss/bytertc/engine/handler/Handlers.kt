// Stand-in for the Volcengine RTC SDK (not served): the callbacks VolcRtcManager overrides, each
// doing nothing unless overridden; see RTCEngine.kt.
package com.ss.bytertc.engine.handler

import com.ss.bytertc.engine.*
import com.ss.bytertc.engine.data.*
import com.ss.bytertc.engine.live.*
import com.ss.bytertc.engine.type.*
import com.ss.bytertc.engine.utils.LogUtil
import java.nio.ByteBuffer
import org.json.JSONObject

/**
 * Of these callbacks, the stub engine raises only onFirstLocalVideoFrameCaptured, with null
 * arguments, while the SDK raises the others as errors, devices, network and streams change.
 */
abstract class IRTCEngineEventHandler {
    open fun onError(err: Int) {}
    open fun onWarning(warn: Int) {}
    open fun onConnectionStateChanged(state: Int, reason: Int) {}
    open fun onNetworkTypeChanged(networkType: Int) {}
    open fun onActiveSpeaker(roomId: String?, uid: String?) {}
    open fun onAudioAEDStateUpdate(aedType: AudioAEDType?) {}
    open fun onAudioDeviceStateChanged(deviceId: String?, deviceType: AudioDeviceType?, deviceState: Int, deviceError: Int) {}
    open fun onAudioDeviceWarning(deviceId: String?, deviceType: AudioDeviceType?, deviceWarning: Int) {}
    open fun onAudioDumpStateChanged(status: AudioDumpStatus?) {}
    open fun onAudioFramePlayStateChanged(roomId: String?, streamInfo: StreamInfo?, uidInfo: RtcUser?, playState: FirstFramePlayState?) {}
    open fun onAudioFrameSendStateChanged(roomId: String?, streamInfo: StreamInfo?, uidInfo: RtcUser?, sendState: FirstFrameSendState?) {}
    open fun onAudioMixingPlayingProgress(progress: Int, currentTimeMs: Long) {}
    open fun onAudioPlaybackDeviceTestVolume(volume: Int) {}
    open fun onAudioRecordingStateUpdate(state: AudioRecordingState?, errorCode: AudioRecordingErrorCode?) {}
    open fun onAudioRouteChanged(route: AudioRoute?) {}
    open fun onAudioVADStateUpdate(vadType: AudioVADType?) {}
    open fun onCloudProxyConnected(interval: Int) {}
    open fun onDeadLockError(message: DeadLockMsg?) {}
    open fun onEchoTestResult(result: EchoTestResult?) {}
    open fun onEffectError(errorType: EffectErrorType?, errorMsg: String?) {}
    open fun onExperimentalCallback(message: String?) {}
    open fun onExtensionAccessError(extensionName: String?, errorMsg: String?) {}
    open fun onExternalScreenFrameUpdate(frameUpdateInfo: FrameUpdateInfo?) {}
    /**
     * This never fires here, even though startAudioCapture opens the microphone; the SDK reports
     * the first captured audio frame.
     */
    open fun onFirstLocalAudioFrame(audioSource: IAudioSource?) {}
    open fun onFirstLocalVideoFrameCaptured(videoSource: IVideoSource?, videoFrameInfo: VideoFrameInfo?) {}
    open fun onFirstRemoteAudioFrame(roomId: String?, streamInfo: StreamInfo?) {}
    open fun onFirstRemoteVideoFrameDecoded(roomId: String?, streamInfo: StreamInfo?, frameInfo: VideoFrameInfo?) {}
    open fun onFirstRemoteVideoFrameRendered(roomId: String?, streamInfo: StreamInfo?, frameInfo: VideoFrameInfo?) {}
    open fun onGetPeerOnlineStatus(peerUid: String?, status: Int) {}
    open fun onHardwareEchoDetectionResult(result: HardwareEchoDetectionResult?) {}
    open fun onLicenseWillExpire(second: Int) {}
    open fun onLocalAudioPropertiesReport(localAudiopropertiesInfos: Array<LocalAudioPropertiesInfo>?) {}
    open fun onLocalAudioStateChanged(audioSource: IAudioSource?, state: LocalAudioStreamState?, error: LocalAudioStreamError?) {}
    open fun onLocalProxyStateChanged(proxyType: LocalProxyType?, state: LocalProxyState?, error: LocalProxyError?) {}
    open fun onLocalSnapshotTakenToFile(videoSource: IVideoSource?, savePath: String?, width: Int, height: Int, errorCode: SnapshotErrorCode?, timestamp: Long) {}
    open fun onLocalVideoSizeChanged(videoSource: IVideoSource?, videoFrameInfo: VideoFrameInfo?) {}
    open fun onLocalVideoStateChanged(videoSource: IVideoSource?, state: LocalVideoStreamState?, error: LocalVideoStreamError?) {}
    open fun onLogReport(logType: String?, logContent: JSONObject?) {}
    open fun onLoggerMessage(level: LogUtil.LogLevel?, format: String?, tr: Throwable?) {}
    open fun onLoginResult(uid: String?, errorCode: Int, elapsed: Int) {}
    open fun onLogout(reason: Int) {}
    open fun onMixedStreamEvent(taskInfo: MixedStreamTaskInfo?, event: MixedStreamTaskEvent?, error: MixedStreamTaskErrorCode?) {}
    open fun onNetworkDetectionResult(type: NetworkDetectionLinkType?, quality: Int, rttMs: Int, lostRate: Double, bitrate: Int, jitter: Int) {}
    open fun onNetworkDetectionStopped(reason: NetworkDetectionStopReason?) {}
    open fun onNetworkTimeSynchronized() {}
    open fun onPerformanceAlarms(roomId: String?, streamInfo: StreamInfo?, mode: PerformanceAlarmMode?, reason: PerformanceAlarmReason?, data: SourceWantedData?) {}
    open fun onPushPublicStreamResult(roomId: String?, taskId: String?, errorCode: PublicStreamErrorCode?) {}
    open fun onRecordingProgressUpdate(videoSource: IVideoSource?, progress: RecordingProgress?, info: RecordingInfo?) {}
    open fun onRecordingStateUpdate(videoSource: IVideoSource?, state: RecordingState?, errorCode: RecordingErrorCode?, info: RecordingInfo?) {}
    open fun onRemoteAudioPropertiesReport(remoteAudioPropertiesInfos: Array<RemoteAudioPropertiesInfo>?, totalRemoteVolume: Int) {}
    open fun onRemoteAudioPropertiesReportEx(remoteAudioPropertiesInfos: Array<RemoteAudioPropertiesInfo>?) {}
    open fun onRemoteAudioStateChanged(roomId: String?, streamInfo: StreamInfo?, state: RemoteAudioState?, reason: RemoteAudioStateChangeReason?) {}
    open fun onRemoteRenderError(roomId: String?, streamInfo: StreamInfo?, errorCode: RenderError?, errorMsg: String?) {}
    open fun onRemoteSnapshotTakenToFile(roomId: String?, streamInfo: StreamInfo?, savePath: String?, width: Int, height: Int, errorCode: SnapshotErrorCode?, timestamp: Long) {}
    open fun onRemoteVideoSizeChanged(roomId: String?, streamInfo: StreamInfo?, frameInfo: VideoFrameInfo?) {}
    open fun onRemoteVideoStateChanged(roomId: String?, streamInfo: StreamInfo?, state: RemoteVideoState?, reason: RemoteVideoStateChangeReason?) {}
    open fun onRemoteVideoSuperResolutionModeChanged(roomId: String?, streamInfo: StreamInfo?, mode: VideoSuperResolutionMode?, reason: VideoSuperResolutionModeChangedReason?) {}
    open fun onSEIMessageReceived(roomId: String?, streamInfo: StreamInfo?, message: ByteBuffer?) {}
    open fun onSEIStreamUpdate(roomId: String?, streamInfo: StreamInfo?, event: SEIStreamUpdateEvent?) {}
    open fun onServerMessageSendResult(taskId: Long, error: Int, msg: ByteBuffer?) {}
    open fun onServerParamsSetResult(error: Int) {}
    open fun onSimulcastSubscribeFallback(roomId: String?, streamInfo: StreamInfo?, remoteStreamSwitch: RemoteStreamSwitch?) {}
    open fun onSingleStreamEvent(taskId: String?, event: SingleStreamTaskEvent?, errorCode: SingleStreamTaskErrorCode?) {}
    open fun onStreamSyncInfoReceived(roomId: String?, streamInfo: StreamInfo?, streamType: StreamSyncInfoConfig.SyncInfoStreamType?, message: ByteBuffer?) {}
    open fun onSysStats(stats: SysStats?) {}
    open fun onUserBinaryMessageReceivedOutsideRoom(taskId: Long, uid: String?, msg: ByteBuffer?) {}
    open fun onUserBinaryMessageReceivedOutsideRoom(uid: String?, msg: ByteBuffer?) {}
    open fun onUserMessageReceivedOutsideRoom(taskId: Long, uid: String?, msg: String?) {}
    open fun onUserMessageReceivedOutsideRoom(uid: String?, msg: String?) {}
    open fun onUserMessageSendResultOutsideRoom(taskId: Long, error: Int) {}
    open fun onUserStartAudioCapture(roomId: String?, streamInfo: StreamInfo?) {}
    open fun onUserStartVideoCapture(roomId: String?, streamInfo: StreamInfo?) {}
    open fun onUserStopAudioCapture(roomId: String?, streamInfo: StreamInfo?) {}
    open fun onUserStopVideoCapture(roomId: String?, streamInfo: StreamInfo?) {}
    open fun onVideoDenoiseModeChanged(mode: VideoDenoiseMode?, reason: VideoDenoiseModeChangedReason?) {}
    open fun onVideoDeviceStateChanged(deviceId: String?, deviceType: VideoDeviceType?, deviceState: Int, deviceError: Int) {}
    open fun onVideoDeviceWarning(deviceId: String?, deviceType: VideoDeviceType?, deviceWarning: Int) {}
    open fun onVideoFramePlayStateChanged(roomId: String?, streamInfo: StreamInfo?, uidInfo: RtcUser?, playState: FirstFramePlayState?) {}
    open fun onVideoFrameSendStateChanged(roomId: String?, streamInfo: StreamInfo?, uidInfo: RtcUser?, sendState: FirstFrameSendState?) {}
}

/**
 * Of these callbacks, the stub RTCRoom raises only room state, leave, visibility, subtitle state,
 * send-result and publish-state callbacks. No user ever joins, no message or subtitle arrives and
 * no token expiry is announced, unlike a room served by the SDK.
 */
abstract class IRTCRoomEventHandler {
    open fun onRoomStateChanged(roomId: String?, uid: String?, joinState: Int, extraInfo: String?) {}
    open fun onUserJoined(userInfo: UserInfo?) {}
    open fun onUserLeave(uid: String?, reason: Int) {}
    open fun onStreamAdd(stream: RTCStream?) {}
    open fun onUserPublishStreamAudio(roomId: String?, streamInfo: StreamInfo?, isPublish: Boolean) {}
    open fun onUserPublishStreamVideo(roomId: String?, streamInfo: StreamInfo?, isPublish: Boolean) {}
    open fun onAudioPublishStateChanged(roomId: String?, streamInfo: StreamInfo?, state: PublishState?, reason: PublishStateChangeReason?) {}
    open fun onUserVisibilityChanged(visible: Boolean, error: UserVisibilityChangeError?) {}
    open fun onTokenWillExpire() {}
    open fun onRoomStateChangedWithReason(roomId: String?, uid: String?, state: RoomState?, reason: RoomStateChangeReason?) {}
    open fun onRoomBinaryMessageReceived(uid: String?, message: ByteBuffer?) {}
    open fun onUserMessageReceived(uid: String?, message: String?) {}
    open fun onUserMessageReceived(msgId: Long, uid: String?, message: String?) {}
    open fun onRoomBinaryMessageReceived(msgId: Long, uid: String?, message: ByteBuffer?) {}
    open fun onSubtitleMessageReceived(messages: Array<SubtitleMessage>?) {}
    open fun onSubtitleStateChanged(state: SubtitleState?, errorCode: SubtitleErrorCode?, errorMsg: String?) {}
    open fun onAVSyncEvent(roomId: String?, uid: String?, event: AVSyncEvent?) {}
    open fun onAVSyncStateChange(state: AVSyncState?) {}
    open fun onAudioStreamBanned(roomId: String?, banned: Boolean) {}
    open fun onAudioSubscribeStateChanged(roomId: String?, streamInfo: StreamInfo?, state: SubscribeState?, reason: SubscribeStateChangeReason?) {}
    open fun onForwardStreamEvent(infos: Array<ForwardStreamEventInfo>?) {}
    open fun onForwardStreamStateChanged(infos: Array<ForwardStreamStateInfo>?) {}
    open fun onLeaveRoom(stats: RTCRoomStats?) {}
    open fun onLocalStreamStats(uid: String?, streamInfo: StreamInfo?, stats: LocalStreamStats?) {}
    open fun onNetworkQuality(localQuality: NetworkQualityStats?, remoteQuality: Array<NetworkQualityStats>?) {}
    open fun onPublishPrivilegeTokenWillExpire() {}
    open fun onRemoteStreamStats(uid: String?, streamInfo: StreamInfo?, stats: RemoteStreamStats?) {}
    open fun onRoomEvent(roomId: String?, uid: String?, roomEvent: RoomEvent?, eventInfo: RoomEventInfo?) {}
    open fun onRoomExtraInfoUpdate(roomId: String?, key: String?, value: String?, updateTimeMs: Long) {}
    open fun onRoomMessageReceived(msgId: Long, uid: String?, message: String?) {}
    open fun onRoomMessageReceived(userId: String?, message: String?) {}
    open fun onRoomMessageSendResult(msgId: Long, error: Int) {}
    open fun onRoomStats(stats: RTCRoomStats?) {}
    open fun onRoomStreamExtraInfoUpdate(roomId: String?, streamInfo: StreamInfo?, extraInfo: String?) {}
    open fun onRoomWarning(warn: Int) {}
    open fun onSetRoomExtraInfoResult(taskId: Long, result: SetRoomExtraInfoResult?) {}
    open fun onStreamPublishSuccess(roomId: String?, isScreen: Boolean) {}
    open fun onStreamRemove(stream: RTCStream?, reason: StreamRemoveReason?) {}
    open fun onStreamStateChanged(roomId: String?, uid: String?, avStatus: Int, extraInfo: String?) {}
    open fun onStreamSubscribed(stateCode: Int, userId: String?, subscribeConfig: SubscribeConfig?) {}
    open fun onSubscribePrivilegeTokenWillExpire() {}
    open fun onUserBinaryMessageReceived(msgId: Long, uid: String?, message: ByteBuffer?) {}
    open fun onUserBinaryMessageReceived(userId: String?, message: ByteBuffer?) {}
    open fun onUserMessageSendResult(msgId: Long, error: Int) {}
    open fun onVideoPublishStateChanged(roomId: String?, streamInfo: StreamInfo?, state: PublishState?, reason: PublishStateChangeReason?) {}
    open fun onVideoStreamBanned(roomId: String?, banned: Boolean) {}
    open fun onVideoSubscribeStateChanged(roomId: String?, streamInfo: StreamInfo?, state: SubscribeState?, reason: SubscribeStateChangeReason?) {}
}
