/*
 * Drives BleClientService under Robolectric against BlePeer, a simulated peer that each test
 * configures with a command string. The bind helper passes a JSON bind request to scanAndConnect.
 * Its callbacks append every result code to codes and every received string to data. It then
 * advances the main looper, so the scan, the connection and the bind exchange run without real
 * waiting. The tests check the result codes for refused QR payloads, for a scan that finds nothing
 * and for the device's bind answers. They also check when isConnected turns true and how the write
 * queue handles a failed write.
 */
package cn.dalrino.biyoudideshijie.extend.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import cn.dalrino.biyoudideshijie.extend.ble.generator.TokenManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.BlePeer;
import kotlin.Unit;

/** The QR code checks, the bind result codes and the write queue, against the peer device. */
@RunWith(RobolectricTestRunner.class)
public class BleClientServiceTest {
    /**
     * Device ID and bind token that the requests carry; each test sets the peer up to match them
     * or not.
     */
    private static final String ID = "BUD-1A2B3C4D";
    private static final String TOKEN = "TOK123";

    /**
     * JUnit builds a new instance for every test, so each test starts with a fresh service and
     * empty codes and data lists.
     */
    private final BleClientService service = new BleClientService(RuntimeEnvironment.getApplication());
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> data = new ArrayList<>();

    @Before
    public void bluetoothOn() {
        // Each test starts with the adapter on; qrCodeIsCheckedBeforeScanning turns it off only
        // for its last request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Values are pasted in without escaping, so they must not contain quotes or backslashes.
     */
    private static String request(String deviceId, long expireAt, String signature, boolean reconnect) {
        return "{\"qrCodeData\":{\"deviceId\":\"" + deviceId + "\",\"bindToken\":\"" + TOKEN + "\",\"expireAt\":"
                + expireAt + ",\"signature\":\"" + signature + "\"},\"isReconnect\":" + reconnect + "}";
    }

    /**
     * A request that passes the checks: it expires a minute ahead, its signature is
     * TokenManager.sign over the ID and TOKEN, and it is not a reconnect.
     */
    private static String request(String deviceId) {
        return request(deviceId, System.currentTimeMillis() + 60_000, TokenManager.INSTANCE.sign(deviceId, TOKEN), false);
    }

    private void bind(String json) {
        // Only the code of each result is kept, plus every data string; the last argument is null.
        service.scanAndConnect(json, (ok, message, code) -> {
            codes.add(code);
            return Unit.INSTANCE;
        }, d -> {
            data.add(d);
            return Unit.INSTANCE;
        }, null);
        // One second of looper time is enough for a bind to finish, but not for a scan to time
        // out.
        pump(1000);
    }

    private static void pump(long ms) {
        // Moves the main looper's clock forward and runs the tasks that fall due, so delayed
        // timeouts fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void qrCodeIsCheckedBeforeScanning() {
        bind("{not json");
        bind(request(ID, System.currentTimeMillis() - 1, TokenManager.INSTANCE.sign(ID, TOKEN), false));
        bind(request(ID, System.currentTimeMillis() + 60_000, TokenManager.INSTANCE.sign(ID, "other"), false));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // a reconnect skips the expiry check and goes on to the scan
        bind(request(ID, System.currentTimeMillis() - 1, TokenManager.INSTANCE.sign(ID, TOKEN).toUpperCase(), true));
        // One code per request, in order: 102 for unreadable JSON, 100 for an expired code, 101
        // for a wrong signature, and 103 when the reconnect reaches the disabled adapter.
        assertEquals(Arrays.asList(102, 100, 101, 103), codes);
    }

    @Test
    public void scanTimesOutWithoutTheDevice() {
        // The peer carries a different device ID from the one in the request, so no matching
        // device is found.
        BlePeer.command(null, "BUD-99999999 " + TOKEN);
        bind(request(ID));
        assertTrue(codes.isEmpty());
        // Only after fifteen more seconds does the scan give up, with a single 104.
        pump(15_000);
        assertEquals(Arrays.asList(104), codes);
        assertFalse(service.isConnected());
    }

    @Test
    public void bindResponsesDecideTheResult() {
        // The peer has the right ID but a different token; the bind ends with code 1 and no link.
        BlePeer.command(null, ID + " OTHER");
        bind(request(ID));
        assertEquals(Arrays.asList(1), codes);
        assertFalse(service.isConnected());

        codes.clear();
        // This peer has an extra as= setting naming another device ID; the bind ends with 108 and
        // no link.
        BlePeer.command(null, "BUD-5E5E5E5E " + TOKEN + " as=BUD-00000000");
        bind(request("BUD-5E5E5E5E"));
        assertEquals(Arrays.asList(108), codes);
        assertFalse(service.isConnected());
    }

    @Test
    public void aNewConnectIsNotConnectedUntilItsNotificationsAreOn() {
        BlePeer.command(null, ID + " " + TOKEN);
        bind(request(ID));
        service.scanAndConnect(request(ID), (ok, message, code) -> {
            codes.add(code);
            return Unit.INSTANCE;
        }, d -> Unit.INSTANCE, null);
        List<Boolean> states = new ArrayList<>();
        // Samples the state every 10 ms for one second while the second scanAndConnect for the
        // same device runs.
        for (int i = 0; i < 100; i++) {
            pump(10);
            states.add(service.isConnected());
        }
        // Both binds report 0, and the second reaches it only after a stretch in which isConnected
        // was false.
        assertEquals(Arrays.asList(0, 0), codes);
        assertTrue(states.contains(false));
        assertTrue(service.isConnected());
    }

    @Test
    public void writeQueueSendsEveryFrameInOrderAndDropsTheRestOnFailure() {
        BlePeer.command(null, ID + " " + TOKEN);
        bind(request(ID));
        assertEquals(Arrays.asList(0), codes);
        // The peer sends each message back, so data shows this long message arriving whole.
        char[] big = new char[1500];
        Arrays.fill(big, 'z');
        String message = "{\"text\":\"" + new String(big) + "\"}";
        service.sendData(message);
        pump(100);
        assertEquals(Arrays.asList(message), data);

        // This is the GATT object the service opened, found through the shadow of the remote
        // device at the connected address.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                service.getConnectedDeviceInfo().get("deviceAddress").toString())).getBluetoothGatts().get(0);
        // While writes fail, the whole second message is dropped: no part of it shows up in data.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        service.sendData(message);
        pump(100);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        // Once writes succeed again, a new message still goes through, so the failure left nothing
        // stuck in the queue.
        service.sendData("{\"n\":2}");
        pump(100);
        assertEquals(Arrays.asList(message, "{\"n\":2}"), data);
    }
}
