/*
 * Mutable holder for one audio level reading, defaulting to 0f.
 */
package com.lorrizo.tomobox.data

data class AudioLevelInfo(
    var audioLevel: Float = 0f
)
