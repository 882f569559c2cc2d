/*
 * Each setting is only recorded under its name and read back with get, unlike the carrier SDK,
 * whose config styles the login page it shows.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Carrier one-tap login stand-in: the auth page's look, kept as named values (a setter's name
 * without "set"; two-value setters keep a list). The stand-in draws no page.
 */
public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * A name that was never set gives null. An int setter's value comes back boxed as an Integer,
     * and a two-value setter's value comes back as a two-element list, so setAppPrivacyColor(base,
     * link) reads back as [base, link].
     */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        /**
         * Calling the same setter again replaces the earlier value under that name.
         */
        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        /**
         * The builder's map is copied, so setters called on the builder afterwards leave an
         * already created config unchanged.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }

        public Builder setPageBackgroundDrawable(Drawable value) { return put("pageBackgroundDrawable", value); }
        public Builder setStatusBarColor(int value) { return put("statusBarColor", value); }
        public Builder setLightColor(boolean value) { return put("lightColor", value); }
        public Builder setNavColor(int value) { return put("navColor", value); }
        public Builder setNavText(String value) { return put("navText", value); }
        public Builder setNavReturnImgDrawable(Drawable value) { return put("navReturnImgDrawable", value); }
        public Builder setNavReturnImgWidth(int value) { return put("navReturnImgWidth", value); }
        public Builder setNavReturnImgHeight(int value) { return put("navReturnImgHeight", value); }
        public Builder setBottomNavColor(int value) { return put("bottomNavColor", value); }
        public Builder setWebNavColor(int value) { return put("webNavColor", value); }
        public Builder setWebNavTextColor(int value) { return put("webNavTextColor", value); }
        public Builder setWebViewStatusBarColor(int value) { return put("webViewStatusBarColor", value); }
        public Builder setLogoHidden(boolean value) { return put("logoHidden", value); }
        public Builder setLogoImgDrawable(Drawable value) { return put("logoImgDrawable", value); }
        public Builder setLogoWidth(int value) { return put("logoWidth", value); }
        public Builder setLogoHeight(int value) { return put("logoHeight", value); }
        public Builder setLogoOffsetY(int value) { return put("logoOffsetY", value); }
        public Builder setLogoScaleType(ImageView.ScaleType value) { return put("logoScaleType", value); }
        public Builder setSloganTextColor(int value) { return put("sloganTextColor", value); }
        public Builder setSloganTextSizeDp(int value) { return put("sloganTextSizeDp", value); }
        public Builder setSloganTypeface(Typeface value) { return put("sloganTypeface", value); }
        public Builder setSloganOffsetY(int value) { return put("sloganOffsetY", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberSizeDp(int value) { return put("numberSizeDp", value); }
        public Builder setNumberTypeface(Typeface value) { return put("numberTypeface", value); }
        public Builder setNumFieldOffsetY(int value) { return put("numFieldOffsetY", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSizeDp(int value) { return put("logBtnTextSizeDp", value); }
        public Builder setLogBtnTypeface(Typeface value) { return put("logBtnTypeface", value); }
        public Builder setLogBtnBgStateListDrawable(StateListDrawable value) { return put("logBtnBgStateListDrawable", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnMarginLeftAndRight(int value) { return put("logBtnMarginLeftAndRight", value); }
        public Builder setLogBtnOffsetY(int value) { return put("logBtnOffsetY", value); }
        public Builder setSwitchAccHidden(boolean value) { return put("switchAccHidden", value); }
        public Builder setSwitchAccText(String value) { return put("switchAccText", value); }
        public Builder setSwitchAccTextColor(int value) { return put("switchAccTextColor", value); }
        public Builder setSwitchAccTextSizeDp(int value) { return put("switchAccTextSizeDp", value); }
        public Builder setSwitchTypeface(Typeface value) { return put("switchTypeface", value); }
        public Builder setSwitchOffsetY(int value) { return put("switchOffsetY", value); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", Arrays.asList(name, url)); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", Arrays.asList(name, url)); }
        public Builder setPrivacyBefore(String value) { return put("privacyBefore", value); }
        public Builder setAppPrivacyColor(int base, int link) { return put("appPrivacyColor", Arrays.asList(base, link)); }
        public Builder setPrivacyOperatorColor(int value) { return put("privacyOperatorColor", value); }
        public Builder setPrivacyTextSizeDp(int value) { return put("privacyTextSizeDp", value); }
        public Builder setProtocolTypeface(Typeface value) { return put("protocolTypeface", value); }
        public Builder protocolLineSpaceDp(int value) { return put("protocolLineSpaceDp", value); }
        public Builder setPrivacyMargin(int value) { return put("privacyMargin", value); }
        public Builder setCheckedImgDrawable(Drawable value) { return put("checkedImgDrawable", value); }
        public Builder setUncheckedImgDrawable(Drawable value) { return put("uncheckedImgDrawable", value); }
        public Builder setCheckBoxWidth(int value) { return put("checkBoxWidth", value); }
        public Builder setCheckBoxHeight(int value) { return put("checkBoxHeight", value); }
        public Builder setPrivacyState(boolean value) { return put("privacyState", value); }
    }
}
