/*
 * Fills in the view-side methods of BaseActivity for a plain activity: toasts use the activity as
 * their context, quit finishes it, and the activity itself serves as both the view's Activity and
 * its Context.
 */
package com.android.appfw.sample;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.android.appfw.BaseActivity;
import com.android.appfw.BaseVM;

public abstract class SimpleActivity<VB extends ViewDataBinding, VM extends BaseVM<?>> extends BaseActivity<VB, VM> {

    public SimpleActivity(){
        super();
    }
    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void quit() {
        finish();
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
