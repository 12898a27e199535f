package wang.lvbu.mobile.bean;

/**
 * One Bluetooth device found by a scan, as listed in the scan dialog. rssi is kept as text.
 */
public class BluetoothInfoBean {
    private String name;
    private String address;
    private String rssi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
