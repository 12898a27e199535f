package wang.lvbu.mobile.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.kongzue.dialogx.DialogX;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvelix.library.Util;
import com.velvelix.library.utils.SharedPreferenceUtil;

import cn.jpush.android.api.JPushInterface;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.engine.ServerConfig;

/**
 * The Application: initialises the libraries the screens use and holds the current motor, kept
 * as JSON in the preferences (ConstantsValue.MOTOR_INFO) so it survives a restart. A motor id
 * of -1 means no motor is bound, so the screens' "<= 0" and "< 0" tests both read "not bound";
 * an id of 0 (a fresh MotorInfo saved on register or logout) is stored as -1.
 */
public class App extends Application {

    private static App sInstance;

    private MotorInfo mMotorInfo;
    private RequestQueue mRequestQueue;

    public static App getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Util.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        DialogX.init(this);
        // The node chosen on the login screen is saved as the app version.
        if (BaseActivity.getAppVersion(this) == LoginActivity.APP_VERSION_CS) {
            ServerConfig.USE_SERVER_MODE = ServerConfig.Mode.DEBUG;
        }
    }

    /**
     * The current motor, never null: the saved one, or an unbound one (id -1).
     */
    public MotorInfo getMotorInfo() {
        if (mMotorInfo == null) {
            String json = (String) SharedPreferenceUtil.get(this, ConstantsValue.MOTOR_INFO, "");
            mMotorInfo = json.length() == 0 ? new MotorInfo() : new Gson().fromJson(json, MotorInfo.class);
            if (mMotorInfo.getMotorId() == 0) {
                mMotorInfo.setMotorId(-1);
            }
        }
        return mMotorInfo;
    }

    public void saveMotor(MotorInfo motorInfo) {
        if (motorInfo.getMotorId() == 0) {
            motorInfo.setMotorId(-1);
        }
        mMotorInfo = motorInfo;
        SharedPreferenceUtil.put(this, ConstantsValue.MOTOR_INFO, new Gson().toJson(motorInfo));
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
