/*
 * Robolectric tests that drive the start, login, register, password reset, server choice and bike
 * restart screens against a stub server. They read outcomes from toasts, from finishing
 * activities, from saved preferences and from the state of the stubs. Screens move forward by
 * typing and clicking through Host, with Host.next naming the activity each step should open. Each
 * test takes the server from Host.server(), and tearDown puts back the server mode and the server
 * property, since several tests change one or the other.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velvelix.library.utils.SharedPreferenceUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;
import stubs.bike.Bike;
import stubs.server.StubServer;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.FoundPwdActivity;
import wang.lvbu.mobile.activity.LoginActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.RegisterActivity;
import wang.lvbu.mobile.activity.WelcomeActivity;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.services.BluetoothLEService;

/** J1-J6: start routes, login checks, register, forgotten password, server choice, BLE restart. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Stub backend that the lvbu.server property points the app at; tests also read the SMS codes
     * it sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        // Undoes the mode switch of the server-choice test and the bad server addresses of other
        // tests, so the next test talks to the stub in release mode.
        ServerConfig.USE_SERVER_MODE = ServerConfig.Mode.RELEASE;
        System.setProperty("lvbu.server", server.getRoot());
    }

    /**
     * Resource text by id, compared with the toasts shown.
     */
    private static String s(int id) {
        return Host.app().getString(id);
    }

    /**
     * Types both fields, empty strings included so the empty-field checks can be reached, then
     * clicks login from the decor view.
     */
    private static void login(LoginActivity login, String phone, String password) {
        Host.type(login, R.id.et_userPhone, phone);
        Host.type(login, R.id.et_userPassword, password);
        Host.click(login.getWindow().getDecorView(), R.id.btn_login);
    }

    /** Starts the splash from the launcher and returns it, after the screen it opens is built. */
    private static <T extends android.app.Activity> WelcomeActivity splashTo(Class<T> next) {
        // A launcher intent, so the splash starts as it would from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Host.app(), WelcomeActivity.class.getName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Host.next(next);
        return splash;
    }

    @Test
    public void savedTokenStartsOnMainWithUserAndDefaultBike() {
        // Logged in, with a saved user id of 0 and a blank bike; the splash must fill in user
        // 10001 and motor 20001 from the server.
        Host.login();
        App app = Host.app();
        SharedPreferenceUtil.put(app, "userId", 0L);
        app.saveMotor(new MotorInfo());

        WelcomeActivity splash = splashTo(MainActivity.class);

        Host.waitFor("splash finished", splash::isFinishing);
        assertEquals(10001L, BaseActivity.getUserId(app));
        assertEquals(20001, app.getMotorInfo().getMotorId());
    }

    @Test
    public void savedTokenThatFailsStillRoutes() {
        Host.grantPermissions();
        // With an expired token and the stub up the splash routes to login; with the server set to
        // port 1, where nothing answers, it still routes to main and shows the IO error toast.
        BaseActivity.saveToken(Host.app(), "expired");
        splashTo(LoginActivity.class);

        System.setProperty("lvbu.server", "http://127.0.0.1:1/");
        splashTo(MainActivity.class);
        Host.waitForToast(s(R.string.toast_comm_ioError));
    }

    @Test
    public void offlineStartRoutesBySavedBike() {
        Host.grantPermissions();
        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        // With no active network the splash routes by the saved bike alone: motor 20001 goes to
        // main, a blank MotorInfo goes to login.
        shadowOf(cm).setActiveNetworkInfo(null);
        MotorInfo motor = new MotorInfo();
        motor.setMotorId(20001);
        Host.app().saveMotor(motor);
        assertTrue(splashTo(MainActivity.class).isFinishing());

        Host.app().saveMotor(new MotorInfo());
        assertTrue(splashTo(LoginActivity.class).isFinishing());
    }

    @Test
    public void loginChecksShowTheirToasts() {
        LoginActivity login = Host.launch(LoginActivity.class);
        // Checks in order: empty phone, empty password, a five-character password, a wrong
        // password; the screen stays open.
        login(login, "", "123456");
        Host.waitForToast(s(R.string.toast_login_phoneCanNotNull));
        login(login, Host.PHONE, "");
        Host.waitForToast(s(R.string.toast_login_pwdCanNotNull));
        login(login, Host.PHONE, "12345");
        Host.waitForToast(s(R.string.toast_login_pwdLengthUnderSix));
        login(login, Host.PHONE, "654321");
        Host.waitForToast(s(R.string.toast_login_pwdError));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginShowsMissingPathAndFailMarkers() {
        LoginActivity login = Host.launch(LoginActivity.class);
        // A missing path makes the login request fail with the cannot-find-result toast. HttpHelp
        // then maps its markers: FailString fails checkSource and gives that text, a quoted
        // message comes back unquoted, and Empty passes checkSource but gives the
        // request-data-null text.
        System.setProperty("lvbu.server", server.getRoot() + "missing/");
        login(login, Host.PHONE, Host.PASSWORD);
        Host.waitForToast(s(R.string.toast_comm_canNotFoundResult));
        assertFalse(HttpHelp.checkSource(JsonMessage.FailString));
        assertEquals(s(R.string.toast_comm_canNotFoundResult), HttpHelp.source2Message(login, JsonMessage.FailString));
        assertEquals("Wrong verification code", HttpHelp.source2Message(login, "\"Wrong verification code\""));
        assertTrue(HttpHelp.checkSource(JsonMessage.Empty));
        assertEquals(s(R.string.toast_comm_requestDataIsNull), HttpHelp.source2Message(login, JsonMessage.Empty));
    }

    @Test
    public void loginSetsPushAliasTagsAndIotDevice() {
        // Clears the push alias and tags so the values checked come from this login.
        JPushInterface.alias = null;
        JPushInterface.tags = java.util.Collections.emptySet();
        Host.login();
        // Tags and device info arrive after the login, so they are awaited; the alias is the user
        // id 10001 as text.
        Host.waitFor("push tags", () -> JPushInterface.tags.contains("HF2_15"));
        assertEquals("10001", JPushInterface.alias);
        Host.waitFor("device info", () -> "dev10001".equals(BaseActivity.getLocalDeviceInfo(Host.app(), DeviceInfoEnum.DEVICE_ID)));
        assertEquals("app10001", BaseActivity.getLocalDeviceInfo(Host.app(), DeviceInfoEnum.DEVICE_NAME));
    }

    @Test
    public void unknownPhoneRegistersBySmsCodeAndOpensMain() {
        // A phone the stub does not know, so login offers to register it in a dialog that names
        // it.
        String phone = "13700137000";
        LoginActivity login = Host.launch(LoginActivity.class);
        login(login, phone, "123456");
        Host.waitFor("register dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains(phone));
        dialog.findViewById(R.id.btn_ok).performClick();

        RegisterActivity register = Host.next(RegisterActivity.class);
        Host.waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        TextView send = register.findViewById(R.id.btn_sendAuthCode);
        // Sending the code starts a countdown that disables the button and shows digits followed
        // by s.
        Host.waitFor("countdown", () -> !send.isEnabled() && send.getText().toString().matches("\\d+s"));
        // Submitting without a code shows the enter-code toast first.
        Host.click(register.getWindow().getDecorView(), R.id.btn_submit);
        Host.waitForToast(s(R.string.toast_register_plInputAuthCode));

        Host.type(register, R.id.et_AuthCode, server.lastSmsCode(phone));
        Host.click(register.getWindow().getDecorView(), R.id.btn_submit);
        MainActivity main = Host.next(MainActivity.class);
        assertEquals(s(R.string.toast_register_registerSuccess), Host.toast());
        // The new user gets id 10003 from the stub, and the register screen closes.
        assertEquals(10003, main.getUserId_2());
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = Host.launch(LoginActivity.class);
        // A ten-digit number, which the phone check rejects when a code is sent.
        Host.type(login, R.id.et_userPhone, "1380013800");
        Host.click(login.getWindow().getDecorView(), R.id.tv_forgetPwd);
        FoundPwdActivity found = Host.next(FoundPwdActivity.class);
        android.view.View root = found.getWindow().getDecorView();
        Host.click(root, R.id.btn_sendAuthCode);
        Host.waitForToast(s(R.string.toast_comm_phoneInputError));

        Host.type(found, R.id.et_phone, Host.PHONE);
        Host.click(root, R.id.btn_sendAuthCode);
        Host.waitFor("sms code", () -> server.lastSmsCode(Host.PHONE) != null);
        // Submit walks through the missing fields in turn: code, then new password, then success,
        // which closes the screen.
        Host.click(root, R.id.btn_submit);
        Host.waitForToast(s(R.string.toast_forgetPwd_inputYourAuthCode));
        Host.type(found, R.id.et_authCode, server.lastSmsCode(Host.PHONE));
        Host.click(root, R.id.btn_submit);
        Host.waitForToast(s(R.string.toast_forgetPwd_inputNewPwd));
        Host.type(found, R.id.et_pwd, "abcdef");
        Host.click(root, R.id.btn_submit);
        Host.waitForToast(s(R.string.toast_forgetPwd_loginAgain));
        assertTrue(found.isFinishing());

        // The login screen opened first then logs in with the new password.
        login(login, Host.PHONE, "abcdef");
        Host.next(MainActivity.class);
    }

    @Test
    public void serverChoiceIsRememberedAndBikeIconFlipsTheNode() {
        LoginActivity login = Host.launch(LoginActivity.class);
        ((RadioButton) login.findViewById(R.id.rbCS)).performClick();
        assertEquals(ServerConfig.Mode.DEBUG, ServerConfig.USE_SERVER_MODE);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbCS)).isChecked());
        ((RadioButton) again.findViewById(R.id.rbSC)).performClick();
        assertEquals(ServerConfig.Mode.RELEASE, ServerConfig.USE_SERVER_MODE);

        // Each long press on the bike icon flips SP_SHANGHAI, with a new-node toast when turning
        // it on and an old-node toast when turning it off.
        again.findViewById(R.id.img_bikeIcon).performLongClick();
        assertEquals("启用新节点", Host.toast());
        assertTrue((boolean) SharedPreferenceUtil.get(Host.app(), "SP_SHANGHAI", false));
        again.findViewById(R.id.img_bikeIcon).performLongClick();
        assertEquals("启用旧节点", Host.toast());
        assertFalse((boolean) SharedPreferenceUtil.get(Host.app(), "SP_SHANGHAI", true));
    }

    /** J5 on the new node: login links through Paho's MqttAndroidClient and a Ride tab command is answered over it. */
    @Test
    public void newNodeAnswersARideTabCommand() throws ReflectiveOperationException {
        // A broker for the new node; events collects what is posted on EventBus so the device
        // secret can be looked for in it.
        Host.broker();
        Host.Events events = new Host.Events();
        EventBus.getDefault().register(events);
        LoginActivity login = Host.launch(LoginActivity.class);
        // The long press switches to the new node before logging in.
        login.findViewById(R.id.img_bikeIcon).performLongClick();
        Host.type(login, R.id.et_userPhone, Host.PHONE);
        Host.type(login, R.id.et_userPassword, Host.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = Host.next(MainActivity.class);
        // its replies reach the app through the main looper, so the link is awaited without a command
        Host.waitLong("the new node's link", BluetoothLEService::isMQTTConnected);
        // The stub bike for RideTabTest's IMEI; tapping the lock must flip its lock state over the
        // MQTT link.
        Bike bike = Bike.forImei(RideTabTest.IMEI);
        boolean locked = bike.isLocked();
        main.findViewById(R.id.img_lock).performClick();
        Host.waitLong("lock toggled over the new node's link", () -> bike.isLocked() != locked);
        EventBus.getDefault().unregister(events);
        // No posted value may contain the device secret; the whole list is the failure message.
        String secret = BaseActivity.getLocalDeviceInfo(main, DeviceInfoEnum.DEVICE_SECRET);
        assertFalse(String.valueOf(events.values), events.values.stream().anyMatch(v -> v.contains(secret)));

        // the link drops and the network's return links again: the client before it is let go, not left bound
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // no polling
        // The client is a private static field of BluetoothLEService, read by reflection for its
        // client id.
        Field client = BluetoothLEService.class.getDeclaredField("mqttAndroidClient");
        client.setAccessible(true);
        // Distinct bound service connections before the drop; after relinking the count must
        // match, so the earlier client's binding was released.
        int bound = new HashSet<>(shadowOf(Host.app()).getBoundServiceConnections()).size();
        BackgroundTest.dropMqttLink(((MqttAndroidClient) client.get(null)).getClientId());
        Host.waitLong("link lost", () -> !BluetoothLEService.isMQTTConnected());
        // The network_connect broadcast must bring the link back.
        Host.app().sendBroadcast(new Intent("network_connect"));
        Host.waitLong("linked again", BluetoothLEService::isMQTTConnected);
        assertEquals(bound, new HashSet<>(shadowOf(Host.app()).getBoundServiceConnections()).size());
    }

    @Test
    public void motorIsRestartedOverBluetoothFromLogin() {
        // The BLE feature is switched on so the restart scan can run.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A simulated bike with that IMEI and address; its restart count must rise by exactly one.
        BleBike ble = BleBike.install(Host.app(), "860000000000001", "AA:BB:CC:DD:EE:FF");
        int restarts = ble.bike().getRestarts();
        LoginActivity login = Host.launch(LoginActivity.class);
        Host.click(login.getWindow().getDecorView(), R.id.tv_restart);
        Dialog scan = ShadowDialog.getLatestDialog();
        ble.advertise();
        ListView list = scan.findViewById(R.id.lst_bluetooth);
        // The list fills once the bike advertises; populateItems builds the row views so the item
        // click can land.
        Host.waitFor("bike listed", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        // Picking the bike closes the scan dialog and opens a confirmation; its positive button
        // sends the restart.
        Host.waitFor("restart prompt", () -> !scan.isShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitForToast(s(R.string.toast_setting_resetSuccess));
        assertEquals(restarts + 1, ble.bike().getRestarts());
    }
}
