/*
 * Holds one vehicle's identity, settings and status as a mutable Serializable bean that callers
 * fill through setters and read back through getters. No method validates or converts anything:
 * each setter stores its argument as given, and each field keeps its Java default (0, false or
 * null) until set. Two flags have doubled accessors that share one field, and toString renders the
 * state on a single line for logs.
 */
package wang.lvbu.mobile.bean;

import java.io.Serializable;

/**
 * Implements Serializable, and every field type is a primitive, String or Float, so the whole
 * object can be written by Java serialization with no extra handling.
 */
public class MotorInfo implements Serializable {
	
	private long motorId; //车辆ID
	private String imei; //车辆IMEI
	private String iccid;//SIM卡ICCID
	private String motorName;//车辆名称
	private int powerLevel;//助力强度
	/**
	 * Boxed Float, so it is null until set; unboxing getCircumference() into a float before then
	 * throws NullPointerException. bikeWeight and loadWeight below behave the same way.
	 */
	private Float circumference;//轮胎周长
	private int autolockTimespan;//智能锁车时间
	/**
	 * One field sits behind two getters, getLockStatus() and isLockStatus(), which therefore
	 * always agree; setLockStatus() is its only writer.
	 */
	private boolean lockStatus;//单车锁车状态
	private int speedLimitValue;//限速数值
	private String bluetoothAddress;//蓝牙地址
	private Float bikeWeight;//车重
	private Float loadWeight;//载重
	/**
	 * Written by both setIsOnline() and setOnline() and read by both getIsOnline() and isOnline(),
	 * so any mix of the two naming styles sees the same value.
	 */
	private boolean isOnline; //车辆在线状态 true在线   false离线
	private String hardwareVersion; //车辆硬件版本
	private String firmwareVersion; //车辆固件版本
	private String bindDate;       //绑定时间
	private String typeName;      //车辆类型
	private String statusCode;    //车辆状态
	private String assistantMode;  //助力模式
	private int uphillGradient;  //上山坡度
	private int uphillPowerLevel; //上山助力等级
	/**
	 * Public as well as exposed through isOpenShakeLock()/setOpenShakeLock(), so direct field
	 * writes and setter calls change the same state; the explicit false equals the default.
	 */
	public boolean isOpenShakeLock = false; //摇一摇锁车
	public String getAssistantMode() {
		return assistantMode;
	}

	public void setAssistantMode(String assistantMode) {
		this.assistantMode = assistantMode;
	}

	public long getMotorId() {
		return motorId;
	}

	public void setMotorId(long motorId) {
		this.motorId = motorId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccic(String iccid) {
		this.iccid = iccid;
	}

	public String getMotorName() {
		return motorName;
	}

	public void setMotorName(String motorName) {
		this.motorName = motorName;
	}

	public int getPowerLevel() {
		return powerLevel;
	}

	public void setPowerLevel(int powerLevel) {
		this.powerLevel = powerLevel;
	}

	public Float getCircumference() {
		return circumference;
	}

	public void setCircumference(Float circumference) {
		this.circumference = circumference;
	}

	public int getAutolockTimespan() {
		return autolockTimespan;
	}

	public void setAutolockTimespan(int autolockTimespan) {
		this.autolockTimespan = autolockTimespan;
	}

	public boolean getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(boolean lockStatus) {
		this.lockStatus = lockStatus;
	}

	public int getSpeedLimitValue() {
		return speedLimitValue;
	}

	public void setSpeedLimitValue(int speedLimitValue) {
		this.speedLimitValue = speedLimitValue;
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public void setBluetoothAddress(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;
	}

	public Float getBikeWeight() {
		return bikeWeight;
	}

	public void setBikeWeight(Float bikeWeight) {
		this.bikeWeight = bikeWeight;
	}

	public Float getLoadWeight() {
		return loadWeight;
	}

	public void setLoadWeight(Float loadWeight) {
		this.loadWeight = loadWeight;
	}

	public boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getBindDate() {
		return bindDate;
	}

	public void setBindDate(String bindDate) {
		this.bindDate = bindDate;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Returns the same field as getLockStatus().
	 */
	public boolean isLockStatus() {
		return lockStatus;
	}

	public boolean isOnline() {
		return isOnline;
	}

	/**
	 * Same effect as setIsOnline(online).
	 */
	public void setOnline(boolean online) {
		isOnline = online;
	}

	public boolean isOpenShakeLock() {
		return isOpenShakeLock;
	}

	public void setOpenShakeLock(boolean openShakeLock) {
		isOpenShakeLock = openShakeLock;
	}

	public int getUphillGradient() {
		return uphillGradient;
	}

	public void setUphillGradient(int uphillGradient) {
		this.uphillGradient = uphillGradient;
	}

	public int getUphillPowerLevel() {
		return uphillPowerLevel;
	}

	public void setUphillPowerLevel(int uphillPowerLevel) {
		this.uphillPowerLevel = uphillPowerLevel;
	}

	@Override
	public String toString() {
		// Concatenates fields in a fixed order and wraps String values in single quotes; unset
		// Strings and Floats print as null. For example, a fresh instance with only motorId set to
		// 5 gives MotorInfo{motorId=5, imei='null', motorName='null', powerLevel=0,
		// circumference=null, ...}.
		return "MotorInfo{" +
				"motorId=" + motorId +
				", imei='" + imei + '\'' +
				", motorName='" + motorName + '\'' +
				", powerLevel=" + powerLevel +
				", circumference=" + circumference +
				", autolockTimespan=" + autolockTimespan +
				", lockStatus=" + lockStatus +
				", speedLimitValue=" + speedLimitValue +
				", bluetoothAddress='" + bluetoothAddress + '\'' +
				", bikeWeight=" + bikeWeight +
				", loadWeight=" + loadWeight +
				", isOnline=" + isOnline +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", firmwareVersion='" + firmwareVersion + '\'' +
				", bindDate='" + bindDate + '\'' +
				", typeName='" + typeName + '\'' +
				", statusCode='" + statusCode + '\'' +
				", assistantMode='" + assistantMode + '\'' +
				", uphillGradient=" + uphillGradient +
				", uphillPowerLevel=" + uphillPowerLevel +
				", isOpenShakeLock=" + isOpenShakeLock +
				'}';
	}
}
