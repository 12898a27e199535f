/*
 * Robolectric tests that drive the bike settings screen against the local server, the MQTT broker,
 * the Bike object for the test IMEI and, for two tests, a BLE bike. Each test starts with
 * settings(), which logs in, opens SettingActivity from the Ride tab and waits for the bike's
 * info. If showing that info set off an MQTT reconnect, settings() also waits until the reconnect
 * has subscribed, judging this from BaseEvents this test object collects through EventBus. The
 * helpers choose, pick and positive work the AlertDialogs, and server() reads the server over
 * HttpHelp to check what reached it. settings() registers with EventBus and tearDown unregisters.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.MapView;
import com.velvelix.library.utils.CoreUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.bike.Bike;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.BikeCurrentLocationActivity;
import wang.lvbu.mobile.activity.GyroAngleActivity;
import wang.lvbu.mobile.activity.ImageBrowseActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.RenewQRCodeActivity;
import wang.lvbu.mobile.activity.ui.SettingActivity;
import wang.lvbu.mobile.event.BaseEvent;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.services.BluetoothLEService;

/** Bike settings (J31-J42): SettingActivity through SettingPresenterCompl. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The bike bound to the logged-in rider; seeing this IMEI on the settings screen is the sign
     * that its info has loaded.
     */
    static final String IMEI = "860000000000001";
    /**
     * Set by settings(); tests read the Ride tab's title from it after a rename or a transfer.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.server();
        Host.broker();
    }

    /** Logs in, taps the Ride tab's settings entry and waits until the bike's info has loaded. */
    private SettingActivity settings() {
        main = Host.login();
        Host.waitForMqtt(IMEI);
        // Registering before the tap makes sure onEvent also catches events that a reconnect
        // started by the new screen posts.
        EventBus.getDefault().register(this);
        // Baselines taken before the tap: the reconnect log count and the number of events so far,
        // so only what follows the tap is counted.
        long calls = reconnects();
        int from = events.size();
        Host.click(main.getWindow().getDecorView(), R.id.img_top_left);
        // The system pauses the main screen under the new one, which stops the Ride tab's polling.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        SettingActivity s = Host.next(SettingActivity.class);
        // Blocks until the presenter has filled in the IMEI field.
        Host.waitFor("bike info", () -> IMEI.equals(text(s, R.id.tv_imei)));
        // Showing the info re-reads the IoT credentials and, unless done in the last 5 s, reconnects
        // MQTT; a command sent meanwhile would be lost, as a user's quick tap would be.
        if (reconnects() > calls) {
            // a connect posts "toast" and, once subscribed, "refresh_device_info" from its thread; pool threads are reused
            Host.waitFor("MQTT reconnected", () -> {
                // Copied first, since MQTT threads may add to the list while it is searched.
                List<String> all = new ArrayList<>(events);
                // Only the events since the tap; earlier reconnects from the login must not
                // satisfy the wait.
                List<String> since = all.subList(from, all.size());
                // Pairs a toast with a later refresh from the same thread. For example, with
                // ["toast@pool-2-thread-1", "x@main", "refresh_device_info@pool-2-thread-1"],
                // e.substring(5) is "@pool-2-thread-1", lastIndexOf gives 2 and indexOf(e) gives
                // 0, so the wait ends; with no refresh, lastIndexOf is -1 and it goes on.
                return since.stream().anyMatch(e -> e.startsWith("toast@")
                        && since.lastIndexOf("refresh_device_info" + e.substring(5)) > since.indexOf(e));
            });
        }
        return s;
    }

    /**
     * A copy-on-write list, because events are added on posting threads while the test thread
     * reads them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * With EventBus's default thread mode, this runs on the posting thread, so the recorded thread
     * name is the poster's.
     */
    @Subscribe
    public void onEvent(BaseEvent e) {
        // Recorded as "key@thread", the form the reconnect wait in settings() matches on.
        events.add(e.key + "@" + Thread.currentThread().getName());
    }

    /**
     * Each "getDeviceInfo =" line under the mainMQTT tag counts as one reconnect; settings()
     * compares the count before and after opening the screen.
     */
    private static long reconnects() {
        return ShadowLog.getLogsForTag("mainMQTT").stream().filter(l -> l.msg.startsWith("getDeviceInfo =")).count();
    }

    @After
    public void tearDown() {
        // Undoes the register in settings(); otherwise this test object would keep receiving
        // events in later tests.
        EventBus.getDefault().unregister(this);
    }

    /** The bike in Bluetooth range; the settings screen connects when a BLE row is tapped. */
    private SettingActivity bleSettings(int row) {
        // Without this feature flag, the app would not take the BLE path at all.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The MAC must match the one the server gives the bike, which bikeInfoShowsAndIdsCopy
        // expects in the Bluetooth field.
        BleBike ble = BleBike.install(Host.app(), IMEI, "AA:BB:CC:DD:EE:FF");
        SettingActivity s = settings();
        // The first tap finds no link yet, so it only gets the not-connected toast and starts a
        // connection.
        Host.click(s.getWindow().getDecorView(), row);
        Host.waitForToast(s.getString(R.string.toast_comm_bleNotConnect));
        Host.waitFor("BLE link", () -> {
            // Advertises again on every poll, so the bike is seen whenever the app's scan happens
            // to run.
            ble.advertise();
            return BaseActivity.getMotorDefault_bluetooth_connect_state(s) == BluetoothLEService.Bluetooth_CONNECTED;
        });
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row, then the dialog item with this text. */
    private static void choose(SettingActivity s, int row, String item) {
        Host.click(s.getWindow().getDecorView(), row);
        // Assumes the row's tap has just opened a list AlertDialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every item whose text matches; when none does, nothing is clicked and the
        // caller's wait times out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Chooses the item and waits for the row to show the bike's answer. */
    private static void pick(SettingActivity s, int row, String item, int shown) {
        choose(s, row, item);
        // The row shows the item's text only after the bike has answered, so this also waits for
        // the command round trip.
        Host.waitFor(item, () -> item.equals(text(s, shown)));
    }

    private static void positive(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button's click posted before the test goes on.
        Host.idle();
    }

    private static String server(String path, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // keyValues alternate key and value, so ("motorId", 20001L) becomes {motorId=20001}; an
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return HttpHelp.getData(path, params, true, Host.app());
    }

    private static ShadowActivity.IntentForResult forResult(ShadowActivity shadow, String action) {
        ShadowActivity.IntentForResult next;
        // Skips intents-for-result started earlier, such as the screens opened on the way, until
        // one has the wanted action.
        while ((next = shadow.getNextStartedActivityForResult()) != null && !action.equals(next.intent.getAction())) {
            // screens opened before this one
        }
        // Fails, naming the action, when no such intent was started.
        assertNotNull(action, next);
        return next;
    }

    /**
     * Depth-first search for the first EditText under v; returns null when there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** J31 */
    @Test
    public void bikeInfoShowsAndIdsCopy() {
        SettingActivity s = settings();
        assertEquals("Xiaoming's bike", text(s, R.id.et_bikeName));
        assertEquals("89860000000000000001", text(s, R.id.tv_iccid));
        assertEquals("AA:BB:CC:DD:EE:FF", text(s, R.id.tv_bt));
        assertEquals("V15", text(s, R.id.tv_firmwareUpdate));
        // The bind date and the IoT expiry are expected relative to today, 60 days back and 20
        // days ahead.
        assertEquals(LocalDate.now().minusDays(60).toString(), text(s, R.id.tv_bindDate));
        // The trip total and the expiry come in after the IMEI, so each gets its own wait.
        Host.waitFor("trip total", () -> "39.70".equals(text(s, R.id.tv_tripDist)));
        Host.waitFor("IoT expiry", () -> LocalDate.now().plusDays(20).toString().equals(text(s, R.id.tv_iotExpire)));

        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press on each ID row copies its value to the clipboard and shows that row's own
        // toast.
        s.findViewById(R.id.rl_imei).performLongClick();
        assertEquals(IMEI, clip.getText().toString());
        Host.waitForToast(s.getString(R.string.toast_setting_imeiCopySuccess));
        s.findViewById(R.id.rl_iccid).performLongClick();
        assertEquals("89860000000000000001", clip.getText().toString());
        Host.waitForToast(s.getString(R.string.toast_setting_imsiCopySuccess));
        s.findViewById(R.id.rl_bt).performLongClick();
        assertEquals("AA:BB:CC:DD:EE:FF", clip.getText().toString());
        Host.waitForToast(s.getString(R.string.toast_setting_bluetoothCopySuccess));
    }

    /** J32 */
    @Test
    public void renameReachesServerAndRideTitle() {
        SettingActivity s = settings();
        Host.type(s, R.id.et_bikeName, "Blue Arrow");
        Host.click(s.getWindow().getDecorView(), R.id.img_bikeName); // the binding joins the rename to this icon
        Host.waitFor("Ride title", () -> "Blue Arrow".equals(text(main, R.id.top_title_tv)));
        assertTrue(server("api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId", "motorId", 20001L).contains("\"motorName\":\"Blue Arrow\""));

        // A name of only spaces is not sent; the field gets the current name back.
        Host.type(s, R.id.et_bikeName, "  ");
        Host.click(s.getWindow().getDecorView(), R.id.img_bikeName);
        Host.waitFor("name put back", () -> "Blue Arrow".equals(text(s, R.id.et_bikeName)));
    }

    /** J33 */
    @Test
    public void bikePhotoFromAlbumIsUploaded() throws Exception {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.img_bikeIcon);
        ImageBrowseActivity browse = Host.next(ImageBrowseActivity.class);
        Host.click(browse.getWindow().getDecorView(), R.id.img_top_right);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_selectFromAlbum).performClick();

        // Storage is set to mounted before the album's result is delivered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        ShadowActivity shadow = shadowOf(browse);
        ShadowActivity.IntentForResult album = forResult(shadow, Intent.ACTION_CHOOSER);
        File picked = new File(s.getCacheDir(), "ride.jpeg");
        // The launcher icon, written to the cache, serves as the photo picked from the album.
        try (InputStream in = s.getResources().openRawResource(R.mipmap.ic_launcher); FileOutputStream out = new FileOutputStream(picked)) {
            in.transferTo(out);
        }
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = forResult(shadow, "com.android.camera.action.CROP");
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies the picked file to the crop's output Uri, where the cropped photo is expected.
        java.nio.file.Files.copy(picked.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String ws = System.getProperty("lvbu.ws");
        // Port 1 on loopback is out of reach, so the first upload fails; the saved value is put
        // back below.
        System.setProperty("lvbu.ws", "http://127.0.0.1:1/"); // the server out of reach: the failed upload is told
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        Host.waitForToast(browse.getString(R.string.toast_comm_uploadFailNetworkError));
        System.setProperty("lvbu.ws", ws);
        // The same crop result, delivered again now that the server can be reached, uploads the
        // photo.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null); // cropped again

        // Done when the server lists a photo name containing "b20001_".
        Host.waitFor("uploaded", () -> server("/api/motor/Get_JsonMotor_BikePhoto_byMotorId", "motorId", 20001L).contains("b20001_"));
        Host.waitFor("settings photo", () -> ((android.widget.ImageView) s.findViewById(R.id.img_bikeIcon)).getDrawable() instanceof BitmapDrawable);
    }

    /** J34: each parameter dialog sends its command and the row shows the bike's answer. */
    @Test
    public void parametersAreSetThroughDialogs() {
        SettingActivity s = settings();
        pick(s, R.id.rl_autoLock, "10min", R.id.tv_lockStatus);
        pick(s, R.id.rl_overSpeed, "30km/h", R.id.tv_overSpeed);
        pick(s, R.id.rl_bikeWeight, "22kg", R.id.tv_bikeWeight);
        pick(s, R.id.rl_loadWeight, "100kg", R.id.tv_loadWeight);
        pick(s, R.id.rl_tireSize, "26inch", R.id.tv_tireSize);
        // The dialogs' choices also reach the cached MotorInfo: the auto-lock span in minutes and
        // the circumference for the chosen tire.
        assertEquals(10, App.getInstance().getMotorInfo().getAutolockTimespan());
        assertEquals(2075f, App.getInstance().getMotorInfo().getCircumference(), 0.01f);
        // opened again, the screen shows the server's record, which follows the bike
        s.finish();
        Host.click(main.getWindow().getDecorView(), R.id.img_top_left);
        SettingActivity again = Host.next(SettingActivity.class);
        Host.waitFor("bike info again", () -> IMEI.equals(text(again, R.id.tv_imei)));
        assertEquals("30km/h", text(again, R.id.tv_overSpeed));
        assertEquals("22kg", text(again, R.id.tv_bikeWeight));
        assertEquals(2075f, App.getInstance().getMotorInfo().getCircumference(), 0.01f);
    }

    /** J34: a refused setting keeps the bike's value and says so. */
    @Test
    public void refusedSettingKeepsTheValue() {
        SettingActivity s = settings();
        // With refuse set, the bike turns commands down; the finally block resets it so later
        // tests get normal answers.
        Bike.forImei(IMEI).setRefuse(true);
        try {
            choose(s, R.id.rl_overSpeed, "40km/h");
            Host.waitForToast(s.getString(R.string.toast_setting_setOverSpeedFail_));
            // Still the earlier 25km/h, not the refused 40km/h.
            Host.waitFor("shown", () -> "25km/h".equals(text(s, R.id.tv_overSpeed)));
            choose(s, R.id.rl_tireSize, "26inch");
            Host.waitForToast(s.getString(R.string.toast_setting_alertTSFail));
        } finally {
            Bike.forImei(IMEI).setRefuse(false);
        }
    }

    /** J35 */
    @Test
    public void locateShowsBikeAndPhoneOnTheMap() {
        // A fixed phone position, set before the screen opens, so the map has both the phone and
        // the bike to mark.
        System.setProperty("baidu.location", "22.5490,114.0660");
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_bikePresentLocation);
        BikeCurrentLocationActivity map = Host.next(BikeCurrentLocationActivity.class);
        MapView view = map.findViewById(R.id.bmapView);
        // The MapView's first child is read as text that reports how many markers it shows.
        Host.waitFor("two markers", () -> ((TextView) view.getChildAt(0)).getText().toString().contains("2 markers"));
        Host.waitFor("address", () -> !text(map, R.id.tv_message).isEmpty());
    }

    /** J36 */
    @Test
    public void gsmSignalIsShown() {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_gsmSignalStrength);
        Host.waitFor("GSM", () -> "23".equals(text(s, R.id.tv_gsmSignalStrength)));
    }

    /** J37 */
    @Test
    public void bluetoothSignalIsShown() {
        SettingActivity s = bleSettings(R.id.rl_bleSignalStrength);
        // The tap in bleSettings only set up the link; this tap reads the signal over it.
        Host.click(s.getWindow().getDecorView(), R.id.rl_bleSignalStrength);
        Host.waitFor("rssi", () -> "-60".equals(text(s, R.id.tv_bleSignalStrength)));
    }

    /** J38 */
    @Test
    public void gyroAngleIsReadAndCalibrated() {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_gyroAngle);
        GyroAngleActivity gyro = Host.next(GyroAngleActivity.class);
        Host.waitFor("angle", () -> "1.250°".equals(text(gyro, R.id.tv_tyroAngle)));
        // After the angle is read, a dialog offers calibration; its positive button sends it.
        Host.waitFor("adjust dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        positive(ShadowDialog.getLatestDialog());
        Host.waitFor("calibrated", () -> "0.000".equals(text(gyro, R.id.tv_tyroAngle)));
        // Reads the angle again after calibration, this time with the degree sign.
        Host.click(gyro.getWindow().getDecorView(), R.id.btn_correctTyro);
        Host.waitFor("read again", () -> "0.000°".equals(text(gyro, R.id.tv_tyroAngle)));
    }

    /** J39 */
    @Test
    public void firmwareIsUpdated() {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_firmwareUpdate);
        // The upgrade shows a ProgressDialog with a maximum of 4.
        Host.waitFor("progress", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMax() == 4);
        Host.waitForToast(s.getString(R.string.toast_setting_upgradeSuccess));
        assertEquals("V16", text(s, R.id.tv_firmwareUpdate));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Now on V16, a second tap only reports that the firmware is current.
        Host.click(s.getWindow().getDecorView(), R.id.rl_firmwareUpdate);
        Host.waitForToast(s.getString(R.string.toast_comm_isLatestEdition));
    }

    /** J40 */
    @Test
    public void motorRestartsOverBluetoothAndRestoresFactorySettings() {
        SettingActivity s = bleSettings(R.id.btn_restart);
        // The restart counter before the tap, so exactly one restart can be checked.
        int restarts = Bike.forImei(IMEI).getRestarts();
        Host.click(s.getWindow().getDecorView(), R.id.btn_restart);
        positive(ShadowDialog.getLatestDialog());
        Host.waitForToast(s.getString(R.string.toast_setting_bikeRestartSuccess));
        assertEquals(restarts + 1, Bike.forImei(IMEI).getRestarts());

        // A C4 command to the bike first; the restore is then judged by the bike's mode becoming
        // "01".
        Bike.forImei(IMEI).answer("C4F" + IMEI + "04");
        Host.click(s.getWindow().getDecorView(), R.id.btn_restoreFactorySetting);
        Host.waitFor("factory mode", () -> "01".equals(Bike.forImei(IMEI).getMode()));
    }

    /** J41 */
    @Test
    public void iotRenewalOpensThePayPage() throws Exception {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_iotExpire);
        RenewQRCodeActivity renew = Host.next(RenewQRCodeActivity.class);
        String url = shadowOf((WebView) renew.findViewById(R.id.web_view_id)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("pay/renew?motorId=20001"));
        // Fetches the pay page over HTTP and expects it to show the renewal as unpaid.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("unpaid"));
        }
        // Quotes are stripped on both sides, since the server returns the date as a JSON string.
        assertEquals(LocalDate.now().plusDays(20).toString().replace("\"", ""),
                server("api/motor/Get_MotorIotDeadline_byMotorId", "motorId", 20001L).replace("\"", ""));
    }

    /** J42 */
    @Test
    public void bikeIsTransferred() {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_bikeTransfer);
        Dialog d = ShadowDialog.getLatestDialog();
        // The transfer dialog's first EditText takes the new owner's phone.
        editText(d.getWindow().getDecorView()).setText("13900139000");
        positive(d);
        Host.waitFor("settings closed", s::isFinishing);
        // After the transfer, the Ride tab falls back to the default title, and the server no
        // longer lists the bike for user 10001.
        Host.waitFor("Ride title", () -> s.getString(R.string.xml_main_defaultTitle).equals(text(main, R.id.top_title_tv)));
        assertFalse(server("api/user/Get_List_JsonMotor_MotorInfo_byUserId", "userId", 10001L).contains("20001"));
    }

    /** J42: an unknown phone gets the server's reason and the bike stays. */
    @Test
    public void transferToUnknownPhoneFails() {
        SettingActivity s = settings();
        Host.click(s.getWindow().getDecorView(), R.id.rl_bikeTransfer);
        Dialog d = ShadowDialog.getLatestDialog();
        editText(d.getWindow().getDecorView()).setText("13700137000");
        positive(d);
        // The server's reason is shown as the toast; the screen stays open and the default bike is
        // unchanged.
        Host.waitForToast("This phone is not registered");
        assertFalse(s.isFinishing());
        assertEquals(20001L, App.getInstance().getMotorInfo().getMotorId());
    }
}
