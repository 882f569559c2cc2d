/*
 * Holds a single step count as a Long, starting at 0.
 */
package com.lorrizo.tomobox.data

data class GetStepsCount(
    var count: Long = 0
)
