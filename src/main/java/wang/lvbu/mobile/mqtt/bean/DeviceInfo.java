package wang.lvbu.mobile.mqtt.bean;

/**
 * IoT device credentials of the logged-in user, as answered by iot/Get_JsonIot_UserInfo (and
 * its _shanghai variant). They are saved locally and used to connect to the MQTT broker.
 */
public class DeviceInfo {
    private String deviceId;
    private String deviceName;
    private String deviceSecret; // 设备密钥

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }
}
