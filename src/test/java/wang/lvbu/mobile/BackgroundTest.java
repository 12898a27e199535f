package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvelix.library.constants.CoreConstants;
import com.velvelix.library.utils.NetWorkUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.bike.Bike;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.RideRecordActivity;
import wang.lvbu.mobile.activity.ui.SettingActivity;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.fragment.ui.RideFragment;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.mqtt.util.CommUtil;
import wang.lvbu.mobile.receiver.WindowWidgetProvider;
import wang.lvbu.mobile.services.BluetoothLEService;

/**
 * Background: BluetoothLEService's connection-state broadcasts (J59), ListenerNetStateService (J60),
 * the home-screen widget (J61) and the device-info dialog (J62).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.WidgetHost.class)
public class BackgroundTest {
    private static final String IMEI = "860000000000001";
    private final Bike bike = Bike.forImei(IMEI);

    /**
     * The launcher's side of AppWidgetManager.updateAppWidget(ComponentName, RemoteViews), which
     * Robolectric leaves to the absent system service: the views go to every widget of the provider.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            synchronized (WidgetHost.class) {
                updateAppWidget(getAppWidgetIds(provider), views);
            }
        }

        /** A partial update changes only what it names on the views the widgets show. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            synchronized (WidgetHost.class) {
                for (int id : appWidgetIds) {
                    views.reapply(getViewFor(id).getContext(), getViewFor(id));
                }
            }
        }
    }

    /** A main screen the test leaves resumed: its Ride tab polls from its own threads until paused. */
    private MainActivity resumed;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Host.server();
        Host.broker();
        // Robolectric drops the main looper's messages between tests, among them one EventBus's main-thread
        // poster may have sent for a late post (an MQTT callback); the poster would wait for it for good.
        // Deliver it, as the next turn of a real main looper would.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        ((Handler) poster.get(EventBus.getDefault())).handleMessage(Message.obtain());
    }

    /** The rider leaves, so no polling from this test reaches the MQTT link of the next one. */
    @After
    public void tearDown() {
        if (resumed != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(resumed);
        }
        NetWorkUtil.NETWORK = true; // the network test leaves the app's static flag down
    }

    /** Logs in; the login fetches the IoT device and connects MQTT. */
    private static MainActivity login() {
        MainActivity main = Host.login();
        Host.waitForMqtt(IMEI);
        return main;
    }

    /** The app's MQTT link drops, as on a network loss: the broker hands its client id to another session. */
    private static void dropMqttLink() {
        dropMqttLink(ServerConfig.getProductKey() + ":" + BaseActivity.getLocalDeviceInfo(Host.app(), DeviceInfoEnum.DEVICE_ID) + ":0");
    }

    static void dropMqttLink(String clientId) {
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setSocketFactory(CommUtil.createSSLSocket(Host.app()));
            MqttClient other = new MqttClient(ServerConfig.getMqttServer(), clientId, new MemoryPersistence());
            other.connect(options);
            other.disconnect();
            other.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String s(int id) {
        return Host.app().getString(id);
    }

    /** J59: the link's steps show in the settings' connect dialog; a link the bike drops is broadcast as lost. */
    @Test
    public void bluetoothLinkStepsAndLossAreBroadcast() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleBike.install(Host.app(), IMEI, "AA:BB:CC:DD:EE:FF");
        MainActivity main = Host.login();
        ImageView rideBluetooth = main.findViewById(R.id.img_bluetooth);
        Host.click(main.getWindow().getDecorView(), R.id.img_top_left);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the system pauses it under the next
        SettingActivity settings = Host.next(SettingActivity.class);
        Host.waitFor("bike info", () -> IMEI.equals(((TextView) settings.findViewById(R.id.tv_imei)).getText().toString()));

        Host.click(settings.getWindow().getDecorView(), R.id.rl_bleSignalStrength);
        AlertDialog steps = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.waitFor("connected", () -> !steps.isShowing()
                && settings.getMotorDefault_bluetooth_connect_state() == BluetoothLEService.Bluetooth_CONNECTED
                && icon(rideBluetooth) == R.mipmap.ic_ride_bluetooth_unconnect); // the Ride tab's "connected" icon
        assertEquals(s(R.string.xml_comm_bluetoothStatus_prepareConnect) + "\n" + s(R.string.xml_comm_bluetoothStatus_connectingDevice) + "\n"
                        + s(R.string.xml_comm_bluetoothStatus_startScanDevice) + "\n" + s(R.string.xml_comm_bluetoothStatus_connectSuccess) + "\n",
                ((TextView) steps.findViewById(android.R.id.message)).getText().toString());

        // the bike rides out of range: the Bluetooth stack reports the link down
        BluetoothGatt gatt = BluetoothLEService.getmBluetoothGatt();
        ShadowBluetoothGatt link = Shadow.extract(gatt);
        link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Host.waitFor("link lost", () -> settings.getMotorDefault_bluetooth_connect_state() == BluetoothLEService.Bluetooth_UNCONNECT
                && icon(rideBluetooth) == R.mipmap.ic_ride_bluetooth_connected); // the Ride tab's "not connected" icon
        List<String> sent = new ArrayList<>();
        shadowOf(Host.app()).getBroadcastIntents().forEach(i -> sent.add(i.getAction()));
        List<String> last = sent.subList(sent.lastIndexOf("action_ble_CONNECT_SUCCESS"), sent.size());
        assertTrue(String.valueOf(last), last.contains("action_ble_CONNECT_FAIL") && last.contains("action_bluetooth_connect_state_changed"));
    }

    /** The system's side of a connectivity change: the networks' state, then its broadcast. */
    private static void network(boolean up) {
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null); // null also forgets the per-type infos: set them after
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** J60: the network's state sets NetWorkUtil's flags; when it comes back, MQTT connects again. */
    @Test
    public void networkStateSetsTheFlagsAndItsReturnReconnectsMqtt() {
        MainActivity main = login();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the rider leaves: no polling

        network(false);
        dropMqttLink();
        Host.waitFor("offline", () -> !NetWorkUtil.NETWORK && !BluetoothLEService.isMQTTConnected());

        network(true);
        Host.waitFor("MQTT connected again", BluetoothLEService::isMQTTConnected);
        assertTrue(NetWorkUtil.NETWORK);
        assertTrue(NetWorkUtil.WIFI);

        // a phone with WiFi alone (no mobile network) loses it: the flags fall and the loss is broadcast
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        int sent = shadowOf(Host.app()).getBroadcastIntents().size();
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor("WiFi lost", () -> !NetWorkUtil.NETWORK);
        assertFalse(NetWorkUtil.WIFI);
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().subList(sent, shadowOf(Host.app()).getBroadcastIntents().size())
                .stream().anyMatch(i -> CoreConstants.NETWORK_DISCONNECT.equals(i.getAction())));
    }

    /** The resource an image view shows: a bitmap the app decoded, else the drawable it set. */
    private static int icon(ImageView view) {
        if (view.getDrawable() == null) {
            return 0; // the widget has not been drawn yet
        }
        if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() > 0) {
            return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
        }
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** J61: the Ride tab's lock and level broadcasts refresh the widget; its buttons command the bike. */
    @Test
    public void widgetFollowsTheRideTabAndCommandsTheBike() {
        MainActivity main = login();
        resumed = main;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        int id = widgets.createWidget(WindowWidgetProvider.class, R.layout.layout_desktop);
        View widget = widgets.getViewFor(id);
        ImageView lock = widget.findViewById(R.id.img_lock);
        TextView level = widget.findViewById(R.id.tv_helpProgress);
        boolean locked = bike.isLocked();
        Host.waitFor("widget shows the lock", () -> icon(lock) == (locked ? R.drawable.ic_desktop_locked : R.drawable.ic_desktop_unlocked));

        main.findViewById(R.id.img_lock).performClick(); // on the Ride tab
        Host.waitFor("widget follows the Ride tab's lock", () -> bike.isLocked() != locked
                && icon(lock) == (locked ? R.drawable.ic_desktop_unlocked : R.drawable.ic_desktop_locked));
        lock.performClick();
        Host.waitFor("widget's lock", () -> bike.isLocked() == locked
                && icon(lock) == (locked ? R.drawable.ic_desktop_locked : R.drawable.ic_desktop_unlocked));

        ViewGroup fan = main.findViewById(R.id.composerLayout); // the Ride tab: manual mode, level by the seek bar
        fan.getChildAt(fan.getChildCount() - 1).performClick();
        fan.findViewById(100).performClick();
        Host.waitFor("manual mode", () -> "01".equals(bike.getMode()) && main.findViewById(R.id.seekBar_powerLevel).isShown());
        RideFragment ride = (RideFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        SeekBar bar = main.findViewById(R.id.seekBar_powerLevel);
        ride.onStartTrackingTouch(bar);
        bar.setProgress(60);
        ride.onStopTrackingTouch(bar);
        Host.waitFor("widget follows the Ride tab's level", () -> "60/99".equals(level.getText().toString()));

        widget.findViewById(R.id.img_reduce).performClick();
        Host.waitFor("reduced", () -> bike.getLevel() == 40 && "40/99".equals(level.getText().toString()));
        widget.findViewById(R.id.img_stop).performClick();
        Host.waitFor("stopped", () -> bike.getLevel() == 0 && "0/99".equals(level.getText().toString()));
        widget.findViewById(R.id.img_stop).performClick();
        Host.waitFor("restored", () -> bike.getLevel() == 40 && "40/99".equals(level.getText().toString()));
        widget.findViewById(R.id.img_add).performClick();
        Host.waitFor("raised", () -> bike.getLevel() == 60 && "60/99".equals(level.getText().toString()));

        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id); // the launcher builds the widget again
        widgets.getViewFor(id).findViewById(R.id.img_lock).performClick();
        Host.waitFor("lock from the rebuilt widget", () -> bike.isLocked() != locked);
    }

    private static boolean shows(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J62: a long press on a title shows the IoT device and MQTT state, follows the link, connects, re-fetches. */
    @Test
    public void deviceInfoDialogFollowsTheLinkConnectsAndRefetches() {
        MainActivity main = login();
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        Host.idle();
        Host.click(main.getWindow().getDecorView(), R.id.tv_rideRecord);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // the system pauses it: no polling
        RideRecordActivity record = Host.next(RideRecordActivity.class);
        View root = record.getWindow().getDecorView();

        record.findViewById(R.id.top_title_tv).performLongClick();
        Host.waitFor("dialog", () -> shows(root, "deviceId:dev10001") && shows(root, "deviceName:app10001")
                && shows(root, "isConnect:true"));
        dropMqttLink();
        Host.waitFor("link loss shown", () -> shows(root, "isConnect:false"));

        BaseActivity.setDeviceInfo(record, DeviceInfoEnum.DEVICE_ID, "old");
        withText(root, "连接").performClick();
        Host.waitFor("connected", () -> shows(root, "deviceId:old") && shows(root, "isConnect:true"));

        View refetch = withText(root, "更新设备信息");
        Host.waitFor("re-fetched", () -> { // the app fetches at most every 5 s (wall clock): the rider taps again
            if (!shows(root, "deviceId:dev10001")) {
                refetch.performClick();
            }
            return shows(root, "deviceId:dev10001") && shows(root, "isConnect:true");
        });
    }
}
