/*
 * Drives a home-screen widget that steps the motor's assist level by 20 within 0..99, toggles
 * assist off and back on, and locks or unlocks the bike. Taps come back to onReceive as broadcasts
 * whose data URI holds an IMG_ code. The matching handler computes a target value, blocks further
 * taps through isCanOperator, and sends an A5, A0 or A1 command on a pool thread, by Bluetooth
 * when connected and by HTTP otherwise. answerProcess validates the reply, then updates the static
 * fields, SharedPreferences and views. Broadcasts from the app can also push new progress or lock
 * values into the same state.
 */
package wang.lvbu.mobile.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.services.BluetoothLEService;

/**
 * 桌面小部件
 * 说明：通过保存在SharedPreference的方法存储桌面小部件的数据和广播的方式来进行界面更新
 */
public class WindowWidgetProvider extends AppWidgetProvider {

    // 帮助进度存储于SharedPreference的key
    public static final String SHAREPREFERENCE_HELP_PROGRESS = "helpProgress";
    // 锁车状态存储于SharedPreference的key
    public static final String SHAREPREFERENCE_LOCK_STATUS = "lockStatus";

    //减少帮助
    private static final int IMG_REDUCE_HELP = 101;
    //增加帮助
    private static final int IMG_ADD_HELP = 102;
    //停止帮助（再点击一次回到原来的状态）
    private static final int IMG_STOP_HELP = 103;
    //锁车
    private static final int IMG_LOCK_BIKE = 104;

    // 当前的进度值
    private static int currentProgress = -999;
    // 记录上一个进度
    private static int lastProgress = 0;
    // 记录等待发送的进度值
    private  static int sendProgress = 0;
     // 记录锁车的状态
    private static String lockStatus = "false";

     // 记录上一次动作是否结束
    private boolean isCanOperator = true;

    //点击一次改变值的进度
    private final int PROGRESS = 20;

    // 记录当前窗口小部件的ID集合
    private static Set idsSet = new HashSet();
    /**
     * Handles three kinds of broadcast. Tap intents built by getPendingIntent carry
     * CATEGORY_ALTERNATIVE and data such as custom:102, whose scheme-specific part 102 selects the
     * add handler. The two REFRESH actions are sent by the app with a bundle extra. Every other
     * action goes to the base class so that onUpdate and onDeleted still run; tap and refresh
     * broadcasts are not passed to super.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.e("main_N","------------------------------------"+action);
        // 处理小部件按钮的点击
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            // A data part that is not an integer throws NumberFormatException here.
            // getPendingIntent is only called with the four IMG_ constants, so taps always carry
            // one of them.
            int imgid = Integer.parseInt(data.getSchemeSpecificPart());

            if (imgid == IMG_REDUCE_HELP) {
                clickReduceHelp(context);
            }

            if (imgid == IMG_ADD_HELP) {
               clickAddHelp(context);
            }

            if (imgid == IMG_STOP_HELP) {
              clickStopHelp(context);
            }

            if (imgid == IMG_LOCK_BIKE) {
                clickLock(context);
            }
        }
        // 处理刷新进度和锁车状态的广播
        else if ("wang.lvbu.mobile.REFRESH_PROGRESS".equals(action)) {
            // 刷新帮助进度
            actionRefreshHelp(intent, context);
        }else if("wang.lvbu.mobile.REFRESH_LOCKSTATUS".equals(action)){
            L.e("main_N","lock_broadcast");
            // 刷新锁车状态
            actionRefreshLockStatus(intent,context);
        }
        else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Adds the given widget IDs to the static idsSet, which lasts only as long as the process. It
     * then rebinds the buttons and redraws every tracked widget from the saved preferences.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int len = appWidgetIds.length;
        // 收集更新到集合中
        for (int i = 0; i < len; i++) {
            idsSet.add(appWidgetIds[i]);
        }
        // 更新桌面小部件的数据
        updateData(context);
    }

    /**
     * Drops removed widget IDs so that updateAllAppWidgets no longer touches them.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // 删除桌面小部件的数据
        int len = appWidgetIds.length;
        for (int i = 0; i < len; i++) {
            idsSet.remove(appWidgetIds[i]);
        }
    }
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        L.e("main_N","-------disable---------");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

     /**
     * 减少帮助操作
     * @param context
     */
    private void clickReduceHelp(Context context){
        L.e("main_N","action reduce = "+isCanOperator);
        // Ignored while a command is pending or when progress is already 0. The -999 sentinel
        // passes this check and is replaced by the saved value before the target is computed.
        // Example: 40 gives 20, and 10 gives -10, which clamps to 0.
        if(isCanOperator&&currentProgress!=0){
           //变更处理锁状态
            isCanOperator = false;
            L.e("main_N","action reduce_ = "+isCanOperator);
            //在没有获取过进度前，先获取SharedPreference保存的进度
            if(currentProgress==-999){
                // -999 means no value has been loaded in this process yet; 0 is passed as the
                // preference default.
                currentProgress = Integer.parseInt(SharedPreferenceUtil.get(context,SHAREPREFERENCE_HELP_PROGRESS,0).toString());
            }
            sendProgress = currentProgress - PROGRESS;
            if (sendProgress < 0) {
                sendProgress = 0;
            }
            if (sendProgress > 99) {
                sendProgress = 99;
            }
            // Only sendProgress changes here. currentProgress is updated in answerProcess once the
            // motor confirms, so a failed command leaves the shown value as it was.
            setHelpProgress(context,sendProgress);
        }
    }

