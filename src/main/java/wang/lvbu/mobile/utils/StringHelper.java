package wang.lvbu.mobile.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Input checks: mainland mobile number, password, Bluetooth MAC address.
 */
public class StringHelper {

    /**
     * 11 digits starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 16 characters without spaces, the login screen's minimum being 6.
     */
    public static boolean checkPasswordInput(String password) {
        return password != null && password.matches("\\S{6,16}");
    }

    /**
     * Upper-case "00:11:22:AA:BB:CC" form, as Android requires.
     */
    public static boolean checkBluetoothAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }
}
