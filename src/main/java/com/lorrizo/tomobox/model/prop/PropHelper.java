/*
 * Client side of the prop store: static methods read, write and delete string values by key
 * through the ContentResolver, addressing PropProvider with the URI from getPropURI. Reads select
 * the key with a bound argument and take the first row, and since the key column is unique there
 * is at most one. put first asks isExistKey and then updates or inserts, stamping the caller's
 * package name on the row. get, put and delete catch exceptions and return null, a default or
 * false, while isExistKey and getGlobalProp let them propagate.
 */
package com.lorrizo.tomobox.model.prop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 通过 PropProvider 读写 prop 表中的键值数据
 */
public abstract class PropHelper {

    /**
     * Parsed on every call from GlobalConst.DEF_CONTENT_PROP; its authority and path match the
     * single entry in PropProvider's UriMatcher.
     */
    public static Uri getPropURI () {
        return Uri.parse(GlobalConst.DEF_CONTENT_PROP);
    }


    /**
     * 判断key值是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean isExistKey(Context context, String key) {

        // A null context or empty key gives false without touching the provider.
        if (context != null && !TextUtils.isEmpty(key)) {
            Uri contentUri = getPropURI();
            ContentResolver contentResolver = context.getContentResolver();
            // Only the key column is projected, since the row count alone answers the question.
            Cursor cursor = contentResolver.query(contentUri, new String[]{PropTable.FIELD_KEY}, PropTable.FIELD_KEY + "=?", new String[]{key}, null);
            // A null cursor, which PropProvider returns for an unmatched URI, counts as absent.
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();
            cursor.close();
            return count > 0;
        }

        return false;
    }

    /**
     * 获取key对应的数据值
     *
     * @param context
     * @param key
     * @return 不存在或者异常时返回空
     */
    public static String get(Context context, String key) {
        try {
            String value = null;
            if (context != null && !TextUtils.isEmpty(key)) {
                Uri contentUri = getPropURI();
                ContentResolver contentResolver = context.getContentResolver();

                Cursor cursor = contentResolver.query(contentUri, new String[]{PropTable.FIELD_VALUE}, PropTable.FIELD_KEY + "=?", new String[]{key}, null);
                if (cursor == null) {
                    return value;
                }

                // moveToFirst is false when no row matches, leaving value null.
                if (cursor.moveToFirst()) {
                    // A row whose value column holds SQL NULL also yields null here, the same
                    // result as a missing key.
                    value = cursor.getString(cursor.getColumnIndex(PropTable.FIELD_VALUE));
                }

                cursor.close();
                return value;
            }

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取key对应的数据值
     * 如果之前没有设置过，或者设置值为空的时候，可以返回默认值。
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return 不存在或者异常时返回默认值
     */
    public static String get(Context context, String key, String defaultValue) {
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                Uri contentUri = getPropURI();
                ContentResolver contentResolver = context.getContentResolver();

                Cursor cursor = contentResolver.query(contentUri, new String[]{PropTable.FIELD_VALUE},
                        PropTable.FIELD_KEY + "=?", new String[]{key}, null);
                if (cursor == null) {
                    return defaultValue;
                }

                String value = null;
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex(PropTable.FIELD_VALUE));
                }

                cursor.close();
                // Only null falls back: a stored empty string is returned as "" rather than
                // defaultValue.
                if (value != null) {
                    return value;
                } else {
                    return defaultValue;
                }
            }

        } catch (Exception e) {

        }
        // Reached for a null context or empty key and after any exception.
        return defaultValue;
    }

    /**
     * 获取key所对应的整个数据
     *
     * @param context
     * @param key
     * @return 不存在时返回空
     */
    public static GlobalProp getGlobalProp(Context context, String key) {
        GlobalProp prop = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            Uri contentUri = getPropURI();
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver.query(contentUri, new String[]
                            {PropTable.FIELD_ID, PropTable.FIELD_VALUE, PropTable.FIELD_DEFAULT, PropTable.FIELD_PACKAGE},
                    PropTable.FIELD_KEY + "=?", new String[]{key}, null);
            // Null only here and for a null context or empty key; a key with no row instead yields
            // an empty GlobalProp whose fields stay unset.
            if (cursor == null) {
                return prop;
            }

            prop = new GlobalProp();
            if (cursor.moveToFirst()) {
                // Each column is found by name through getColumnIndex, so the order of the
                // projection above does not matter.
                prop.setId(cursor.getInt(cursor.getColumnIndex(PropTable.FIELD_ID)));
                prop.setKey(key);
                prop.setValue(cursor.getString(cursor.getColumnIndex(PropTable.FIELD_VALUE)));
                prop.setDefaults(cursor.getString(cursor.getColumnIndex(PropTable.FIELD_DEFAULT)));
                prop.setPkg(cursor.getString(cursor.getColumnIndex(PropTable.FIELD_PACKAGE)));
            }

            cursor.close();
        }
        return prop;
    }

    /**
     * 存入key对应数据
     *
     * @param context
     * @param key
     * @param value
     * @param defaults 默认值
     * @return 返回是否存入成功
     */
    public static boolean put(Context context, String key, String value, String defaults) {
        boolean result = false;
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(PropTable.FIELD_KEY, key);
                contentValues.put(PropTable.FIELD_VALUE, value);
                // The package column is rewritten with the calling context's package on every
                // write.
                contentValues.put(PropTable.FIELD_PACKAGE, context.getPackageName());
                // An empty defaults is left out of the values, so an update keeps the row's
                // earlier defaults and an insert leaves that column NULL.
                if (!TextUtils.isEmpty(defaults)) {
                    contentValues.put(PropTable.FIELD_DEFAULT, defaults);
                }

                // The existence check and the write below are two separate provider calls.
                if (isExistKey(context, key)) {

                    //已存在，更新数据
                    int updateResult = contentResolver.update(getPropURI(),
                            contentValues, PropTable.FIELD_KEY + "=?", new String[]{key});
                    // update reports the number of rows changed; with the unique key that is 0 or
                    // 1.
                    result = updateResult > 0 ? true : false;

                } else {
                    //不存在，插入数据
                    Uri rowUri = contentResolver.insert(getPropURI(), contentValues);
                    // Example: a failed SQLite insert makes PropProvider return a URI ending in
                    // /-1, parsed as -1, so false; a null URI from an unmatched provider makes
                    // parseId throw, which the catch turns into false.
                    result = ContentUris.parseId(rowUri) >= 0;
                }
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 存入key对应数据
     *
     * @param context
     * @param key
     * @param value
     * @return 返回是否存入成功
     */
    public static boolean put(Context context, String key, String value) {
        // With null defaults, an existing row's defaults column is left as it was.
        return put(context, key, value, null);
    }

    /**
     * 删除key对应数据
     *
     * @param context
     * @param key
     * @return 返回是否删除成功
     */
    public static boolean delete(Context context, String key) {
        boolean result = false;
        try {
            if (context != null && !TextUtils.isEmpty(key)) {

                int deleteResult = context.getContentResolver().delete(getPropURI(), PropTable.FIELD_KEY + "=?", new String[]{key});
                // True only when at least one row was removed; deleting a key that is not stored
                // returns false.
                result = deleteResult > 0 ? true : false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
