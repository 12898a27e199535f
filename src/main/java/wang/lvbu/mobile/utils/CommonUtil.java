package wang.lvbu.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wang.lvbu.mobile.engine.ServerConfig;

/**
 * Shared helpers: display of trip values (distance in metres, time in seconds, energy in joules),
 * dates in the server's "yyyy-MM-dd HH:mm:ss" form, MD5, the server's picture and app-download
 * addresses, and whether an app is installed.
 */
public class CommonUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * Metres as kilometres with two decimals: 12345 gives "12.35".
     */
    public static String showTripDist(long tripDist) {
        return new DecimalFormat("0.00").format(tripDist / 1000.0);
    }

    /**
     * Seconds as "HH:mm:ss": 3725 gives "01:02:05".
     */
    public static String showTripTime(long tripTime) {
        return String.format(Locale.US, "%02d:%02d:%02d", tripTime / 3600, tripTime % 3600 / 60, tripTime % 60);
    }

    /**
     * Seconds with units: 3725 gives "1h2min", 125 gives "2min5s".
     */
    public static String showTripTimeWithUnit(long tripTime) {
        long hour = tripTime / 3600;
        long minute = tripTime % 3600 / 60;
        if (hour > 0) {
            return hour + "h" + minute + "min";
        }
        return minute + "min" + tripTime % 60 + "s";
    }

    /**
     * km/h with one decimal.
     */
    public static String showSpeed(double speed) {
        return new DecimalFormat("0.0").format(speed);
    }

    /**
     * Average speed in km/h of a distance in metres covered in a time in seconds; 0 for no time.
     */
    public static float getAverageSpeed(long tripDist, long tripTime) {
        if (tripTime <= 0) {
            return 0;
        }
        return (float) (tripDist * 3.6 / tripTime);
    }

    /**
     * Joules as calories (1 cal = 4.184 J), rounded.
     */
    public static long getCalorie(long joule) {
        return Math.round(joule / 4.184);
    }

    /**
     * Calories below 1000, otherwise kilocalories with one decimal; the screens pick the unit
     * label with getCalorie.
     */
    public static String showCalorie(long joule) {
        long calorie = getCalorie(joule);
        if (calorie < 1000) {
            return String.valueOf(calorie);
        }
        return new DecimalFormat("0.0").format(calorie / 1000.0);
    }

    public static String showTemperature(float temperature) {
        return new DecimalFormat("0.0").format(temperature) + "℃";
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither fits.
     */
    public static Date String2Date(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE, Locale.US).parse(date);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    public static String Date2String(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    /**
     * The day of the week in the device's language.
     */
    public static String Date2Week(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String Get_Uri_Pic_UserFace(String imageName) {
        return ServerConfig.getServerRoot() + "pic/userFace/" + imageName;
    }

    public static String Get_Uri_Pic_BikePhoto(String imageName) {
        return ServerConfig.getServerRoot() + "pic/bikePhoto/" + imageName;
    }

    /**
     * Download address of an app version; it ends in the file name UpdateManager looks for.
     */
    public static String Get_Uri_App_Version(int id) {
        return ServerConfig.getServerRoot() + "app/download/" + id + "/lvbu.apk";
    }

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean isAviliable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
