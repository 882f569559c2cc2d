/*
 * Minimal view model whose onCreate a subclass must write; onResume and onDestroy are
 * package-private no-ops, so only classes in this package can call or override them.
 */
package com.android.appfw.sample;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public abstract class SimpleBaseVM extends AndroidViewModel {

    public SimpleBaseVM(@NonNull Application application) {
        super(application);
    }

    protected abstract void onCreate();

    void onResume() {};

    void onDestroy() {};
}
