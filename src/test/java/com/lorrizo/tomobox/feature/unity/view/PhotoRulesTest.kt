package com.lorrizo.tomobox.feature.unity.view

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.lorrizo.tomobox.data.SelectClockInModel
import com.lorrizo.tomobox.data.SystemAlbum
import com.lorrizo.tomobox.utils.ApplicationUtils
import host.DeviceMedia
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Album grouping of the landscape picker and the crop frame maths. */
@RunWith(RobolectricTestRunner::class)
class PhotoRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        DeviceMedia.install(app)
        ApplicationUtils.injectApplication(app)
    }

    private fun photo(name: String, album: String) {
        val file = File(tmp.root, name)
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        DeviceMedia.add(file, album)
    }

    @Test
    fun albumsAreGroupedAfterTheRecentGroup() {
        val empty = SystemAlbum()
        assertFalse(SelectClockInModel().getSystemAlbumGroup(empty, app.contentResolver))
        assertTrue(empty.groupInfoList.isEmpty())

        listOf("c1" to "Camera", "s1" to "Screenshots", "c2" to "Camera", "c3" to "Camera", "s2" to "Screenshots")
            .forEach { (n, a) -> photo("$n.png", a) }
        val album = SystemAlbum()
        assertTrue(SelectClockInModel().getSystemAlbumGroup(album, app.contentResolver))
        val groups = album.groupInfoList
        assertEquals(listOf("Recent", "Screenshots", "Camera"), groups.map { it.name })
        assertEquals(listOf(5, 2, 3), groups.map { it.count })
        assertEquals(listOf(5, 2, 3), groups.map { it.photoInfoList.size })
        assertEquals("-1", groups[0].groupId)
        // newest first: the last added photo is the cover of the recent group and of its album
        assertEquals(groups[1].photoInfoList[0].photoCover, groups[0].headImage)
        assertEquals(groups[1].headImage, groups[0].headImage)
        assertTrue(groups[0].photoInfoList.all { it.photoCoverFull.startsWith("content://media/") })
    }

    private fun clipLayout(): ClipViewLayout {
        val layout = ClipViewLayout(app)
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 320, 470)
        return layout
    }

    @Test
    fun customFrameKeepsTheRatioInsideThePaddings() {
        val layout = clipLayout()
        val clip = layout.getChildAt(1) as ClipView
        clip.setClipRadiusWidth(100)
        layout.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
        layout.setCropAspectRatio(1f)
        assertEquals(Rect(60, 135, 260, 335), clip.clipRect)
        // 1.5 x 200 = 300 is wider than 320 - 2 x 50: the frame shrinks to 220 x 147
        layout.setCropAspectRatio(1.5f)
        assertEquals(Rect(50, 162, 270, 309), clip.clipRect)
    }

    @Test
    fun clipScalesTheFrameToTheOutputSize() {
        val layout = clipLayout()
        (layout.getChildAt(1) as ClipView).setClipRadiusWidth(100)
        layout.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
        layout.setCropAspectRatio(1.5f)
        layout.setImageSrc(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888))
        val cut = layout.clip()
        val dp265 = (265 * app.resources.displayMetrics.density).toInt()
        assertEquals((1.5f * dp265).toInt() to dp265, cut.width to cut.height)
        layout.setClipType(ClipView.ClipType.RECTANGLE)
        assertEquals(1000 to 1000, layout.clip().let { it.width to it.height })
    }
}
