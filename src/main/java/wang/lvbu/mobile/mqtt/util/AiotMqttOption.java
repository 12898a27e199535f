package wang.lvbu.mobile.mqtt.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MQTT login of an IoT device from its product key, device name and device secret:
 * client id "productKey.deviceName|timestamp=T,_v=paho-android-1.0.0,securemode=2,signmethod=hmacsha256|",
 * user name "deviceName&productKey", password the lower-case hex HMAC-SHA256, keyed by the device
 * secret, of "clientId" + productKey + "." + deviceName + "deviceName" + deviceName
 * + "productKey" + productKey + "timestamp" + T (T in milliseconds).
 */
public class AiotMqttOption {

    private String username = "";
    private String password = "";
    private String clientId = "";

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Fills in this option; null when a value is missing or the signature cannot be made.
     */
    public AiotMqttOption getMqttOption(String productKey, String deviceName, String deviceSecret) {
        if (productKey == null || deviceName == null || deviceSecret == null
                || productKey.isEmpty() || deviceName.isEmpty() || deviceSecret.isEmpty()) {
            return null;
        }
        try {
            String timestamp = Long.toString(System.currentTimeMillis());
            String deviceId = productKey + "." + deviceName;
            clientId = deviceId + "|timestamp=" + timestamp + ",_v=paho-android-1.0.0,securemode=2,signmethod=hmacsha256|";
            username = deviceName + "&" + productKey;
            String plain = "clientId" + deviceId + "deviceName" + deviceName + "productKey" + productKey + "timestamp" + timestamp;
            password = hmacSha256(plain, deviceSecret);
        } catch (Exception e) {
            return null;
        }
        return this;
    }

    private static String hmacSha256(String plain, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] sign = mac.doFinal(plain.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : sign) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
