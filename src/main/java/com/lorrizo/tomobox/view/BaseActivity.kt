/*
 * Base activity that requests a screen orientation before the activity is created, hides the
 * support action bar, logs creation under the subclass's simple name, and tracks whether it is
 * between onResume and onPause. Subclasses customise it through the open members: override
 * oriention to change orientation, return true from clickBlankHideKeyboard to dismiss the soft
 * keyboard when a touch-down lands outside the focused EditText, and override setNavigationBar,
 * which onCreate calls last.
 */
package com.lorrizo.tomobox.view

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils

open class BaseActivity : AppCompatActivity() {
    @JvmField
    protected val TAG: String = javaClass.simpleName
    protected var mResumed = false

    protected open var oriention: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate, so it is set ahead of any layout a subclass inflates
        // afterwards.
        setOrientation()
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG)
        hideActionBar()
        setNavigationBar()
    }

    open fun setOrientation() {
        requestedOrientation = oriention
    }

    open fun hideActionBar() {
        supportActionBar?.hide()
    }

    open fun clickBlankHideKeyboard(): Boolean {
        return false
    }

    open fun isResetUnity(): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only touch-downs are checked, and the event is always passed on to super afterwards, so
        // hiding the keyboard never consumes the touch.
        if (clickBlankHideKeyboard()) {
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                val v = currentFocus
                if (isShouldHideKeyboard(v, ev)) {
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判定点击区域是否在输入框之外
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Both sides use screen coordinates, and the comparisons are strict: for an EditText at
        // (100, 200) sized 300x50, a touch at raw (150, 220) is inside and returns false, while
        // one at x = 100 counts as outside. No focus or a non-EditText focus never hides the
        // keyboard.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationOnScreen(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.rawX > left && event.rawX < right
                    && event.rawY > top && event.rawY < bottom)
        }
        return false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        mResumed = true
    }

    override fun onPause() {
        super.onPause()
        mResumed = false
    }

    protected fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    open fun setNavigationBar() {

    }

}
