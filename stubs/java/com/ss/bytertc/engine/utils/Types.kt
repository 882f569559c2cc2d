// Stand-in for the Volcengine RTC SDK (not served): the types VolcRtcManager names; see RTCEngine.kt.
package com.ss.bytertc.engine.utils

import java.nio.ByteBuffer

/** One frame of 16-bit little-endian PCM. */
fun interface IAudioFrame {
    fun getDataBuffer(): ByteBuffer?
}

class LogUtil {
    class LogLevel
}
