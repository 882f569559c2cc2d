/*
 * Each answer goes through the given executor; the cancellation signal is never read, and no
 * chooser screen or network call takes place.
 */
package androidx.credentials.playservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.Executor;

/**
 * Google account provider stand-in, in the place where Credential Manager finds the Play services
 * provider (the manifest's CREDENTIAL_PROVIDER_KEY). It holds one Google account on the device and
 * answers a Google ID request with a Google ID token credential whose token (unsigned, "alg":
 * "none") it mints for the requested client id. The device's user picks the account, or
 * dismisses the chooser when {@link #userCancels} is set.
 */
public final class CredentialProviderPlayServicesImpl implements CredentialProvider {
    /** The user's answer to the next account chooser: dismiss it instead of picking the account. */
    public static volatile boolean userCancels;

    private final Context context;

    public CredentialProviderPlayServicesImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here, with no check that Google Play services is present, which the Play
        // services provider makes.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetGoogleIdOption) option = (GetGoogleIdOption) o;
        }
        if (option == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google ID option requested")));
            return;
        }
        if (userCancels) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("account chooser dismissed")));
            return;
        }
        String sub = accountId();
        String email = "player" + sub.substring(sub.length() - 4) + "@gmail.com";
        long now = System.currentTimeMillis() / 1000;
        String idToken;
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                    .put("aud", option.getServerClientId()).put("azp", option.getServerClientId())
                    .put("sub", sub).put("email", email).put("iat", now).put("exp", now + 3600);
            if (option.getNonce() != null) claims.put("nonce", option.getNonce());
            idToken = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(email).setIdToken(idToken).setDisplayName("Player").build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Every create request fails here, including the password and passkey requests that the
        // Play services provider handles.
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not a Google ID request")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without clearing any stored sign-in state or the saved account id.
        executor.execute(() -> callback.onResult(null));
    }

    /** The held account's stable id: 21 digits, made once on this device. */
    private String accountId() {
        SharedPreferences prefs = context.getSharedPreferences("google_account", Context.MODE_PRIVATE);
        String sub = prefs.getString("sub", null);
        if (sub == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder b = new StringBuilder("1");
            while (b.length() < 21) b.append(random.nextInt(10));
            sub = b.toString();
            prefs.edit().putString("sub", sub).apply();
        }
        return sub;
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
