/*
 * Plays a BLE peer on Robolectric's Bluetooth shadows for the host. command parses the arguments,
 * and advertise registers a scan result and a GATT connection interceptor on a remote device.
 * attach runs on each connection: it serves the GATT service and puts Link between the app's
 * callback and the link. Link hands each write to receive, which reassembles frames in one
 * PacketAssembler and answers through send. send splits the reply at the current mtu and posts
 * each frame AIR_MS later, dropping it when the link is gone or notifications are off. attach
 * resets gatt, notifying and the assembler for each new client, while mtu and joined carry over
 * between connections.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import cn.dalrino.biyoudideshijie.extend.ble.generator.TokenManager;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BindRequest;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BindResponse;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.BleProtocol;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.QrCodeData;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConfig;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiConnectResult;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiInfo;
import cn.dalrino.biyoudideshijie.extend.ble.protocol.WifiListResponse;
import cn.dalrino.biyoudideshijie.extend.ble.utils.BleDataSplitter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the BLE peer device (the device the app binds by QR code), on Robolectric's
 * Bluetooth shadows. It advertises as BleScanManager looks for it (service fff0, name "BUD-TAB-"
 * plus its id without "BUD-"), serves service fff0 with the write characteristic fff1 and the
 * notify characteristic fff2 (CCCD 0x2902), and speaks the app's protocol with the project's own
 * classes: it answers a bind request whose token it issued, a Wi-Fi config with the result of
 * joining one of the networks it holds, a Wi-Fi list request with those networks, and echoes any
 * other data (an "_ack" it receives is only printed).
 * Host command {@code :blepeer <deviceId> <bindToken> [ssid:password ...] [as=<id>]} puts it in
 * range and prints its QR code; {@code as=} makes it answer binds under another id.
 */
public final class BlePeer {
    private static final UUID SERVICE = UUID.fromString(BleProtocol.SERVICE_UUID);
    /** Time on air: link events and notifications reach the app this long after their cause. */
    private static final long AIR_MS = 50;

    private final String deviceId;
    private final String bindToken;
    private final String answerId;
    private final Map<String, String> networks = new LinkedHashMap<>();
    private final BleDataSplitter.PacketAssembler assembler = new BleDataSplitter.PacketAssembler();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private int mtu = 23;
    private String joined = "";

    private BlePeer(String deviceId, String bindToken, String answerId) {
        this.deviceId = deviceId;
        this.bindToken = bindToken;
        this.answerId = answerId;
    }

    /** {@code :blepeer <deviceId> <bindToken> [ssid:password ...] [as=<id>]} */
    public static void command(Host host, String arg) {
        String[] a = arg.trim().split("\\s+");
        if (a.length < 2) {
            System.out.println("HOST usage :blepeer <deviceId> <bindToken> [ssid:password ...] [as=<id>]");
            return;
        }
        String answerId = a[0];
        List<String> nets = new ArrayList<>();
        for (int i = 2; i < a.length; i++) {
            if (a[i].startsWith("as=")) answerId = a[i].substring(3);
            else nets.add(a[i]);
        }
        BlePeer peer = new BlePeer(a[0], a[1], answerId);
        for (String n : nets) {
            int c = n.indexOf(':');
            peer.networks.put(c < 0 ? n : n.substring(0, c), c < 0 ? "" : n.substring(c + 1));
        }
        peer.advertise();
    }

