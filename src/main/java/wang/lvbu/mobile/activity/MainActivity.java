/*
 * Hosts three tab fragments behind a bottom radio group, switching between them by hiding and
 * showing, and keeps the selected tab when the activity is recreated. onCreate restores the tab
 * indices and shows any alert text carried in a push notification's JSON extra. initView then
 * builds the fragments and checks the saved tab's button, which fires onCheckedChanged to attach
 * that fragment. It also runs a version check at most once a day on a background thread and
 * registers a network-disconnect receiver. A static wake lock keeps the screen bright from
 * onResume until onStop, and onDestroy unregisters the receiver and disconnects Bluetooth.
 */
package wang.lvbu.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.velvelix.library.Util;
import com.velvelix.library.utils.CoreUtil;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonApp;
import wang.lvbu.mobile.bean.JsonJpush;
import wang.lvbu.mobile.fragment.MeFragment;
import wang.lvbu.mobile.fragment.PlayFragment;
import wang.lvbu.mobile.fragment.ui.RideFragment;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.manager.UpdateManager;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private RadioGroup mBottomRg;
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000. This is the minimum gap between
     * version checks.
     */
    private final long VERSION_UPDATE_PERIOD = 1000 * 60 * 60 * 24;

    /**
     * Indexed by tab number 0, 1 and 2. The same number, as a string, is the tag each fragment is
     * added under.
     */
    private Fragment[] mFragments;
    /**
     * A fresh start opens tab 1. mLastTab holds the fragment to hide on the next switch.
     */
    private int mCurrTab = 1;
    private int mLastTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restored before initView so that the matching radio button gets checked.
        if (savedInstanceState != null) {
            mCurrTab = savedInstanceState.getInt("currTab");
            mLastTab = savedInstanceState.getInt("lastTab");
        }

        //判断是否通过极光推送kill APP后进入的此页面
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the push extra key is used. An empty extra, or an alert that is null or empty,
            // shows nothing.
            for (String key : bundle.keySet()) {
                if (key.equals("cn.jpush.android.EXTRA")) {// JSON 格式的附加键值对
                    if (!"".equals(bundle.getString("cn.jpush.android.EXTRA"))) {
                        String json = bundle.getString("cn.jpush.android.EXTRA");
                        JsonJpush.NotifyExtra extra = new Gson().fromJson(json, JsonJpush.NotifyExtra.class);
                        String alert = extra.getAlert(); // 正文
                        if (alert != null && !"".equals(alert)) {
                            showToastMsg(alert);
                        }
                    }
                }
            }
        }
        initView();
    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();

        mFragments = new Fragment[3];
        mFragments[0] = new PlayFragment();// 玩
        mFragments[1] = new RideFragment();// 行
        mFragments[2] = new MeFragment();// 我

        for (Fragment fragment : mFragments) {
            fragment.setRetainInstance(true);// 设置成碎片，防止重叠
        }

        mBottomRg = (RadioGroup) findViewById(R.id.main_tab_group);
        mBottomRg.setOnCheckedChangeListener(this);

        RadioButton defaultRb = null;
        // An index outside 0 to 2 leaves every button unchecked, so no fragment is attached.
        switch (mCurrTab) {
            case 0:
                defaultRb = (RadioButton) findViewById(R.id.main_tab_play);
                break;
            case 1:
                defaultRb = (RadioButton) findViewById(R.id.main_tab_ride);
                break;
            case 2:
                defaultRb = (RadioButton) findViewById(R.id.main_tab_me);
                break;
        }

        if (defaultRb != null) {
            defaultRb.setChecked(true);
        }

        // 版本更新检测
        versionUpdate();
        // 注册广播接收器
        registerBroadcast();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_tab_play:
                mCurrTab = 0;
                TitleManager.showTitle(MainActivity.this, new int[]{TitleManager.MAIN_PLAY}, getString(R.string.xml_main_play), 0, 0);
                break;
            case R.id.main_tab_ride:
                mCurrTab = 1;
                // A motor id of zero or less means the shared motor info gets the default name
                // written into it before it is used as the title.
                if (App.getInstance().getMotorInfo().getMotorId() <= 0) {
                    App.getInstance().getMotorInfo().setMotorName(getString(R.string.xml_main_defaultTitle));
                }
                TitleManager.showTitle(MainActivity.this, new int[]{TitleManager.MAIN_RIDE}, App.getInstance().getMotorInfo().getMotorName(), 0, 0);
                break;
            case R.id.main_tab_me:
                mCurrTab = 2;
                TitleManager.showTitle(MainActivity.this, new int[]{TitleManager.MAIN_ME}, getString(R.string.xml_main_me), 0, 0);
                break;
        }
        mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(Integer.toString(mCurrTab));
        // 如果页面没有加入，则加进去
        if (fragment == null) {
            if (mLastTab >= 0) {
                mFragmentTransaction.hide(mFragments[mLastTab]);
            }
            mFragmentTransaction.add(R.id.fragment, mFragments[mCurrTab], Integer.toString(mCurrTab));
            mFragmentTransaction.show(mFragments[mCurrTab]);
        } else {
            mFragmentTransaction.hide(mFragments[mLastTab]);
            mFragmentTransaction.show(mFragments[mCurrTab]);
        }
        // commitAllowingStateLoss lets a switch go through even after state has been saved. If the
        // activity is then recreated, that change can be lost.
        mFragmentTransaction.commitAllowingStateLoss();
        mLastTab = mCurrTab;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        CoreUtil.printAllActivity();
        // When this is the task's only activity, BACK sends the task to the background instead of
        // finishing. When it is not, BACK finishes the activity.
        if (isTaskRoot()) {
            // Only ACTION_DOWN is consumed here. The matching up event goes on to the default
            // handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                moveTaskToBack(false);
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Static, so it is shared by every instance. keepScreenOn acquires a lock only when this is
     * null, and clears it after each release, which keeps acquire and release in pairs.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * 保持屏幕常亮
     */
    private static void keepScreenOn(Context context, boolean on) {
        if (on) {// on为true开启，off为false释放
            // 已持有时不再重复申请，避免旧锁无法释放
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // ON_AFTER_RELEASE keeps the screen on a little longer after the lock is released,
                // instead of turning it off at once.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * The timestamp is saved before the request runs, so a failed request still waits a full day
     * before the next try. On first run lastAppeared defaults to 0, so the span is the whole
     * current epoch time and the check runs.
     */
    private void versionUpdate() {
        SharedPreferences sharedPreferences = getSharedPreferences("updateTime", Context.MODE_PRIVATE);
        long lastAppeared = sharedPreferences.getLong("lastAppeared", 0);
        // 获取时间差
        long timeSpan = System.currentTimeMillis() - lastAppeared;
        // 超过一天没请求接口，则再次请求
        if (timeSpan >= VERSION_UPDATE_PERIOD) {
            sharedPreferences.edit().putLong("lastAppeared", System.currentTimeMillis()).commit();
            inspectVersion();
        }
    }

    private void inspectVersion() {
        // The HTTP call runs on the thread pool, and the update check is posted back with
        // runOnUiThread. If checkSource rejects the response, nothing further happens.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                int verCodeCurrent = getVersionCode(MainActivity.this);
                Map<String, Object> params = new HashMap<>();
                params.put("device", "android");
                params.put("kind", Util.getS(R.string.ztemp61));
                params.put("verCodeCurrent", verCodeCurrent);
                final String data = HttpHelp.getData("api/app/Get_JsonApp_AppVersion_New", params, true,MainActivity.this);
                if (HttpHelp.checkSource(data)) {
                    final JsonApp.AppVersion appVersion = new Gson().fromJson(data, JsonApp.AppVersion.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new UpdateManager(MainActivity.this).checkUpdate(appVersion.getVerCode(), CommonUtil.Get_Uri_App_Version(appVersion.getId()), false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reacts only to the "network_disconnect" action. It is registered from initView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("network_disconnect")) {
                showToastMsg(getString(R.string.toast_comm_networkDisconnect));
            }
        }
    };


    private void registerBroadcast() {
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_disconnect");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both indices are stored so that onCreate can restore the tab and the fragment to hide.
        outState.putInt("currTab", mCurrTab);
        outState.putInt("lastTab", mLastTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is held on only while this activity is in the foreground, and onStop releases
        // the lock.
        keepScreenOn(MainActivity.this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        keepScreenOn(MainActivity.this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        //断开蓝牙连接（先disconnect）
        BluetoothLEService.disConnect();
        // The stored connection state is set to unconnected only after the disconnect call.
        saveMotorDefault_bluetooth_connect_state(MainActivity.this, BluetoothLEService.Bluetooth_UNCONNECT);
    }
}
