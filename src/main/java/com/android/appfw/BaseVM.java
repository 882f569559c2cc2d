/*
 * Holds a LiveData of Command objects for the view to observe, plus overloads that wrap a raw
 * command of type T, optionally with action parameters, and publish it either at once or from any
 * thread. Toasts use the Application context, so they need no attached view. The IBaseVM lifecycle
 * callbacks are empty defaults except onCreate(Bundle), which this abstract class leaves to
 * subclasses.
 */
package com.android.appfw;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.appfw.action.Command;
import com.android.appfw.action.ICommand;
import com.android.appfw.mvvm.IBaseVM;

public abstract class BaseVM<T extends ICommand> extends AndroidViewModel implements IBaseVM {

    /**
     * Single channel for commands; each new value replaces the last, so an observer that becomes
     * active later receives only the latest one.
     */
    protected MutableLiveData<Command<T>> command = new MutableLiveData<>();

    public BaseVM(Application application) {
        super(application);
    }

    public MutableLiveData<Command<T>> getCommand() {
        return command;
    }

    /**
     * setValue must be called on the main thread and notifies active observers immediately.
     */
    public void runCommand(Command<T> command) {
        this.command.setValue(command);
    }

    /**
     * postValue may be called from any thread; several posts before the main thread runs deliver
     * only the last one.
     */
    public void postCommand(Command<T> command) {
        this.command.postValue(command);
    }

    /**
     * Any exception while wrapping or dispatching is printed and swallowed, so the caller gets no
     * sign of failure.
     */
    public void runCommand(T command) {
        try {
            runCommand(new Command<T>(command));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postCommand(T command) {
        try {
            postCommand(new Command<T>(command));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The varargs are attached to the Command before publishing; with no extra arguments the array
     * is empty, not null.
     */
    public void runCommand(T command, Object... actionParams) {
        try {
            Command<T> dispatch = new Command<>(command);
            dispatch.setActionParams(actionParams);
            runCommand(dispatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postCommand(T command, Object... actionParams) {
        try {
            Command<T> dispatch = new Command<>(command);
            dispatch.setActionParams(actionParams);
            postCommand(dispatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onRestart() {};
}
