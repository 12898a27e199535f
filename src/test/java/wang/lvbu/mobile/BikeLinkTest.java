/*
 * Checks that a command reaches the bike and its reply comes back, once over MQTT and once over
 * Bluetooth LE. Both tests first seed a logged-in user and a saved motor through loggedInWithBike,
 * then create BluetoothLEService and call its static sendCommand, which blocks until a reply
 * arrives. The MQTT test starts a Broker and a BikeMqtt client and closes both in finally. The
 * Bluetooth test installs a BleBike at the motor's address before the service is created, so the
 * service's GATT connection reaches that bike.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velvelix.library.utils.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

import stubs.bike.Bike;
import stubs.bike.BikeMqtt;
import stubs.broker.Broker;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.services.BluetoothLEService;

/** J59: a command reaches the bike stand-in over MQTT (through mosquitto) and over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class BikeLinkTest {

    @Test
    public void unlockIsAnsweredOverMqtt() throws Exception {
        String imei = "861234567890123";
        // The broker starts first because BikeMqtt.connect needs its URI, and the app's link later
        // connects to the same broker.
        Broker broker = Broker.start();
        BikeMqtt bikes = BikeMqtt.connect(broker.getUri());
        try {
            App app = loggedInWithBike(imei, null);
            BaseActivity.setDeviceInfo(app, DeviceInfoEnum.DEVICE_ID, "iotDevice42");
            BaseActivity.setDeviceInfo(app, DeviceInfoEnum.DEVICE_NAME, "user42");
            BaseActivity.setDeviceInfo(app, DeviceInfoEnum.DEVICE_SECRET, "secret42");
            Host.Events events = new Host.Events();
            EventBus.getDefault().register(events);
            Robolectric.buildService(BluetoothLEService.class).create();
            // The broadcast is only delivered once the main looper is idled on the next line,
            // which is also when the service's receiver runs.
            app.sendBroadcast(new Intent("network_connect"));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 100 × 100 ms, about ten seconds, without failing itself; if the link
            // never comes up, the later asserts fail instead.
            for (int i = 0; i < 100 && !BluetoothLEService.isMQTTConnected(); i++) {
                Thread.sleep(100);
            }
            // Unregistering here ends the event capture, so the checks below see only the events
            // posted while the link came up.
            EventBus.getDefault().unregister(events);
            assertTrue(events.values.contains("iotDevice42")); // the link's events name the device, not its secret
            assertFalse(String.valueOf(events.values), events.values.stream().anyMatch(v -> v.contains("secret42")));

            // two commands wait at once: each reply finds its own by the 18-character key
            CompletableFuture<SendCommandResult> battery = CompletableFuture.supplyAsync(() -> BluetoothLEService.sendCommand("C0", "C0F" + imei));
            SendCommandResult result = BluetoothLEService.sendCommand("A1", "A1F" + imei);

            // The service's error message becomes the failure text, so a timeout or refusal shows
            // why.
            assertTrue(result.getErrorMessage(), result.isResult());
            assertEquals("A1F" + imei + "01", result.getAnswerContent());
            // Checked by prefix only, because this reply carries more after the "01".
            assertTrue(battery.get().getAnswerContent().startsWith("C0F" + imei + "01"));
            // Reads the bike's own state, so this shows that A1 changed the bike and not just the
            // reply.
            assertFalse(Bike.forImei(imei).isLocked());
        } finally {
            // The bike client is closed before the broker is stopped.
            bikes.close();
            broker.stop();
        }
    }

    @Test
    public void modeIsSetOverBluetooth() {
        String imei = "861234567890456";
        String address = "00:11:22:33:44:55";
        // The Bluetooth LE feature is enabled before the service is created, and BleBike.install
        // runs before the service connects, so connectGatt on that address reaches the bike's
        // interceptor.
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleBike ble = BleBike.install(app, imei, address);
        loggedInWithBike(imei, address);
        Robolectric.buildService(BluetoothLEService.class).create();
        BluetoothLEService.connect();
        // Runs the STATE_CONNECTED callback that BleBike posts to the main looper once connectGatt
        // has returned.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothLEService.Bluetooth_CONNECTED, BaseActivity.getMotorDefault_bluetooth_connect_state(app));

        SendCommandResult mode = BluetoothLEService.sendCommand("C4", "C4F" + imei + "05");
        SendCommandResult trip = BluetoothLEService.sendCommand("B1", "B1F" + imei);

        // The bike echoes the frame's last byte "05" after an inserted "01".
        assertEquals("C4F" + imei + "0105", mode.getAnswerContent());
        assertEquals("05", ble.bike().getMode());
        // 62 hex digits are 31 bytes; BleBike sends them as notifications of at most 20 bytes, 20
        // then 11, and the service joins them.
        assertEquals(62, trip.getAnswerContent().length()); // two notifications put together
        // A one-byte write goes to the switch characteristic, which BleBike hands to
        // bike.switchByte instead of answering with a frame.
        assertTrue(BluetoothLEService.sendSwitchByBluetooth(new byte[]{Bike.RESTART}));
        assertEquals(1, ble.bike().getRestarts());
    }

    /**
     * Seeds the session without a server: a user id in shared preferences and a saved online
     * motor; the address stays null for the MQTT test.
     */
    private static App loggedInWithBike(String imei, String bluetoothAddress) {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.put(app, "userId", 42L);
        MotorInfo motor = new MotorInfo();
        motor.setMotorId(7);
        motor.setImei(imei);
        motor.setIsOnline(true);
        motor.setFirmwareVersion("0x0102");
        motor.setBluetoothAddress(bluetoothAddress);
        app.saveMotor(motor);
        return app;
    }
}
