package wang.lvbu.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import stubs.bike.Bike;

/**
 * The bike's Bluetooth LE side under Robolectric: a device named "LvBu motor" that scans report and
 * that accepts GATT connections, with service ffe0, characteristic ffe1 (write and notify: command
 * frames in, replies out as notifications of at most 20 bytes) and ffe2 (the switch byte). Frames
 * travel as bytes, two hex digits each, as BluetoothLEService packs them.
 */
public final class BleBike {

    public static final String NAME = "LvBu motor";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID SWITCH = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private final Bike bike;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    private BleBike(Bike bike, BluetoothAdapter adapter, BluetoothDevice device) {
        this.bike = bike;
        this.adapter = adapter;
        this.device = device;
    }

    /** Puts the bike with this IMEI in Bluetooth range at this address. */
    public static BleBike install(Context context, String imei, String address) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        BleBike ble = new BleBike(Bike.forImei(imei), adapter, device);
        shadowOf(device).setGattConnectionInterceptor(ble::accept);
        return ble;
    }

    public Bike bike() {
        return bike;
    }

    /** Every running scan sees the bike once. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** A new GATT connection: offer the service and report the link up once connectGatt returned. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(SWITCH, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.setRssi(-60);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                app.onCharacteristicWrite(g, written, status);
                received(g, app, written);
            }
        });
        new Handler(Looper.getMainLooper()).post(() ->
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** The bike got bytes: a switch byte, or a frame answered by notifications, one reply at a time as over one link. */
    private synchronized void received(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic written) {
        byte[] value = written.getValue();
        if (SWITCH.equals(written.getUuid())) {
            bike.switchByte(value[0]);
            return;
        }
        StringBuilder frame = new StringBuilder();
        for (byte b : value) {
            frame.append(String.format("%02X", b));
        }
        String reply = bike.answer(frame.toString());
        if (reply == null) {
            return;
        }
        byte[] bytes = new byte[reply.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(reply.substring(2 * i, 2 * i + 2), 16);
        }
        for (int from = 0; from < bytes.length; from += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + 20));
            written.setValue(chunk);
            app.onCharacteristicChanged(gatt, written, chunk);
        }
    }
}
