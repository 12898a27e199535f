package wang.lvbu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.MainActivity;

/** J2: the seeded rider logs in and reaches the main screen with a session and a default bike. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.server();
    }

    @Test
    public void loginSavesTheSessionAndOpensMain() {
        MainActivity main = Host.login();
        App app = Host.app();
        assertTrue(BaseActivity.getToken_2(app).length() > 0);
        assertEquals(10001, main.getUserId_2());
        assertEquals(20001, App.getInstance().getMotorInfo().getMotorId());
    }
}
