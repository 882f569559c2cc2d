package androidx.credentials.playservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Google account provider stand-in: the manifest service whose meta-data names the provider
 * class for Credential Manager. It is never bound.
 */
public final class CredentialProviderMetadataHolder extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
