package wang.lvbu.mobile.engine;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "send SMS code" button: disabled and showing the seconds left while it runs,
 * enabled again with its old text when it ends.
 */
public class ButtonsCd extends CountDownTimer {

    private Activity mActivity;
    private Button mButton;
    private CharSequence mText;

    public ButtonsCd(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mActivity = activity;
        mButton = button;
        mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        if (mActivity.isFinishing()) {
            return;
        }
        mButton.setText(mText);
        mButton.setEnabled(true);
    }
}
