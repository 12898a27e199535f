/*
 * Declares the callbacks a simple riding screen implements: progress dialogs, toasts, and
 * refreshes for speed, temperature, battery voltage, trip figures, assistant mode, power level and
 * uphill gradient.
 */
package wang.lvbu.mobile.activity.ui;

public interface ISimpleOperatorView {

    int PROGRESS_TIP_CUT_ASSISTANT_MODE = 1000;
    int PROGRESS_ADJUST_POWER_LEVEL = 1001;
    int PROGRESS_ADJUST_UPHILL_GRADIENT = 1002;

    /**
     * These toast codes are unique only within this interface, since 2000 is also
     * TOAST_SETTING_MOTOR_NOT_EXIST in ISettingView.
     */
    int TOAST_CUT_ASSISTANT_MODE_FAIL = 2000;
    int TOAST_ADJUST_POWER_LEVEL_FAIL = 2001;

    /**
     * Three consecutive codes that lie apart from both the 1000 and 2000 groups.
     */
    int CURRENT_UPHILL_POWER_LEVEL = 524290;
    int CURRENT_UPHILL_GRADIENT = 524291;
    int CURRENT_POWER_LEVEL = 524292;


    void refreshUI_titleName(String titleName);

    void showProcess(int flag);

    void hideProcess();

    void refreshUI_speed(float speed);

    void refreshUI_temperature(float temperature);
    void refreshUI_voltage(String batteryVoltage, int batteryPowerPlus);

    void refreshUI_Trip(long currTripRpm, long currBatteryVoltage, long currSensorVoltage);

    void showToast(String msg);

    void refreshUI_assistantMode(String assistantMode);

    void refreshUI_powerLevel(int powerLevel);

    void showToast(int flag, String msg);

    void refreshUI_setUpHillPbProgress(int progress);

    void refreshUI_gradientAndPowerLevel(int gradient2int, int powerLevel2int);

    void showToast(int flag);
}
