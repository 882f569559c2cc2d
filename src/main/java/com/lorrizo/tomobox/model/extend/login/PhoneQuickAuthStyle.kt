/*
 * Turns an optional JSON style string into an AuthUIConfig for a one-tap phone login page, falling
 * back to built-in defaults for anything missing or wrongly typed. build runs parse on the raw
 * text, wraps the result in Style, takes one child Style per section, and reads typed values from
 * each with a fallback. It then derives vertical offsets from the screen height left below the
 * status bar and a fixed nav bar. It also draws the back arrow, the checkbox bitmaps and the
 * pressed, disabled and normal button drawables in code. The object holds no mutable state, so
 * each build call is independent.
 */
package com.lorrizo.tomobox.model.extend.login

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.Base64
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.lorrizo.tomobox.R

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

import org.json.JSONObject

/**
 * Builds the phone quick-auth page config from a JSON style ([raw]).
 * Sections (logo, slogan, number, button, change, checkbox, privacy, layout)
 * and their keys drive the page; missing or unparsable values fall back to
 * hardcoded defaults. Sizes are in dp.
 */
object PhoneQuickAuthStyle {

    /**
     * Added to the status bar height, in dp, to give the height that sits above the content area.
     */
    private const val NAV_HEIGHT_DP = 50

    /**
     * Pairs userAgreement and privacyPolicy with fixed agreement titles. Every numeric value
     * handed to the builder is a dp value rounded to an Int.
     */
    fun build(
        activity: Activity,
        raw: String?,
        userAgreement: String,
        privacyPolicy: String,
    ): AuthUIConfig {
        // parse never throws, and a missing section becomes an empty Style, so every lookup below
        // can fall back independently.
        val root = Style(parse(raw))
        val logo = root.child("logo")
        val slogan = root.child("slogan")
        val number = root.child("number")
        val button = root.child("button")
        val change = root.child("change")
        val checkbox = root.child("checkbox")
        val privacy = root.child("privacy")
        val layout = root.child("layout")

        val res = activity.resources
        // Divides pixel measurements into dp so they can be mixed with the dp values from the
        // style.
        val density = res.displayMetrics.density

        // Fallbacks are RRGGBB ints; color() forces them opaque, so 0xF9F8F0 becomes 0xFFF9F8F0.
        val background = root.color("background", 0xF9F8F0)
        val backColor = root.color("backColor", 0x775025)
        val sideMargin = layout.float("sideMargin", 28f)
        // Fraction of the content height at which the slogan is placed; the number, button and
        // switch link are stacked below it by fixed gaps.
        val ratio = layout.float("contentTopRatio", 0.34f)
        val sloganGap = layout.float("sloganToNumber", 36f)
        val numberGap = layout.float("numberToButton", 74f)
        val buttonGap = layout.float("buttonToChange", 24f)
        val btnHeight = button.float("height", 56f)
        val btnDepth = button.float("depth", 5f)
        val btnFace = button.color("face", 0x5CC78F)
        val btnEdge = button.color("edge", 0x4CA777)

        // Example: a 72 px status bar at density 3 is 24 dp, plus 50, giving 74 dp.
        val navTotal = statusBarHeight(res) / density + NAV_HEIGHT_DP
        // Continuing the example, 2400 px tall at density 3 is 800 dp, minus 74 gives 726 dp.
        val contentHeight = res.displayMetrics.heightPixels / density - navTotal
        // 726 × 0.34 = 246.84; adding 36 gives numberTop 282.84, and adding 74 gives buttonTop
        // 356.84, which rounds to 357.
        val sloganTop = contentHeight * ratio
        val numberTop = sloganTop + sloganGap
        val buttonTop = numberTop + numberGap

        // The logo's top is measured from the screen top, so navTotal is subtracted and the result
        // is clamped to at least 16: 88 − 74 = 14 becomes 16. The switch link sits below the
        // button's full height: 356.84 + 56 + 24 rounds to 437. The light-status-bar flag is true
        // unless statusBar is exactly "light". The unchecked checkbox branch reads only the border
        // color, so its fill and tick arguments are ignored.
        return AuthUIConfig.Builder()
            // --- page ---
            .setPageBackgroundDrawable(ColorDrawable(background))
            .setStatusBarColor(background)
            .setLightColor(root.string("statusBar", "dark") != "light")
            .setNavColor(background)
            .setNavText("")
            .setNavReturnImgDrawable(BitmapDrawable(res, backBitmap(backColor, density)))
            .setNavReturnImgWidth(24)
            .setNavReturnImgHeight(24)
            .setBottomNavColor(background)
            // web pages share the auth page background
            .setWebNavColor(background)
            .setWebNavTextColor(backColor)
            .setWebViewStatusBarColor(background)
            // --- brand wordmark ---
            .setLogoHidden(false)
            .setLogoImgDrawable(logoDrawable(activity, logo.optString("png")))
            .setLogoWidth(logo.float("width", 161.7f).roundToInt())
            .setLogoHeight(logo.float("height", 27.4f).roundToInt())
            .setLogoOffsetY(
                maxOf(16f, logo.float("top", 88f) - navTotal).roundToInt(),
            )
            .setLogoScaleType(ImageView.ScaleType.FIT_CENTER)
            // --- slogan ---
            .setSloganTextColor(slogan.color("color", 0x9E937D))
            .setSloganTextSizeDp(slogan.float("size", 13f).roundToInt())
            .setSloganTypeface(slogan.typeface("weight", "medium"))
            .setSloganOffsetY(sloganTop.roundToInt())
            // --- carrier-masked number ---
            .setNumberColor(number.color("color", 0x775025))
            .setNumberSizeDp(number.float("size", 32f).roundToInt())
            .setNumberTypeface(number.typeface("weight", "bold"))
            .setNumFieldOffsetY(numberTop.roundToInt())
            // --- one-tap button ---
            .setLogBtnText(button.string("text", "本机号码一键登录"))
            .setLogBtnTextColor(button.color("textColor", 0xFFFDF4))
            .setLogBtnTextSizeDp(button.float("textSize", 18f).roundToInt())
            .setLogBtnTypeface(button.typeface("weight", "heavy"))
            .setLogBtnBgStateListDrawable(pillStates(btnFace, btnEdge, btnHeight, btnDepth, density))
            .setLogBtnHeight(btnHeight.roundToInt())
            .setLogBtnMarginLeftAndRight(sideMargin.roundToInt())
            .setLogBtnOffsetY(buttonTop.roundToInt())
            // --- switch account ---
            .setSwitchAccHidden(false)
            .setSwitchAccText(change.string("text", "其他手机号登录"))
            .setSwitchAccTextColor(change.color("color", 0x775025))
            .setSwitchAccTextSizeDp(change.float("size", 16f).roundToInt())
            .setSwitchTypeface(change.typeface("weight", "bold"))
            .setSwitchOffsetY((buttonTop + btnHeight + buttonGap).roundToInt())
            // --- agreement ---
            .setAppPrivacyOne("《用户协议》", userAgreement)
            .setAppPrivacyTwo("《隐私政策》", privacyPolicy)
            .setPrivacyBefore(privacy.string("preText", "我已阅读并同意"))
            .setAppPrivacyColor(
                privacy.color("textColor", 0x715E41),
                privacy.color("linkColor", 0x3F7D68),
            )
            .setPrivacyOperatorColor(privacy.color("linkColor", 0x3F7D68))
            .setPrivacyTextSizeDp(privacy.float("size", 13f).roundToInt())
            .setProtocolTypeface(privacy.typeface("weight", "medium"))
            .protocolLineSpaceDp(privacy.float("lineSpacing", 4f).roundToInt())
            .setPrivacyMargin(sideMargin.roundToInt())
            // --- checkbox ---
            .setCheckedImgDrawable(
                BitmapDrawable(
                    res,
                    checkBitmap(
                        checkbox.float("size", 22f), density, true,
                        checkbox.color("checkedFill", 0x5CC78F),
                        checkbox.color("checkedTick", 0xFFFFFF),
                        0,
                    ),
                ),
            )
            .setUncheckedImgDrawable(
                BitmapDrawable(
                    res,
                    checkBitmap(
                        checkbox.float("size", 22f), density, false, 0,
                        -1, checkbox.color("uncheckedBorder", 0xD9D3C3),
                    ),
                ),
            )
            .setCheckBoxWidth(checkbox.float("size", 22f).roundToInt())
            .setCheckBoxHeight(checkbox.float("size", 22f).roundToInt())
            .setPrivacyState(checkbox.bool("defaultChecked", true))
            .create()
    }

