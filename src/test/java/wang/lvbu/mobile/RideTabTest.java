package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import stubs.bike.Bike;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.RideGestureTipActivity;
import wang.lvbu.mobile.activity.RideRecordTrackActivity;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.fragment.ui.RideFragment;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.zxing.CaptureActivity;

/** The Ride tab (J19-J28, J30) against the bike stand-in over MQTT and Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class RideTabTest {

    static final String IMEI = "860000000000001";
    private final Bike bike = Bike.forImei(IMEI);
    private MainActivity main;

    @Before
    public void setUp() {
        Host.server();
        Host.broker();
    }

    /** The test's end pauses the Ride tab, as leaving the app would, so its polling stops. */
    @After
    public void tearDown() {
        if (main != null && ride() != null) {
            ride().onPause();
        }
    }

    private MainActivity login() {
        main = Host.login();
        Host.waitForMqtt(IMEI);
        return main;
    }

    /** The rider comes back to the tab, which polls afresh: its first polls may have gone before the link was up. */
    private void pollAfresh() {
        ride().onPause();
        ride().onResume();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private RideFragment ride() {
        return (RideFragment) main.getSupportFragmentManager().findFragmentByTag("1");
    }

    /** A drag on a seek bar of the Ride tab: touch, move to the value, let go. */
    private void drag(int id, int progress) {
        SeekBar bar = main.findViewById(id);
        ride().onStartTrackingTouch(bar);
        bar.setProgress(progress);
        ride().onStopTrackingTouch(bar);
    }

    /** Taps the mode button at this index of the composer fan (child id 100 + index). */
    private void mode(int index, String expected) {
        android.view.ViewGroup fan = main.findViewById(R.id.composerLayout);
        fan.getChildAt(fan.getChildCount() - 1).performClick(); // the hub opens the fan
        fan.findViewById(100 + index).performClick();
        Host.waitFor("mode " + expected, () -> expected.equals(bike.getMode())
                && expected.equals(App.getInstance().getMotorInfo().getAssistantMode()) && settled());
    }

    /** The command's progress dialog is gone: the app takes the next command. */
    static boolean settled() {
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return progress == null || !progress.isShowing();
    }

    /** The bike's uphill settings "gradient,power" as it answers a C6 query. */
    private String uphill() {
        String reply = bike.answer("C6F" + IMEI + "030000");
        return Integer.parseInt(reply.substring(22, 24)) + "," + Integer.parseInt(reply.substring(24, 26));
    }

    private String s(int id) {
        return Host.app().getString(id);
    }

    /** J19: the logged-in rider's Ride tab shows live values polled from the bike over MQTT. */
    @Test
    public void dashboardShowsLiveValuesOverMqtt() {
        login();
        pollAfresh();
        Host.waitFor("live values", () -> text(R.id.tv_electric).equals("89%") && text(R.id.tv_temperature).equals("28.5℃")
                && text(R.id.tv_tripDist).matches("\\d+\\.\\d\\d") && text(R.id.tv_speed).matches("\\d+\\.\\d"));
        assertTrue(text(R.id.tv_tripDistUphill).matches("\\d+\\.\\d\\d"));
        assertTrue(text(R.id.tv_tripTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(bike.isLocked() ? "0.0" : "15.3", text(R.id.tv_speed));
        assertEquals(View.GONE, main.findViewById(R.id.img_offLine).getVisibility()); // online
        assertEquals("Xiaoming's bike", text(R.id.top_title_tv));
    }

    /** J20: the lock icon locks and unlocks the bike. */
    @Test
    public void lockIconTogglesTheBikesLock() {
        login();
        ImageView lock = main.findViewById(R.id.img_lock);
        for (int i = 0; i < 2; i++) {
            boolean locked = bike.isLocked();
            Host.waitFor("icon shows the bike", () -> icon(lock) == (locked ? R.mipmap.ic_ride_locked : R.mipmap.ic_ride_unlocked));
            lock.performClick();
            Host.waitFor("lock toggled", () -> bike.isLocked() != locked
                    && icon(lock) == (locked ? R.mipmap.ic_ride_unlocked : R.mipmap.ic_ride_locked) && settled());
        }
    }

    /** J21 + J22: a mode from the fan; manual mode's level by the seek bar. */
    @Test
    public void assistModeAndManualLevel() {
        login();
        mode(2, "02");
        Host.waitFor("leisure shown", () -> text(R.id.tv_assistantMode).equals(s(R.string.ride_modeOfLeisure)));
        assertEquals(View.GONE, main.findViewById(R.id.seekBar_powerLevel).getVisibility());

        mode(0, "01");
        Host.waitFor("manual shown", () -> text(R.id.tv_assistantModeCustom).equals(s(R.string.xml_ride_handMode)));
        drag(R.id.seekBar_powerLevel, 45);
        Host.waitFor("level 45", () -> bike.getLevel() == 45 && App.getInstance().getMotorInfo().getPowerLevel() == 45 && settled());
        assertEquals("45%", text(R.id.tv_powerLevel));
    }

    /** J23: uphill mode's gradient and power; a refused power change keeps the gradient. */
    @Test
    public void uphillGradientAndPower() {
        login();
        ride().onPause(); // the tab's polling stops: its C6 queries share the replies' key with the drags
        bike.answer("C6F" + IMEI + "012000"); // the bike now holds 2.0° and 30%, which the app learns by asking
        bike.answer("C6F" + IMEI + "020030");
        mode(4, "05");
        Host.waitFor("the bike's uphill shown", () -> main.findViewById(R.id.ll_uphill).getVisibility() == View.VISIBLE
                && text(R.id.tv_powerLevel).equals("2.0°/30%"));
        drag(R.id.seekbar_gradient, 35);
        Host.waitFor("gradient 3.5", () -> uphill().startsWith("35,") && settled());
        drag(R.id.seekbar_uphill_powerLevel, 40);
        Host.waitFor("power 40", () -> uphill().equals("35,40") && settled());

        bike.setRefuse(true);
        try {
            drag(R.id.seekbar_uphill_powerLevel, 80);
            Host.waitForToast(s(R.string.toast_ride_adjustHelpLevelFail));
            Host.waitFor("power restored", () -> text(R.id.tv_powerLevel).equals("3.5°/40%"));
        } finally {
            bike.setRefuse(false);
        }
        assertEquals(35, ((SeekBar) main.findViewById(R.id.seekbar_gradient)).getProgress());
        assertEquals(40, ((SeekBar) main.findViewById(R.id.seekbar_uphill_powerLevel)).getProgress());
        assertEquals("35,40", uphill());
    }

    /** J24: a long press on the speed resets the trip. */
    @Test
    public void longPressOnSpeedResetsTheTrip() {
        login();
        pollAfresh();
        Host.waitFor("trip shown", () -> !text(R.id.tv_tripDist).equals("-.-"));
        main.findViewById(R.id.ll_speed).performLongClick(); // the speed panel
        Host.waitFor("trip reset", () -> text(R.id.tv_tripDist).equals("0.00") && text(R.id.tv_tripTime).equals("00:00:00"));
        assertTrue(bike.answer("B1F" + IMEI).endsWith("000000000000000000000000000000000")); // all trip counters 0
    }

    /** J25: the Bluetooth icon connects to the bike, commands then go over BLE, and disconnects. */
    @Test
    public void bluetoothIconConnectsAndDisconnects() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleBike.install(Host.app(), IMEI, "AA:BB:CC:DD:EE:FF");
        main = Host.login();
        ImageView bluetooth = main.findViewById(R.id.img_bluetooth);
        View loading = main.findViewById(R.id.gv_bluetooth_loading);
        assertEquals(BluetoothLEService.Bluetooth_UNCONNECT, main.getMotorDefault_bluetooth_connect_state());

        bluetooth.performClick();
        assertEquals(BluetoothLEService.Bluetooth_CONNECTING, main.getMotorDefault_bluetooth_connect_state());
        ride().onClickBluetooth(); // tapped again while it connects (within the tap's debounce)
        Host.waitForToast(s(R.string.toast_comm_bleConnecting));
        Host.waitFor("connected", () -> main.getMotorDefault_bluetooth_connect_state() == BluetoothLEService.Bluetooth_CONNECTED
                && icon(bluetooth) == R.mipmap.ic_ride_bluetooth_unconnect && loading.getVisibility() == View.GONE);

        boolean locked = bike.isLocked();
        ImageView lock = main.findViewById(R.id.img_lock);
        Host.waitFor("icon shows the bike", () -> icon(lock) == (locked ? R.mipmap.ic_ride_locked : R.mipmap.ic_ride_unlocked));
        lock.performClick(); // now sent over Bluetooth
        Host.waitFor("lock toggled over BLE", () -> bike.isLocked() != locked);

        bluetooth.performClick();
        Host.waitFor("disconnected", () -> main.getMotorDefault_bluetooth_connect_state() == BluetoothLEService.Bluetooth_UNCONNECT
                && icon(bluetooth) == R.mipmap.ic_ride_bluetooth_connected);
        bike.answer((locked ? "A0F" : "A1F") + IMEI); // the bike as it was
    }

    /** J27: a scanned barcode binds the bike, which becomes the default, with the tips popup. */
    @Test
    public void bindByScanningTheBarcode() {
        login();
        click(R.id.img_top_right);
        PopupWindow list = shadowOf(Host.app()).getLatestPopupWindow();
        ListView bikes = list.getContentView().findViewById(R.id.list);
        Host.waitFor("my bike", () -> bikes.getAdapter() != null);
        list.getContentView().findViewById(R.id.img_addBike).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "LB20003"));
        Host.waitFor("bound", () -> App.getInstance().getMotorInfo().getMotorId() == 20003 && text(R.id.top_title_tv).equals("New bike"));
        PopupWindow tips = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(tips.isShowing() && tips.getContentView().findViewById(R.id.tv_skip) != null);
        assertEquals("20003", defaultMotorOnServer());
        // J26 right after: the popup lists both bikes and a tap on the old one switches back
        click(R.id.img_top_right);
        Host.waitFor("my two bikes", () -> bikes.getAdapter().getCount() == 2);
        int old = ((MotorInfo) bikes.getAdapter().getItem(0)).getMotorId() == 20003 ? 1 : 0;
        bikes.performItemClick(bikes.getAdapter().getView(old, null, bikes), old, old);
        Host.waitFor("switched back", () -> App.getInstance().getMotorInfo().getMotorId() != 20003);
    }

    /** Binds the seed's new bike LB20003 on the server, as if done before, and returns it. */
    private MotorInfo bindNewBike() {
        Map<String, Object> bind = new HashMap<>();
        bind.put("userId", 10001L);
        bind.put("barcode", "LB20003");
        assertEquals("\"20003\"", HttpHelp.getData("api/motor/Set_bindByBarcode2", bind, true, Host.app()));
        Map<String, Object> motor = new HashMap<>();
        motor.put("motorId", 20003);
        return new Gson().fromJson(HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId", motor, true, Host.app()), MotorInfo.class);
    }

    /** J26: the popup lists my bikes; tapping the other one switches to it, also on the server. */
    @Test
    public void switchBikeFromThePopupList() {
        login();
        bindNewBike();
        click(R.id.img_top_right);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        ListView bikes = popup.getContentView().findViewById(R.id.list);
        Host.waitFor("my two bikes", () -> bikes.getAdapter() != null && bikes.getAdapter().getCount() == 2);
        int other = ((MotorInfo) bikes.getAdapter().getItem(0)).getMotorId() == 20003 ? 0 : 1;
        bikes.performItemClick(bikes.getAdapter().getView(other, null, bikes), other, other);
        assertFalse(popup.isShowing());
        Host.waitFor("switched", () -> App.getInstance().getMotorInfo().getMotorId() == 20003
                && text(R.id.top_title_tv).equals("New bike") && "20003".equals(defaultMotorOnServer()));
    }

    private String defaultMotorOnServer() {
        Map<String, Object> params = new HashMap<>();
        String source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken", params, true, Host.app());
        return source.replaceAll(".*\"motorId\":(\\d+).*", "$1");
    }

    /** J28: the current-trip icon shows the ongoing trip on the map. */
    @Test
    public void currentTripOnTheMap() {
        login();
        click(R.id.img_userCurrentTrack);
        RideRecordTrackActivity track = Host.next(RideRecordTrackActivity.class);
        Host.waitFor("track message", () -> ((TextView) track.findViewById(R.id.tv_message)).getText().toString()
                .startsWith("@Xiaoming's bike\n"));
        assertTrue(((TextView) track.findViewById(R.id.tv_message)).getText().toString().contains("3.10 km"));
        // a bike with no trip going: the toast, and the loading dialog closes
        App.getInstance().saveMotor(bindNewBike());
        click(R.id.img_userCurrentTrack);
        Host.next(RideRecordTrackActivity.class);
        Host.waitForToast(s(R.string.toast_comm_distIsShortPleaseBack));
        Host.waitFor("loading closed", RideTabTest::settled);
    }

    /** J30: the Ride tab's gesture tips open once, not on the next visit. */
    @Test
    public void rideGestureTipsOpenOnce() {
        login();
        Intent tip = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(RideGestureTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("yes", BaseActivity.getState_RideIsShowTip(main));
        ride().onPause();
        ride().onResume();
        Host.idle();
        Intent next;
        while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            assertFalse(RideGestureTipActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** Every command's failure ends in its own toast: not bound, not connected, refused, timeout. */
    @Test
    public void commandFailuresEachShowTheirToast() {
        login();
        // not bound: with no bike the settings icon only says so
        MotorInfo mine = App.getInstance().getMotorInfo();
        App.getInstance().saveMotor(new MotorInfo());
        click(R.id.img_top_left);
        Host.waitForToast(s(R.string.toast_comm_notBindCar));
        App.getInstance().saveMotor(mine);
        // refused: the bike answers 02
        bike.setRefuse(true);
        try {
            main.findViewById(R.id.ll_speed).performLongClick(); // the speed panel
            Host.waitFor("refused toast", () -> s(R.string.toast_ride_reRecordMileageFail_).equals(Host.toast()) && settled());
        } finally {
            bike.setRefuse(false);
        }
        // timeout: the bike answers nothing within the 10 s the app waits
        bike.setSilent(true);
        try {
            main.findViewById(R.id.ll_speed).performLongClick(); // the speed panel
            Host.waitLong("timeout toast", () -> (s(R.string.toast_ride_reRecordMileageFail)
                    + s(R.string.toast_comm_motorCommandAnswerError)).equals(Host.toast()) && settled());
            // not connected: no Bluetooth link and no network
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            click(R.id.img_lock);
            Host.waitLong("not connected toast", () -> s(R.string.toast_comm_bluetoothAndNetworkNotConnect).equals(Host.toast()));
        } finally {
            bike.setSilent(false);
        }
    }
}
