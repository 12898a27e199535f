/*
 * Abstract base activity giving every screen shared plumbing: a Volley request queue and
 * registration with CoreUtil's activity list that live from onCreate to onDestroy, JPush
 * pause/resume hooks, and an EventBus registration held between onStart and onStop. Most members
 * are static and instance pairs over SharedPreferenceUtil keys for the token, user id, phone,
 * Bluetooth address and connection state, tip flags, device info and app version. Push alias and
 * tags always pass through mHandler: setTag builds tags from the user's motors on a ThreadPool
 * worker and posts them, the handler calls JPushInterface.setAliasAndTags, and the callbacks
 * repost after 60 seconds on code 6002. clearAll resets stored login state, push registration,
 * cached statistics files and the saved motor.
 */
package wang.lvbu.mobile.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;
import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.utils.SharedPreferenceUtil;
import com.velvelix.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.event.BaseEvent;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.FileUtil;
import wang.lvbu.mobile.utils.JpushUtil;

public abstract class BaseActivity extends CustomerAppcompatActivity {

    /**
     * Set in onCreate, so the instance wrappers that pass mContext (getVersionCode, getToken,
     * getCharacteristic and others) have a null context if called before onCreate runs.
     */
    private Context mContext;
    private final int WHAT_SHOW_TOAST_ = 1000;

    /**
     * Per-activity Volley queue; subclasses add requests to it, and it is stopped in onDestroy.
     */
    protected RequestQueue requen;


    public Context getContext() {
        return mContext;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with CoreUtil.removeAppActivity in onDestroy, so an activity stays registered for
        // its whole lifetime.
        CoreUtil.addAppActivity(this);

        mContext = this;

        // Volley.newRequestQueue creates and starts a new queue with its own dispatcher threads,
        // so each activity owns one.
        requen = Volley.newRequestQueue(this);

        if (savedInstanceState != null) {
            L.e("---恢复---");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told of resume and pause in matching callbacks, so both hooks must stay paired
        // in every subclass that overrides these methods without calling super.
        JPushInterface.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);

    }

    /**
     * Reads the installed package's version code; if the package manager cannot find this package
     * the result is -1.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return -1;
    }


    public int getVersionCode() {
        return getVersionCode(mContext);
    }

    public String getVersionName() {
        return getVersionName(mContext);
    }

    /**
     * Same lookup as getVersionCode, returning the empty string instead of -1 when the package is
     * not found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return "";
    }

    public static void saveToken(Context context, String token) {
        SharedPreferenceUtil.put(context, ConstantsValue.TOKEN, token);
    }

    public void saveToken(String token) {
        SharedPreferenceUtil.put(getContext(), ConstantsValue.TOKEN, token);
    }

    public String getToken() {
        return getToken_2(mContext);
    }


    /**
     * Reads the ANDROID_ID setting through the content resolver; any exception is swallowed and
     * the empty string is returned.
     */
    public static String getCharacteristic(Context context) {
        String m_szDevIDShort = "";

        try {
            m_szDevIDShort = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception es) {}

        return m_szDevIDShort;
    }