    // --- style parsing ---------------------------------------------------------

    // Accepts a JSON object, or a JSON string literal that encodes one;
    // anything else yields an empty style.
    private fun parse(raw: String?): JSONObject {
        // Null, empty or whitespace-only input yields an empty style.
        if (raw.isNullOrBlank()) return JSONObject()
        // First attempt: raw is itself a JSON object.
        val direct = runCatching<JSONObject?> { JSONObject(raw) }.getOrNull()
        if (direct != null) return direct
        // Second attempt: wraps raw as the value of "v" so that a quoted, escaped JSON string is
        // unescaped and then parsed as an object; any failure on the way becomes null.
        val boxed = runCatching<JSONObject?> {
            JSONObject(JSONObject("""{"v":$raw}""").getString("v"))
        }.getOrNull()
        return boxed ?: JSONObject()
    }

    /**
     * Every getter checks the type with a safe cast, so a value of the wrong JSON type falls back
     * instead of throwing.
     */
    private class Style(private val json: JSONObject) {
        /**
         * A missing key, or a non-object value, gives an empty Style.
         */
        fun child(key: String) = Style(json.optJSONObject(key) ?: JSONObject())

        /**
         * Empty strings count as absent, so they also fall back.
         */
        fun optString(key: String): String? = (json.opt(key) as? String)?.takeIf { it.isNotEmpty() }

