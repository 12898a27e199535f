/*
 * Declares the callbacks a settings screen implements for its presenter. These cover progress
 * dialogs, steps before and after a parameter write, toasts, and refreshes for motor info, bike
 * icon, name, IoT expiry and trip distance. They also cover the stages of a firmware upgrade:
 * downloading, download success or failure, and upgrade success or failure. The int constants sort
 * into three groups whose ranges do not overlap, so a code from one group never equals a code from
 * another.
 */
package wang.lvbu.mobile.activity.ui;

import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorInfo;

public interface ISettingView {

    /**
     * Progress-dialog codes occupy 1000 to 1002.
     */
    int PROCESS_RESTORE_FACTORY = 1000;
    int PROCESS_RESTORE_FACTORY_IS_CONNECT_SERVER = 1001;
    int PROCESS_FIRMWARE_MONITOR = 1002;

    /**
     * Setting codes occupy 3000 to 3007, and each value appears once.
     */
    int FLAG_OVER_SPEED = 3001;
    int FLAG_AUTO_LOCK = 3000;
    int FLAG_BIKE_WEIGHT = 3002;
    int FLAG_DEAD_WEIGHT = 3003;
    int FLAG_PRESENT_LOCATION = 3004;
    int FLAG_GSM_SIGNAL_STRENGTH = 3005;
    int FLAG_BLE_SIGNAL_STRENGTH = 3006;
    int FLAG_TIRE_SIZE = 3007;


    /**
     * Toast codes fill 2000 to 2026 with no gap or duplicate. A name with a trailing underscore is
     * its own code, one below its partner, for example 2001 beside 2002. A new code should take
     * 2027 or higher.
     */
    int TOAST_SETTING_MOTOR_NOT_EXIST = 2000;
    int TOAST_SETTING_SET_LOCK_FAIL = 2002;
    int TOAST_SETTING_SET_LOCK_FAIL_ = 2001;
    int TOAST_SETTING_SET_OVER_SPEED_FAIL = 2004;
    int TOAST_SETTING_SET_OVER_SPEED_FAIL_ = 2003;
    int TOAST_COMM_BLE_NOT_CONNECT = 2015;
    int TOAST_SETTING_UPGRADE_FAIL = 2022;
    int TOAST_SETTING_ALERT_BW_FAIL = 2006;
    int TOAST_SETTING_ALERT_BW_FAIL_ = 2005;
    int TOAST_SETTING_ALERT_DW_FAIL = 2008;
    int TOAST_SETTING_ALERT_DW_FAIL_ = 2007;
    int TOAST_SETTING_UPGRADE_SUCCESS = 2020;
    int TOAST_SETTING_UPGRADE_FIRMWARE_FAIL = 2024;
    int TOAST_SETTING_UPGRADE_FIRMWARE_FAIL_ = 2023;
    int TOAST_SETTING_DOWNLOAD_PATCH_FAIL = 2019;
    int TOAST_SETTING_GET_GSM_FAIL = 2012;
    int TOAST_SETTING_GET_GSM_FAIL_ = 2011;
    int TOAST_SETTING_GET_LOCATION_FAIL = 2010;
    int TOAST_SETTING_GET_LOCATION_FAIL_ = 2009;
    int TOAST_SETTING_BIKE_RESTART_SUCCESS = 2014;
    int TOAST_SETTING_BIKE_RESTART_FAIL = 2013;
    int TOAST_COMM_BLE_NOT_SUPPORTED = 2025;

    int TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_NETWORK = 2016;
    int TOAST_SETTING_INSTALL_FAIL = 2021;

    int TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_TIME_OUT = 2018;
    int TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_CONNECT_TIME_OUT = 2017;
    int TOAST_SETTING_ALERT_TS_FAIL = 2026;


    void showProcess(int flag);

    void preOperationBeforeSetParam(int flag);

    /**
     * Takes the same kind of int code as preOperationBeforeSetParam, plus a data string for the
     * value that results.
     */
    void rearOperationAfterSetParam(int flag, String data);

    void toPresentLocationMap(String sn);

    void showToast(String msg);

    void refreshUI_iotExpire(String iotExpire);

    void refreshUI_upgradeFirmware(boolean success, String msg);

    void preUpgradeFirmware();

    void hideProcess();

    void refreshUI_initMotorInfo(MotorInfo motorInfo2bean);

    void cancelFirmwareUpgrade();

    void refreshUI_bikeIcon(JsonMotor.BikePhoto iconUrl);

    void refreshUI_alertBikeName(String alert);

    /**
     * The int overload takes a code alone, the next one a code with extra text, and the String
     * overload above takes only text.
     */
    void showToast(int flag);

    void showToast(int flag,String msg);

    void refreshUI_tripDist(String tripDist);

    /**
     * Reports the download percentage and net speed as ints while the upgrade patch is fetched,
     * before the F2 or F3 outcome.
     */
    void downloadingUpgradePatchF1(int downloadProgress, int downloadNetSpeed);

    void downloadSuccessUpgradePatchF2();

    void upgradeFirmwareSuccessF4(String msg);

    void upgradeFirmwareFailF5();

    void downloadFailUpgradePatchF3();
}
