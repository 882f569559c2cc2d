// Stand-in for the Volcengine RTC SDK (com.ss.bytertc, not served; its cloud cannot be had here).
// One engine at a time. Its rooms behave as rooms the local user is alone in: a join reports the
// room joined and the local audio stream published, messages report their send results (no other
// user receives them), and mute, volumes and the registered audio processor act on the engine's
// own capture loop over the device microphone. Callbacks arrive on the engine's callback thread.
package com.ss.bytertc.engine

import android.media.AudioRecord
import android.media.MediaRecorder
import android.view.View
import com.ss.bytertc.engine.data.AudioFormat
import com.ss.bytertc.engine.data.AudioProcessorMethod
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.data.PublishState
import com.ss.bytertc.engine.data.PublishStateChangeReason
import com.ss.bytertc.engine.data.RemoteVideoConfig
import com.ss.bytertc.engine.data.SimulcastStreamType
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.AnsMode
import com.ss.bytertc.engine.type.AudioScenarioType
import com.ss.bytertc.engine.type.AudioSelectionPriority
import com.ss.bytertc.engine.type.ChannelProfile
import com.ss.bytertc.engine.type.MessageConfig
import com.ss.bytertc.engine.type.RTCRoomStats
import com.ss.bytertc.engine.type.RoomState
import com.ss.bytertc.engine.type.RoomStateChangeReason
import com.ss.bytertc.engine.type.SubtitleConfig
import com.ss.bytertc.engine.type.SubtitleErrorCode
import com.ss.bytertc.engine.type.SubtitleState
import com.ss.bytertc.engine.type.UserVisibilityChangeError
import com.ss.bytertc.engine.utils.IAudioFrame
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

interface IAudioFrameProcessor {
    fun onProcessRecordAudioFrame(frame: IAudioFrame?): Int
    fun onProcessPlayBackAudioFrame(frame: IAudioFrame?): Int
    fun onProcessScreenAudioFrame(frame: IAudioFrame?): Int
    fun onProcessEarMonitorAudioFrame(frame: IAudioFrame?): Int
    fun onProcessRemoteUserAudioFrame(roomId: String?, stream: StreamInfo?, frame: IAudioFrame?): Int
}

interface IAudioSource
interface IVideoSource
class SubscribeConfig
class SysStats

class UserInfo(@JvmField val uid: String?, @JvmField val extraInfo: String?)

class RTCRoomConfig(
    @JvmField val channelProfile: ChannelProfile?, @JvmField val extra: String?,
    @JvmField val isPublishAudio: Boolean, @JvmField val isPublishVideo: Boolean,
    @JvmField val isAutoSubscribeAudio: Boolean, @JvmField val isAutoSubscribeVideo: Boolean)

class RTCStream(@JvmField val userId: String?, @JvmField val hasAudio: Boolean, @JvmField val hasVideo: Boolean)

class VideoCanvas {
    @JvmField var renderView: View? = null
    @JvmField var renderMode: Int = 0
}

class RTCEngine private constructor(config: EngineConfig, internal val handler: IRTCEngineEventHandler?) {
    internal val callbacks = Executors.newSingleThreadExecutor { Thread(it, "rtc-callback").apply { isDaemon = true } }
    internal val rooms = CopyOnWriteArrayList<RTCRoom>()
    private val appId = config.appID
    @Volatile private var processor: IAudioFrameProcessor? = null
    private val processing = ConcurrentHashMap.newKeySet<AudioProcessorMethod>()
    @Volatile private var capturing = false
    @Volatile private var muted = false
    @Volatile private var captureVolume = 100
    @Volatile private var playbackVolume = 100
    private var scenario: AudioScenarioType? = null
    private var ansMode: AnsMode? = null
    private var localCanvas: VideoCanvas? = null
    private val remoteCanvases = HashMap<String, VideoCanvas>()

    companion object {
        private var instance: RTCEngine? = null
        private const val RATE = 48000
        private const val FRAME_MS = 20

        /** Null without an app id or a context; the engine already made while one exists. */
        @JvmStatic @Synchronized
        fun createRTCEngine(config: EngineConfig, handler: IRTCEngineEventHandler?): RTCEngine? {
            if (config.appID.isNullOrEmpty() || config.context == null) return null
            return instance ?: RTCEngine(config, handler).also { instance = it }
        }

        @JvmStatic @Synchronized
        fun destroyRTCEngine() {
            val e = instance ?: return
            instance = null
            e.capturing = false
            e.rooms.forEach { it.destroy() }
            e.callbacks.shutdown()
        }

        private fun scale(pcm: ByteBuffer, percent: Int) {
            if (percent == 100) return
            val s = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            for (i in 0 until s.remaining()) s.put(i, (s.get(i) * percent / 100).coerceIn(-32768, 32767).toShort())
        }
    }

