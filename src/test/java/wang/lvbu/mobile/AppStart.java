package wang.lvbu.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wang.lvbu.mobile.activity.LoginActivity;

/**
 * The start command (see README): starts the stand-in server, the MQTT broker and the bike from
 * stubs/, starts the app from its launcher in Robolectric and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("server: " + Host.server().getRoot());
        Host.broker();
        System.out.println("broker: " + System.getProperty("lvbu.mqtt"));
        Activity screen = Host.launch(LoginActivity.class);
        System.out.println("reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
