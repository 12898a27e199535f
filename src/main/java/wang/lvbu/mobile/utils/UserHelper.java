/*
 * Static display helpers: empty nickname or signature strings become string-resource placeholders,
 * an 11-character phone is masked, and image names pass through to CommonUtil URI builders.
 */
package wang.lvbu.mobile.utils;

import com.velvelix.library.Util;

import wang.lvbu.mobile.R;

public class UserHelper {


    private static String tag = "myLog-UserHelper";

    public static String showNickname(String nickname) {

        return nickname.equals("") ? Util.getS(R.string.ztemp25) : nickname;
    }

    public static String showSignature(String signature) {
        return signature.equals("") ? Util.getS(R.string.ztemp26) : signature;
    }

    /**
     * Keeps the first three and last two characters of an 11-character input, so 12345678901
     * becomes 123******01; any other length returns the literal error.
     */
    public static String showPhone(String phone) {
        return (phone.length() == 11) ?
                phone.substring(0, 3) + "******" + phone.substring(9) :
                "error";
    }

    public static String getFaceImageUri(String imageName) {
        return CommonUtil.Get_Uri_Pic_UserFace(imageName);
    }

    public static String getBikeImageUri(String imageName) {
        return CommonUtil.Get_Uri_Pic_BikePhoto(imageName);
    }
}