    /**
     * 增加帮助操作
     * @param context
     */
    private void clickAddHelp(Context context){
        L.e("main_N","action add = "+isCanOperator);
        // Mirrors the reduce path with a ceiling of 99: from 90 the target 110 clamps to 99, and
        // taps are ignored once progress is already 99.
        if(isCanOperator&&currentProgress!=99){
            isCanOperator = false;
            L.e("main_N","action add_ = "+isCanOperator);
            //在没有获取过进度前，先获取SharedPreference保存的进度
            if(currentProgress==-999){
                currentProgress = Integer.parseInt(SharedPreferenceUtil.get(context,SHAREPREFERENCE_HELP_PROGRESS,0).toString());
            }
            sendProgress = currentProgress + PROGRESS;
            if (sendProgress < 0) {
                sendProgress = 0;
            }
            if (sendProgress > 99) {
                sendProgress = 99;
            }
            setHelpProgress(context,sendProgress);
        }
    }

    /**
     * 停止帮助操作
     * @param context
     */
    private void clickStopHelp(Context context){
        // Toggles assist. If it is on, the level is remembered in lastProgress and 0 is sent; if
        // it is 0, the remembered level is sent back. Example: at 60 a tap sends 0 with
        // lastProgress 60, and the next tap sends 60 again.
        if(!isCanOperator){
            return;
        }
        //变更处理锁状态
        isCanOperator = false;

        //在没有获取过进度前，先获取SharedPreference保存的进度
        if(currentProgress==-999){
            currentProgress = Integer.parseInt(SharedPreferenceUtil.get(context,SHAREPREFERENCE_HELP_PROGRESS,0).toString());
        }
        // 若当前进度为0，则最新的进度为上次进度,否则将最新进度设置为0
        if(currentProgress==0){
            // lastProgress can itself be 0, for example right after updateData loads a saved 0, in
            // which case this sends 0 again.
            sendProgress = lastProgress;
            setHelpProgress(context,sendProgress);
        }else{
            lastProgress = currentProgress;
            sendProgress = 0;
            setHelpProgress(context,sendProgress);
        }
    }

    /**
     * 锁车操作
     * @param context
     */
    private void clickLock(Context context){
        if(!isCanOperator){
            return;
        }

        //变更处理锁状态
        isCanOperator = false;

        // The current state is read from SharedPreferences rather than the static field.
        // setLockStatus inverts it, so a stored true sends A1 and any other value sends A0.
        lockStatus = SharedPreferenceUtil.get(context,SHAREPREFERENCE_LOCK_STATUS,"false").toString();
        setLockStatus(context,lockStatus);
    }

    /**
     * 处理刷新帮助进度操作
     *
     * @param intent
     * @param context
     */
    private void actionRefreshHelp(Intent intent, Context context) {
        Bundle bundle = intent.getBundleExtra("bundle");

        if (bundle != null) {
            // The app sends the new level as a string under progress inside a bundle extra, and a
            // non-numeric string throws NumberFormatException. Without a bundle, the in-memory
            // value is redrawn and saved.
            currentProgress = Integer.parseInt(bundle.getString("progress"));
        }

        // 刷新当前桌面小部件的数据
        refreshViewHelpProgress(context, currentProgress);

        // 将最新的进度值写入到SharedPreference
        SharedPreferenceUtil.put(context, SHAREPREFERENCE_HELP_PROGRESS, currentProgress);
    }

