/*
 * Carries one uphill setting for a vehicle: its id, an angle as a double and a power level. The
 * fields are public, so callers can skip the accessors and read or write them directly.
 */
package wang.lvbu.mobile.bean;

public class MotorUphill {
    public long motorId;
    public double angle;
    public int powerLevel;

    public long getMotorId() {
        return motorId;
    }

    public void setMotorId(long motorId) {
        this.motorId = motorId;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }
}
