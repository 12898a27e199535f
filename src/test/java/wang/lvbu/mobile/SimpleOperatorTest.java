package wang.lvbu.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvelix.library.utils.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.bike.Bike;
import wang.lvbu.mobile.activity.MainActivity;
import wang.lvbu.mobile.activity.SimpleOperatorGestureTipActivity;
import wang.lvbu.mobile.activity.ui.SimpleOperatorActivity;

/** J29 and its half of J30: the simple operator screen opened from the Ride tab. */
@RunWith(RobolectricTestRunner.class)
public class SimpleOperatorTest {

    private final Bike bike = Bike.forImei(RideTabTest.IMEI);
    private SimpleOperatorActivity op;

    @Before
    public void setUp() {
        Host.server();
        Host.broker();
    }

    /** The test's end pauses the screen, as leaving the app would, so its polling stops. */
    @After
    public void tearDown() throws Exception {
        if (op != null) {
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("performPause");
            pause.setAccessible(true);
            pause.invoke(op);
        }
    }

    private SimpleOperatorActivity open(MainActivity main) {
        main.findViewById(R.id.img_uncomplicated).performClick();
        op = Host.next(SimpleOperatorActivity.class);
        return op;
    }

    private String text(int id) {
        return ((TextView) op.findViewById(id)).getText().toString();
    }

    private void tap(int id, String mode) {
        op.findViewById(id).performClick();
        Host.waitFor("mode " + mode, () -> mode.equals(bike.getMode()));
    }

    /** A finger put on the screen at (x, y), moved in steps of (dx, dy), then lifted. */
    private static void swipe(View screen, float x, float y, float dx, float dy, int steps) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < steps; i++) {
            x += dx;
            y += dy;
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** J29: live values, modes by their buttons, the level by seek bar and by swipes. */
    @Test
    public void modesLevelBySeekBarAndSwipeAndLiveValues() {
        MainActivity main = Host.login();
        Host.waitForMqtt(RideTabTest.IMEI);
        open(main);
        Host.waitFor("live values", () -> text(R.id.tv_electric).equals("89%") && text(R.id.tv_temperature).equals("28.5℃")
                && text(R.id.tv_tripDist).matches("\\d+\\.\\d\\d") && text(R.id.tv_speed).matches("\\d+\\.\\d"));
        assertEquals("Xiaoming's bike", text(R.id.tv_titleName));

        tap(R.id.ll_leisure, "02");
        Host.waitFor("leisure bar", () -> op.findViewById(R.id.img_assistantMode).getVisibility() == View.VISIBLE);
        tap(R.id.ll_manual, "01");
        SeekBar level = op.findViewById(R.id.seekBar_powerLevel);
        Host.waitFor("manual bar", () -> level.getVisibility() == View.VISIBLE);

        op.onStartTrackingTouch(level);
        level.setProgress(30);
        op.onStopTrackingTouch(level);
        Host.waitFor("level 30", () -> bike.getLevel() == 30);

        swipe(op.findViewById(R.id.ll_view), 200, 300, 20, 0, 5); // right: one step each 20 px
        Host.waitFor("level 35", () -> bike.getLevel() == 35 && text(R.id.tv_powerLevel).equals("35%"));
    }

    /** J30: the gesture tips open with the screen the first time only. */
    @Test
    public void gestureTipsOpenOnce() {
        MainActivity main = Host.login();
        open(main);
        assertEquals(SimpleOperatorGestureTipActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        op.findViewById(R.id.img_return).performClick();
        // a swipe left through the window, from the Ride tab's trip row, opens it again
        int[] row = new int[2];
        ((View) main.findViewById(R.id.tv_tripDist).getParent()).getLocationInWindow(row);
        swipe(main.getWindow().getDecorView(), 250, row[1] + 5, -40, 0, 5);
        op = Host.next(SimpleOperatorActivity.class);
        Intent next;
        while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            assertNotEquals(SimpleOperatorGestureTipActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Frames travel over BLE as bytes of two hex digits each, both ways. */
    @Test
    public void hexFramesRoundTrip() {
        String frame = "C6F860000000000001013500";
        byte[] bytes = StringUtil.string2Hex(frame);
        assertArrayEquals(new byte[]{(byte) 0xC6, (byte) 0xF8, 0x60}, java.util.Arrays.copyOf(bytes, 3));
        assertEquals(frame, StringUtil.hex2String(bytes));
        assertEquals("0A", StringUtil.hex2String(new byte[]{0x0A})); // a leading zero is kept
    }
}
