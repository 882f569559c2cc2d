/*
 * Fills in the view-side methods of BaseFragment through the fragment's host: context and activity
 * come from the fragment's attachment, and quit finishes the hosting activity.
 */
package com.android.appfw.sample;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.android.appfw.BaseFragment;
import com.android.appfw.BaseVM;

public abstract class SimpleFragment<VB extends ViewDataBinding, VM extends BaseVM<?>> extends BaseFragment<VB, VM> {

    @Override
    public Context getViewContext() {
        // Returns null while the fragment is not attached, as getViewActivity does too.
        return getContext();
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void quit() {
        // When detached there is no activity, and quit does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) activity.finish();
    }
}
