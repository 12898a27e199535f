package wang.lvbu.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.bike.BikeMqtt;
import stubs.broker.Broker;
import stubs.server.StubServer;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.LoginActivity;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.WelcomeActivity;
import wang.lvbu.mobile.event.BaseEvent;
import wang.lvbu.mobile.services.BluetoothLEService;

/**
 * The host's part in the tests: starts what the app needs from stubs/, grants permissions, creates
 * the services and activities the app starts, and runs the main looper while background work ends.
 */
public final class Host {
    /** The seeded rider of stubs/data/server_seed.json. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static Broker broker;
    private static StubServer server;
    /** The screens and services built for the app, so finished ones can be destroyed. */
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    static {
        // The system binds the services that the app binds (Paho's MqttAndroidClient binds its
        // MqttService): Robolectric then creates the real service and hands its binder to the app.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private Host() {
    }

    /**
     * A fresh stand-in server (seed data only) on a free port, which the app is pointed at. What a
     * previous test left running is ended first, as a new app process starts clean.
     */
    public static StubServer server() {
        for (ActivityController<?> controller : activities) {
            end(() -> controller.pause().stop().destroy());
        }
        for (ServiceController<?> controller : services) {
            end(controller::destroy);
        }
        activities.clear();
        services.clear();
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        System.setProperty("lvbu.server", server.getRoot());
        System.setProperty("lvbu.ws", server.getRoot());
        return server;
    }

    /** The MQTT broker with the bikes on it, started once per test JVM. */
    public static synchronized void broker() {
        if (broker == null) {
            try {
                broker = Broker.start();
                BikeMqtt.connect(broker.getUri());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The device's side: runtime permissions granted and an Android id, as a phone has. */
    public static void grantPermissions() {
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 10000, condition);
    }

    /** Like waitFor, for a command that must first run into the app's 10 s MQTT timeout. */
    public static void waitLong(String what, BooleanSupplier condition) {
        waitFor(what, 25000, condition);
    }

    private static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start the given activity, then builds it as the system would. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        startServices();
        for (ActivityController<?> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                end(() -> controller.pause().stop().destroy());
                activities.remove(controller);
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, started[0]).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Ends a screen or service as the system would; one already ended is left as it is. */
    private static void end(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException ignored) {
        }
    }

    /** Creates and starts the services the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher and returns the screen the splash opens. */
    public static <T extends Activity> T launch(Class<T> expected) {
        grantPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), WelcomeActivity.class.getName());
        activities.add(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup());
        return next(expected);
    }

    /** Logs the seeded rider in through the login screen and returns the main screen it opens. */
    public static MainActivity login() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_userPhone, PHONE);
        type(login, R.id.et_userPassword, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return next(MainActivity.class);
    }

    /**
     * Until the app's MQTT link is up, each command it sends starts another connect, and each connect
     * takes the link from the one before; commands sent meanwhile fail or wait out the 10 s timeout.
     * This waits until a status query answers, no poll of the bike's values is still waiting, and no
     * connect has started for half a second.
     */
    public static void waitForMqtt(String imei) {
        waitLong("a steady MQTT link", () -> {
            long connects = connects();
            if (!BluetoothLEService.isMQTTConnected() || !BluetoothLEService.sendCommand("B0", "B0F" + imei).isResult()
                    || Stream.of("B1", "C0", "C1", "BF", "C6").anyMatch(code -> BluetoothLEService.isMotorCommandExist(code + "F" + imei))) {
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return connects() == connects && BluetoothLEService.isMQTTConnected();
        });
    }

    private static long connects() {
        return ShadowLog.getLogsForTag("zxyLog").stream().filter(l -> l.msg.startsWith("connectMQTT")).count();
    }

    /** The values of the BaseEvents posted while it is registered on EventBus. */
    public static final class Events {
        public final List<String> values = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            values.add(event.value);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }
}
