/*
 * Dialog base that inflates a data-binding layout in its constructor and makes it the content,
 * then on each start runs the subclass's init and applies a window size. The one-argument
 * constructor uses the CustomDialog style, and getDisplayMetrics lets subclasses size the window
 * from the screen.
 */
package com.android.appfw.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.appfw.R;

public abstract class BindingDialog<VB extends ViewDataBinding> extends Dialog {

    protected VB binding;

    public BindingDialog(@NonNull Context context) {
        this(context, R.style.CustomDialog);
    }

    public BindingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // Runs inside the superclass constructor, so getLayoutId is called before subclass fields
        // are set and must not depend on them.
        binding = DataBindingUtil.inflate(getLayoutInflater(), getLayoutId(), null, false);

        setContentView(binding.getRoot());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the dialog is shown, so init can run more than once.
        init();
        setWinSize(getWinWidth(), getWinHeight());
    }

    public VB getBinding() {
        return binding;
    }

    protected int getWinWidth() { return ViewGroup.LayoutParams.MATCH_PARENT;}

    protected int getWinHeight() { return ViewGroup.LayoutParams.MATCH_PARENT;}

    protected abstract void init();

    protected abstract int getLayoutId();

    protected void setWinSize(int width, int height) {
        Window window = getWindow();
        if (window == null) {return;}

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only positive pixel sizes are applied; MATCH_PARENT is -1, so with the default sizes the
        // window keeps the size its theme gives it.
        if (width > 0) layoutParams.width = width;
        if (height > 0) layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    @Nullable
    protected DisplayMetrics getDisplayMetrics() {
        Window window = getWindow();
        // Returns null if the window, its window manager or the display is missing.
        if (window == null) {
            return null;

        }
        WindowManager windowManager = window.getWindowManager();
        if (windowManager == null) {
            return null;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return null;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }
}
