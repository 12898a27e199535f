/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the Baidu location SDK can't be had
 * here). Keeps the options the app sets; the stand-in LocationClient only reads isNeedAddress
 * (or address type "all") to decide whether a fix carries an address.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needDeviceDirect;
    boolean openGps;
    String addrType = "noaddr";
    String coorType = "gcj02";
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    boolean wantsAddress() {
        return isNeedAddress || "all".equals(addrType);
    }
}
