/*
 * Fragment base that inflates a data-binding layout in onCreateView, builds the view model from
 * the subclass's second type argument through the host activity's Application, and forwards
 * onResume and onDestroy to it. Unlike the activity base, init runs before the view model's
 * onCreate, so init must not rely on work done there.
 */
package com.android.appfw.sample;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SimpleBaseFragment<VB extends ViewDataBinding, VM extends SimpleBaseVM> extends Fragment {

    protected VB binding;
    protected VM viewModel;

    @NonNull
    @SuppressWarnings("unchecked")
    public Class<VM> getVMClass() {
        // The concrete fragment must directly extend a generic superclass whose second type
        // argument is the view model; otherwise the cast throws ClassCastException.
        Type type = getClass().getGenericSuperclass();
        if (type == null) throw new RuntimeException("VM Undefined");

        ParameterizedType parameterizedType = (ParameterizedType) type;
        return (Class<VM>) parameterizedType.getActualTypeArguments()[1];
    }

    protected abstract void init(@Nullable Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned root is attached to the container by the
        // fragment manager.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), null, false);
        // The view's lifecycle, so a binding whose view is destroyed stops observing.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        viewModel = buildVM();
        init(savedInstanceState);
        if (viewModel != null) {
            viewModel.onCreate();
        }
        return binding.getRoot();
    }

    public VB getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    protected VM buildVM() {
        return createVM(getVMClass());
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // The view model is notified before super.onDestroy, the reverse of the activity base's
        // order.
        if (viewModel != null) {
            viewModel.onDestroy();
        }
        super.onDestroy();
    }

    @NonNull
    public VM createVM(@NonNull Class<VM> VMClass) {
        VM vm;
        // Needs an attached activity to reach the Application; when detached it throws a
        // RuntimeException whose message is only the class name.
        if (getActivity() != null) {
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
            vm = factory.create(VMClass);
        } else {
            throw new RuntimeException("" + VMClass.getName());
        }
        return vm;
    }
}
