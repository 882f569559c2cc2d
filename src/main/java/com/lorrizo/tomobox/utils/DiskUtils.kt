package com.lorrizo.tomobox.utils

import android.os.Environment
import android.os.StatFs

object DiskUtils {

    /** Bytes free to the app on the data partition. */
    fun getAvailableSpaceInBytes(): Long = StatFs(Environment.getDataDirectory().path).availableBytes
}
