/*
 * Declares the presenter for a simple riding screen: it reads live speed, trip, temperature and
 * battery data, and changes power level, uphill gradient and assistant mode.
 */
package wang.lvbu.mobile.activity.presenter;

public interface ISimpleOperatorPresenter {

    void getCurrentMotorInfo2Volatile();

    void getCurrentGradientAndPowerLevel();

    void adjustPowerLevel(String powerLevel);

    void adjustUpHillGradient(String gradient);

    void toSimpleOperatorTip();

    void adjustUpHillPowerLevel(String powerLevel);

    void getCurrentTrip();

    void getCurrentMcuTemperature();

    void getCurrentBatteryPower();

    /**
     * Receives both the current level and the new slider progress, so the two can be compared.
     */
    void disposeSlideEvent(int currentLevel,int progress);

    void startTimer();

    void stopTimer();

    void getCurrentSpeed();

    void clickChangeAssistantMode(String assistantModeTip);
}
