/*
 * Names the prop table and its columns; the id column reuses the BaseColumns _ID name.
 */
package com.lorrizo.tomobox.model.prop;

import android.provider.BaseColumns;

public interface PropTable extends BaseColumns {
    String TABLE_NAME = "prop";
    String FIELD_ID = _ID;
    String FIELD_KEY = "key";
    String FIELD_VALUE = "value";
    String FIELD_DEFAULT = "defaults";
    /**
     * package 值 为 设置 prop 时的包名
     */
    String FIELD_PACKAGE = "package";
}
