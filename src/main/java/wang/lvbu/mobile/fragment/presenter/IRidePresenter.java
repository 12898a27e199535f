/*
 * Contract for the ride screen's presenter: methods named for taps, power and uphill adjustments,
 * a timer, reads of current motor values, and afterBindBike, whose request code, result code and
 * Intent arguments match an activity result.
 */
package wang.lvbu.mobile.fragment.presenter;

import android.content.Intent;
import android.view.View;

public interface IRidePresenter {
    void clickBluetooth();

    void clickLock();

    void clickSetting();

    void clickComposer(View view);

    void clickAddBike(View view);

    void clickCurrentTrack();

    void clickUnComplicated();

    void clickClearTrip();

    void showSetTipPopWindow(View view);

    void adjustPowerLevel(String mode);

    void adjustUpHillGradient(int gradient);

    void adjustUpHillPowerLevel(int powerLevel);

    void startTimer();

    void stopTimer();

    void getCurrentMotorInfo2Volatile();

    void getCurrentSpeed();

    void getCurrentBatteryPower();

    void getCurrentGradientAndPowerLevel();

    void getCurrentMcuTemperature();

    void getCurrentTrip();

    void afterBindBike(int requestCode, int resultCode, Intent data);
}
