/*
 * Wraps a single mutable log string in a data class.
 */
package com.lorrizo.tomobox.data

data class RtcLogInfo(var logInfo: String = "")
