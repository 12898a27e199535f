package wang.lvbu.mobile.utils;

/**
 * Push alias/tag rules.
 */
public class JpushUtil {

    /**
     * A push tag or alias may hold letters, digits, Chinese characters and _!@#$&*+=.| only.
     */
    public static boolean isValidTagAndAlias(String s) {
        return s.matches("[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+");
    }
}
