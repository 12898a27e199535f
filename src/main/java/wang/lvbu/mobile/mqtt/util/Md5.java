package wang.lvbu.mobile.mqtt.util;

import wang.lvbu.mobile.utils.CommonUtil;

/**
 * MD5 digests as hex text, used to sign the MQTT login.
 */
public class Md5 {

    private static final Md5 INSTANCE = new Md5();

    public static Md5 getInstance() {
        return INSTANCE;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public String md5_32(String text) {
        return CommonUtil.MD5(text);
    }
}
