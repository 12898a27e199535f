/*
 * Contract the ride screen implements so its presenter can push state to it: refreshUI_ methods
 * redraw single readouts such as speed, temperature, voltage with battery level and trip totals,
 * while the show and hide methods raise progress indicators, toasts, a tip pop-up and a screen
 * change.
 */
package wang.lvbu.mobile.fragment.ui;

public interface IRideView {

    void refreshUI_lockStatus(boolean isLockUp);

    void refreshUI_bluetooth();

    void refreshUI_assistantMode(String mode);

    void refreshUI_powerLevel(int level);

    void refreshUI_gradientAndPowerLevel(int currentUpHillGradient, int currentUpHillPowerLevel);

    void refreshUI_speed(float speed);

    void refreshUI_temperature(float tempMcu);

    void refreshUI_voltage(String voltage, int batteryPower);

    void refreshUI_Trip(long tripDist, long tripDistUpHill, long tripTime, float averSpeed, float maxSpeed, long consumeJoule);

    void refreshUI_isMotorOnLine();

    void refreshUI_initAllInfo();

    void refreshUI_titleName(String titleName);

    void showProcess(int type);

    void hideProcess();

    void showToast(int toastTextId, String text);

    void showToast(String toastText);

    void showToast(int toastTextId);

    void refreshUI_afterBindNewBike();

    void showSetTipPopWindow();

    void toCaptureActivity();

    /**
     * Interface fields are implicitly public static final, so implementers and callers use them
     * unqualified; the PROGRESS_ group runs 1000 to 1005 and shares no value with the TOAST_ group
     * from 2000.
     */
    int PROGRESS_TIP_UN_LOCK = 1000;
    int PROGRESS_TIP_LOCKING = 1001;
    int PROGRESS_TIP_CUT_ASSISTANT_MODE = 1002;
    int PROGRESS_ADJUST_POWER_LEVEL = 1003;
    int PROGRESS_ADJUST_UPHILL_GRADIENT = 1004;
    int PROGRESS_SAVE_RIDE_RECORD = 1005;


    int TOAST_LOCK_FAIL = 2000;
    int TOAST_UNLOCK_FAIL = 2001;
    int TOAST_COMM_BLE_NOT_SUPPORT = 2002;
    int TOAST_COMM_BLUETOOTH_NOT_OPEN = 2003;
    int TOAST_COMM_BLE_CONNECTING = 2004;
    int TOAST_COMM_NOT_BIND_CAR = 2005;
    int TOAST_CUT_ASSISTANT_MODE_FAIL = 2006;
    int TOAST_ADJUST_POWER_LEVEL_FAIL = 2007;
    int TOAST_ADJUST_GRADIENT_FAIL = 2008;
    int TOAST_RERECORD_MILEAGE_FAIL = 2009;
    int TOAST_RERECORD_MILEAGE_FAIL_ = 2010;

    /**
     * These five keys differ from each other and from every value above, so none can be mistaken
     * for another.
     */
    int OLD_UPHILL_GRADIENT = 0x80001;
    int CURRENT_UPHILL_GRADIENT = 0x80003;
    int OLD_UPHILL_POWER_LEVEL = 0x80000;
    int CURRENT_UPHILL_POWER_LEVEL = 0x80002;
    int OLD_POWER_LEVEL = 0x270f;
}
