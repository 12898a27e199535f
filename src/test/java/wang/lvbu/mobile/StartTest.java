/*
 * Checks app start without a saved token. With the needed permissions granted, the splash screen
 * is set up, then paused and resumed. It must then start the login screen exactly once. Destroying
 * the splash must also end the threads of its request queue.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.LoginActivity;
import wang.lvbu.mobile.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The request queue threads that are running. */
    private static long queueThreads() {
        // Counts live threads in the whole JVM by their Volley dispatcher type, so the total can
        // include other queues; the test therefore compares counts before and after rather than an
        // absolute number.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void withoutTokenTheSplashOpensLogin() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.pause().resume(); // as the permission prompt does, before it is answered
        // Idling the main looper runs the posted work that decides which screen follows the
        // splash.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity()); // opened once

        // the system ends the finished splash: its request queue's threads end with it
        long running = queueThreads();
        splash.pause().stop().destroy();
        // The expected drop of five matches one cache dispatcher plus Volley's default four
        // network dispatchers; it polls because the threads end some time after destroy returns.
        Host.waitFor("queue stopped", () -> queueThreads() == running - 5);
    }
}