    /*** 更新桌面窗口小部件数据 ** @param context */
    private void updateData(Context context) {
        // 获取Appwidget管理者
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        // The full update comes first and gives each tracked widget views that only hold click
        // bindings. The partial updates started below then fill in the icons, bar and text.
        updateAllAppWidgets(context, mAppWidgetManager, idsSet);

        // 从SharedPreference 读取当前的进度值
        currentProgress = Integer.parseInt(SharedPreferenceUtil.get(context,SHAREPREFERENCE_HELP_PROGRESS,0).toString());
        lockStatus = SharedPreferenceUtil.get(context,SHAREPREFERENCE_LOCK_STATUS,"false").toString();
        // Reset so that a stop toggle right after loading restores the saved level, not a value
        // left from earlier in the process.
        lastProgress = currentProgress;
        // 刷新桌面小部件的数据
        refreshViewHelpProgress(context, currentProgress);
        refreshViewLockStatus(context,lockStatus);
    }


    /**
     * 处理刷新锁车状态操作
     * @param intent
     * @param context
     */
    private void actionRefreshLockStatus(Intent intent,Context context){
        L.e("main_N","---broadcast--lock");
        // 获取广播中传递过来的Bundle数据
        Bundle bundle = intent.getBundleExtra("bundle");

        // The views only react to the strings true or false. Any other value, including null from
        // a bundle without that key, leaves the lock icon unchanged.
        if (bundle != null) {
            // 获取新的锁车状态
            lockStatus = bundle.getString("lockStatus");
        }

        // 刷新桌面小部件的数据
        refreshViewLockStatus(context,lockStatus);

        // 将新的锁状态写入到SharedPreference
        SharedPreferenceUtil.put(context, SHAREPREFERENCE_LOCK_STATUS,lockStatus);

    }

    /**
     * 刷新view
     * @param context
     * @param newProgress
     */
    public void refreshViewHelpProgress(final Context context, final int newProgress) {
        // Builds the views on a new thread and applies them with partiallyUpdateAppWidget, which
        // merges into the existing layout so the click handlers set in updateAllAppWidgets are
        // kept. It targets every widget ID the system holds for this provider, not only those in
        // idsSet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取对应widget的数据远景界面的layout
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.layout_desktop);

