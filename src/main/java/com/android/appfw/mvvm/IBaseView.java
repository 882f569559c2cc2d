/*
 * Gives actions what they need from a view: context, activity, toasts and closing.
 */
package com.android.appfw.mvvm;

import android.app.Activity;
import android.content.Context;

public interface IBaseView {

    Context getViewContext();

    Activity getViewActivity();

    void showToast(String text);

    void showToast(int resId);

    void quit();
}
