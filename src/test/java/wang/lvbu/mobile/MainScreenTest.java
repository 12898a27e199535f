/*
 * Drives the main screen through the real login flow and checks what the user sees: tab titles,
 * toasts for a push alert and for lost network, and the update check. Each test gets a fresh
 * server from Host.server() and logs in through Host.login(), which returns the main screen.
 * tearDown resets a static network flag that the network-loss test leaves down, so later tests in
 * the same JVM start online.
 */
package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvelix.library.utils.NetWorkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import wang.lvbu.mobile.activity.MainActivity;

/** J7 main screen tabs, push alert and network-loss toasts; J8 the app update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Host.server();
    }

    @After
    public void tearDown() {
        NetWorkUtil.NETWORK = true; // the network-loss test leaves the app's static flag down
    }

    /**
     * Reads a string resource, so expected texts follow the app's strings and not literals.
     */
    private static String s(int id) {
        return Host.app().getString(id);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.top_title_tv)).getText().toString();
    }

    @Test
    public void tabsShowTheirTitles() {
        MainActivity main = Host.login();
        // The ride tab shows the seeded bike's name as its title; coming back to this tab at the
        // end restores that title.
        assertEquals("Xiaoming's bike", title(main));
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_play);
        assertEquals(s(R.string.xml_main_play), title(main));
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        assertEquals(s(R.string.xml_main_me), title(main));
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_ride);
        assertEquals("Xiaoming's bike", title(main));
    }

    @Test
    public void pushAlertAndNetworkLossShowToasts() {
        Host.login();
        // A push opens MainActivity with JSON under this extra key; the value of its "alert" field
        // is what appears as the toast.
        Intent fromPush = new Intent(Host.app(), MainActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"alert\":\"Firmware 16 is out\"}");
        Robolectric.buildActivity(MainActivity.class, fromPush).setup();
        Host.waitForToast("Firmware 16 is out");

        ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are marked disconnected, so no network type is left up when the
        // connectivity broadcast is sent.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitForToast(s(R.string.toast_comm_networkDisconnect));
    }

    @Test
    public void newerVersionIsOfferedOnStartAndDownloaded() throws Exception {
        // External storage is mounted before login, because the update dialog appears after login
        // with no further taps and the download is then started from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Host.login();
        Host.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.updateManager_dialogMsg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button is the only step between the dialog and the single download
        // request counted below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        DownloadManager dm = main.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        String uri = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
        // Opens the requested URI directly, so the test shows that the download points at the
        // server's file.
        try (InputStream in = new URL(uri).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("app version 2"));
        }
    }

    @Test
    public void manualCheckWithoutNewerVersionSaysLatest() {
        // The installed versionCode is raised to 2 before login, so the server's version is no
        // longer newer and a manual check ends in the "latest edition" toast instead of a dialog.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 2;
        MainActivity main = Host.login();
        Host.click(main.getWindow().getDecorView(), R.id.main_tab_me);
        Host.idle();
        Host.click(main.getWindow().getDecorView(), R.id.rl_versionUpdate);
        Host.waitForToast(s(R.string.toast_comm_isLatestEdition));
    }
}
