/*
 * Fragment version of BaseActivity, reusing its static helpers to build the view model and
 * actions. Everything is tied to the fragment's view rather than the fragment: onCreateView builds
 * the binding, a new view model and the actions and observes commands with the view lifecycle
 * owner, and onDestroyView destroys the view model and releases the actions, so each recreated
 * view gets a fresh set.
 */
package com.android.appfw;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.android.appfw.action.BaseAction;
import com.android.appfw.action.ICommand;
import com.android.appfw.mvvm.IBaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment counterpart of BaseActivity: the fragment is the view of its view model, and the
 * commands the view model runs are dispatched to one action per constant of getEnumCommand(), built
 * with this fragment as its view.
 */
public abstract class BaseFragment<VB extends ViewDataBinding, VM extends BaseVM<?>> extends Fragment implements IBaseView {

    protected VB binding;

    protected VM viewModel;

    private final Map<ICommand, BaseAction<?>> actions = new HashMap<>();

    protected abstract int getLayoutId();

    protected abstract Class<? extends ICommand> getEnumCommand();

    protected abstract void init(Bundle savedInstanceState);

    public VB getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        // The view's lifecycle owner stops binding updates when the view is destroyed, even while
        // the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        viewModel = buildVM();
        viewModel.onCreate(savedInstanceState);
        buildActions();
        // Observing with the view lifecycle owner removes this observer in onDestroyView, so the
        // next onCreateView does not add a second one.
        viewModel.getCommand().observe(getViewLifecycleOwner(), command -> runAction(command.getCommand(), command.getActionParams()));
        init(savedInstanceState);
        return binding.getRoot();
    }

    protected VM buildVM() {
        // The fragment is attached during onCreateView, so requireActivity has an activity to
        // return.
        return BaseActivity.buildVM(getClass(), requireActivity().getApplication());
    }

    private void buildActions() {
        // The fragment itself is the view each action's constructor receives.
        BaseActivity.buildActions(getEnumCommand(), this, actions);
    }

    /** Runs the command's action with params as given; a command without an action does nothing. */
    public void runAction(ICommand command, Object... params) {
        BaseAction<?> action = actions.get(command);
        if (action != null) action.checkAndRun(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModel.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown matches onCreateView, not onDestroy: a fragment on the back stack loses its
        // view model here and builds a new one when its view returns.
        viewModel.onDestroy();
        for (BaseAction<?> action : actions.values()) action.release();
        actions.clear();
    }
}
