// Stand-in for the Volcengine RTC SDK (not served): the types VolcRtcManager names; see RTCEngine.kt.
package com.ss.bytertc.engine.data

import android.content.Context

enum class AudioChannel { AUDIO_CHANNEL_AUTO, AUDIO_CHANNEL_MONO, AUDIO_CHANNEL_STEREO }
enum class AudioSampleRate { AUDIO_SAMPLE_RATE_AUTO, AUDIO_SAMPLE_RATE_16000, AUDIO_SAMPLE_RATE_48000 }
/**
 * The SDK also has remote-user, ear-monitor and screen methods, which are missing here.
 */
enum class AudioProcessorMethod { AUDIO_FRAME_PROCESSOR_RECORD, AUDIO_FRAME_PROCESSOR_PLAYBACK }
enum class PublishState { PUBLISHED, UNPUBLISHED }
enum class PublishStateChangeReason { PUBLISH, UNPUBLISH }
enum class SimulcastStreamType {
    SIMULCAST_STREAM_TYPE_HIGH, SIMULCAST_STREAM_TYPE_MID, SIMULCAST_STREAM_TYPE_LOW, SIMULCAST_STREAM_TYPE_WEAK
}

class AudioFormat(@JvmField val sampleRate: AudioSampleRate?, @JvmField val channel: AudioChannel?)
class EngineConfig {
    @JvmField var context: Context? = null
    @JvmField var appID: String? = null
}
class RemoteVideoConfig(@JvmField val width: Int, @JvmField val height: Int, @JvmField val framerate: Int)
class StreamInfo(@JvmField val roomId: String?, @JvmField val userId: String?, @JvmField val streamId: String?)
class StreamSyncInfoConfig {
    class SyncInfoStreamType
}

/**
 * These are empty here, unlike the SDK's types of these names, which carry values or fields.
 */
class AVSyncEvent
class AVSyncState
class AudioRoute
class AudioVADType
class DeadLockMsg
class ForwardStreamEventInfo
class ForwardStreamStateInfo
class FrameUpdateInfo
class LocalAudioPropertiesInfo
class LocalAudioStreamError
class LocalAudioStreamState
class RecordingInfo
class RecordingProgress
class RemoteAudioPropertiesInfo
class RemoteAudioState
class RemoteAudioStateChangeReason
class SubscribeState
class SubscribeStateChangeReason
class VideoDenoiseMode
class VideoDenoiseModeChangedReason
class VideoFrameInfo
class VideoSuperResolutionMode
class VideoSuperResolutionModeChangedReason
