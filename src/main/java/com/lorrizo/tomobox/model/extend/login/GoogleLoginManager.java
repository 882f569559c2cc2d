/*
 * Signs a user in with a Google ID token from Credential Manager and signs them out again, through
 * one shared instance. init must run first: it stores the Credential Manager, the main-thread
 * executor and the web client id that signIn and signOut read. signIn turns a Google ID token
 * credential into a UserProfile, stores it through LauncherPropHelper and passes it to the
 * callback. signOut wipes the stored profile and union id, then clears the credential state. Every
 * callback runs on the main thread.
 */
package com.lorrizo.tomobox.model.extend.login;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.model.prop.LauncherPropHelper;
import com.lorrizo.tomobox.utils.Logger;

import java.util.concurrent.Executor;

/**
 * Google 登录：通过 Credential Manager 取 Google ID Token，登录成功后保存用户资料，登出时清除。
 */
public class GoogleLoginManager {

    /**
     * Created eagerly, but its fields stay null until init is called, so signIn or signOut before
     * init fails on the null credential manager.
     */
    private static final GoogleLoginManager INSTANCE = new GoogleLoginManager();

    private CredentialManager credentialManager;
    private Executor mainExecutor;
    private String webClientId;

    public static GoogleLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // Built on the application context, so the manager does not hold on to the activity passed
        // here.
        credentialManager = CredentialManager.create(activity.getApplicationContext());
        mainExecutor = ContextCompat.getMainExecutor(activity);
        webClientId = activity.getString(R.string.default_web_client_id);
    }

    /**
     * Failures reach onLoginError with Credential Manager's exception; a credential that is not a
     * Google ID token gives an IllegalStateException.
     */
    public void signIn(Activity activity, Callback callback) {
        // Offers every Google account on the device, not only those that signed in before, and
        // asks for an ID token issued for the web client id read in init.
        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(webClientId)
                .setAutoSelectEnabled(true)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        // With no cancellation signal, the request runs until Credential Manager answers, and both
        // callbacks run on the main executor.
        credentialManager.getCredentialAsync(activity, request, null, mainExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        Credential credential = response.getCredential();
                        // Only a custom credential whose type is the Google ID token type goes on;
                        // anything else ends as an error that names its type.
                        if (!(credential instanceof CustomCredential) || !GoogleIdTokenCredential
                                .TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                            callback.onLoginError(new IllegalStateException(
                                    "unexpected credential " + credential.getType()));
                            return;
                        }
                        GoogleIdTokenCredential google = GoogleIdTokenCredential.createFrom(credential.getData());
                        UserProfile profile = new UserProfile();
                        profile.id = google.getId();
                        profile.displayName = google.getDisplayName();
                        profile.idToken = google.getIdToken();
                        // The profile is stored before onLoginSuccess, so the callback can already
                        // read it back.
                        LauncherPropHelper.setUserProfile(profile);
                        callback.onLoginSuccess(profile);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Logger.w("GoogleLogin getCredential failed", e);
                        callback.onLoginError(e);
                    }
                });
    }

    /**
     * Clears the credential state and the stored profile and union id, then calls onLogout.
     */
    public void signOut(Callback callback) {
        // Local data is wiped first and does not wait for the asynchronous clear, so the user
        // counts as logged out even when clearing fails.
        LauncherPropHelper.setUserProfile(null);
        LauncherPropHelper.setUnionId("");
        credentialManager.clearCredentialStateAsync(new ClearCredentialStateRequest(), null, mainExecutor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        callback.onLogout();
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        Logger.w("GoogleLogin clearCredentialState failed", e);
                        // A failed clear is only logged and onLogout still runs, so the caller
                        // sees the same outcome either way.
                        callback.onLogout();
                    }
                });
    }

    public interface Callback {
        void onLoginSuccess(UserProfile userProfile);

        void onLoginCancel();

        void onLoginError(Exception e);

        void onLogout();
    }

    /**
     * Filled from the token credential: the account id, its display name and the raw ID token.
     */
    public static class UserProfile {
        public String id;
        public String displayName;
        public String idToken;
    }
}
