/*
 * Manual test screen that drives billing calls and an image picker through a UnityHelper. The
 * helper is set up in onCreate before a fixed list of product ids is sent for prices. The buttons
 * then buy the base plan, refetch prices, query VIP status, restore purchases or open the gallery.
 * A picked image returns through onActivityResult, where its URI is resolved to a file path only
 * for logging.
 */
package com.lorrizo.tomobox.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.lorrizo.tomobox.R
import com.lorrizo.tomobox.utils.UnityHelper

import kotlin.io.use

class TestActivity : AppCompatActivity() {

    private val basePlanId = "skinzy-sub-weekly"

    companion object {
        const val REQUEST_CODE_PICK_IMAGE = 1001
    }

    /**
     * Constructed with the activity when the instance is created, but no helper call is made until
     * unityProxy.onCreate has run in onCreate.
     */
    private val unityProxy = UnityHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_activity)

        /// 初始化 UnityHelper
        unityProxy.onCreate()

        initSubInfos()
        initView()
        initViewModels()
    }

    //region InitData
    private fun initSubInfos() {
        val productIds = arrayListOf(
            "skinzy-sub-weekly",
            "skinzy-sub-monthly",
            "skinzy-sub-annualy-original",
            "skinzy-annual-offer"
        )

        unityProxy.unityGetPriceList(productIds)
    }

    private fun getSubStatus() {
        unityProxy.getVipInfo()
    }
    //endregion

    //region InitView
    private fun initView() {
        findViewById<Button>(R.id.btnSubscription).apply {
            setOnClickListener {
                startSub()
            }
        }

        findViewById<Button>(R.id.btnGetSubScription).setOnClickListener {
            initSubInfos()
        }

        findViewById<Button>(R.id.btnGetSubStatus).setOnClickListener {
            getSubStatus()
        }

        findViewById<Button>(R.id.btnRestore).setOnClickListener {
            unityProxy.playerRestore()
        }

        findViewById<Button>(R.id.btnOpenGallery).setOnClickListener {
            openGallery()
        }
    }
    //endregion

    //region InitViewModels
    private fun initViewModels() {
    }
    //endregion

    private fun startSub() {
        // The purchase is made for basePlanId and paired with the device's unique id from the
        // utility library.
        unityProxy.playerPurchase(basePlanId, DeviceUtils.getUniqueDeviceId())
    }

    // 打开相册
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
        }
        // The request code is how onActivityResult tells this result apart from others.
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes are ignored, and a result with no data URI is
        // dropped.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            val uri = data?.data
            uri?.let { handleImageUri(it) }
        }
    }

    private fun getRealPathFromUri(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Only the DATA column is queried. A null cursor and an empty cursor both yield null, and
        // use closes the cursor on either return path.
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            return if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.getString(columnIndex)
            } else null
        }
        return null
    }

    private fun handleImageUri(uri: Uri) {
        LogUtils.d("handleImageUri -> ${getRealPathFromUri(uri)}")
    }
}
