package wang.lvbu.mobile.mqtt.interf;

/**
 * 这是设备信息的枚举类
 */
public enum DeviceInfoEnum {
    DEVICE_ID,  //设备的id号
    DEVICE_SECRET, //设备密钥
    DEVICE_NAME //设备名称
}