    /**
     * The scenario and noise-suppression mode are only stored here. The capture loop always
     * records through VOICE_COMMUNICATION at 48 kHz, whereas the SDK tunes its audio processing to
     * these settings.
     */
    fun setAudioScenario(s: AudioScenarioType?): Int { scenario = s; return 0 }
    fun setAnsMode(m: AnsMode?): Int { ansMode = m; return 0 }
    fun setCaptureVolume(v: Int): Int { if (v !in 0..400) return -2; captureVolume = v; return 0 }
    fun setPlaybackVolume(v: Int): Int { if (v !in 0..400) return -2; playbackVolume = v; return 0 }
    fun muteAudioCapture(mute: Boolean): Int { muted = mute; return 0 }
    fun registerAudioProcessor(p: IAudioFrameProcessor?): Int { processor = p; return 0 }
    /**
     * The format is ignored, so frames are always 48 kHz mono 16-bit, unlike the SDK, which
     * delivers frames in the requested format.
     */
    fun enableAudioProcessor(method: AudioProcessorMethod, format: AudioFormat?): Int { processing.add(method); return 0 }
    /**
     * Local and remote canvases are only kept here and nothing is drawn into them, whereas the SDK
     * renders video into the given view.
     */
    fun setLocalVideoCanvas(canvas: VideoCanvas?): Int { localCanvas = canvas; return 0 }
    /** The camera is the device's: a start reports its first local frame, on the callback thread. */
    fun startVideoCapture(): Int {
        // No camera is opened, and the callback fires with a null source and null frame info. The
        // SDK opens the camera and reports the real source and frame size.
        callbacks.execute { handler?.onFirstLocalVideoFrameCaptured(null, null) }
        return 0
    }
    fun stopVideoCapture(): Int = 0

    fun setRemoteVideoCanvas(streamId: String, canvas: VideoCanvas?): Int {
        if (canvas == null) remoteCanvases.remove(streamId) else remoteCanvases[streamId] = canvas
        return 0
    }

    fun createRTCRoom(roomId: String?): RTCRoom? {
        if (roomId.isNullOrEmpty() || rooms.any { it.roomId == roomId }) return null
        return RTCRoom(this, roomId).also { rooms.add(it) }
    }

    /** Captures 20 ms mono frames from the microphone until stopAudioCapture. */
    fun startAudioCapture(): Int {
        if (capturing) return 0
        capturing = true
        Thread({ captureLoop() }, "rtc-capture").apply { isDaemon = true }.start()
        return 0
    }

    fun stopAudioCapture(): Int { capturing = false; return 0 }

    private fun captureLoop() {
        val bytes = RATE / 1000 * FRAME_MS * 2
        val rec = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
            android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, bytes * 4)
        rec.startRecording()
        val buf = ByteArray(bytes)
        try {
            while (capturing) {
                val n = rec.read(buf, 0, bytes)
                if (n <= 0) break
                val frame = ByteBuffer.wrap(buf.copyOf(n)).order(ByteOrder.LITTLE_ENDIAN)
                if (muted) frame.put(ByteArray(n)).rewind() else scale(frame, captureVolume)
                val p = processor
                if (p != null && AudioProcessorMethod.AUDIO_FRAME_PROCESSOR_RECORD in processing) {
                    p.onProcessRecordAudioFrame(IAudioFrame { frame.duplicate() })
                }
                // What this user hears in a room of its own: its own stream, once it subscribes to it.
                val room = rooms.firstOrNull { it.hearsOwnStream() }
                val heard = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN)
                if (room != null) {
                    heard.put(frame.duplicate()).rewind()
                    scale(heard, playbackVolume * room.remoteVolume / 100)
                }
                // The playback frame is the local microphone frame looped back, or silence when no
                // room hears its own stream. The SDK's playback frame is the remote audio it
                // actually plays.
                if (p != null && AudioProcessorMethod.AUDIO_FRAME_PROCESSOR_PLAYBACK in processing) {
                    p.onProcessPlayBackAudioFrame(IAudioFrame { heard.duplicate() })
                }
                Thread.sleep(FRAME_MS.toLong())
            }
        } catch (ignored: InterruptedException) {
        } finally {
            rec.stop()
            rec.release()
        }
    }
}