        fun string(key: String, fallback: String) = optString(key) ?: fallback

        /**
         * Accepts any JSON number, integer or decimal; a numeric string such as "28" is not a
         * Number and falls back.
         */
        fun float(key: String, fallback: Float): Float = (json.opt(key) as? Number)?.toFloat() ?: fallback

        /**
         * Only a real JSON boolean is used; the string "true" falls back.
         */
        fun bool(key: String, fallback: Boolean): Boolean = (json.opt(key) as? Boolean) ?: fallback

        // Hex color string (`RRGGBB` or `RRGGBBAA`, `#` optional) as an ARGB int;
        // otherwise the fallback with alpha forced to 0xFF.
        fun color(key: String, fallback: Int): Int {
            // An unparsable hex string also takes the fallback path.
            return optString(key)?.let(::parseHex) ?: (0xFF000000.toInt() or fallback)
        }

        // Weight names (regular/medium/semibold/bold/heavy) -> Typeface;
        // API 28+ honors exact weights via Typeface.create.
        fun typeface(weightKey: String, default: String): Typeface {
            // The default name is used only when the key is absent; an unrecognised name maps to
            // 500 (medium), not to the default.
            val weight = when (string(weightKey, default)) {
                "regular" -> 400
                "medium" -> 500
                "semibold" -> 600
                "bold" -> 700
                "heavy" -> 800
                else -> 500
            }
            // Exact weights are honoured only on API 28 and above.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface.create(Typeface.DEFAULT, weight, false)
            } else {
                // Before API 28, semibold, bold and heavy all become DEFAULT_BOLD, while regular,
                // medium and unknown names become DEFAULT.
                if (weight >= 600) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }

        // 6 digits are opaque RRGGBB; 8 digits are RRGGBBAA.
        private fun parseHex(hex: String): Int? {
            // Whitespace and a leading # are stripped before the length check.
            val body = hex.trim().removePrefix("#")
            if (body.length != 6 && body.length != 8) return null
            // Parsed as a Long so that eight digits with the top bit set still fit; non-hex text
            // returns null.
            val value = body.toLongOrNull(16) ?: return null
            // Moves the trailing alpha byte to the front: "FF000080" becomes 0x80FF0000, red at
            // half alpha.
            return if (body.length == 6) {
                (value or 0xFF000000L).toInt()
            } else {
                (((value and 0xFF) shl 24) or ((value shr 8) and 0xFFFFFF)).toInt()
            }
        }
    }

    // --- assets & drawables ----------------------------------------------------

    private fun statusBarHeight(res: Resources): Int {
        // Looks up the platform's own status bar dimension by name at runtime.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Returns pixels; if the resource is not found, it uses 24 dp converted to pixels.
        return if (id > 0) res.getDimensionPixelSize(id) else (24 * res.displayMetrics.density).roundToInt()
    }

