package wang.lvbu.mobile.utils;

import java.text.DecimalFormat;

/**
 * Display text of the motor settings shown on the bike settings screen.
 */
public class MotorHelper {

    /**
     * Auto-lock delay in minutes.
     */
    public static String showAutolockTimespan(int autolockTimespan) {
        return autolockTimespan + "min";
    }

    public static String showSpeedLimitValue(int speedLimitValue) {
        return speedLimitValue + "km/h";
    }

    public static String showWeight(float weight) {
        return new DecimalFormat("0.#").format(weight) + "kg";
    }

    /**
     * The tire circumference (mm) as the wheel size in inches: 2075 gives "26inch".
     */
    public static String showTireSize(float circumference) {
        return new DecimalFormat("0.#").format(circumference / (Math.PI * 25.4)) + "inch";
    }

    public static String showFirmwareVersion(String firmwareVersion) {
        return "V" + firmwareVersion;
    }

    /**
     * The date part of "yyyy-MM-dd HH:mm:ss".
     */
    public static String showBindDate(String bindDate) {
        return bindDate.length() > 10 ? bindDate.substring(0, 10) : bindDate;
    }
}
