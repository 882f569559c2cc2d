// Stand-in for the Volcengine RTC SDK (not served): the types VolcRtcManager names; see RTCEngine.kt.
package com.ss.bytertc.engine.live

class MixedStreamTaskErrorCode
class MixedStreamTaskEvent
class MixedStreamTaskInfo
class SingleStreamTaskErrorCode
class SingleStreamTaskEvent
