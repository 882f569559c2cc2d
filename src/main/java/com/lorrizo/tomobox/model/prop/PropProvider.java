/*
 * Serves the prop table of PropSQLiteHelper through a ContentProvider whose authority comes from
 * GlobalConst. Only the path prop is routed: getTableName maps a matching URI to the table name,
 * and an operation on any other URI touches no database, returning null from query and insert or 0
 * from delete and update. Projections, selections and arguments pass straight to SQLiteDatabase.
 */
package com.lorrizo.tomobox.model.prop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class PropProvider extends ContentProvider {

    public static final String AUTHORITY = GlobalConst.DEF_CONTENT_AUTHORITY;
    private static final String PROP = "prop";
    private static final int CODE_PROP = 1;
    /**
     * Static, so it is built once per process with the authority read from GlobalConst.
     */
    private static final UriMatcher uriMatcher;
    private PropSQLiteHelper sqliteHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PROP, CODE_PROP);
    }

    @Override
    public boolean onCreate() {

        // SQLiteOpenHelper opens or creates the database file only on the first
        // getReadableDatabase or getWritableDatabase call.
        sqliteHelper = new PropSQLiteHelper(getContext());
        return true;
    }

    private String getTableName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String tableName = null;

        if (uriMatcher.match(uri) == CODE_PROP) {
            tableName = PROP;
        }

        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty or null table name, from a null or unmatched URI, skips the database.
        String tableName = getTableName(uri);
        Cursor cursor = null;

        if (!TextUtils.isEmpty(tableName)) {
            // groupBy and having are always null; the caller's sortOrder passes through.
            cursor = sqliteHelper.getReadableDatabase().query(tableName, projection,
                    selection, selectionArgs, null, null, sortOrder);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);

        if (!TextUtils.isEmpty(tableName)) {
            long rowId = sqliteHelper.getWritableDatabase().insert(tableName, null, values);
            // SQLite gives rowId -1 when the insert fails, such as for a duplicate key, so the
            // returned URI then ends in /-1.
            return ContentUris.appendId(uri.buildUpon(), rowId).build();
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        if (!TextUtils.isEmpty(tableName)) {
            return sqliteHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        if (!TextUtils.isEmpty(tableName)) {
            // Returns SQLite's count of updated rows, which PropHelper.put compares against zero.
            return sqliteHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);
        }
        return 0;
    }
}
