/*
 * Holds one row of the prop table in five fields, filled through setters: an id, a key with its
 * value and default, and a package name.
 */
package com.lorrizo.tomobox.model.prop;

/**
 * One row of the prop table.
 */
public class GlobalProp {

    private int id;
    private String key;
    private String value;
    private String defaults;
    private String pkg;

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaults(String defaults) {
        this.defaults = defaults;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
