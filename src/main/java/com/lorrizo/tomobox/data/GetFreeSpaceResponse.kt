package com.lorrizo.tomobox.data

/**
 * Free bytes on the app's data partition.
 */
data class GetFreeSpaceResponse(
    var availableFreeSpace: Long = 0
)
