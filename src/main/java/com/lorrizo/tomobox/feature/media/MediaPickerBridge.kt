/*
 * Connects Unity calls to an Android media picker and reports the results as BusPayload events on
 * LiveEventBus. Both entry points move to the UI thread and parse JSON params. The legacy path
 * first maps UnityAlbumType onto MediaPickerParams. openOnMainThread then claims the single
 * in-flight slot and starts MediaPickerActivity with the params as a JSON extra. The request id
 * and legacy album type stay in shared volatile fields until succeed or fail builds the reply and
 * calls release. A non-null legacy type selects the openSystemAlbum reply shape, and null selects
 * openMediaPicker.
 */
package com.lorrizo.tomobox.feature.media

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorrizo.tomobox.data.LiveEventBusTag
import com.lorrizo.tomobox.data.SystemAlbumToUnityResponse
import com.lorrizo.tomobox.data.UnityAlbumType
import com.lorrizo.tomobox.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * Unity <-> Kotlin 媒体选择桥接。
 *
 * 同时承载两套业务名：
 * - 新业务 `openMediaPicker`。
 * - 旧业务 `openSystemAlbum`：沿用 `UnityAlbumType` / `SystemAlbumToUnityResponse` 契约。
 *
 * 同一时刻最多只有一个进行中的请求，避免两边业务互相覆盖，也避免重复进入 Activity。
 *
 * 结果通过 LiveEventBus 的 `MEDIA_PICKER_RESULT` 事件发出。
 */
object MediaPickerBridge {
    private const val TAG = "MediaPickerBridge"
    const val FUNC_NAME = "openMediaPicker"
    const val LEGACY_FUNC_NAME = "openSystemAlbum"
    /**
     * Intent extra key under which the normalized params reach MediaPickerActivity as JSON.
     */
    const val EXTRA_PARAMS = "media_picker_params"

    /**
     * funcName tells Unity which callback the event answers, and data carries the JSON result or
     * error body for that callback.
     */
    data class BusPayload(
        /** Unity 回调函数名：openMediaPicker 或 openSystemAlbum。 */
        var funcName: String = FUNC_NAME,
        /** 1 为成功，0 为失败。 */
        var isSuccess: Int = 0,
        var data: String = ""
    )

    /** 旧业务错误体。 */
    private data class LegacyAlbumError(
        val code: String,
        val message: String,
        val errMsg: String
    )

    /**
     * Set only by compareAndSet in openOnMainThread and cleared only in release, so at most one
     * request holds the slot at a time.
     */
    private val inFlight = AtomicBoolean(false)

    /**
     * Empty while idle, and copied into openMediaPicker replies.
     */
    @Volatile
    private var pendingRequestId: String = ""

    /**
     * Null means the current request uses the openMediaPicker format. A value marks a legacy
     * request and is echoed back in SystemAlbumToUnityResponse.
     */
    @Volatile
    private var pendingLegacyAlbumType: Int? = null

    /** Unity 调用入口：在主线程解析参数、串行检查并启动选择器。 */
    @JvmStatic
    fun open(activity: Activity, rawParams: String?) {
        // Parsing and the slot check run on the main thread, whichever thread Unity calls from.
        activity.runOnUiThread {
            openOnMainThread(activity, parse(rawParams), null, rawParams)
        }
    }

    /** 旧业务入口：旧参数映射为媒体选择器参数后打开。 */
    @JvmStatic
    fun openSystemAlbum(activity: Activity, rawParams: String?) {
        activity.runOnUiThread {
            // Null only when Gson throws; blank input still yields default UnityAlbumType.
            val legacy = parseLegacy(rawParams)
            if (legacy == null) {
                // With no album type known, the failure is reported in legacy format as Photo, and
                // the slot and pending fields are left untouched.
                postStatelessFailure(
                    UnityAlbumType.AlbumType.Photo.value,
                    "",
                    MediaPickerErrorCode.INVALID_PARAMS,
                    "参数不是合法的 JSON: $rawParams"
                )
                return@runOnUiThread
            }
            openOnMainThread(activity, toPickerParams(legacy), legacy.albumType, rawParams)
        }
    }

    private fun parseLegacy(rawParams: String?): UnityAlbumType? {
        return try {
            if (rawParams.isNullOrBlank()) UnityAlbumType()
            else GsonUtils.fromJson(rawParams, UnityAlbumType::class.java) ?: UnityAlbumType()
        } catch (e: Exception) {
            Logger.e(TAG, "parse legacy params failed: ${e.message}")
            null
        }
    }

    /** 映射旧业务参数；图片可裁切，非图片沿用旧参数的时长。 */
    private fun toPickerParams(legacy: UnityAlbumType): MediaPickerParams {
        // Any album type other than Photo becomes audio. For Photo the result is IMAGE, crop only
        // when isCrop == 1, JPG_OR_PNG and no duration. For other types it is AUDIO, no crop, an
        // empty format and maxDurationSec = legacy.length.
        val isPhoto = legacy.albumType == UnityAlbumType.AlbumType.Photo.value
        return MediaPickerParams(
            mediaType = if (isPhoto) MediaType.IMAGE else MediaType.AUDIO,
            orientation = "portrait",
            maxCount = 1,
            crop = isPhoto && legacy.isCrop == 1,
            cropAspectRatio = legacy.cropAspectRatio,
            outputFormat = if (isPhoto) MediaOutputFormat.JPG_OR_PNG else "",
            maxDurationSec = if (isPhoto) 0 else legacy.length,
        ).normalized()
    }

