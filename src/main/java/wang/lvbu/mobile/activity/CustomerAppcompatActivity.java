package wang.lvbu.mobile.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.velvelix.library.utils.SharedPreferenceUtil;

import wang.lvbu.mobile.constants.ConstantsValue;

/**
 * BaseActivity's parent: an AppCompatActivity with the stored user id and token read through
 * the ConstantsValue keys they are saved under.
 */
public class CustomerAppcompatActivity extends AppCompatActivity {

    /**
     * The saved user id as an int; 0 when no user is logged in.
     */
    public int getUserId_2() {
        return (int) (long) SharedPreferenceUtil.get(this, ConstantsValue.USERID, Long.MIN_VALUE);
    }

    /**
     * The saved token, "" when there is none.
     */
    public static String getToken_2(Context context) {
        return (String) SharedPreferenceUtil.get(context, ConstantsValue.TOKEN, "");
    }
}
