// Stand-in for the Volcengine RTC SDK (not served): the types VolcRtcManager names; see RTCEngine.kt.
package com.ss.bytertc.engine.type

enum class AnsMode { ANS_MODE_DISABLE, ANS_MODE_LOW, ANS_MODE_MEDIUM, ANS_MODE_HIGH, ANS_MODE_AUTOMATIC }
enum class AudioScenarioType { DEFAULT, GAMESTREAMING, CHATROOM, EDUCATION, AICLIENT }
enum class AudioSelectionPriority { AUDIO_SELECTION_PRIORITY_NORMAL, AUDIO_SELECTION_PRIORITY_HIGIH }
enum class ChannelProfile { CHANNEL_PROFILE_COMMUNICATION, CHANNEL_PROFILE_CHAT_ROOM }
enum class MessageConfig { RELIABLE_ORDERED, UNRELIABLE_ORDERED, UNRELIABLE_UNORDERED }
enum class RoomState { JOINED, LEFT }
enum class RoomStateChangeReason { JOIN_ROOM_SUCCESS, LEAVE_ROOM }
enum class SubtitleMode { SUBTITLE_MODE_RECOGINTE, SUBTITLE_MODE_TRANSLATION }
enum class SubtitleState { SUBTITLE_STATE_STARTED, SUBTITLE_STATE_STOPED }
enum class SubtitleErrorCode { SUBTITLE_ERROR_CODE_SUCCESS }
enum class UserVisibilityChangeError { OK }

class SubtitleConfig(@JvmField val mode: SubtitleMode?, @JvmField val targetLanguage: String?)
class SubtitleMessage(
    @JvmField val userId: String?, @JvmField val text: String?, @JvmField val language: String?,
    @JvmField val mode: SubtitleMode?, @JvmField val sequence: Int, @JvmField val definite: Boolean)
/**
 * From here on each type is an empty class in this stub, with none of the fields, constants or
 * values that the SDK's types of these names carry.
 */
class RTCRoomStats

class AudioAEDType
class AudioDeviceType
class AudioDumpStatus
class AudioRecordingErrorCode
class AudioRecordingState
class EchoTestResult
class EffectErrorType
class FirstFramePlayState
class FirstFrameSendState
class HardwareEchoDetectionResult
class LocalProxyError
class LocalProxyState
class LocalProxyType
class LocalStreamStats
class LocalVideoStreamError
class LocalVideoStreamState
class NetworkDetectionLinkType
class NetworkDetectionStopReason
class NetworkQualityStats
class PerformanceAlarmMode
class PerformanceAlarmReason
class PublicStreamErrorCode
class RecordingErrorCode
class RecordingState
class RemoteStreamStats
class RemoteStreamSwitch
class RemoteVideoState
class RemoteVideoStateChangeReason
class RenderError
class RoomEvent
class RoomEventInfo
class RtcUser
class SEIStreamUpdateEvent
class SetRoomExtraInfoResult
class SnapshotErrorCode
class SourceWantedData
class StreamRemoveReason
class VideoDeviceType
