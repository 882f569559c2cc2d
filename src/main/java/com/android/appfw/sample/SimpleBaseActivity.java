/*
 * Activity base that inflates a data-binding layout, builds the view model named by the subclass's
 * second type argument, and forwards onResume and onDestroy to it. Subclasses supply the layout id
 * and init; beforeInit is an optional earlier hook.
 */
package com.android.appfw.sample;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SimpleBaseActivity<VB extends ViewDataBinding, VM extends SimpleBaseVM> extends AppCompatActivity {

    protected VB binding;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected VM viewModel;

    @NonNull
    @SuppressWarnings("unchecked")
    protected VM buildVM() {
        // The concrete activity must directly extend a generic superclass whose second type
        // argument is the view model; for MainActivity extends SimpleBaseActivity<MainBinding,
        // MainVM>, index 1 gives MainVM. A non-generic superclass makes the cast below throw
        // ClassCastException.
        Type type = getClass().getGenericSuperclass();
        if (type == null) throw new RuntimeException("VM Undefine");

        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<VM> VMClass = (Class<VM>) parameterizedType.getActualTypeArguments()[1];
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        // The factory builds a new instance on every call; it is not looked up in a
        // ViewModelStore.
        return factory.create(VMClass);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding and view model exist before init, and viewModel.onCreate and beforeInit run
        // before init.
        binding = DataBindingUtil.setContentView(this, getLayoutResId());
        // Lets LiveData bound in the layout update the views while the activity is started.
        binding.setLifecycleOwner(this);
        viewModel = buildVM();
        viewModel.onCreate();

        beforeInit(savedInstanceState);
        init(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    public void beforeInit(@Nullable Bundle savedInstanceState){};

    public abstract void init(@Nullable Bundle savedInstanceState);

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onDestroy();
    }
}
