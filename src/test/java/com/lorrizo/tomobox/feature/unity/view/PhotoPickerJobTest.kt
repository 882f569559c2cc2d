/*
 * An end-to-end Robolectric test of the landscape photo picker opened over the host's front
 * screen, and a test of its no-permission state. The first test registers three images in two
 * albums and opens the picker. It then switches albums, opens the detail screen, pages and selects
 * there, returns and presses Done. Finally it reads the openSystemAlbum reply sent to Unity.
 * Screens and asynchronous loading are awaited with waitFor, and host.line passes scripted
 * commands such as :media, :tap, :swipe and :deny to the host.
 */
package com.lorrizo.tomobox.feature.unity.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.lorrizo.tomobox.R
import com.unity3d.player.UnityPlayer
import host.Host
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The landscape photo picker over the game screen: albums, detail paging, selection and Done. */
@RunWith(RobolectricTestRunner::class)
class PhotoPickerJobTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var host: Host

    @After
    fun closeScreens() = host.shutdown()

    /**
     * Polls for up to ten seconds of wall time, pumping the host 100 ms at a time; the final
     * assert fails the test if the condition never held.
     */
    private fun waitFor(ready: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!ready() && System.currentTimeMillis() < end) host.pump(100)
        assertTrue(ready())
    }

    @Test
    fun pickedPhotoGoesToUnity() {
        host = Host.boot()
        UnityPlayer.clearSentMessages()
        // LiveEventBus keeps its first application and broadcast receiver for the process; give it this test's
        AppUtils::class.java.getDeclaredField("sApplication").apply { isAccessible = true }.set(null, null)
        LiveEventBusCore.get().let { core ->
            core.javaClass.getDeclaredField("isRegisterReceiver").apply { isAccessible = true }.setBoolean(core, false)
        }
        LiveEventBus.config().setContext(host.app())
        // Two images go to Camera and one to Screens, which is what the album counts below expect.
        for ((name, album) in listOf("a" to "Camera", "b" to "Screens", "c" to "Camera")) {
            val file = File(tmp.root, "$name.jpg")
            ImageIO.write(BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "jpeg", file)
            host.line(":media $file $album")
        }
        SelectPhotoCropLandActivity.launch(host.front())
        waitFor { host.front() is SelectPhotoCropLandActivity }
        val picker = host.front() as SelectPhotoCropLandActivity
        val grid = picker.findViewById<RecyclerView>(R.id.rvClockIn)
        waitFor { grid.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, picker.findViewById<View>(R.id.permissionLayout).visibility)

        host.line(":tap dropDownTip")
        val albums = (picker.findViewById<RecyclerView>(R.id.rvChooseAlbumGroup).adapter as SystemAlbumGroupLandAdapter).data
        // "Recent" comes first and counts all three images, followed by each album with its own
        // count.
        assertEquals(listOf("Recent" to 3, "Camera" to 2, "Screens" to 1), albums.map { it.name to it.count })
        // Index 1 is Camera, which narrows the grid to its two images; index 0 later restores all
        // three.
        host.line(":tap rvChooseAlbumGroup 1")
        assertEquals(2, grid.adapter!!.itemCount)
        host.line(":tap dropDownTip")
        host.line(":tap rvChooseAlbumGroup 0")
        assertEquals(3, grid.adapter!!.itemCount)

        host.line(":tap rvClockIn 0 ivClockIn")
        assertTrue(host.front() is StatusPhotoDetailLandActivity)
        // Swiping left moves the detail pager from the first photo to position 1. That photo is
        // the one selected before going back, so the grid's selection is 1.
        host.line(":swipe ivAvatarDetail left")
        assertEquals(1, (host.front() as StatusPhotoDetailLandActivity).currentPosition)
        host.line(":tap ivSelectPhotoStatus")
        host.line(":tap ivClockInDetailLandBack")
        assertEquals(picker, host.front())
        assertEquals(1, (grid.adapter as SelectStatusPhotoLandAdapter).selectPosition)

        host.line(":tap btnDone")
        waitFor { host.front() !is SelectPhotoCropLandActivity }
        // The last openSystemAlbum message is the Done reply, and its localUrl must name a file
        // that exists.
        val reply = UnityPlayer.sentMessages().map { JSONObject(it[2]) }.last { it.getString("funcName") == "openSystemAlbum" }
        val data = JSONObject(reply.getString("data"))
        assertEquals(1, data.getInt("mediaType"))
        assertTrue(File(data.getString("localUrl")).isFile)
    }

    @Test
    fun refusedAccessOffersTheSettings() {
        host = Host.boot()
        // Image read permission is denied before the picker opens. It then shows the no-access
        // text and the settings button, the album drop-down can't be clicked, and the grid stays
        // empty.
        host.line(":deny android.permission.READ_MEDIA_IMAGES")
        SelectPhotoCropLandActivity.launch(host.front())
        waitFor { host.front() is SelectPhotoCropLandActivity }
        val picker = host.front() as SelectPhotoCropLandActivity
        waitFor { picker.findViewById<View>(R.id.tvNoAccess).isShown }
        assertTrue(picker.findViewById<View>(R.id.btnOpenSetting).isShown)
        assertEquals(false, picker.findViewById<View>(R.id.dropDownTip).isClickable)
        assertEquals(0, picker.findViewById<RecyclerView>(R.id.rvClockIn).adapter!!.itemCount)
    }
}
