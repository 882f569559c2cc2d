/*
 * Popup base that, in its constructor, inflates a data-binding layout as its content, lets the
 * subclass set up the root view, then gives it a transparent background, focus and a size taken
 * from the subclass.
 */
package com.android.appfw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BindingWindow<VB extends ViewDataBinding> extends PopupWindow {

    protected Context context;
    protected VB binding;

    public BindingWindow(Context context) {
        super(context);
        this.context = context;
        // All four abstract methods are called from this constructor, before subclass fields are
        // set, so they must not depend on them.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutId(), null, false);
        View view = binding.getRoot();
        setContentView(view);
        initRootView(view);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setWindowSize(getWinWidth(), getWinHeight());
    }

    public Context getContext() {
        return context;
    }

    public VB getBinding() {
        return binding;
    }

    private void setWindowSize(int winWidth, int winHeight) {
        // Zero or negative sizes are skipped, leaving the PopupWindow's current width or height.
        if (winWidth > 0) {
            setWidth(winWidth);
        }

        if (winHeight > 0) {
            setHeight(winHeight);
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getWinWidth();

    protected abstract int getWinHeight();

    protected abstract void initRootView(@NonNull View view);
}
