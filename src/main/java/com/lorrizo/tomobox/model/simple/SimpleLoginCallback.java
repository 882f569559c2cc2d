/*
 * Implements every GoogleLoginManager.Callback method with an empty body, so a subclass overrides
 * only the events it handles.
 */
package com.lorrizo.tomobox.model.simple;

import com.lorrizo.tomobox.model.extend.login.GoogleLoginManager;

/**
 * just a simple class
 *
 */
public class SimpleLoginCallback implements GoogleLoginManager.Callback {

    @Override
    public void onLoginSuccess(GoogleLoginManager.UserProfile userProfile) {

    }
    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginError(Exception e) {

    }

    @Override
    public void onLogout() {

    }
}
