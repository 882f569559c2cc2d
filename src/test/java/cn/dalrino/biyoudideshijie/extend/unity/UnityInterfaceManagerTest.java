/*
 * Boots the whole app through Host and calls the Unity-facing interface by name with JSON
 * arguments. The replies that the app sends back through UnityPlayer are captured and read through
 * reply. Host control lines starting with a colon change the simulated environment: they deny
 * permissions, turn location, Wi-Fi or Bluetooth off or on, and set up a BLE peer. The tests cover
 * the radio and permission queries, the QR-code binding and the data exchange with a bound device,
 * and the calls that this build refuses.
 */
package cn.dalrino.biyoudideshijie.extend.unity;

import static org.junit.Assert.assertEquals;

import cn.dalrino.biyoudideshijie.extend.ble.generator.TokenManager;

import com.google.gson.Gson;
import com.lorrizo.tomobox.data.UnityMessage;
import com.lorrizo.tomobox.feature.unity.view.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The Bluetooth, permission, location and Wi-Fi calls, the BLE binding and the not-supported answers, from the start. */
@RunWith(RobolectricTestRunner.class)
public class UnityInterfaceManagerTest {
    private Host host;

    @Before
    public void boot() {
        // A fresh host for each test; the message log is cleared so reply sees only this test's
        // answers.
        host = Host.boot();
        UnityPlayer.clearSentMessages();
    }

    /** The last reply named funcName, as "isSuccess data". */
    private static String reply(String funcName) {
        // Keeps overwriting last, so the newest matching reply wins; null when there is none.
        String last = null;
        for (String[] m : UnityPlayer.sentMessages()) {
            UnityMessage u = new Gson().fromJson(m[2], UnityMessage.class);
            // Only messages to the MobileInterface object count; m[2] holds the JSON of the
            // UnityMessage.
            if ("MobileInterface".equals(m[0]) && funcName.equals(u.getFuncName())) {
                last = u.isSuccess() + " " + u.getData();
            }
        }
        return last;
    }

    @Test
    public void radiosAndPermissions() {
        host.call("isBluetoothEnabled", "{}");
        assertEquals("1 {\"enabled\":false}", reply("isBluetoothEnabled"));
        host.call("requestEnableBluetooth", "{}");
        assertEquals("1 {\"enabled\":true}", reply("requestEnableBluetooth"));
        host.line(":deny android.permission.BLUETOOTH_SCAN");
        host.call("requestBlePermissions", "{}");
        // A denied BLE permission is reported as a failure, with isSuccess 0.
        assertEquals('0', reply("requestBlePermissions").charAt(0));
        host.call("requestLocationPermission", "{}");
        assertEquals("1 {\"granted\":true,\"locationEnabled\":true}", reply("requestLocationPermission"));
        host.line(":location off");
        host.call("enableLocationService", "{}");
        // enableLocationService answers under the name openLocationSettings.
        assertEquals("1 {\"launched\":true,\"alreadyEnabled\":false}", reply("openLocationSettings"));
        host.call("checkLocationStatus", "{}");
        // After the settings screen was launched, location reads as enabled again.
        assertEquals("1 {\"permissionGranted\":true,\"locationEnabled\":true,\"sdkVersion\":35}", reply("checkLocationStatus"));
        host.line(":deny android.permission.CAMERA");
        host.call("requestCameraPermission", "{}");
        // A denied camera permission is still a successful call, with granted false, unlike the
        // BLE case.
        assertEquals("1 {\"granted\":false}", reply("requestCameraPermission"));
        host.line(":wifi off");
        host.call("checkWifiUsable", "{}");
        assertEquals("1 {\"isWifiUsable\":false}", reply("checkWifiUsable"));
        // After requestEnableWifi, the same check reports Wi-Fi usable.
        host.call("requestEnableWifi", "{}");
        host.call("checkWifiUsable", "{}");
        assertEquals("1 {\"isWifiUsable\":true}", reply("checkWifiUsable"));
    }

    @Test
    public void emptyBlePermissionResultIsADenial() {
        // A permission result with empty arrays, such as Android gives when a request is
        // cancelled, must count as a denial.
        host.find(UnityPlayerActivity.class).onRequestPermissionsResult(
                UnityInterfaceManager.REQUEST_CODE_BLE_PERMISSIONS, new String[0], new int[0]);
        assertEquals('0', reply("requestBlePermissions").charAt(0));
    }

    @Test
    public void bindsADeviceByQrCodeThenTalksToIt() {
        // a refused QR code leaves the client service in place, through a garbage collection
        host.call("scanAndConnectDevice", "{not json");
        // A collection here would free the client service if nothing kept it; the disconnect below
        // must still succeed.
        System.gc();
        host.call("disconnectDevice", "{}");
        assertEquals('1', reply("disconnectDevice").charAt(0));
        host.line(":bluetooth on");
        // The peer matches the ID and token of the request below, and knows a network home with
        // password pw.
        host.line(":blepeer BUD-1A2B3C4D TOK123 home:pw");
        host.call("scanAndConnectDevice", "{\"qrCodeData\":{\"deviceId\":\"BUD-1A2B3C4D\",\"bindToken\":\"TOK123\",\"expireAt\":"
                + (System.currentTimeMillis() + 60_000) + ",\"signature\":\"" + TokenManager.INSTANCE.sign("BUD-1A2B3C4D", "TOK123")
                + "\"},\"isReconnect\":false}");
        // The bind detail carries code 0, a success message and the bound device ID.
        assertEquals("1 {\"success\":true,\"code\":0,\"message\":\"绑定成功\",\"deviceId\":\"BUD-1A2B3C4D\"}", reply("onBindResultDetail"));
        host.call("sendWifiConfig", "{\"ssid\":\"home\",\"password\":\"pw\"}");
        // The device answers the Wi-Fi config with a reply naming the network and an IP address.
        assertEquals(true, reply("onDataReceived").contains("\"ssid\":\"home\",\"ipAddress\""));
        host.call("requestWifiList", "{}");
        assertEquals(true, reply("onDataReceived").contains("\"wifiList\":[{\"ssid\":\"home\""));
        host.call("sendDataToDevice", "{\"msg\":\"hi\"}");
        // The peer echoes what it is sent, so the reply is the message itself.
        assertEquals("1 {\"msg\":\"hi\"}", reply("onDataReceived"));
        host.call("isDeviceConnected", "{}");
        assertEquals("1 {\"isConnected\":true}", reply("isDeviceConnected"));
        host.call("disconnectDevice", "{}");
        // A disconnect asked for by the caller is reported as not abnormal.
        assertEquals(true, reply("OnBleConnectionStateChanged").contains("\"isConnected\":false,\"abnormalDisconnect\":false"));
        host.call("sendDataToDevice", "{\"msg\":\"hi\"}");
        // With no device connected, sending is refused with isSuccess 0.
        assertEquals('0', reply("sendDataToDevice").charAt(0));
    }

    @Test
    public void deviceSideCallsAreNotSupported() {
        host.call("resetDevice", "{}");
        // Calls meant for the device side fail with this fixed text.
        assertEquals("0 not supported on mobile sdk", reply("resetDevice"));
        host.call("setSysVolume", "{\"volume\":5}");
        assertEquals("0 not supported on mobile sdk", reply("setSysVolume"));
    }
}