class RTCRoom internal constructor(private val engine: RTCEngine, internal val roomId: String) {
    @Volatile private var handler: IRTCRoomEventHandler? = null
    @Volatile private var userId: String? = null
    @Volatile private var joined = false
    @Volatile private var publishAudio = false
    @Volatile private var subscribeOwn = false
    @Volatile private var audioPaused = false
    @Volatile internal var remoteVolume = 100
    private var token: String? = null
    private var visible = true
    private var publishVideo = false
    private var subscribeAllAudio = true
    private var subscribeAllVideo = true
    private var videoPaused = false
    private var subtitle: SubtitleConfig? = null
    private var callId = ""
    private var audioSelection = AudioSelectionPriority.AUDIO_SELECTION_PRIORITY_NORMAL
    private var avSyncUser = ""
    private var streamExtraInfo = ""
    private val roomExtraInfo = HashMap<String, String>()
    private val videoConfigs = HashMap<String, RemoteVideoConfig>()
    private val simulcastTypes = HashMap<String, SimulcastStreamType>()
    private val ids = AtomicLong()

    companion object {
        const val ERROR_NOT_JOINED = -1
        const val ERROR_INVALID = -2
        /** Send result: the receiver is not in the room. */
        const val MESSAGE_RECEIVER_ABSENT = 100
    }

    internal fun hearsOwnStream() = joined && subscribeOwn && publishAudio && !audioPaused

    private fun post(event: IRTCRoomEventHandler.() -> Unit) {
        val h = handler ?: return
        if (!engine.callbacks.isShutdown) engine.callbacks.execute { h.event() }
    }

    private fun own() = StreamInfo(roomId, userId, "$roomId/$userId")

    fun setRTCRoomEventHandler(h: IRTCRoomEventHandler?) { handler = h }

    fun joinRoom(token: String?, user: UserInfo?, isUserVisible: Boolean, config: RTCRoomConfig?): Int {
        val uid = user?.uid
        if (joined) return ERROR_INVALID
        if (token.isNullOrEmpty() || uid.isNullOrEmpty()) return ERROR_NOT_JOINED
        this.token = token
        userId = uid
        visible = isUserVisible
        publishAudio = config?.isPublishAudio ?: true
        publishVideo = config?.isPublishVideo ?: false
        subscribeAllAudio = config?.isAutoSubscribeAudio ?: true
        subscribeAllVideo = config?.isAutoSubscribeVideo ?: true
        joined = true
        callId = UUID.randomUUID().toString()
        val start = System.currentTimeMillis()
        post {
            onRoomStateChanged(roomId, uid, 0, "{\"elapsed\":${System.currentTimeMillis() - start}}")
            onRoomStateChangedWithReason(roomId, uid, RoomState.JOINED, RoomStateChangeReason.JOIN_ROOM_SUCCESS)
        }
        if (publishAudio) publishStreamAudio(true)
        return 0
    }

    fun leaveRoom(): Int {
        if (!joined) return 0
        joined = false
        stopSubtitle()
        post { onLeaveRoom(RTCRoomStats()) }
        return 0
    }

    fun destroy() {
        leaveRoom()
        handler = null
        engine.rooms.remove(this)
    }

    fun updateToken(token: String?): Int {
        if (!joined) return ERROR_NOT_JOINED
        if (token.isNullOrEmpty()) return ERROR_INVALID
        this.token = token
        return 0
    }

    fun setUserVisibility(visible: Boolean): Int {
        this.visible = visible
        if (joined) post { onUserVisibilityChanged(visible, UserVisibilityChangeError.OK) }
        return 0
    }

    /**
     * Only the state change is reported, and no onSubtitleMessageReceived ever follows, unlike the
     * SDK, which delivers recognized text as the room speaks.
     */
    fun startSubtitle(config: SubtitleConfig?): Int {
        if (!joined) return ERROR_NOT_JOINED
        if (config?.mode == null) return ERROR_INVALID
        subtitle = config
        post { onSubtitleStateChanged(SubtitleState.SUBTITLE_STATE_STARTED, SubtitleErrorCode.SUBTITLE_ERROR_CODE_SUCCESS, "") }
        return 0
    }

    fun stopSubtitle(): Int {
        if (subtitle == null) return 0
        subtitle = null
        post { onSubtitleStateChanged(SubtitleState.SUBTITLE_STATE_STOPED, SubtitleErrorCode.SUBTITLE_ERROR_CODE_SUCCESS, "") }
        return 0
    }

