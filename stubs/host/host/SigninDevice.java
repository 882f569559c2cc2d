package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device's side of sign-in: {@code :install <package>} installs another app (com.tencent.mm is
 * WeChat), {@code :sim <mcc+mnc> <carrier>} puts in a ready SIM card, and {@code :google cancel}
 * or {@code :google pick} is what the user does at the next Google account chooser.
 */
final class SigninDevice {
    private SigninDevice() {
    }

    /** The device has no system credential service: Credential Manager takes the manifest's provider. */
    static void boot() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }

    static void install(Host host, String arg) {
        PackageInfo info = new PackageInfo();
        info.packageName = arg.trim();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(host.app().getPackageManager()).installPackage(info);
    }

    static void sim(Host host, String arg) {
        String[] parts = arg.trim().split(" ", 2);
        ShadowTelephonyManager sim = shadowOf(host.app().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator(parts[0]);
        sim.setSimOperatorName(parts.length > 1 ? parts[1] : "");
    }

    static void google(Host host, String arg) {
        CredentialProviderPlayServicesImpl.userCancels = "cancel".equals(arg.trim());
    }
}
