/*
 * Robolectric tests for the media picker's rules: parameter normalisation, image processing and
 * the cache file store. Each test installs the device media store and gets a fresh output folder.
 * image() writes a blank picture to a temp file, registers it under an album and returns its Uri.
 * process() turns a JSON request into normalised params and runs the processor on that Uri,
 * writing into the output folder. The assertions read back the returned MediaItemInfo and the
 * written file.
 */
package com.lorrizo.tomobox.feature.media

import android.media.ExifInterface
import android.net.Uri
import com.blankj.utilcode.util.GsonUtils
import host.DeviceMedia
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the media picker rests on: params, image processing, size checks and the file store. */
@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The Robolectric application is the context passed to the media store, the processor and the
     * file store.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var out: File

    @Before
    fun store() {
        // Installed before each test, ahead of any image() call that registers a file with it.
        DeviceMedia.install(app)
        out = tmp.newFolder("out")
    }

    private fun image(name: String, w: Int, h: Int, rotate: Int = 0): Uri {
        val file = File(tmp.root, name)
        // ImageIO needs the format name "jpeg", so a "jpg" extension is mapped to it; the picture
        // is w by h with default pixels.
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.substringAfter('.').replace("jpg", "jpeg"), file)
        // Only a 90 degree rotation is written into EXIF; any other value leaves the file as
        // ImageIO wrote it.
        if (rotate == 90) ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        return DeviceMedia.add(file, "Camera")
    }

    private fun process(uri: Uri, json: String): MediaItemInfo = runBlocking {
        // The request goes through normalized() as a real one would, so the processor sees clamped
        // values.
        ImageProcessor.process(app, uri, GsonUtils.fromJson(json, MediaPickerParams::class.java).normalized(), out)
    }

    @Test
    fun paramsAreClampedAndCropNeedsSingleSelect() {
        // mediaType 7, maxCount 0, quality 150 and a negative ratio are out of range and come back
        // as 1, 1, 100 and 1f, while orientation and format are lowercased.
        val p = GsonUtils.fromJson("""{"mediaType":7,"maxCount":0,"quality":150,"crop":true,"cropAspectRatio":-2,"orientation":"LANDSCAPE","outputFormat":"PNG"}""",
            MediaPickerParams::class.java).normalized()
        assertEquals(listOf(1, 1, 100, 1f, "landscape", "png"), listOf(p.mediaType, p.maxCount, p.quality, p.cropAspectRatio, p.orientation, p.outputFormat))
        assertTrue(p.crop)
        // Crop is kept only with single select: with maxCount 3 it is turned off.
        assertFalse(MediaPickerParams(maxCount = 3, crop = true).normalized().crop)
        val d = GsonUtils.fromJson("{}", MediaPickerParams::class.java).normalized()
        // An empty object gets the same defaults that the clamped values fall back to.
        assertEquals(listOf(1, 1, 100, "auto", 0), listOf(d.mediaType, d.maxCount, d.quality, d.orientation, d.maxWidth))
        assertTrue(MediaPickerParams(mediaType = 3).picksFromVideoLibrary())
    }

    @Test
    fun unchangedImageIsCopiedByteForByte() {
        val uri = image("a.png", 300, 200)
        // 300x200 already fits maxWidth 400 and the format stays PNG, so the output's bytes match
        // the source file exactly.
        val info = process(uri, """{"maxWidth":400}""")
        assertEquals("image/png", info.mimeType)
        assertTrue(info.localPath.endsWith(".png"))
        assertArrayEquals(File(tmp.root, "a.png").readBytes(), File(info.localPath).readBytes())
    }

    @Test
    fun exifRotationAndLimitsScaleTheDisplayedImage() {
        // The 1000x500 file is shown as 500x1000 after the EXIF rotation. maxWidth 200 scales it
        // by 200/500 = 0.4, giving 200x400, so width and height are read in display order.
        val info = process(image("r.jpg", 1000, 500, rotate = 90), """{"maxWidth":200,"quality":80}""")
        assertEquals(200 to 400, info.width to info.height)
        assertTrue(File(info.localPath).length() > 0)
        assertEquals("image/jpeg", info.mimeType)
    }

    @Test
    fun outputFormatFollowsTheRequest() {
        val png = image("p.png", 64, 64)
        // jpg_or_png keeps PNG for a PNG source and JPEG for a JPEG one, while plain jpg converts
        // the PNG.
        assertEquals("image/png", process(png, """{"outputFormat":"jpg_or_png","quality":90}""").mimeType)
        assertEquals("image/jpeg", process(png, """{"outputFormat":"jpg"}""").mimeType)
        assertTrue(process(image("j.jpg", 64, 64), """{"outputFormat":"jpg_or_png","quality":90}""").localPath.endsWith(".jpg"))
    }

    @Test
    fun aspectRatioOutsideTheRangeIsRefused() {
        // shown 500x1000 after the EXIF rotation: 0.5
        val uri = image("tall.jpg", 1000, 500, rotate = 90)
        try {
            // 0.5 is below the minimum of 1.5, so the processor throws with the aspect-ratio code
            // and fail() is not reached.
            process(uri, """{"minAspectRatio":1.5}""")
            fail()
        } catch (e: ImageProcessor.ProcessException) {
            assertEquals(MediaPickerErrorCode.ASPECT_RATIO_OUT_OF_RANGE, e.code)
        }
        // 0.5 is within a 0.6 maximum, so the same image passes at its shown width of 500.
        assertEquals(500, process(uri, """{"maxAspectRatio":0.6}""").width)
    }

    @Test
    fun evictionRemovesOnlyFilesOlderThanADay() = runBlocking {
        val dir = MediaFileStore.dir(app)
        // Backdated 25 hours, one hour past the one-day limit, while the fresh file keeps the
        // current time.
        val old = MediaFileStore.uniqueFile(dir, "img", "jpg").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 25 * 3600_000L) }
        val fresh = MediaFileStore.uniqueFile(dir, "img", "jpg").apply { writeText("y") }
        MediaFileStore.evictExpired(app)
        assertFalse(old.exists())
        assertTrue(fresh.exists())
    }
}
