/*
 * Stand-in for the bike's motor controller, a device the app reaches over MQTT (BikeMqtt), the
 * server's command path and Bluetooth LE. It keeps the controller's state (lock, assist mode and
 * level, uphill settings, trip, battery, temperature, parameters, GPS position) and answers each
 * command frame, code + "F" + 15-digit IMEI + payload, with the reply the app parses: the same
 * 18-character key, result "01" (done) or "02" (refused), then the payload of the length
 * BluetoothLEService cuts for that code. Every reply is hex digits of even length, so it also
 * travels as bytes over BLE. One bike per IMEI, made with default state on first use; where it
 * stands comes from its motor's entry in the server seed (setPosition).
 */
package stubs.bike;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bike {

    /** The switch byte (characteristic ffe2) that restarts the controller. */
    public static final byte RESTART = 51;

    private static final Map<String, Bike> BIKES = new ConcurrentHashMap<>();

    private final String imei;
    private boolean refuse, silent;
    private boolean locked = true;
    private String mode;
    private int level, gradient, uphillLevel, autoLockMinutes, speedLimit, bikeWeight, loadWeight, tireMm;
    // trip: metres, uphill metres, seconds, joules; speeds in tenths of km/h
    private long tripMetres = 12345, uphillMetres = 820, tripSeconds = 2730, tripJoules = 418400;
    private int maxSpeed = 253, speed = 153;
    private int volts = 395, temperature = 285, gsm = 23, angle = 1250, restarts;
    /** Where the bike stands (WGS-84), reported by A7. */
    private double latitude, longitude;

    private Bike(String imei) {
        this.imei = imei;
        factorySettings();
    }

    public static Bike forImei(String imei) {
        return BIKES.computeIfAbsent(imei, Bike::new);
    }

    /**
     * The reply frame to a command frame (an MQTT payload's "#user" tail is dropped), or null when
     * the bike stays silent: set silent, another bike's IMEI, or a code it does not know.
     */
    public synchronized String answer(String frame) {
        if (frame == null) {
            return null;
        }
        int hash = frame.indexOf('#');
        frame = (hash < 0 ? frame : frame.substring(0, hash)).toUpperCase(Locale.ROOT);
        if (silent || frame.length() < 18 || !frame.substring(3, 18).equals(imei)) {
            return null;
        }
        String in = frame.substring(18);
        boolean ok = !refuse;
        String out;
        switch (frame.substring(0, 2)) {
            case "A0": // lock
            case "A1": // unlock
                if (ok) {
                    locked = frame.startsWith("A0");
                }
                out = "";
                break;
            case "A2": // auto-lock minutes
                ok = ok && number(in, 2, 0, 99);
                autoLockMinutes = ok ? Integer.parseInt(in) : autoLockMinutes;
                out = digits(autoLockMinutes, 2);
                break;
            case "A5": // manual assist level
                ok = ok && number(in, 2, 0, 99);
                level = ok ? Integer.parseInt(in) : level;
                out = digits(level, 2);
                break;
            case "A6": // speed limit, km/h
                ok = ok && number(in, 2, 0, 99);
                speedLimit = ok ? Integer.parseInt(in) : speedLimit;
                out = digits(speedLimit, 2);
                break;
            case "A7": // location: latitude and longitude in millionths of a degree, 9 digits each
                out = withLength(digits(Math.round(latitude * 1e6), 9) + digits(Math.round(longitude * 1e6), 9));
                break;
            case "A8": // reset trip; no variable fields follow
                if (ok) {
                    tripMetres = uphillMetres = tripSeconds = tripJoules = maxSpeed = 0;
                }
                out = "000000";
                break;
            case "AE": // bike weight, tenths of kg
                ok = ok && number(in, 4, 0, 9999);
                bikeWeight = ok ? Integer.parseInt(in) : bikeWeight;
                out = digits(bikeWeight, 4);
                break;
            case "AF": // load weight, tenths of kg
                ok = ok && number(in, 4, 0, 9999);
                loadWeight = ok ? Integer.parseInt(in) : loadWeight;
                out = digits(loadWeight, 4);
                break;
            case "B0": // status: level, mode, gradient, uphill level, lock, volts, temperature, GSM, online
                out = digits(level, 2) + mode + digits(gradient, 2) + digits(uphillLevel, 2) + (locked ? "01" : "00")
                        + digits(volts, 4) + digits(temperature, 4) + digits(gsm, 2) + "01";
                break;
            case "B1": // trip: max speed, six hex field lengths, then distance, uphill, time, -, joules, -
                out = digits(maxSpeed, 4) + "888080" + hex(tripMetres) + hex(uphillMetres) + hex(tripSeconds) + hex(tripJoules);
                break;
            case "B5": // restore factory settings
                if (ok) {
                    factorySettings();
                }
                out = "";
                break;
            case "B6": // GSM signal
                out = digits(gsm, 2);
                break;
            case "BD": // gyro angle, thousandths of a degree, negatives as 100000 + |angle|
                out = digits(angle < 0 ? 100000 - angle : angle, 6);
                break;
            case "BE": // calibrate the gyro
                if (ok) {
                    angle = 0;
                }
                out = "";
                break;
            case "BF": // speed, tenths of km/h
                out = digits(locked ? 0 : speed, 4);
                break;
            case "C0": // battery, tenths of a volt
                out = digits(volts, 4);
                break;
            case "C1": // controller temperature, tenths of a degree, negatives as 100.0 + |t|
                out = digits(temperature < 0 ? 1000 - temperature : temperature, 4);
                break;
            case "C4": // assist mode 01..05
                ok = ok && number(in, 2, 1, 5);
                mode = ok ? in : mode;
                out = mode;
                break;
            case "C6": { // uphill: sub 01 sets the gradient, 02 the power level, 03 asks
                String sub = in.length() >= 2 ? in.substring(0, 2) : "03";
                ok = ok && in.length() == 6 && number(in.substring(2), 4, 0, 9999) && sub.compareTo("01") >= 0 && sub.compareTo("03") <= 0;
                if (ok && sub.equals("01")) {
                    gradient = Integer.parseInt(in.substring(2, 4));
                } else if (ok && sub.equals("02")) {
                    uphillLevel = Integer.parseInt(in.substring(4, 6));
                }
                out = sub + digits(gradient, 2) + digits(uphillLevel, 2);
                break;
            }
            case "D0": // tire circumference, mm
                ok = ok && number(in, 4, 1, 9999);
                tireMm = ok ? Integer.parseInt(in) : tireMm;
                out = withLength(digits(tireMm, 4));
                break;
            default:
                return null;
        }
        return frame.substring(0, 18) + (ok ? "01" : "02") + out;
    }

    /** A byte written to the switch characteristic (ffe2); RESTART restarts the controller. */
    public synchronized void switchByte(byte value) {
        if (value == RESTART && !silent) {
            restarts++;
        }
    }

    /** Refused commands are answered with result "02" and change nothing. */
    public synchronized void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    /** A silent bike answers nothing, so the app's command times out. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    public synchronized void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Auto-lock minutes, speed limit (km/h), bike and load weight (tenths of kg), tire circumference (mm). */
    public synchronized int[] settings() {
        return new int[]{autoLockMinutes, speedLimit, bikeWeight, loadWeight, tireMm};
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized String getMode() {
        return mode;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized int getRestarts() {
        return restarts;
    }

    /** The position in an A7 reply, {latitude, longitude}, or null when it is no A7 reply. */
    public static double[] position(String a7Answer) {
        if (a7Answer == null || a7Answer.length() != 40 || !a7Answer.startsWith("A7") || !number(a7Answer.substring(22), 18, 0, Long.MAX_VALUE)) {
            return null;
        }
        return new double[]{Long.parseLong(a7Answer.substring(22, 31)) / 1e6, Long.parseLong(a7Answer.substring(31, 40)) / 1e6};
    }

    private void factorySettings() {
        mode = "01";
        level = 3;
        gradient = 10;
        uphillLevel = 5;
        autoLockMinutes = 5;
        speedLimit = 25;
        bikeWeight = 180;
        loadWeight = 750;
        tireMm = 2100;
    }

    /** A payload for A7 and D0: two hex digits of the whole reply's length, then the body. */
    private static String withLength(String body) {
        return String.format(Locale.ROOT, "%02X", 22 + body.length()) + body;
    }

    private static String digits(long value, int width) {
        return String.format(Locale.ROOT, "%0" + width + "d", value);
    }

    private static String hex(long value) {
        return String.format(Locale.ROOT, "%08X", value);
    }

    private static boolean number(String text, int length, long min, long max) {
        if (text.length() != length || !text.chars().allMatch(Character::isDigit)) {
            return false;
        }
        long value = Long.parseLong(text);
        return value >= min && value <= max;
    }
}
