/*
 * A splash screen that waits for runtime permissions and then routes the user. Each onResume
 * requests the permission set. Once it is granted, the code starts BluetoothLEService and
 * ListenerNetStateService and runs launchInit on the UI thread. Offline, launchInit routes by the
 * locally saved MotorInfo, and online without a token it opens login. Otherwise a thread resolves
 * the user id from the token, and a pooled task fetches and saves the default motor before opening
 * MainActivity.
 */
package wang.lvbu.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.velvelix.library.services.ListenerNetStateService;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.utils.StringUtil;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.LogUtils;

/**
 * 功能描述：Launcher 的 Action 启动设置
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * 加载初始化1秒
     */
    private final static long delayMillis = TimeUnit.SECONDS.toMillis(1);
    /**
     * 1-加载初始化
     */
    private static final int WHAT_LAUNCH_INIT = 1;
    /**
     * 2-获取电动车信息
     */
    private static final int WHAT_GET_MOTOR_INFO = 2;

    /**
     * Handler处理类
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler runs on the thread that created it, the main thread here. WHAT_LAUNCH_INIT
        // reruns launchInit, and WHAT_GET_MOTOR_INFO starts the motor fetch on a new thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LAUNCH_INIT:
                    //启动项初始化
                    LogUtils.zxyLog("WHAT_LAUNCH_INIT");
                    launchInit();
                    break;
                case WHAT_GET_MOTOR_INFO:
                    //获取电动车信息
                    new Thread(new Thread(new ThreadGetMotorInfo())).start();
                    break;
            }
        }
    };

    /**
     * 全屏显示启动页
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //防止重复启动
        if (!isTaskRoot()) {
            // A launcher start into a task that already exists would put a second splash on top of
            // it. Finishing returns the user to that task as it was.
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                //当前Activity不是任务栈的根且由启动器启动，直接finish掉当前Activity
                finish();
                return;
            }

        }
        // The layout is inflated only after the duplicate check, so an instance that finishes
        // early never builds it.
        setContentView(R.layout.activity_welcome);
    }

    /**
     * 权限请求是否还没有答复
     */
    private boolean mPermissionAsking = false;

    /**
     * 每次恢复时检查权限
     */
    @Override
    protected void onResume() {
        // Permissions are requested on every resume while no request waits for its answer.
        // Returning from the settings page opened below therefore checks again and, if access is
        // now granted, goes on launching.
        super.onResume();
        permission();
    }

    @Override
    protected void initView() {
    }

    /**
     * 运行时权限
     */
    private void permission() {
        // One request at a time: the prompt itself pauses and resumes this screen.
        if (mPermissionAsking) {
            return;
        }
        mPermissionAsking = true;
        // On grant, the code launches and starts both services. On denial, it opens the app's
        // settings page if any permission is marked always-denied, and otherwise calls permission
        // again to re-ask.
        AndPermission.with(this)
                .runtime().permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted((List<String> permissions) -> {
                    //同意
                    launch();
                    //启动后台服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O, starting a service while in the background needs the
                        // foreground variant, and the started services must then call
                        // startForeground.
                        startForegroundService(new Intent(WelcomeActivity.this, BluetoothLEService.class));
                        startForegroundService(new Intent(WelcomeActivity.this, ListenerNetStateService.class));
                    } else {
                        startService(new Intent(WelcomeActivity.this, BluetoothLEService.class));
                        startService(new Intent(WelcomeActivity.this, ListenerNetStateService.class));
                    }
                })
                .onDenied((List<String> permissions) -> {
                    mPermissionAsking = false;
                    // permissions 的结果是被拒绝的权限 List < String>。
                    if (AndPermission.hasAlwaysDeniedPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // This is the request code given to the settings page. On return, onResume
                        // repeats the permission request.
                        final int requestCode = 1001;
                        AndPermission.with(WelcomeActivity.this)
                                .runtime()
                                .setting()
                                .start(requestCode);

                    } else {
                        permission();
                    }
                })
                .start();
    }

    /**
     * 在UI线程加载初始化
     */
    private void launch() {
        // runOnUiThread runs launchInit at once when already on the UI thread and posts it
        // otherwise, because launchInit starts activities.
        LogUtils.zxyLog("sendMessageDelayed");
        //runOnUiThread()来处理
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //直接初始化
                launchInit();
            }
        });
    }

    /**
     * 加载初始化
     */
    private void launchInit() {
        // The network check comes first, so an offline start never looks at the token.
        if (NetWorkUtil.isNetworkAvailable(this)) {
            if (StringUtil.isEmpty(getToken())) {
                //进入登录界面
                LogUtils.zxyLog("LoginActivity");
                startActivity(LoginActivity.class);
                finish();
            } else {
                LogUtils.zxyLog("ThreadGetIdByToken");
                // The token lookup does network I/O, so it runs on its own thread.
                new Thread(new ThreadGetIdByToken()).start();
            }
        } else {
            //加载本地数据
            MotorInfo motorInfo = App.getInstance().getMotorInfo();
            // Offline, a saved MotorInfo with a positive id counts as enough to enter the app.
            // With no saved info, or an id of zero or less, the user goes to login. Both paths
            // finish the splash.
            if (motorInfo != null && motorInfo.getMotorId() > 0) {
                //进入系统主界面
                startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                startActivity(LoginActivity.class);
            }
            finish();
        }
    }

    /**
     * 获取用户id  1-获取用户userId
     */
    private class ThreadGetIdByToken implements Runnable {

        @Override
        public void run() {
            LogUtils.zxyLog("API_GET_USERID_BY_TOKEN");
            // The lookup sends no parameter map.
            String source = HttpHelp.getData("api/user/Get_userId_byToken", null, true, getContext());
            // A passing reply goes on to id parsing. A failing one shows the server message and
            // still opens MainActivity, so an error at this step does not block entry.
            if (HttpHelp.checkSource(source)) {
                //成功
                long parseLong = 0;
                try {
                    parseLong = Long.parseLong(source);
                } catch (Exception ignored) {
                }
                if (parseLong <= 0) {
                    //登录过期
                    startActivity(LoginActivity.class);
                    finish();
                } else {
                    //保存用户userId
                    LogUtils.zxyLog("saveUserId");
                    // The user id is saved before the motor fetch is queued on the thread pool.
                    saveUserId(parseLong);
                    //获取电动车信息
                    Message msg = new Message();
                    msg.what = WHAT_GET_MOTOR_INFO;
                    LogUtils.zxyLog("ThreadGetMotorInfo");
                    ThreadPool.getInstance().addTask(new ThreadGetMotorInfo());
                }
            } else {
                //失败
                showToastMsg(HttpHelp.source2Message(getContext(), source));
                //其实还是可以跳过去
                startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }
        }
    }

    /**
     * 查询电动车信息-线程
     */
    private class ThreadGetMotorInfo implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<>();
            //用户token
            map.put("token", getToken());
            // The token is sent as a request parameter, and only a masked placeholder is logged.
            LogUtils.zxyLog("token = ***");
            //启动项-API
            String source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken", map, true, getContext());
            LogUtils.zxyLog("source = " + source);
            // Only a passing reply is parsed with Gson and saved, so a failed fetch keeps the
            // earlier saved motor info. MainActivity opens with the CLEAR_TASK flag whether or not
            // the fetch succeeded, and the splash finishes.
            if (HttpHelp.checkSource(source)) {
                //MotorInfo json转 bean
                MotorInfo motorInfo = new Gson().fromJson(source, MotorInfo.class);
                //保存到本地
                App.getInstance().saveMotor(motorInfo);
            }

            //进入系统主界面
            LogUtils.zxyLog("startActivity");
            startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            LogUtils.zxyLog("finish");
            finish();
        }
    }
}
