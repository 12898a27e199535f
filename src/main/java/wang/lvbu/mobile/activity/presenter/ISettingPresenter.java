/*
 * Declares what a settings screen's presenter offers: the get methods load motor info, firmware
 * upgrade, bike icon and IoT expiry, the click methods answer taps on each setting, and
 * refreshUI_bleConnectProcess takes a connection status string.
 */
package wang.lvbu.mobile.activity.presenter;

public interface ISettingPresenter {

    void getInitMotorInfo();

    void disMissBleDialog();

    void getFirmwareUpgrade();

    void getBikeIcon();

    void getIotExpire();


    void clickFirmwareUpdate();

    void clickRestart();

    void clickRestoreFactorySetting();

    void clickBikeIcon();

    void clickOverSpeed();

    void clickAutoLock();

    void clickBikePresentLocation();

    void clickGsmSignalStrength();

    void clickBleSignalStrength();

    /**
     * The current name is passed in so the implementation has it at hand when a new one is asked
     * for.
     */
    void clickAlertBikeName(String currentBikeName);

    void clickIotRenewal();

    void clickTireSize();

    void clickBikeTransfer();

    void refreshUI_bleConnectProcess(String comm);

    void clickBikeWeight();

    void clickLoadWeight();
}
