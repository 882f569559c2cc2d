/*
 * Tests the photo side of the game screen under Robolectric: grouping device photos into albums, a
 * media store that refuses queries, the photo detail pages, the bitmap helpers and the crop
 * layout. Before each test the device media double is installed into the application and the
 * application is handed to ApplicationUtils. photo() then adds real PNG files to that store under
 * an album name. The clip tests share clipLayout(), which measures and lays out a ClipViewLayout
 * at a fixed pixel size, so frame rectangles and output sizes can be compared as exact numbers.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.data.PhotoInfo
import com.lorrizo.tomobox.data.SelectClockInModel
import com.lorrizo.tomobox.data.SystemAlbum
import com.lorrizo.tomobox.utils.ApplicationUtils
import com.lorrizo.tomobox.utils.BitmapUtil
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver

/** Album grouping of the landscape picker, the crop frame maths, the photo pages and the bitmap helpers. */
@RunWith(RobolectricTestRunner::class)
class PhotoRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The Robolectric application, used as the context, as the owner of the content resolver and
     * as the target of the media double.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        DeviceMedia.install(app)
        ApplicationUtils.injectApplication(app)
    }

    private fun photo(name: String, album: String) {
        val file = File(tmp.root, name)
        // Writes a real 40 x 30 PNG so the file decodes as an image, then registers it under the
        // given album name.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        DeviceMedia.add(file, album)
    }

    @Test
    fun albumsAreGroupedAfterTheRecentGroup() {
        // With no photos added, grouping reports failure and leaves the group list empty.
        val empty = SystemAlbum()
        assertFalse(SelectClockInModel().getSystemAlbumGroup(empty, app.contentResolver))
        assertTrue(empty.groupInfoList.isEmpty())

        // Adds three Camera photos and two Screenshots photos, with s2 added last.
        listOf("c1" to "Camera", "s1" to "Screenshots", "c2" to "Camera", "c3" to "Camera", "s2" to "Screenshots")
            .forEach { (n, a) -> photo("$n.png", a) }
        val album = SystemAlbum()
        assertTrue(SelectClockInModel().getSystemAlbumGroup(album, app.contentResolver))
        val groups = album.groupInfoList
        // The recent group comes first and holds all five photos. Screenshots, which holds the
        // last added photo, is expected before Camera even though Camera has more photos.
        assertEquals(listOf("Recent", "Screenshots", "Camera"), groups.map { it.name })
        assertEquals(listOf(5, 2, 3), groups.map { it.count })
        assertEquals(listOf(5, 2, 3), groups.map { it.photoInfoList.size })
        // The recent group is marked by the id -1.
        assertEquals("-1", groups[0].groupId)
        // newest first: the last added photo is the cover of the recent group and of its album
        assertEquals(groups[1].photoInfoList[0].photoCover, groups[0].headImage)
        assertEquals(groups[1].headImage, groups[0].headImage)
        // Full photo references are content URIs of the media store, not file paths.
        assertTrue(groups[0].photoInfoList.all { it.photoCoverFull.startsWith("content://media/") })
    }

    /** A media store that refuses every query, as without the photo permission. */
    class RefusingStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query throws SecurityException, and the other operations do nothing because the
         * tests only query.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = throw SecurityException("no access")
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aRefusedQueryIsNoSuccess() {
        // Replaces the provider behind the media store authority, so both model calls meet the
        // exception and must answer false instead of throwing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, RefusingStore())
        assertFalse(SelectClockInModel().getSystemPhotos(ArrayList(), app.contentResolver))
        assertFalse(SelectClockInModel().getSystemAlbumGroup(SystemAlbum(), app.contentResolver))
    }

    @Test
    fun aLargePhotoLandsOnItsOwnPage() {
        // A 60 x 40 PNG that both pages point at; only the first entry carries a size, of six
        // million.
        val big = File(tmp.root, "big.png").also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }
        val adapter = FeedPhotoDetailItemAdapter()
        adapter.data.add(PhotoInfo().apply { photoCoverFull = big.path; size = 6_000_000 })
        adapter.data.add(PhotoInfo().apply { photoCoverFull = big.path })
        // Both holders are created on a plain FrameLayout parent with view type 0.
        val pages = List(2) { adapter.onCreateViewHolder(FrameLayout(app), 0) }
        // the second page is bound before the first page's download is done
        pages.forEachIndexed { i, page -> adapter.onBindViewHolder(page, i) }
        val photoViews = pages.map { it.findViewById<View>(R.id.ivAvatarDetail) }
        // Pumps the main looper in 20 ms steps until either photo view leaves VISIBLE, giving up
        // after ten seconds of wall time.
        val end = System.currentTimeMillis() + 10_000
        while (photoViews.all { it.visibility == View.VISIBLE } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        // The page of the large photo hides its photo view, while the page without a size still
        // shows its own.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), photoViews.map { it.visibility })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapHelpersKeepTheContentAndTheirResult() {
        // A 4 x 3 bitmap filled with red, so there is no white margin to trim; native graphics
        // mode makes pixel reads real.
        val full = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val cut = BitmapUtil.removeMargins2(full, Color.WHITE)
        // No pixel matches the white margin colour, so the size stays 4 x 3.
        assertEquals(4 to 3, cut.width to cut.height)
        val same = BitmapUtil.getResizedBitmap(cut, 4, 3)
        // Resizing to the size the bitmap already has must still hand back a bitmap that is not
        // recycled.
        assertFalse(same.isRecycled)
        // A path that does not exist yields null rather than an exception.
        assertEquals(null, BitmapUtil.amendRotatePhoto(File(tmp.root, "missing.jpg").path, 0))
    }

    private fun clipLayout(width: Int = 320): ClipViewLayout {
        val layout = ClipViewLayout(app)
        // Exact specs fix the layout at the given width by 470 pixels, and layout() places it at
        // the origin so the ClipView gets its final bounds.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, width, 470)
        return layout
    }

    @Test
    fun customFrameKeepsTheRatioInsideThePaddings() {
        val layout = clipLayout()
        // Child 1 of the layout is the ClipView whose frame is checked.
        val clip = layout.getChildAt(1) as ClipView
        clip.setClipRadiusWidth(100)
        layout.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
        layout.setCropAspectRatio(1f)
        // A radius width of 100 gives a 200-pixel square centred in 320 x 470: left is (320 - 200)
        // / 2 = 60 and top is (470 - 200) / 2 = 135.
        assertEquals(Rect(60, 135, 260, 335), clip.clipRect)
        // 1.5 x 200 = 300 is wider than 320 - 2 x 50: the frame shrinks to 220 x 147
        layout.setCropAspectRatio(1.5f)
        // The top is (470 - 147) / 2 = 161.5, rounded to 162, and the bottom is 162 + 147 = 309.
        assertEquals(Rect(50, 162, 270, 309), clip.clipRect)
    }

    @Test
    fun clipScalesTheFrameToTheOutputSize() {
        val layout = clipLayout()
        (layout.getChildAt(1) as ClipView).setClipRadiusWidth(100)
        layout.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
        layout.setCropAspectRatio(1.5f)
        // A 600 x 400 source, which matches the 1.5 crop ratio.
        layout.setImageSrc(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888))
        val cut = layout.clip()
        // The output height is 265 dp converted to pixels and truncated, and the width follows the
        // 1.5 crop ratio.
        val dp265 = (265 * app.resources.displayMetrics.density).toInt()
        assertEquals((1.5f * dp265).toInt() to dp265, cut.width to cut.height)
        layout.setClipType(ClipView.ClipType.RECTANGLE)
        // The plain rectangle type clips to a fixed 1000 x 1000 output.
        assertEquals(1000 to 1000, layout.clip().let { it.width to it.height })
    }

    @Test
    fun anotherImageStartsFromItsOwnFitAndAFrameOfTheOutputSizeIsKept() {
        val dp265 = (265 * app.resources.displayMetrics.density).toInt()
        // the frame is as wide as the space between the paddings: dp265 square
        val layout = clipLayout(dp265 + 100)
        (layout.getChildAt(1) as ClipView).setClipRadiusWidth(dp265)
        layout.setClipType(ClipView.ClipType.CUSTOM_RECTANGLE)
        layout.setCropAspectRatio(1f)
        layout.setImageSrc(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888))
        // The second source replaces the first, and the scale is expected to be the fit of this
        // 300 x 300 image, not the scale left by the 600 x 400 image.
        layout.setImageSrc(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))
        assertEquals(1.01f, layout.scale, 0.0001f)
        // Clipping with a frame exactly the size of the output still returns a bitmap that is not
        // recycled.
        assertFalse(layout.clip().isRecycled)
    }
}