    private void advertise() {
        // the phone side: a device has an ANDROID_ID, which the bind request carries
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID,
                    UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        }
        String name = BleProtocol.ADVERTISE_NAME_PREFIX + "-" + deviceId.replaceFirst("^BUD-", "");
        int h = deviceId.hashCode();
        String address = String.format("02:B0:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);

        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.writeBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF});
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.writeBytes(nameBytes);
        ScanRecord record = ScanRecord.parseFromBytes(adv.toByteArray());
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));

        QrCodeData qr = new QrCodeData(1, "ble", deviceId, BleProtocol.SERVICE_UUID, name, bindToken,
                System.currentTimeMillis() + BleProtocol.QR_CODE_EXPIRE_TIME, TokenManager.INSTANCE.sign(deviceId, bindToken));
        System.out.println("BLEPEER " + name + " " + address + " in range, QR " + qr.toJson());
    }

    /** A new GATT client: serve the service and stand between the app's callback and the link. */
    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        sg.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BleProtocol.CHAR_WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(UUID.fromString(BleProtocol.CHAR_NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleProtocol.DESCRIPTOR_UUID),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        gatt = g;
        notifying = false;
        assembler.reset();
        main.post(g::connect);
    }

    /** What the app's GATT calls reach: the peer sees each write, and link events come later, as over the air. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
                notifying = false;
            }
            main.postDelayed(() -> app.onConnectionStateChange(g, status, newState), AIR_MS);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            app.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            receive(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void receive(byte[] packet) {
        BleDataSplitter.AssembledData m = assembler.addPacket(packet);
        if (m == null) return;
        switch (m.getType()) {
            case BleDataSplitter.TYPE_BIND_REQUEST: {
                BindRequest req = BindRequest.Companion.fromJson(m.getData());
                boolean ok = bindToken.equals(req.getBindToken());
                System.out.println("BLEPEER bind from " + req.getClientDeviceId() + (ok ? " accepted" : " refused"));
                send(BleDataSplitter.TYPE_BIND_RESPONSE, (ok ? BindResponse.Companion.success(answerId)
                        : BindResponse.Companion.error(BleProtocol.RESULT_TOKEN_INVALID, "令牌无效")).toJson());
                break;
            }
            case BleDataSplitter.TYPE_WIFI_CONFIG: {
                WifiConfig cfg = WifiConfig.Companion.fromJson(m.getData());
                String pw = networks.get(cfg.getSsid());
                WifiConnectResult r;
                if (pw == null) {
                    r = WifiConnectResult.Companion.error(BleProtocol.RESULT_WIFI_CONNECT_FAILED, "未找到网络", cfg.getSsid());
                } else if (!pw.equals(cfg.getPassword())) {
                    r = WifiConnectResult.Companion.error(BleProtocol.RESULT_WIFI_PASSWORD_ERROR, "密码错误", cfg.getSsid());
                } else {
                    joined = cfg.getSsid();
                    int index = new ArrayList<>(networks.keySet()).indexOf(joined);
                    r = WifiConnectResult.Companion.success(joined, "192.168.1." + (100 + index));
                }
                send(BleDataSplitter.TYPE_WIFI_RESULT, r.toJson());
                break;
            }
            case BleDataSplitter.TYPE_WIFI_LIST_REQUEST: {
                List<WifiInfo> list = new ArrayList<>();
                int i = 0;
                for (Map.Entry<String, String> n : networks.entrySet()) {
                    boolean open = n.getValue().isEmpty();
                    int h = n.getKey().hashCode();
                    list.add(new WifiInfo(n.getKey(), String.format("02:%02X:%02X:%02X:%02X:%02X", i, h >>> 24,
                            (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF), -45 - 10 * i, i % 2 == 0 ? 2437 : 5180,
                            open ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", open ? "NONE" : "WPA2", n.getKey().equals(joined)));
                    i++;
                }
                send(BleDataSplitter.TYPE_WIFI_LIST_RESPONSE, WifiListResponse.Companion.success(list).toJson());
                break;
            }
            default: {
                JSONObject json = null;
                try {
                    json = new JSONObject(m.getData());
                } catch (Exception notJson) {
                }
                if (json != null && "_ack".equals(json.optString("type"))) {
                    System.out.println("BLEPEER ack " + json.optJSONObject("data"));
                } else {
                    send(BleDataSplitter.TYPE_DATA, m.getData());
                }
            }
        }
    }

    /** Notifies the app, one frame at a time, while it has notifications on. */
    private void send(byte type, String json) {
        for (byte[] frame : BleDataSplitter.INSTANCE.splitData(json, mtu, type)) {
            main.postDelayed(() -> {
                BluetoothGatt g = gatt;
                if (g == null || !notifying) return;
                notify.setValue(frame);
                app.onCharacteristicChanged(g, notify, frame);
            }, AIR_MS);
        }
    }
}
