/*
 * Base activity that inflates a data-binding layout, creates its view model from the subclass's
 * generic arguments and acts as that view model's view. In onCreate the binding, the view model
 * and the action map are built in that order before the command LiveData is observed and init
 * runs, so each dispatched command finds its action. Lifecycle, result and permission callbacks
 * reach the view model after super, and onDestroy releases and drops every action.
 */
package com.android.appfw;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.appfw.action.BaseAction;
import com.android.appfw.action.ICommand;
import com.android.appfw.mvvm.IBaseView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the view of its view model: commands the view model runs are dispatched to one
 * action per constant of getEnumCommand(), built with this activity as its view.
 */
public abstract class BaseActivity<VB extends ViewDataBinding, VM extends BaseVM<?>> extends AppCompatActivity implements IBaseView {

    protected VB binding;

    protected VM viewModel;

    /**
     * Filled once in onCreate by buildActions; runAction ignores a command with no entry here.
     */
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        binding.setLifecycleOwner(this);
        // Made by the factory directly, not through a ViewModelProvider, so each onCreate gets a
        // new instance.
        viewModel = buildVM();
        viewModel.onCreate(savedInstanceState);
        buildActions();
        // Command.getActionParams gives the params set on that dispatch, or the command's own
        // params when none were set.
        viewModel.getCommand().observe(this, command -> runAction(command.getCommand(), command.getActionParams()));
        init(savedInstanceState);
    }

    protected VM buildVM() {
        return buildVM(getClass(), getApplication());
    }

    /** The view model of the second type argument of the nearest parameterized superclass of clz. */
    @SuppressWarnings("unchecked")
    static <VM> VM buildVM(Class<?> clz, Application application) {
        // For MainActivity extends BaseActivity<MainBinding, MainVM> the loop stops at once with
        // MainVM; a subclass written without type arguments, or one whose second argument is still
        // a type variable, sends the search one superclass up.
        while (!(clz.getGenericSuperclass() instanceof ParameterizedType)
                || !(((ParameterizedType) clz.getGenericSuperclass()).getActualTypeArguments()[1] instanceof Class)) {
            clz = clz.getSuperclass();
            // Running out of superclasses means no concrete view model type was given anywhere in
            // the chain.
            if (clz == null) throw new RuntimeException("VM Undefine");
        }
        Type type = ((ParameterizedType) clz.getGenericSuperclass()).getActualTypeArguments()[1];
        return (VM) new ViewModelProvider.AndroidViewModelFactory(application).create((Class<? extends ViewModel>) type);
    }

    private void buildActions() {
        buildActions(getEnumCommand(), this, actions);
    }

    /** One action per constant of enumCommand, each built with view as its constructor argument. */
    static void buildActions(Class<? extends ICommand> enumCommand, IBaseView view, Map<ICommand, BaseAction<?>> actions) {
        // A null class, or one that is not an enum, leaves the map empty.
        if (enumCommand == null || enumCommand.getEnumConstants() == null) return;
        for (ICommand command : enumCommand.getEnumConstants()) {
            try {
                // Any public constructor taking one parameter the view is an instance of builds
                // the action; if several match, the last one put replaces the others.
                for (Constructor<?> constructor : Class.forName(command.getActionClassName()).getConstructors()) {
                    Class<?>[] types = constructor.getParameterTypes();
                    if (types.length == 1 && types[0].isInstance(view)) {
                        actions.put(command, (BaseAction<?>) constructor.newInstance(view));
                    }
                }
            } catch (Exception e) {
                // A missing class or a failing constructor is only printed, leaving that command
                // without an action.
                e.printStackTrace();
            }
        }
    }

    /** Runs the command's action with params as given; a command without an action does nothing. */
    public void runAction(ICommand command, Object... params) {
        BaseAction<?> action = actions.get(command);
        if (action != null) action.checkAndRun(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        viewModel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onPause();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        viewModel.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onDestroy();
        // Actions are released after the view model, and clearing the map makes later runAction
        // calls do nothing.
        for (BaseAction<?> action : actions.values()) action.release();
        actions.clear();
    }
}
