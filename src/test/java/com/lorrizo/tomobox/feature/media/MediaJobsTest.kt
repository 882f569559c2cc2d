package com.lorrizo.tomobox.feature.media

import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.feature.unity.view.CropAvatarLandActivity
import com.unity3d.player.UnityPlayer
import host.Host
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The media jobs from the start: picker, crop, old system album and album save. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var host: Host

    private fun boot(): Host {
        host = Host.boot()
        UnityPlayer.clearSentMessages()
        photo("beach.jpg", 1600, 1200)
        photo("tower.jpg", 1200, 1600)
        host.line(":media ${tmp.root}/beach.jpg Camera")
        host.line(":media ${tmp.root}/tower.jpg Camera")
        return host
    }

    private fun photo(name: String, w: Int, h: Int) =
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", File(tmp.root, name))

    private fun replies(func: String) =
        UnityPlayer.sentMessages().map { JSONObject(it[2]) }.filter { it.getString("funcName") == func }

    /** The last reply to Unity under that name, as {funcName, data, isSuccess}, waited for. */
    private fun reply(func: String, count: Int = 1): JSONObject {
        waitFor { replies(func).size >= count }
        return replies(func).last()
    }

    private fun waitFor(ready: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!ready() && System.currentTimeMillis() < end) host.pump(100)
        assertTrue(ready())
    }

    @After
    fun closeScreens() = host.shutdown()

    private fun pickFirst(vararg lines: String) {
        waitFor { (host.front().findViewById<RecyclerView>(R.id.rvMedia)?.adapter?.itemCount ?: 0) > 0 }
        lines.forEach { host.line(it) }
        host.line(":tap rvMedia 0")
        host.line(":tap tvDone")
    }

    @Test
    fun picksImagesScaledUnderTheLimits() {
        boot()
        host.line("""openMediaPicker {"requestId":"r1","mediaType":1,"maxCount":2,"maxWidth":512,"quality":80}""")
        assertEquals(MediaPickerActivity::class.java, host.front().javaClass)
        pickFirst(":tap rvMedia 1")
        val r = reply("openMediaPicker")
        assertEquals(1, r.getInt("isSuccess"))
        val data = JSONObject(r.getString("data"))
        assertEquals("r1", data.getString("requestId"))
        val items = data.getJSONArray("items")
        assertEquals(2, items.length())
        for (i in 0 until 2) {
            val item = items.getJSONObject(i)
            assertTrue(item.getInt("width") <= 512)
            assertEquals("image/jpeg", item.getString("mimeType"))
            assertEquals(File(item.getString("localPath")).length(), item.getLong("size"))
        }
        waitFor { host.front() !is MediaPickerActivity }
    }

    @Test
    fun busyCancelAndBadParamsAreReported() {
        boot()
        host.line("""openMediaPicker {"requestId":"r1"}""")
        host.line("""openMediaPicker {"requestId":"r2"}""")
        assertEquals("r2" to MediaPickerErrorCode.BUSY, error(reply("openMediaPicker", 1)))
        host.line(":back")
        assertEquals("r1" to MediaPickerErrorCode.USER_CANCELED, error(reply("openMediaPicker", 2)))
        host.line("openMediaPicker {bad")
        assertEquals("" to MediaPickerErrorCode.INVALID_PARAMS, error(reply("openMediaPicker", 3)))
        host.line("""openMediaPicker {"requestId":"r3","maxFileSizeMB":0.001}""")
        pickFirst()
        assertEquals("r3" to MediaPickerErrorCode.EXCEED_SIZE, error(reply("openMediaPicker", 4)))
    }

    private fun error(r: JSONObject): Pair<String, String> {
        assertEquals(0, r.getInt("isSuccess"))
        val data = JSONObject(r.getString("data"))
        return data.getString("requestId") to data.getString("code")
    }

    @Test
    fun cropReturnsTheCroppedFile() {
        boot()
        host.line("""openMediaPicker {"requestId":"c1","mediaType":1,"crop":true,"cropAspectRatio":1}""")
        pickFirst()
        waitFor { host.front() is CropAvatarLandActivity }
        // Done works once the picked image has loaded into the crop view
        waitFor {
            if (host.front() is CropAvatarLandActivity) host.line(":tap doneBtn")
            host.front() !is CropAvatarLandActivity
        }
        val item = JSONObject(reply("openMediaPicker").getString("data")).getJSONArray("items").getJSONObject(0)
        assertEquals(item.getInt("width"), item.getInt("height"))
        assertTrue(File(item.getString("localPath")).isFile)
    }

    @Test
    fun systemAlbumAnswersTheFirstPick() {
        boot()
        host.line("""openSystemAlbum {"albumType":1,"isCrop":0}""")
        pickFirst()
        val r = reply("openSystemAlbum")
        assertEquals(1, r.getInt("isSuccess"))
        val data = JSONObject(r.getString("data"))
        assertEquals(1, data.getInt("mediaType"))
        assertTrue(File(data.getString("localUrl")).isFile)
    }

    @Test
    fun savedImageReachesTheAlbum() {
        boot()
        host.line("""saveMediaToLocal {"mediaType":1,"mediaUrl":"${tmp.root}/beach.jpg"}""")
        assertEquals(1, reply("saveMediaToLocal").getInt("isSuccess"))
        host.app().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.MediaColumns.RELATIVE_PATH + "=?", arrayOf("Pictures/"), null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(1600, it.getInt(it.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)))
        }
    }
}