    private fun openOnMainThread(
        activity: Activity,
        params: MediaPickerParams?,
        legacyAlbumType: Int?,
        rawParams: String?,
    ) {
        // A parse failure is reported without touching shared state, so a request already running
        // is not disturbed.
        if (params == null) {
            postStatelessFailure(
                legacyAlbumType,
                "",
                MediaPickerErrorCode.INVALID_PARAMS,
                "参数不是合法的 JSON: $rawParams"
            )
            return
        }
        // A losing caller gets BUSY tagged with its own requestId while the running request keeps
        // its fields.
        if (!inFlight.compareAndSet(false, true)) {
            postStatelessFailure(
                legacyAlbumType,
                params.requestId,
                MediaPickerErrorCode.BUSY,
                "上一次媒体选择尚未结束"
            )
            return
        }
        // The pending fields are filled after winning the slot and before launching, so the
        // activity's later succeed or fail call reads them.
        pendingRequestId = params.requestId
        pendingLegacyAlbumType = legacyAlbumType
        try {
            val intent = Intent(activity, MediaPickerActivity::class.java)
                .putExtra(EXTRA_PARAMS, GsonUtils.toJson(params))
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.e(TAG, "startActivity failed: ${e.message}")
            // fail reads the fields just set and releases the slot, so a failed launch does not
            // leave the picker locked as busy.
            fail(MediaPickerErrorCode.UNKNOWN, "无法打开选择器: ${e.message}")
        }
    }

    /** 选择完成后回报结果。 */
    fun succeed(items: List<MediaItemInfo>) {
        // Snapshot taken because release clears the field before posting.
        val legacyAlbumType = pendingLegacyAlbumType
        val payload = if (legacyAlbumType != null) {
            // Legacy replies carry only the first item. An empty list becomes an UNKNOWN error
            // body with isSuccess 0.
            val first = items.firstOrNull()
            BusPayload(
                funcName = LEGACY_FUNC_NAME,
                isSuccess = if (first != null) 1 else 0,
                data = if (first != null) {
                    GsonUtils.toJson(
                        SystemAlbumToUnityResponse(
                        legacyAlbumType,
                            first.localPath
                    )
                    )
                } else {
                    GsonUtils.toJson(LegacyAlbumError(
                        code = MediaPickerErrorCode.UNKNOWN,
                        message = "没有选中任何媒体",
                        errMsg = "${MediaPickerErrorCode.UNKNOWN}: 没有选中任何媒体"
                    ))
                }
            )
        } else {
            BusPayload(
                funcName = FUNC_NAME,
                isSuccess = 1,
                data = GsonUtils.toJson(MediaPickerResult(pendingRequestId, items))
            )
        }
        // Releasing before posting means the slot is already free when listeners receive the
        // payload.
        release()
        postPayload(payload)
    }

    /** 失败 / 取消路径统一收口。 */
    fun fail(code: String, message: String) {
        // The payload is built first because release wipes the request id and album type it needs.
        val payload = failurePayload(pendingLegacyAlbumType, pendingRequestId, code, message)
        release()
        postPayload(payload)
    }

    private fun postStatelessFailure(
        legacyAlbumType: Int?,
        requestId: String,
        code: String,
        message: String,
    ) {
        postPayload(failurePayload(legacyAlbumType, requestId, code, message))
    }

    private fun failurePayload(
        legacyAlbumType: Int?,
        requestId: String,
        code: String,
        message: String,
    ): BusPayload {
        return if (legacyAlbumType != null) {
            BusPayload(
                funcName = LEGACY_FUNC_NAME,
                isSuccess = 0,
                data = GsonUtils.toJson(LegacyAlbumError(
                    code = code,
                    message = message,
                    errMsg = "$code: $message"
                ))
            )
        } else {
            BusPayload(
                funcName = FUNC_NAME,
                isSuccess = 0,
                data = GsonUtils.toJson(MediaPickerError(requestId, code, message))
            )
        }
    }

    /** 仍有进行中的请求时以失败结束。 */
    fun failIfStillPending(code: String, message: String) {
        // Without this guard, a late call after completion would post a second failure with an
        // empty request id.
        if (inFlight.get()) fail(code, message)
    }

    private fun release() {
        pendingRequestId = ""
        pendingLegacyAlbumType = null
        inFlight.set(false)
    }

    private fun postPayload(payload: BusPayload) {
        // Logs the full data JSON, including chosen file paths.
        Logger.d(TAG, "post ${payload.funcName} isSuccess=${payload.isSuccess} data=${payload.data}")
        LiveEventBus.get(LiveEventBusTag.MEDIA_PICKER_RESULT, BusPayload::class.java).post(payload)
    }

    private fun parse(rawParams: String?): MediaPickerParams? {
        // 空参数按默认配置处理；解析失败返回 null，由调用方回报错误。
        if (rawParams.isNullOrBlank()) return MediaPickerParams().normalized()
        return try {
            (GsonUtils.fromJson(rawParams, MediaPickerParams::class.java)
                ?: MediaPickerParams()).normalized()
        } catch (e: Exception) {
            Logger.e(TAG, "parse params failed: ${e.message}")
            null
        }
    }
}
