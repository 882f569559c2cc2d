package com.lorrizo.tomobox.utils

import com.lorrizo.tomobox.data.MMKVTag
import com.tencent.mmkv.MMKV

/** Values the app keeps in MMKV, under the MMKVTag keys. */
object MMKVUtils {
    @JvmStatic
    fun getUid(): String = MMKV.defaultMMKV().decodeString(MMKVTag.UID.name, "") ?: ""
}
