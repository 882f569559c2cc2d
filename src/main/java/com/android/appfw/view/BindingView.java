/*
 * Compound view that inflates a data-binding layout straight into itself from either constructor,
 * then hands the context and attributes to the subclass; instances built in code pass null
 * attributes.
 */
package com.android.appfw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BindingView<VB extends ViewDataBinding> extends FrameLayout {

    protected VB binding;

    public BindingView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BindingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToParent true adds the inflated root as this FrameLayout's child; getLayoutId runs
        // during construction, before subclass fields are set.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutId(), this, true);
        initViewAndAttr(context, attrs);
    }

    public VB getBinding() {
        return binding;
    }

    public abstract int getLayoutId();

    public abstract void initViewAndAttr(Context context, AttributeSet attrs);
}
