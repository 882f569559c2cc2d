/*
 * Input filter that rejects an entire insertion when any of its chars is a UTF-16 surrogate half
 * or in the OTHER_SYMBOL category, which catches emoji outside and inside the basic plane.
 */
package com.lorrizo.tomobox.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 表情字符过滤
 */
public class EmojiExcludeFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                // Returning "" drops the whole insertion; returning null below keeps it unchanged.
                return "";
            }
        }
        return null;
    }
}
