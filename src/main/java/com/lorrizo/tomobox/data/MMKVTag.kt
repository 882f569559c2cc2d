/*
 * Five constants naming stored entries; they carry no data beyond name and ordinal.
 */
package com.lorrizo.tomobox.data

enum class MMKVTag {
    NOTIFICATION_ID,
    TOKEN,
    UID,
    DEVICE_TOKEN,
    VIDEONUMBER
}