               // A level of 0 or less shows the end image on the stop button; any positive level
               // shows the star image.
               if(newProgress<=0){
                   remoteViews.setImageViewBitmap(R.id.img_stop, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_desktop_end));
               }else {
                   remoteViews.setImageViewBitmap(R.id.img_stop, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_desktop_star));
               }
                // The bar maximum and the text denominator are both 99, matching the clamp in the
                // click handlers; for example, 40 shows as 40/99.
                remoteViews.setProgressBar( R.id.pb_helpProgress , 99 , newProgress , false );
                remoteViews.setTextViewText(R.id.tv_helpProgress,newProgress+"/99");

                // 获取AppWidget对应的组件
                ComponentName componentName = new ComponentName(context,
                        WindowWidgetProvider.class);

                // 跟新UI
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), remoteViews);
            }
        }).start();
    }

    /**
     * 刷新view
     * @param context
     * @param lockStatus
     */
    public void refreshViewLockStatus(final Context context, final String lockStatus){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取对应widget的数据远景界面的layout
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.layout_desktop);

                // Only the exact strings true and false set an image. For any other value, the
                // views are pushed without an image change.
                if ("true".equals(lockStatus)){
                    remoteViews.setImageViewBitmap(R.id.img_lock, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_desktop_locked));
                }else if("false".equals(lockStatus)){
                    remoteViews.setImageViewBitmap(R.id.img_lock, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_desktop_unlocked));
                }
                // 获取AppWidget对应的组件
                ComponentName componentName = new ComponentName(context,
                        WindowWidgetProvider.class);

                // 跟新UI
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), remoteViews);
            }
        }).start();
    }

    /**
     * 处理设置电机的帮助进度
     * @param context
     * @param progress
     */
    private void setHelpProgress(final Context context, final  int progress) {
        //异步处理
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Encodes the level as two digits. Adding 100 to a value in 0..99 gives three
                // digits, and characters 1..2 keep the last two: 5 becomes 105 then 05, and 40
                // becomes 140 then 40. The command is A5F, then the motor IMEI, then these two
                // digits.
                String temp = ("" + (progress + 100)).substring(1, 3);
                String sendContent = "A5F" + App.getInstance().getMotorInfo().getImei() + temp;
                L.e("main_N","发送 = "+sendContent);
                SendCommandResult stringResultWithTIme = null;
                // Bluetooth is used only when the default motor reports connected; every other
                // state falls back to HTTP.
                int motorDefault_bluetooth_connect_state = BaseActivity.getMotorDefault_bluetooth_connect_state(context);
                if (motorDefault_bluetooth_connect_state == BluetoothLEService.Bluetooth_CONNECTED) {
                    //如果当前使用蓝牙连接
                    stringResultWithTIme = BluetoothLEService.sendCommandByBluetooth("A5", sendContent);

                } else {
                    //如果使用HTTP
                    stringResultWithTIme = sendCommandByHttp(context, "A5", sendContent);
                }
                // answerProcess and answerError both set isCanOperator back to true, so taps are
                // accepted again after any outcome.
                if (stringResultWithTIme.isResult()) {
                    answerProcess(context,stringResultWithTIme.getAnswerContent());
                } else {
                    answerError(context, "A5", stringResultWithTIme.getErrorMessage());
                }
            }
        });
    }

    /**
     * 处理设置电机的锁车/开锁
     * @param context
     * @param lockStatus
     */
    private void setLockStatus(final Context context, final String lockStatus){
        final String sendCode,sendContent;
        // A stored true is treated as locked, so A1 is sent to unlock; any other value sends A0 to
        // lock. The body is the code, then F, then the IMEI.
        if ("true".equals(lockStatus)){
            sendCode = "A1";//开锁
        }else{
            sendCode = "A0";//锁车
        }
        sendContent = sendCode + "F" + App.getInstance().getMotorInfo().getImei();
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                L.e("main_N","发送开解锁 = "+sendContent);
                SendCommandResult stringResultWithTIme = null;
                int motorDefault_bluetooth_connect_state = BaseActivity.getMotorDefault_bluetooth_connect_state(context);
                if (motorDefault_bluetooth_connect_state == BluetoothLEService.Bluetooth_CONNECTED) {
                    //如果当前使用蓝牙连接
                    stringResultWithTIme = BluetoothLEService.sendCommandByBluetooth(sendCode, sendContent);

                } else {
                    //如果使用HTTP
                    stringResultWithTIme = sendCommandByHttp(context, sendCode, sendContent);
                }
                if (stringResultWithTIme.isResult()) {
                    answerProcess(context,stringResultWithTIme.getAnswerContent());
                } else {
                    answerError(context, sendCode, stringResultWithTIme.getErrorMessage());
                }
            }
        });
    }


    /**
     * 处理电机帮助信息结果处理
     * @param answer
     */
    private void answerProcess(Context context,String answer) {
        L.e("main_N","---answerProcess--- "+isCanOperator);
        // Re-enables taps before any validation, so even a reply that is later ignored unblocks
        // the buttons.
        isCanOperator =  true;
        L.e("main_N","---answerProcess_--- "+isCanOperator);
        int length = answer.length();

        // A reply is laid out as a two-character command, one more character, a 15-character IMEI
        // at positions 3..17 and a two-character result at 18..19. Shorter replies, and replies
        // whose IMEI differs from the current motor's, are dropped.
        if (length < 20) {
            return;
        }
        if (!answer.substring(3, 18).equals(App.getInstance().getMotorInfo().getImei())) {
            return;

        }
        // The length must then match the command: exactly 20 characters for A0 and A1, and exactly
        // 22 for A5.
        String cmd = answer.substring(0, 2);
        String result = answer.substring(18, 20);

        if (cmd.equals("A0")) {
            if (length != 20) {
                return;
            }
            // Result 01 to a lock command records true, then redraws and saves it; other results
            // change nothing.
            if (result.equals("01")) {
                lockStatus = "true";
                // 刷新桌面小部件的数据
                refreshViewLockStatus(context,lockStatus);
                // 将新的锁状态写入到SharedPreference
                SharedPreferenceUtil.put(context, SHAREPREFERENCE_LOCK_STATUS,lockStatus);
            }
            if (result.equals("02")) {

            }
        }
        if (cmd.equals("A1")) {
            if (length != 20) {
                return;
            }

            // Result 01 to an unlock command records false, then redraws and saves it.
            if (result.equals("01")) {
                lockStatus = "false";
                // 刷新桌面小部件的数据
                refreshViewLockStatus(context,lockStatus);
                // 将新的锁状态写入到SharedPreference
                SharedPreferenceUtil.put(context, SHAREPREFERENCE_LOCK_STATUS,lockStatus);
            }
            if (result.equals("02")) {

            }
        }
        if (cmd.equals("A5")) {
            if (length != 22) {
                return;
            }

            // Success commits the value the click handler computed: the old level moves to
            // lastProgress and sendProgress becomes current, then both are saved and drawn.
            if (result.equals("01")) {
                // 更新当前进度值
                lastProgress = currentProgress;
                currentProgress = sendProgress;
                L.e("main_N","处理成功 = "+currentProgress);
                // 将最新的进度值写入到SharedPreference
                SharedPreferenceUtil.put(context, SHAREPREFERENCE_HELP_PROGRESS, currentProgress);

                // 刷新桌面窗口小部件的数据
                refreshViewHelpProgress(context, currentProgress);
            }
            if (result.equals("02")) {

            }
        }
    }

    /**
     * Only lifts the tap block and logs. No field, preference or view changes on failure, so the
     * widget keeps showing the last confirmed values.
     */
    private void answerError(final Context context, String sendCode, String message) {
        isCanOperator =  true;
        if (sendCode.equals("A5")) {
            L.e("main_N","电机处理失败 = "+currentProgress+message);
        }
        if (sendCode.equals("A0")) {
            L.e("main_N","A0结果返回 = "+isCanOperator);
        }
        if (sendCode.equals("A1")) {
            L.e("main_N","A1结果返回 = "+isCanOperator);
        }
    }

    /**
     * Sends a command through the server and reports the outcome in a SendCommandResult. Content
     * shorter than 18 characters, or an offline motor, fails at once without a request; A5F or A0F
     * followed by a 15-character IMEI is exactly 18.
     */
    private SendCommandResult sendCommandByHttp(final Context context, String sendCode, String sendContent) {
        SendCommandResult result = new SendCommandResult();
        if (sendContent.length() < 18) {
            result.setResult(false);
            result.setErrorMessage(context.getString(R.string.bleServer_commandError));
            return result;
        }

        boolean motorIsOnLine = App.getInstance().getMotorInfo().getIsOnline();
        if (!motorIsOnLine) {
            result.setResult(false);
            result.setErrorMessage(context.getString(R.string.bleServer_motorIsOffLine));
            return result;
        }

        // The request carries an id built from the motor id and command code, plus the motor id,
        // code and content. The SP_SHANGHAI preference picks which of the two endpoints is called.
        String key = HttpHelp.makeMotorCommandAddressId(App.getInstance().getMotorInfo().getMotorId(), sendCode) ;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", key);
        params.put("motorId", App.getInstance().getMotorInfo().getMotorId());
        params.put("sendCode", sendCode);
        params.put("sendContent", sendContent);
        String url = ((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) ? "api/motor/Set_motorCommandAndAnswer2":"api/motor/Set_motorCommandAndAnswer" ;
        String source = HttpHelp.getData(url, params, true, context);

        if (!HttpHelp.checkSource(source)) {
            result.setResult(false);
            String failReason = context.getString(R.string.comm_motorCommandServerError);
            // On a failed check, the error text is taken from source2Message applied to the server
            // response.
            result.setErrorMessage( HttpHelp.source2Message(context,source));
            return result;
        } else {
            JsonMotor.MotorCommand mc = new Gson().fromJson(source, JsonMotor.MotorCommand.class);
            // Only an answerResult of 02 counts as success. Its answerContent is then returned for
            // the caller to pass to answerProcess, the same as a Bluetooth answer.
            if (mc.getAnswerResult().equals("02")) {
                result.setResult(true);
                result.setAnswerContent(mc.getAnswerContent());
                return result;
            } else {
                result.setResult(false);
                result.setErrorMessage(context.getString(R.string.toast_comm_motorCommandAnswerError));
                return result;
            }
        }
    }

    /**
     * Applies, with a full updateAppWidget to each ID in the set, a layout that only binds the
     * four buttons to their tap broadcasts. The set holds the boxed Integers that onUpdate added.
     */
    private void updateAllAppWidgets(Context context, AppWidgetManager appWidgetManager, Set set) {
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            int appWidgetId = (Integer) iter.next();
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.layout_desktop);

            views.setOnClickPendingIntent(R.id.img_reduce, getPendingIntent(
                    context, IMG_REDUCE_HELP));
            views.setOnClickPendingIntent(R.id.img_add, getPendingIntent(
                    context, IMG_ADD_HELP));
            views.setOnClickPendingIntent(R.id.img_stop, getPendingIntent(
                    context, IMG_STOP_HELP));
            views.setOnClickPendingIntent(R.id.img_lock, getPendingIntent(
                    context, IMG_LOCK_BIKE));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * All four PendingIntents share request code 0 and flags 0. They stay distinct only because
     * each has its own data URI, which takes part in intent matching; without it, the system would
     * reuse one PendingIntent for every button.
     */
    private PendingIntent getPendingIntent(Context context, int imgId) {
        Intent intent = new Intent();
        intent.setClass(context, WindowWidgetProvider.class);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("custom:" + imgId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        return pendingIntent;
    }
}
