/*
 * Runs the media jobs end to end against a booted app, with test media files written into a
 * temporary folder and registered through :media lines. Each test opens a job with a host line and
 * picks cells in the grid through pick, which taps them and then Done. It then reads the job's
 * JSON reply to Unity through reply, which keeps pumping the host until the reply arrives or ten
 * seconds pass. The helpers box, ints and mp4 build minimal MP4 files, so video and audio can be
 * tested without real recordings. After each test, closeScreens shuts the host down.
 */
package com.lorrizo.tomobox.feature.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.feature.unity.view.CropAvatarLandActivity
import com.unity3d.player.UnityPlayer
import host.Host
import java.awt.image.BufferedImage
import android.view.View
import android.widget.ImageView
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver

/** The media jobs from the start: picker (images, video, audio), crop, old system album and album save. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    /**
     * A fresh temporary folder per test holds the photos and clips that are registered as media.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var host: Host

    /**
     * Every test calls boot first, which also sets host for waitFor and closeScreens.
     */
    private fun boot(): Host {
        host = Host.boot()
        UnityPlayer.clearSentMessages()
        photo("beach.jpg", 1600, 1200)
        photo("tower.jpg", 1200, 1600)
        // beach is the newest photo, so it is first in the grid
        File(tmp.root, "tower.jpg").setLastModified(System.currentTimeMillis() - 60_000)
        // Both photos are registered in the Camera bucket of the media store.
        host.line(":media ${tmp.root}/beach.jpg Camera")
        host.line(":media ${tmp.root}/tower.jpg Camera")
        return host
    }

    /** A gradient: red grows to the right, green downwards. */
    private fun photo(name: String, w: Int, h: Int) = ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply {
        // Red is x*255/w in bits 16 to 23 and green is y*255/h in bits 8 to 15; at x = 800 of
        // 1600, red is 127.
        for (x in 0 until w) for (y in 0 until h) setRGB(x, y, (x * 255 / w shl 16) or (y * 255 / h shl 8))
    }, "jpeg", File(tmp.root, name))

    private fun replies(func: String) =
        UnityPlayer.sentMessages().map { JSONObject(it[2]) }.filter { it.getString("funcName") == func }

    /** The last reply to Unity under that name, as {funcName, data, isSuccess}, waited for. */
    private fun reply(func: String, count: Int = 1): JSONObject {
        // count selects the nth reply under that name, for tests that send several requests.
        waitFor { replies(func).size >= count }
        return replies(func).last()
    }

    private fun waitFor(ready: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Pumps in 100 ms steps for up to ten seconds of real time; the final assertion fails the
        // test on a timeout.
        while (!ready() && System.currentTimeMillis() < end) host.pump(100)
        assertTrue(ready())
    }

    @After
    fun closeScreens() = host.shutdown()

    /** Taps the grid cells at these positions (the first one when none), then Done. */
    private fun pick(vararg positions: Int) {
        // Cells can be tapped only once the media query has filled the grid.
        waitFor { (host.front().findViewById<RecyclerView>(R.id.rvMedia)?.adapter?.itemCount ?: 0) > 0 }
        (if (positions.isEmpty()) intArrayOf(0) else positions).forEach { host.line(":tap rvMedia $it") }
        host.line(":tap tvDone")
    }

    @Test
    fun picksImagesScaledUnderTheLimits() {
        boot()
        // At most two items, each scaled to at most 512 pixels wide.
        host.line("""openMediaPicker {"requestId":"r1","mediaType":1,"maxCount":2,"maxWidth":512,"quality":80}""")
        assertEquals(MediaPickerActivity::class.java, host.front().javaClass)
        val grid = host.front().findViewById<RecyclerView>(R.id.rvMedia)
        // Waits until the first thumbnail has loaded, so the grid is fully drawn before any tap.
        waitFor { grid.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.ivThumb)?.drawable != null }
        // Taps tower first, then beach; both must come back.
        pick(1, 0)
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
            // The reported size is the size of the file that was actually written.
            assertEquals(File(item.getString("localPath")).length(), item.getLong("size"))
        }
        // After replying, the picker screen closes.
        waitFor { host.front() !is MediaPickerActivity }
    }

    @Test
    fun busyCancelAndBadParamsAreReported() {
        boot()
        host.line("""openMediaPicker {"requestId":"r1"}""")
        // A second request while the first picker is open is refused at once with BUSY, under its
        // own requestId.
        host.line("""openMediaPicker {"requestId":"r2"}""")
        assertEquals("r2" to MediaPickerErrorCode.BUSY, error(reply("openMediaPicker", 1)))
        // Back closes the open picker, and the first request is answered with USER_CANCELED.
        host.line(":back")
        assertEquals("r1" to MediaPickerErrorCode.USER_CANCELED, error(reply("openMediaPicker", 2)))
        // Unreadable JSON gives INVALID_PARAMS with an empty requestId.
        host.line("openMediaPicker {bad")
        assertEquals("" to MediaPickerErrorCode.INVALID_PARAMS, error(reply("openMediaPicker", 3)))
        // A limit of a thousandth of a megabyte is far below the picked photo, which gives
        // EXCEED_SIZE.
        host.line("""openMediaPicker {"requestId":"r3","maxFileSizeMB":0.001}""")
        pick()
        assertEquals("r3" to MediaPickerErrorCode.EXCEED_SIZE, error(reply("openMediaPicker", 4)))
    }

    private fun error(r: JSONObject): Pair<String, String> {
        // Checks that the reply is a failure and returns its requestId and error code.
        assertEquals(0, r.getInt("isSuccess"))
        val data = JSONObject(r.getString("data"))
        return data.getString("requestId") to data.getString("code")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropReturnsTheCroppedFile() {
        boot()
        // Aspect ratio 1 asks for a square crop.
        host.line("""openMediaPicker {"requestId":"c1","mediaType":1,"crop":true,"cropAspectRatio":1}""")
        pick()
        waitFor { host.front() is CropAvatarLandActivity }
        // Done works once the picked image has loaded into the crop view
        waitFor {
            if (host.front() is CropAvatarLandActivity) host.line(":tap doneBtn")
            host.front() !is CropAvatarLandActivity
        }
        val item = JSONObject(reply("openMediaPicker").getString("data")).getJSONArray("items").getJSONObject(0)
        assertEquals(item.getInt("width"), item.getInt("height"))
        // the crop screen writes a PNG, and the reply says so
        val file = File(item.getString("localPath"))
        // The first four bytes, read as ISO-8859-1, must be the PNG signature: byte 0x89 followed
        // by PNG.
        assertEquals("image/png" to "\u0089PNG", item.getString("mimeType") to String(file.readBytes(), 0, 4, Charsets.ISO_8859_1))
        // its pixels are the middle 1200x1200 of the 1600x1200 gradient
        val crop = ImageIO.read(file)
        for (p in listOf(0, crop.width / 2, crop.width - 1)) {
            val rgb = crop.getRGB(p, p)
            // The crop starts at x = 200, that is (1600 - 1200) / 2, so crop pixel p maps to
            // source x = 200 + p*1200/width; in the middle this is 800, red 127.5, within 6 for
            // compression and scaling.
            assertEquals((200 + p * 1200.0 / crop.width) * 255 / 1600, (rgb shr 16 and 255).toDouble(), 6.0)
            // The crop keeps the full height, so green follows p over the crop height directly.
            assertEquals(p * 255.0 / crop.height, (rgb shr 8 and 255).toDouble(), 6.0)
        }
    }

    @Test
    fun systemAlbumAnswersTheFirstPick() {
        boot()
        host.line("""openSystemAlbum {"albumType":1,"isCrop":0}""")
        pick()
        val r = reply("openSystemAlbum")
        assertEquals(1, r.getInt("isSuccess"))
        val data = JSONObject(r.getString("data"))
        // mediaType 1 means an image, and localUrl names a file that exists.
        assertEquals(1, data.getInt("mediaType"))
        assertTrue(File(data.getString("localUrl")).isFile)
    }

    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        // A box is a 4-byte big-endian size that counts the 8-byte header, then the 4-character
        // type, then the body.
        return ByteBuffer.allocate(8).putInt(8 + body.size).put(type.toByteArray()).array() + body
    }

    /**
     * Packs the values as big-endian 4-byte integers, the default order of ByteBuffer.
     */
    private fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()

    /** An MP4 of the given length: a 320x240 avc1 track, and an mp4a track when audio; two 4-byte samples each. */
    private fun mp4(name: String, durationMs: Int, audio: Boolean, modified: Long): File {
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0))
        // Eight bytes of media data, 0 to 7, make the two 4-byte samples that each track points
        // at.
        val mdat = box("mdat", ByteArray(8) { it.toByte() })
        fun trak(handler: String, codec: String) = box("trak",
            box("tkhd", ints(*IntArray(19)), ints(320 shl 16, 240 shl 16)),
            box("mdia", box("hdlr", ints(0, 0), handler.toByteArray(), ints(0, 0, 0)),
                box("minf", box("stbl", box("stsd", ints(0, 1), box(codec, ints(0, 0))), box("stsz", ints(0, 0, 2, 4, 4)),
                    box("stsc", ints(0, 1, 1, 2, 1)), box("stco", ints(0, 1, ftyp.size + 8))))))
        val tracks = if (audio) trak("vide", "avc1") + trak("soun", "mp4a") else trak("vide", "avc1")
        val file = File(tmp.root, name)
        // mvhd has a timescale of 1000, so the duration is in milliseconds: 5000 is five seconds.
        file.writeBytes(ftyp + mdat + box("moov", box("mvhd", ints(0, 0, 0, 1000, durationMs)), tracks))
        // clip gets the later timestamp, so it comes before mute in the grid.
        file.setLastModified(modified)
        return file
    }

    @Test
    fun videoIsCopiedAndItsAudioExtracted() {
        boot()
        val clip = mp4("clip.mp4", 5000, true, 2_000_000_000_000)
        mp4("mute.mp4", 2000, false, 1_000_000_000_000)
        host.line(":media ${tmp.root}/clip.mp4 Movies")
        host.line(":media ${tmp.root}/mute.mp4 Movies")
        host.line("""openMediaPicker {"requestId":"v","mediaType":2}""")
        pick()
        val video = JSONObject(reply("openMediaPicker", 1).getString("data")).getJSONArray("items").getJSONObject(0)
        assertEquals(listOf(2, 5000, 320), listOf(video.getInt("mediaType"), video.getInt("durationMs"), video.getInt("width")))
        // The picked video is a byte-for-byte copy of the source.
        assertEquals(clip.readBytes().toList(), File(video.getString("localPath")).readBytes().toList())

        host.line("""openMediaPicker {"requestId":"a","mediaType":3}""")
        pick()
        val audio = JSONObject(reply("openMediaPicker", 2).getString("data")).getJSONArray("items").getJSONObject(0)
        assertEquals("audio/mp4", audio.getString("mimeType"))
        assertTrue(File(audio.getString("localPath")).length() > 0)

        host.line("""openMediaPicker {"requestId":"m","mediaType":3}""")
        // Position 1 is mute, which has only a video track, so the audio extraction fails.
        pick(1)
        assertEquals("m" to MediaPickerErrorCode.NO_AUDIO_TRACK, error(reply("openMediaPicker", 3)))

        // too long: the cell stays unpicked
        host.line("""openMediaPicker {"requestId":"d","mediaType":2,"maxDurationSec":3}""")
        pick()
        // Done stays disabled because the five-second clip at position 0 is over the three-second
        // limit.
        assertFalse(host.front().findViewById<View>(R.id.tvDone).isEnabled)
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
            // The original width is kept, with no scaling.
            assertEquals(1600, it.getInt(it.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)))
        }
        // a media store that refuses the new image: the save is reported failed
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        host.line("""saveMediaToLocal {"mediaType":1,"mediaUrl":"${tmp.root}/beach.jpg"}""")
        // The second save is reported as a failure.
        assertEquals(0, reply("saveMediaToLocal", 2).getInt("isSuccess"))
    }
}
