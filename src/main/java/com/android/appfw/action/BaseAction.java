/*
 * Base for actions tied to a view: a subclass supplies run, and callers use checkAndRun, which
 * skips the work when the view is null or the action is disabled, and turns an exception into a
 * false result.
 */
package com.android.appfw.action;

import android.os.Handler;
import android.os.Looper;

import com.android.appfw.mvvm.IBaseView;

public abstract class BaseAction<V extends IBaseView> {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected V baseView;
    protected boolean enable = true;

    public BaseAction(V view) {
        baseView = view;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    protected abstract void run(Object... params);

    /**
     * Returns true only when run finished without throwing.
     */
    public boolean checkAndRun(Object... params) {
        if (baseView == null) return false;
        if (!isEnable()) return false;

        try {
            run(params);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * A call with no arguments passes an empty array and returns false; one or more arguments,
     * even null ones, give true.
     */
    public boolean checkParamsNotNull(Object... params) {
        if (params == null || params.length <= 0) {
            return false;
        }
        return true;
    }

    public boolean checkParamsIsNull(Object... params) {
        if (params == null || params.length <= 0) {
            return true;
        }
        return false;
    }

    public void release() {};
}