    /** A room message reaches no one but is delivered; a user message finds no receiver. */
    private fun send(toUser: Boolean): Long {
        val id = ids.incrementAndGet()
        val error = if (!joined) ERROR_NOT_JOINED else if (toUser) MESSAGE_RECEIVER_ABSENT else 0
        post { if (toUser) onUserMessageSendResult(id, error) else onRoomMessageSendResult(id, error) }
        return id
    }

    /**
     * All four senders ignore their uid, message and config, whereas the SDK delivers the content
     * to the room or to the named user.
     */
    fun sendRoomMessage(message: String?): Long = send(false)
    fun sendRoomBinaryMessage(message: ByteArray?): Long = send(false)
    fun sendUserMessage(uid: String?, message: String?, config: MessageConfig?): Long = send(true)
    fun sendUserBinaryMessage(uid: String?, message: ByteArray?, config: MessageConfig?): Long = send(true)

    fun publishStreamAudio(publish: Boolean): Int {
        if (!joined) return ERROR_NOT_JOINED
        publishAudio = publish
        val state = if (publish) PublishState.PUBLISHED else PublishState.UNPUBLISHED
        val reason = if (publish) PublishStateChangeReason.PUBLISH else PublishStateChangeReason.UNPUBLISH
        post { onAudioPublishStateChanged(roomId, own(), state, reason) }
        return 0
    }

    fun publishStreamVideo(publish: Boolean): Int {
        if (!joined) return ERROR_NOT_JOINED
        publishVideo = publish
        val state = if (publish) PublishState.PUBLISHED else PublishState.UNPUBLISHED
        val reason = if (publish) PublishStateChangeReason.PUBLISH else PublishStateChangeReason.UNPUBLISH
        post { onVideoPublishStateChanged(roomId, own(), state, reason) }
        return 0
    }

    /** No other user is in the room, so there is no stream of theirs to subscribe to. */
    fun subscribeStreamAudio(uid: String?, subscribe: Boolean): Int = if (!joined) ERROR_NOT_JOINED else ERROR_INVALID
    fun subscribeStreamVideo(uid: String?, subscribe: Boolean): Int = if (!joined) ERROR_NOT_JOINED else ERROR_INVALID

    fun subscribeAllStreamsAudio(subscribe: Boolean): Int { subscribeAllAudio = subscribe; return 0 }
    fun subscribeAllStreamsVideo(subscribe: Boolean): Int { subscribeAllVideo = subscribe; return 0 }
    fun pauseAllSubscribedStreamAudio(): Int { audioPaused = true; return 0 }
    fun resumeAllSubscribedStreamAudio(): Int { audioPaused = false; return 0 }
    fun pauseAllSubscribedStreamVideo(): Int { videoPaused = true; return 0 }
    fun resumeAllSubscribedStreamVideo(): Int { videoPaused = false; return 0 }
    fun enableSubscribeLocalStream(enable: Boolean): Int { subscribeOwn = enable; return 0 }

    fun setRemoteRoomAudioPlaybackVolume(volume: Int): Int {
        if (volume !in 0..400) return ERROR_INVALID
        remoteVolume = volume
        return 0
    }

    /**
     * Remote video configs, simulcast types, A/V sync and audio selection are only recorded here,
     * because no remote stream exists to apply them to.
     */
    fun setRemoteVideoConfig(uid: String?, config: RemoteVideoConfig?): Int {
        if (uid.isNullOrEmpty() || config == null || config.width <= 0 || config.height <= 0) return ERROR_INVALID
        videoConfigs[uid] = config
        return 0
    }

    fun setRemoteSimulcastStreamType(uid: String?, type: SimulcastStreamType?): Int {
        if (uid.isNullOrEmpty() || type == null) return ERROR_INVALID
        simulcastTypes[uid] = type
        return 0
    }

    fun setMultiDeviceAVSync(audioUserId: String?): Int { avSyncUser = audioUserId ?: ""; return 0 }

    fun setAudioSelectionConfig(priority: AudioSelectionPriority?): Int {
        audioSelection = priority ?: return ERROR_INVALID
        return 0
    }

    fun setRoomExtraInfo(key: String?, value: String?): Long {
        if (!joined) return ERROR_NOT_JOINED.toLong()
        if (key.isNullOrEmpty()) return ERROR_INVALID.toLong()
        roomExtraInfo[key] = value ?: ""
        // Returns a task id but never raises onSetRoomExtraInfoResult, which the SDK sends once
        // the server answers.
        return ids.incrementAndGet()
    }

    fun setStreamExtraInfo(extraInfo: String?): Int {
        if (!joined) return ERROR_NOT_JOINED
        streamExtraInfo = extraInfo ?: ""
        return 0
    }

    fun getCallId(): String = callId
}
