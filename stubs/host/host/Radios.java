package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Stand-in for the phone's radio switches and the system screens that turn them on: host commands
 * {@code :bluetooth on|off|refuse} (refuse: off, and the user declines the enable request),
 * {@code :wifi on|off}, {@code :location on|off}; the Bluetooth enable request, the Wi-Fi panel and
 * the location settings screen switch their radio on as the user would.
 */
public final class Radios {
    private static Object refusingApp;

    private Radios() {
    }

    public static void bluetooth(Host host, String arg) {
        String a = arg.trim();
        refusingApp = a.equals("refuse") ? host.app() : null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(a.equals("on"));
    }

    public static void wifi(Host host, String arg) {
        ((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(arg.trim().equals("on"));
    }

    public static void location(Host host, String arg) {
        LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, arg.trim().equals("on"));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, arg.trim().equals("on"));
    }

    /** The system screens behind the radios' intents. */
    public static boolean handle(Host host, Activity caller, Intent intent, int requestCode) {
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case BluetoothAdapter.ACTION_REQUEST_ENABLE:
                boolean yes = refusingApp != host.app();
                if (yes) bluetooth(host, "on");
                System.out.println("SYSTEM bluetooth enable request " + (yes ? "allowed" : "refused"));
                if (caller != null && requestCode >= 0) {
                    shadowOf(caller).callOnActivityResult(requestCode, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                }
                return true;
            case Settings.Panel.ACTION_WIFI:
            case Settings.ACTION_WIFI_SETTINGS:
                wifi(host, "on");
                System.out.println("SYSTEM wifi panel: wifi on");
                return true;
            case Settings.ACTION_LOCATION_SOURCE_SETTINGS:
                location(host, "on");
                System.out.println("SYSTEM location settings: location on");
                return true;
            default:
                return false;
        }
    }
}