    /**
     * The logo section's "png" key holds base64 image data. Bad base64 throws inside runCatching,
     * and undecodable bytes give a null bitmap; both cases fall back to the bundled wordmark.
     */
    private fun logoDrawable(activity: Activity, base64: String?): Drawable? {
        val bitmap = base64?.let {
            runCatching {
                val bytes = Base64.decode(it, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
        }
        return bitmap?.let { BitmapDrawable(activity.resources, it) }
            ?: ContextCompat.getDrawable(activity, R.drawable.splash_wordmark)
    }

    // 3D pill button: face over a solid edge strip.
    private fun pillStates(face: Int, edge: Int, height: Float, depth: Float, density: Float): StateListDrawable {
        // Builds three separate drawables, one per state: normal, pressed and disabled.
        val normal = pill(face, edge, height, depth, density, pressed = false)
        val pressed = pill(face, edge, height, depth, density, pressed = true)
        // The disabled look is the normal pill with face and edge at half their alpha.
        val dim = pill(
            withAlpha(face, 0.5f), withAlpha(edge, 0.5f),
            height, depth, density, pressed = false,
        )
        // StateListDrawable uses the first entry that matches, so pressed is checked before
        // disabled. The empty state set matches everything, so it must come last.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(-android.R.attr.state_enabled), dim)
            addState(intArrayOf(), normal)
        }
    }

    /**
     * Stacks a face-colored pill over an edge-colored pill of the same shape to suggest depth.
     */
    private fun pill(face: Int, edge: Int, height: Float, depth: Float, density: Float, pressed: Boolean): Drawable {
        // A radius of half the face height makes both layers fully round.
        val faceHeight = height - depth
        // Local factories give each layer its own GradientDrawable instance.
        fun edgeDrawable() = GradientDrawable().apply {
            setColor(edge)
            cornerRadius = faceHeight * density / 2
        }
        fun faceDrawable() = GradientDrawable().apply {
            setColor(face)
            cornerRadius = faceHeight * density / 2
        }
        // Total drawable height in pixels, used to turn top insets into bottom insets.
        val total = height * density
        // When pressed, the face drops by 60% of the depth; top + lip always equals depth, so the
        // edge layer does not move.
        val top = if (pressed) depth * 0.6f else 0f
        val lip = if (pressed) depth * 0.4f else depth
        return LayerDrawable(arrayOf<Drawable>(edgeDrawable(), faceDrawable())).apply {
            // Layer 0 (edge) and layer 1 (face) are each faceHeight tall, placed by top inset; bottom
            // insets clamp at 0. The edge sits the lip below the face. Defaults height 56, depth 5,
            // faceHeight 51: normal face 0..51 and edge 5..56; pressed face 3..54 and edge 5..56.
            setLayerInset(0, 0, ((top + lip) * density).roundToInt(), 0, ((total - (top + lip) * density - faceHeight * density).roundToInt()).coerceAtLeast(0))
            // The face layer's top inset is top, and its bottom inset is whatever remains of the
            // total height below the face.
            setLayerInset(1, 0, (top * density).roundToInt(), 0, ((total - top * density - faceHeight * density).roundToInt()).coerceAtLeast(0))
        }
    }

    /**
     * Scales the color's existing alpha rather than replacing it: 255 × 0.5 = 127.5, which rounds
     * to 128.
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        val a = (Color.alpha(color) * alpha).roundToInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    // Round checkbox drawn as a bitmap on a 22-unit grid.
    private fun checkBitmap(
        sizeDp: Float,
        density: Float,
        checked: Boolean,
        fill: Int,
        tick: Int,
        border: Int,
    ): Bitmap {
        // At least 1 px, because a zero-sized bitmap cannot be created.
        val px = (sizeDp * density).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // One grid unit; at 22 dp and density 3 the bitmap is 66 px, so one unit is 3 px.
        val stroke = px / 22f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (checked) {
            paint.style = Paint.Style.FILL
            paint.color = fill
            // The filled circle covers the whole bitmap.
            canvas.drawOval(RectF(0f, 0f, px.toFloat(), px.toFloat()), paint)
            paint.style = Paint.Style.STROKE
            paint.color = tick
            // The tick is 2.2 units wide, with rounded ends and corner.
            paint.strokeWidth = stroke * 2.2f
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            // Same value as stroke. The tick path runs (6, 11.5) → (9.5, 15) → (16, 7.5) in grid
            // units.
            val u = px / 22f
            val path = Path().apply {
                moveTo(6f * u, 11.5f * u)
                lineTo(9.5f * u, 15f * u)
                lineTo(16f * u, 7.5f * u)
            }
            canvas.drawPath(path, paint)
        } else {
            paint.style = Paint.Style.STROKE
            paint.color = border
            paint.strokeWidth = stroke * 2f
            // The oval is inset by one unit and stroked two units wide, centred on that inset, so
            // the ring spans from the bitmap edge inward without being clipped.
            canvas.drawOval(RectF(stroke, stroke, px - stroke, px - stroke), paint)
        }
        return bitmap
    }

    // chevron-left back arrow for the nav bar
    private fun backBitmap(color: Int, density: Float): Bitmap {
        // Always 24 dp, matching the 24 passed as the return image's width and height; at density
        // 3 this is 72 px.
        val px = (24 * density).roundToInt()
        val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            this.color = color
            // 2.5 units of the 24-unit grid; at 72 px that is 7.5 px.
            strokeWidth = 2.5f * px / 24f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val u = px / 24f
        val path = Path().apply {
            // Draws from the upper right to the apex at (7, 12) and back to the lower right, so
            // the arrow points left.
            moveTo(15f * u, 4f * u)
            lineTo(7f * u, 12f * u)
            lineTo(15f * u, 20f * u)
        }
        Canvas(bitmap).drawPath(path, paint)
        return bitmap
    }

}
