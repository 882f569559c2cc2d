/*
 * Robolectric tests that inflate the app's custom views in a plain AppCompatActivity and check
 * what they show and how they react. Views are built from attribute sets made with attrs() and put
 * on screen with shown(). Their children are looked up by id with v(), which fails at once when an
 * id is missing. idle() runs the main looper two seconds ahead, so posted and delayed work such as
 * the refresh layout's animations completes. Click guards are driven with ShadowSystemClock rather
 * than by real waiting.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.dalrino.biyoudideshijie.base.customview.CustomActionBar
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.utils.CustomBtnWithLoading
import com.lorrizo.tomobox.utils.CustomFontEditText
import com.lorrizo.tomobox.utils.TextTypeFaceUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The app's own controls placed in an activity and used. */
@RunWith(RobolectricTestRunner::class)
class ControlsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so setContentView and
        // finish behave as they would on a device.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    private fun <V : View> V.shown(): V = also { activity.setContentView(it) }

    /**
     * The !! turns a missing id into an immediate failure instead of a later null dereference.
     */
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Advances the paused main looper by two seconds, running every task that falls due in that
     * time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun actionBarShowsItsAttributesAndSettersBackFinishesAndAlphaFollows() {
        val bar = CustomActionBar(activity, attrs(
            R.attr.titleText to "Settings", R.attr.rightText to "Save", R.attr.rightTextOrIconVisible to "true",
            R.attr.rightBtnVisible to "true", R.attr.rightBtnText to "Go", R.attr.rightIconVisible to "true",
            R.attr.rightImage to "@mipmap/ic_back", R.attr.actionBarBackgroundColor to "#336699",
            R.attr.rightBtnLoadingImage to "@mipmap/ic_back",
        )).shown()
        assertEquals("Settings", bar.v<TextView>(R.id.header_title).text.toString())
        val rightText = bar.v<TextView>(R.id.header_right_text)
        assertEquals("Save" to View.VISIBLE, rightText.text.toString() to rightText.visibility)
        val button = bar.v<CustomBtnWithLoading>(R.id.header_right_btn)
        assertEquals("Go" to View.VISIBLE, button.getCustomText() to button.visibility)
        // the bar's button has no text size or colour of its own: its label keeps the defaults
        val label = button.v<TextView>(R.id.customBtnTextView)
        assertTrue(label.textSize > 0 && label.currentTextColor != 0)
        // Drawables are compared by constant state because each getDrawable call returns a new
        // object.
        assertSame(activity.getDrawable(R.mipmap.ic_back)!!.constantState,
            button.v<ImageView>(R.id.customBtnLoadingImage).background.constantState)
        assertNotNull(bar.v<ImageView>(R.id.header_right_image).drawable)

        // setStyleRightBtn replaces the title and the button label, and hides the right text that
        // the attributes had shown.
        bar.setStyleRightBtn("Profile", "Send") {}
        assertEquals("Profile", bar.v<TextView>(R.id.header_title).text.toString())
        assertEquals("Send" to View.GONE, button.getCustomText() to rightText.visibility)

        bar.setBackGroundAlpha(0.5f)
        // Half of an alpha of 255 is 127.5, which ends up as 0x7F, on top of the #336699 given in
        // the attributes.
        assertEquals(0x7F336699, (bar.v<View>(R.id.rlActionBarRoot).background as ColorDrawable).color)

        bar.v<View>(R.id.header_back).performClick()
        // A click on the back view finishes the activity the bar sits in.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun actionBarDefaultsAndTheFastClickGuard() {
        // Built without attributes, the bar shows only the back view and the title.
        val bar = CustomActionBar(activity).shown()
        assertEquals(View.VISIBLE, bar.v<View>(R.id.header_back).visibility)
        assertEquals(View.VISIBLE, bar.v<View>(R.id.header_title).visibility)
        for (id in intArrayOf(R.id.header_right_text, R.id.header_right_btn, R.id.header_right_image)) {
            assertEquals(View.GONE, bar.v<View>(id).visibility)
        }
        // No background colour given: the alpha applies to color_121212.
        bar.setBackGroundAlpha(1f)
        assertEquals(0xFF121212.toInt(), (bar.v<View>(R.id.rlActionBarRoot).background as ColorDrawable).color)

        var clicks = 0
        bar.setStyleRightTextOnly("Edit") { clicks++ }
        val rightText = bar.v<View>(R.id.header_right_text)
        // Two clicks in quick succession count once. After the clock moves 600 ms a third click
        // counts again, so the guard window is no longer than 600 ms.
        rightText.performClick()
        rightText.performClick()
        assertEquals(1, clicks)
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        rightText.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun buttonShowsTextBackgroundsAndLoadingAndBlocksClicksWhileLoading() {
        val button = CustomBtnWithLoading(activity, attrs(
            R.attr.customBtnWithLoadingText to "Done", R.attr.customBtnWithLoadingTextSize to "14sp",
            R.attr.customBtnWithLoadingTextColor to "#FFFFFF", R.attr.customBtnWithLoadingTextColorUnable to "#888888",
            R.attr.customBtnWithLoadingTextSizeBackgroundEnable to "@mipmap/ic_launcher",
            R.attr.customBtnWithLoadingTextSizeBackgroundUnable to "@mipmap/ic_back",
            R.attr.customBtnFontStyle to "montBold",
        )).shown()
        val text = button.v<TextView>(R.id.customBtnTextView)
        val image = button.v<ImageView>(R.id.customBtnLoadingImage)
        assertEquals("Done", text.text.toString())
        // 14sp goes through px2dp and back to the same pixels
        assertEquals(14 * activity.resources.displayMetrics.density, text.textSize, 0.01f)
        assertSame(TextTypeFaceUtil.montBold, text.typeface)
        // It starts with the disabled background until enabled.
        assertSame(activity.getDrawable(R.mipmap.ic_back)!!.constantState, button.background.constantState)
        // Enabling swaps in the enabled background and text colour; disabling returns the text to
        // the unable colour.
        button.setBtnIsEnable(true)
        assertSame(activity.getDrawable(R.mipmap.ic_launcher)!!.constantState, button.background.constantState)
        assertEquals(0xFFFFFFFF.toInt(), text.currentTextColor)
        button.setBtnIsEnable(false)
        assertEquals(0xFF888888.toInt(), text.currentTextColor)

        var clicks = 0
        button.setOnClickListener { clicks++ }
        // While loading, the spinner image shows and animates, the text is INVISIBLE so it still
        // takes its space, and clicks don't reach the listener.
        button.showLoading()
        assertEquals(View.VISIBLE to View.INVISIBLE, image.visibility to text.visibility)
        assertNotNull(image.animation)
        button.performClick()
        assertEquals(0, clicks)
        button.hideLoading()
        assertNull(image.animation)
        button.performClick()
        assertEquals(1, clicks)
        // setBtnCanClick(false) blocks clicks without any loading state.
        button.setBtnCanClick(false)
        button.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun editTextTakesItsFontAndKeepsTheDefaultWithoutOne() {
        val plain = CustomFontEditText(activity).typeface
        val edit = CustomFontEditText(activity, attrs(R.attr.customEditFontStyle to "nunitoBlack"))
        assertSame(TextTypeFaceUtil.nunitoBlack, edit.typeface)
        // An unknown font name leaves the typeface the control has when no attribute is given.
        assertEquals(plain, CustomFontEditText(activity, attrs(R.attr.customEditFontStyle to "unknown")).typeface)
    }

    @Test
    fun refreshListShowsItemsEmptyTextAndLoadsThroughItsCallback() {
        val list = BudRefreshList<String>(activity).shown()
        val requests = mutableListOf<Boolean>()
        list.setUp(object : BudRefreshList.Callback<String> {
            override fun initAdapter() = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, ArrayList()) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    (helper.itemView as TextView).text = item
                }
            }
            override fun doLoadData(isFirstPageReq: Boolean) { requests.add(isFirstPageReq) }
            override fun getLayoutManager() = LinearLayoutManager(activity)
        }, autoLoadData = true)
        assertEquals(listOf(true), requests)

        // finishRefresh replaces the list with its items, while finishLoadMore appends to them.
        list.finishRefresh(mutableListOf("a", "b"))
        assertEquals(2, list.getRecyclerView().adapter!!.itemCount)
        val srl = list.v<SmartRefreshLayout>(R.id.srlRoot)
        // A load-more request is reported as not being the first page.
        srl.autoLoadMore()
        idle()
        assertEquals(listOf(true, false), requests)
        list.finishLoadMore(listOf("c"))
        assertEquals(3, list.getRecyclerView().adapter!!.itemCount)
        // After loadMoreEnd(true) the bottom text is shown.
        list.loadMoreEnd(true)
        assertEquals(View.VISIBLE, list.v<View>(R.id.bud_bottom_text).visibility)

        // Lets the pending load-more work finish before the refresh starts.
        idle()
        srl.autoRefresh()
        idle()
        assertEquals(listOf(true, false, true), requests)
        // An empty first page hides the list and shows the empty layout with its default text.
        list.finishRefresh(emptyList())
        assertEquals(View.VISIBLE, list.v<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, list.getRecyclerView().visibility)
        assertEquals(activity.getString(R.string.we_did_not_find_anything_ellipsis), list.v<TextView>(R.id.tvEmpty).text.toString())
    }
}