    public String getCharacteristic() {
        return getCharacteristic(mContext);
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);

    }

    /**
     * A null bundle starts the activity with no extras; otherwise every entry of the bundle is
     * copied into the intent.
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {

        Intent intent = new Intent(this, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Flags are added to the intent's existing flags, for example to clear the task stack when
     * starting a screen.
     */
    protected void startActivity(Class<?> cls, int flags) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(flags);
        startActivity(intent);
    }

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtil.removeAppActivity(this);
        // Stopping the queue stops its cache and network dispatchers, so requests still pending
        // when the activity dies are not processed.
        requen.stop();
    }

    public static String getMotorDefault_bluetoothAddress(Context context) {
        return (String) SharedPreferenceUtil.get(context, "bluetoothAddress", "");
    }

    public String getMotorDefault_bluetoothAddress() {
        return getMotorDefault_bluetoothAddress(mContext);
    }

    public static void setMotorDefault_bluetoothAddress(Context context, String bluetoothAddress) {
        SharedPreferenceUtil.put(context, "bluetoothAddress", bluetoothAddress);
    }

    public void setMotorDefault_bluetoothAddress(String bluetoothAddress) {
        setMotorDefault_bluetoothAddress(mContext, bluetoothAddress);
    }

    /**
     * If the stored value cannot be cast to int the exception is swallowed and 0 is returned, the
     * same as when nothing is stored.
     */
    public static int getMotorDefault_bluetooth_connect_state(Context context) {
        int result =0;
        Object obj = SharedPreferenceUtil.get(context, "bluetooth_connect_state", 0);
        try {
            result = (int) obj;
        } catch (Exception e) {}
        return  result;
    }

    public int getMotorDefault_bluetooth_connect_state() {
        return getMotorDefault_bluetooth_connect_state(mContext);
    }

    public static void saveMotorDefault_bluetooth_connect_state(Context context, int bluetooth_connect_state) {
        SharedPreferenceUtil.put(context, "bluetooth_connect_state", bluetooth_connect_state);
    }

    public void saveMotorDefault_bluetooth_connect_state(int bluetooth_connect_state) {
        saveMotorDefault_bluetooth_connect_state(mContext, bluetooth_connect_state);
    }

    /**
     * Both tip getters default to "no" and also fall back to "no" when the stored value is not a
     * String.
     */
    public static String getState_RideIsShowTip(Context context){
        String result ="no";
        Object obj = SharedPreferenceUtil.get(context, "Ride_Is_Show_Tip", "no");
        try {
            result = (String) obj;
        } catch (Exception e) {}
        return  result;
    }

    public static void setState_RideIsShowTip(Context context,String value){
        SharedPreferenceUtil.put(context, "Ride_Is_Show_Tip",value);
    }

    public static String getStateSimpleOperatorIsShowTip(Context context){
        String result ="no";
        Object obj = SharedPreferenceUtil.get(context, "SimpleOperator_Is_Show_Tip_default", "no");
        try {
            result = (String) obj;
        } catch (Exception e) {}
        return  result;

    }

    public static void saveStateSimpleOperatorIsShowTip(Context context, String show){
        SharedPreferenceUtil.put(context,"SimpleOperator_Is_Show_Tip_default",show);
    }

    public static void setOpenShakeLock(Context context,boolean needOpen){
        SharedPreferenceUtil.put(context,"is_open_shake_lock",needOpen);
    }

    /**
     * Defaults to true, so shake lock counts as enabled until setOpenShakeLock stores false.
     */
    public static boolean getOpenShakeLock(Context context){
        return (boolean) SharedPreferenceUtil.get(context,"is_open_shake_lock",true);
    }

    /**
     * Returns Long.MIN_VALUE when no value is stored under this key.
     */
    public static long getUserId(Context context) {
        return (long) SharedPreferenceUtil.get(context, "userId", Long.MIN_VALUE);
    }

    public void saveUserId(Context context, long userId) {
        SharedPreferenceUtil.put(context, ConstantsValue.USERID, userId);
    }

    public void saveUserId(long userId) {
        SharedPreferenceUtil.put(getContext(), ConstantsValue.USERID, userId);
    }

    public void savePhone(Context context, String phone) {
        SharedPreferenceUtil.put(context, ConstantsValue.USERPHONE, phone);
    }

    public void savePhone(String phone) {
        SharedPreferenceUtil.put(getContext(), ConstantsValue.USERPHONE, phone);
    }

    public static void saveUnReadFeedbackNum(Context context, int num){
        SharedPreferenceUtil.put(context, ConstantsValue.FEEDBACK_UNREAD_NUM, num);
    }

    public static int getUnReadFeedbackNum(Context context){
        return (int) SharedPreferenceUtil.get(context, ConstantsValue.FEEDBACK_UNREAD_NUM, 0);
    }

    public static String getDefaultAccount(Context context) {

        return (String) SharedPreferenceUtil.get(context, "defaultAccount", "");
    }

    public String  getDefaultAccount() {
        return getDefaultAccount(mContext);
    }

    public static void  setDefaultAccount(Context context, String defaultAccount) {
        SharedPreferenceUtil.put(context, "defaultAccount", defaultAccount);
    }



    /**
     * Each enum constant maps to its own preference key below; any other constant falls to default
     * and the empty string is returned.
     */
    public static String getLocalDeviceInfo(Context context, DeviceInfoEnum key) {

        String defalut = "";
        switch (key) {
            case DEVICE_ID:
                defalut = (String) SharedPreferenceUtil.get(context, DEVICE_ID, defalut);
                break;
            case DEVICE_SECRET:
                defalut = (String) SharedPreferenceUtil.get(context, DEVICE_SECRET, defalut);
                break;
            case DEVICE_NAME:
                defalut = (String) SharedPreferenceUtil.get(context, DEVICE_NAME, defalut);
                break;
            default:
                break;
        }

        return defalut;
    }

    /**
     * Preference keys shared by getLocalDeviceInfo and setDeviceInfo; renaming one orphans
     * previously saved values.
     */
    static final String DEVICE_ID = "deviceInfo_deviceId";
    static final String DEVICE_SECRET = "deviceInfo_deviceSecret";
    static final String DEVICE_NAME = "deviceInfo_deviceName";

    public static void setDeviceInfo(Context context, DeviceInfoEnum key, String value) {

        switch (key) {
            case DEVICE_ID:
                SharedPreferenceUtil.put(context, DEVICE_ID, value);
                break;
            case DEVICE_SECRET:
                SharedPreferenceUtil.put(context, DEVICE_SECRET, value);
                break;
            case DEVICE_NAME:
                SharedPreferenceUtil.put(context, DEVICE_NAME, value);
                break;
            default:
                break;
        }
    }



    /**
     * Runs the HTTP call on a ThreadPool worker because HttpHelp.getData blocks, then hands the
     * tag set back to mHandler, which applies it on the thread that created the activity.
     */
    public void setTag() {

        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", getUserId_2());
                String result = HttpHelp.getData("api/user/Get_List_JsonMotor_MotorInfo_byUserId", params, true, mContext);
                if (HttpHelp.checkSource(result)) {
                    List<MotorInfo> list = new Gson().fromJson(result, new TypeToken<List<MotorInfo>>() {}.getType());

                    ArrayList<String> arrayList = new ArrayList<>();
                    boolean contain = false;
                    // Builds one tag per distinct hardware/firmware pair, keeping first-seen
                    // order; for motors with versions (2, 15), (2, 15) and (3, 10) the list
                    // becomes HF2_15, HF3_10.
                    for (int i = 0; i < list.size(); i++) {

                        MotorInfo motorInfo = list.get(i);
                        String hardwareVersion = motorInfo.getHardwareVersion();
                        String firmwareVersion = motorInfo.getFirmwareVersion();
                        String tag_item = "HF" + hardwareVersion + "_" + firmwareVersion;
                        contain = false;
                        for (String _item : arrayList) {
                            if (tag_item.equals(_item)) {
                                contain = true;
                                break;
                            }
                        }

                        if (!contain) {
                            arrayList.add(tag_item);
                        }
                    }

                    Set<String> set = new LinkedHashSet<String>();

                    for (String _item2 : arrayList) {
                        // If any single tag fails JpushUtil.isValidTagAndAlias, the whole task
                        // returns and no tags are sent, so existing tags stay as they are.
                        if (false == JpushUtil.isValidTagAndAlias(_item2)) {
                            return;
                        }
                        set.add(_item2);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, set));
                }

            }
        });


    }

    /**
     * Posts an empty set; JPush treats an empty tag set as clearing all tags, whereas the null
     * passed for tags in the alias branch leaves tags unchanged.
     */
    public void setTag_clear() {
        Set<String> set = new LinkedHashSet<String>();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, set));

    }

    public void setAlias(String alias) {
        String tag = "" + alias;
        Log.e("mainGBGBGB", "------------" + tag);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tag));

    }

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the result is only logged; on 6002 the same alias is reposted after 60,000 ms,
     * and every other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    L.e("mAliasCallback = " + "Set tag and alias success");
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
            }
        }
    };

    // 6002 超时，60 秒后重试
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    L.e("mTagsCallback = " + "Set tag and alias success");
                    break;
                case 6002:
                    L.e("Failed to set alias and tags due to timeout. Try again after 60s");
                    // The retry after a 6002 timeout is scheduled only while NetWorkUtil.NETWORK
                    // is true; otherwise the tags are dropped.
                    if (NetWorkUtil.NETWORK) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        L.e("没有网络");
                    }
                    break;
                default:
                    L.e("Failed with errorCode = " + code);
            }
        }
    };

    private static final int MSG_SET_ALIAS = 10001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Created during construction on the main thread, so messages posted from worker threads are
     * handled on the main thread. Each branch passes null for the side it does not set, so setting
     * the alias leaves tags alone and setting the tags leaves the alias alone.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    L.e("case MSG_SET_ALIAS: //设置别名");
                    JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj,null,mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
            }
        }
    };

    /**
     * Resets local login state first and then queues the push-registration changes; the alias and
     * tag updates run later through mHandler, after this method has returned.
     */
    public void clearAll() {



        saveToken("");
        saveUserId(Long.MIN_VALUE);

        setAlias("");

        setTag_clear();



        savePhone("");

        setDeviceInfo(BaseActivity.this, DeviceInfoEnum.DEVICE_ID, "");
        setDeviceInfo(BaseActivity.this, DeviceInfoEnum.DEVICE_NAME, "");
        setDeviceInfo(BaseActivity.this, DeviceInfoEnum.DEVICE_SECRET, "");

        clearCache();

        saveMotorDefault_bluetooth_connect_state(BluetoothLEService.Bluetooth_UNCONNECT);

        MotorInfo motorInfo = new MotorInfo();
        // Saving an empty MotorInfo replaces whatever motor the App singleton had stored.
        App.getInstance().saveMotor(motorInfo);

    }

    /**
     * Removes the cached ride record and the day, week and month statistics files through
     * FileUtil.deleteObjectFromSD.
     */
    private void clearCache(){
        String  arr[] ={
                ConstantsValue.FILENAME_RIDERECORD,
                ConstantsValue.FILENAME_STATISTICS_DAY,
                ConstantsValue.FILENAME_STATISTICS_WEEK,
                ConstantsValue.FILENAME_STATISTICS_MONTH
        };

        for (String fileName:arr) {
            FileUtil.deleteObjectFromSD(BaseActivity.this,fileName);
        }
    }

    public  ListView getListView(PullToRefreshListView mPullToRefreshListView) {
        ListView lv = mPullToRefreshListView.getRefreshableView();
        lv.setDividerHeight(1);
        return lv;
    }

   /**
    * resId must name a PullToRefreshListView in the current layout, so call this after
    * setContentView; pull-up loading is switched on and the listener receives the refresh events.
    */
   public  PullToRefreshListView initPullRefresh(int resId, PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener) {
        PullToRefreshListView mPullToRefreshListView;
        mPullToRefreshListView = (PullToRefreshListView) findViewById(resId);

        mPullToRefreshListView.setPullLoadEnabled(true);

        mPullToRefreshListView.setOnRefreshListener(onRefreshListener);
        return mPullToRefreshListView;
    }

    /**
     * Scans running processes and returns true as soon as a foreground-importance process has the
     * given name; an empty process list or no match gives false.
     */
    private boolean isTopActivity(String cmdName){

        boolean isTop =false;

        ActivityManager activityManager=(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();

        if(pids.size()==0){
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info: pids) {
                if(info.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    isTop =  info.processName.equals(cmdName);
                    if (isTop) {
                        return isTop;
                    }
                }
        }

        return isTop;
    }

    /**
     * Requires the current layout to contain img_top_left; tapping it finishes the activity.
     */
    protected void setLeftReturn(){
        findViewById(R.id.img_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every call resets the configuration to defaults before returning resources, so font scale is
     * 1 and the system font-size setting does not resize text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * Handles toast messages on the main thread, letting showToastMsg be called from worker
     * threads.
     */
    private Handler mHandlerRefreshUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SHOW_TOAST_) {
                ToastUtil.showShortToast(BaseActivity.this, msg.obj.toString());
            }
        }
    };

    /**
     * 在子线程中展示toast的时候，调用此方法
     */
    public void showToastMsg(String msg) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msgTemp = Message.obtain();
        msgTemp.what = WHAT_SHOW_TOAST_;
        msgTemp.obj = msg;

        mHandlerRefreshUI.sendMessage(msgTemp);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !a.isDestroyed() && !a.isFinishing();
    }

    public static void setAppVersion(Context context, int version) {
        SharedPreferenceUtil.put(context, "SHARE_APP_VERSION", version);
    }
    public int getAppVersion() {
        return getAppVersion(App.getInstance());
    }

    public static int getAppVersion(Context context) {
        // Returns 100 when no version has been saved through setAppVersion.
        return (int) SharedPreferenceUtil.get(context, "SHARE_APP_VERSION", 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if an object with no @Subscribe method registers, or if it registers
        // twice, so onMessageEvent must remain and registration must stay paired with unregister
        // in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        String key =event.key;
        key.equals("toast");
    }

    public static String getOrigin(){
        return "android";
    }

}
