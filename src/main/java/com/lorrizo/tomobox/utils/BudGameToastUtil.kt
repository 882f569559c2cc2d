package com.lorrizo.tomobox.utils

import com.blankj.utilcode.util.ToastUtils

/** Shows the text as a short toast in the game; empty text shows nothing. */
fun String?.toBudGameToast() {
    if (this.isNullOrEmpty()) return
    ToastUtils.showShort(this)
}
