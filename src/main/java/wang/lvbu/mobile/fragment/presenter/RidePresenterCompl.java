/*
 * Handles the ride screen's actions and readings for the saved motor and passes every result back
 * through the IRideView. User actions and six fixed-rate polling tasks build text commands from a
 * two-letter code, "F", the motor's IMEI and an optional payload. They send these through
 * BluetoothLEService.sendCommand on pool threads. Each result goes to answerProcess, which parses
 * the reply by fixed character offsets, or to answerError, which picks a message by command code.
 * The shared isChanging flag lets only one user command run at a time, and upHillOperation
 * remembers which C6 operation was last begun. Binding by scanned code and picking a motor from
 * the popup both save the new motor through App and refresh the view; startTimer rebuilds what
 * stopTimer shuts down.
 */
package wang.lvbu.mobile.fragment.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.IntentUtils;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.RideRecordTrackActivity;
import wang.lvbu.mobile.activity.ui.SettingActivity;
import wang.lvbu.mobile.activity.ui.SimpleOperatorActivity;
import wang.lvbu.mobile.adapter.MotorListAdapter;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.fragment.ui.IRideView;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;

/**
 *@Desc 骑行页面的控制器.
 */
public class RidePresenterCompl implements IRidePresenter {

    /**
     * View that receives every toast, progress dialog and refresh; it is called from the UI thread
     * and also from pool threads inside the queued commands.
     */
    private IRideView iRideView;
    /**
     * Set on the UI thread before a user command is queued and cleared on the pool thread once the
     * send returns. While it is true, further clicks are ignored, and answerProcess holds back the
     * A0/A1 lock refresh and drops A5 replies.
     */
    private boolean isChanging;
    /**
     * Cast to Activity for runOnUiThread, dialogs and window dimming, so callers must pass an
     * Activity here.
     */
    private Context mContext;
    /**
     * Six polling tasks, built lazily by createTaskAndTimer and dropped by stopTimer; each one
     * only calls one of the getCurrent methods below.
     */
    private TimerTask task_CURRENT_GET_MOTOR_INFO_2_VOLATILE = null;
    private TimerTask task_CURRENT_GET_MCU_TEMPERATURE = null;
    private TimerTask task_CURRENT_GET_TRIP = null;
    private TimerTask task_CURRENT_GET_BATTERY_POWER = null;
    private TimerTask task_CURRENT_GET_SPEED = null;
    private TimerTask task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL = null;
    /**
     * Keeps startTimer from scheduling the same tasks a second time while polling is already
     * running; stopTimer resets it to false.
     */
    private boolean isTimerStarted = false;
    /**
     * C6 operation last begun: "01" from adjustUpHillGradient, "02" from adjustUpHillPowerLevel,
     * "03" from the query task. answerError reads it because a failed C6 has no reply to show
     * which operation it was.
     */
    private String upHillOperation = "";
    /**
     * Four threads share six periodic tasks. stopTimer shuts this pool down and nulls it, and
     * createTaskAndTimer then builds a fresh one, because a shut-down executor rejects new tasks.
     */
    ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(4);
    /**
     * The "#" pattern prints no fraction digits, so 83.08 becomes "83" and 79.76 becomes "80".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#");
    /**
     * Counters used only inside log lines.
     */
    int i = 0;
    int j = 0;
    /**
     * Index in the bike popup list of the motor in use. -1 means not yet found, and it makes the
     * next list load search for it by motor id.
     */
    private int presentPosition = -1;
    /**
     * Bike list popup and its views, built on the first showPopWindow call and reused on later
     * ones.
     */
    private PopupWindow popWindow;
    private ListView listView;
    private View bikeListView;
    private ImageView imgAddBike;
    /**
     * Setup tip popup, replaced by a new one on each showSetTipPopWindow call so the skip listener
     * dismisses the latest one.
     */
    PopupWindow popWindowSetTips;
    //每隔一段时间就产生一次事件  每隔2秒
    public final static int VALUE_CURRENT_GET_SPEED_PERIOD = 2000;
    //每隔一段时间就产生一次事件  每隔10秒
    public final static int VALUE_CURRENT_GET_TRIP_PERIOD = 10000;
    //每隔一段时间就产生一次事件  每隔20秒
    public final static int VALUE_CURRENT_GET_BATTERY_POWER_PERIOD = 20000;
    //每隔一段时间就产生一次事件  每隔30秒
    public final static int VALUE_CURRENT_GET_MOTOR_INFO_2_VOLATILE_PERIOD = 30000;
    //每隔一段时间就产生一次事件  每隔30秒
    public final static int VALUE_CURRENT_GET_MCU_TEMPERATURE_PERIOD = 30000;
    //每隔一段时间就产生一次事件  每隔30秒
    public final static int VALUE_CURRENT_GRADIENT_POWER_LEVEL_PERIOD = 30000;

    /**
     * Does not start polling; startTimer must be called once a motor is bound.
     */
    public RidePresenterCompl(IRideView iRideView, Context context) {
        this.iRideView = iRideView;
        this.mContext = context;
    }

    @Override
    public void clickSetting() {
        // A motor id of zero or less means no bike is bound, so a toast is shown instead of
        // opening the settings screen.
        if (App.getInstance().getMotorInfo().getMotorId() <= 0L) {
            iRideView.showToast(IRideView.TOAST_COMM_NOT_BIND_CAR);
            return;
        }
        IntentUtils.startActivity(mContext, SettingActivity.class);
    }

    @Override
    public void clickAddBike(View presentImg) {
        // The popup appears at once; its list is filled only when the server reply arrives.
        showPopWindow(mContext, presentImg);
    }

    @Override
    public void clickCurrentTrack() {
        //如果车子未绑定 则返回
        if (App.getInstance().getMotorInfo().getMotorId() <= 0L) {
            return;
        }
        //保存临时轨迹的code（记录类型）
        String tripKind = "tripNow";
        // RideRecordTrackActivity receives the kind, id and name inside a Bundle under the
        // "bundle" extra rather than as top-level extras.
        Bundle bundle = new Bundle();
        bundle.putString("tripKind", tripKind);
        bundle.putLong("motorId", App.getInstance().getMotorInfo().getMotorId());
        bundle.putString("motorName", App.getInstance().getMotorInfo().getMotorName());
        Intent intent = new Intent(mContext, RideRecordTrackActivity.class);
        intent.putExtra("bundle", bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void clickUnComplicated() {
        // Same unbound check as the other clicks, but here nothing is shown to the user.
        if (App.getInstance().getMotorInfo().getMotorId() <= 0L) {
            return;
        }
        mContext.startActivity(new Intent(mContext, SimpleOperatorActivity.class));
    }

    @Override
    public void clickClearTrip() {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            //如果车子未绑定 则返回
            return;
        }
        // Refuses to start while another command runs. The pool task releases the flag whether the
        // send succeeds or fails.
        if (isChanging) {
            return;
        }
        isChanging = true;
        iRideView.showProcess(IRideView.PROGRESS_SAVE_RIDE_RECORD);
        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // A8 carries no payload; a successful reply makes answerProcess zero every trip
                // figure on screen.
                String commandCode = "A8";
                String singleCommand = commandCode + "F" + motorInfo.getImei();
                SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
                // The flag and progress are cleared before the reply is parsed, so answerProcess
                // already sees isChanging as false.
                isChanging = false;
                iRideView.hideProcess();
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(commandCode, scr.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void clickComposer(View imgClick) {
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            // 如果车子未绑定 则返回
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iRideView.showProcess(IRideView.PROGRESS_TIP_CUT_ASSISTANT_MODE);
        Log.e("mainChangeHelp", "------------弹出切换助力模式------------ " + i++);
        //先把模式置为初始值
        String assistantMode = "01";
        if (imgClick.getId() == 101) {
            assistantMode = "04";
        }
        if (imgClick.getId() == 102) {
            assistantMode = "02";
        }
        if (imgClick.getId() == 103) {
            assistantMode = "03";
        }
        if (imgClick.getId() == 104) {
            assistantMode = "05";
        }
        // Choosing the mode already in use ends the action at once without a command, and releases
        // the flag and progress taken above.
        if (assistantMode.equals(motorInfo.getAssistantMode())) {
            isChanging = false;
            iRideView.hideProcess();
            Log.e("mainChangeHelp", "------------销毁切换助力模式------------ " + j++);
            return;
        }

        final String finalAssistantMode = assistantMode;
        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String commandCode = "C4";
                // The payload is the two-character mode, for example "C4F" + IMEI + "05" for view
                // id 104.
                String singleCommand = commandCode + "F" + motorInfo.getImei() + finalAssistantMode;
                SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
                Log.e("mainChangeHelp", "------------销毁切换助力模式------------ " + j++);
                isChanging = false;
                iRideView.hideProcess();
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(commandCode, scr.getErrorMessage());
                }
            }
        });
    }

    @TargetApi(18)
    @Override
    public void clickBluetooth() {
        int state = BaseActivity.getMotorDefault_bluetooth_connect_state(mContext);
        //检测手机是否支持蓝牙
        if (!App.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            iRideView.showToast(IRideView.TOAST_COMM_BLE_NOT_SUPPORT);
            return;
        }
        BluetoothManager bluetoothManager;
        bluetoothManager = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        // 检测手机是否有蓝牙适配器
        if (bluetoothManager.getAdapter() == null) {
            // Without an adapter the toast is shown, but the state switch below still runs.
            iRideView.showToast(IRideView.TOAST_COMM_BLUETOOTH_NOT_OPEN);
        }
        // Connecting or scanning only shows a toast, connected disconnects and unconnected
        // connects. Any other value does nothing.
        if (state == BluetoothLEService.Bluetooth_CONNECTING || state == BluetoothLEService.Bluetooth_SCAN) {
            iRideView.showToast(IRideView.TOAST_COMM_BLE_CONNECTING);
        } else if (state == BluetoothLEService.Bluetooth_CONNECTED) {
            BluetoothLEService.disConnect();
        } else if (state == BluetoothLEService.Bluetooth_UNCONNECT) {
            BluetoothLEService.connect();
        }
    }

    @Override
    public void clickLock() {
        if (isChanging) {
            return;
        }
        // The flag is taken before the bind check here, so the unbound branch must hand it back.
        isChanging = true;
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        //如果车ID小于等于0（没绑定车），则不执行后面的语句
        if (motorInfo.getMotorId() <= 0L) {
            isChanging = false;
            return;
        }
        // The progress text follows the current lock status: a locked motor shows the unlocking
        // tip.
        if (motorInfo.getLockStatus()) {
            iRideView.showProcess(IRideView.PROGRESS_TIP_UN_LOCK);
        } else {
            iRideView.showProcess(IRideView.PROGRESS_TIP_LOCKING);
        }
        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                String commandCode = "";

                // A locked motor gets A1 and an unlocked one A0. answerProcess sets the lock
                // status to true on an A0 "01" reply and to false on an A1 "01" reply.
                if (motorInfo.getLockStatus()) {
                    commandCode = "A1";
                } else {
                    commandCode = "A0";
                }
                String singleCommand = commandCode + "F" + motorInfo.getImei();
                SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);

                Log.e("main_BLE", "scr = " + scr.toString());

                isChanging = false;
                iRideView.hideProcess();
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(commandCode, scr.getErrorMessage());
                }

            }
        });


    }


    @Override
    public void startTimer() {
        // Nothing is polled while no motor is bound, that is, while the id is zero or less.
        if (App.getInstance().getMotorInfo().getMotorId() > 0L) {
            // Called every time, so the pool and tasks cleared by stopTimer are rebuilt before any
            // scheduling.
            createTaskAndTimer();
            if (!isTimerStarted) {
                Log.e("mainVBNMKL", "重启定时器");
                // Initial delays of 100 to 350 ms, 50 ms apart, stagger the first requests. After
                // that, speed repeats every 2 s, trip every 10 s, battery every 20 s and the other
                // three every 30 s.
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_MOTOR_INFO_2_VOLATILE, 100, VALUE_CURRENT_GET_MOTOR_INFO_2_VOLATILE_PERIOD, TimeUnit.MILLISECONDS);
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_MCU_TEMPERATURE, 150, VALUE_CURRENT_GET_MCU_TEMPERATURE_PERIOD, TimeUnit.MILLISECONDS);
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_TRIP, 200, VALUE_CURRENT_GET_TRIP_PERIOD, TimeUnit.MILLISECONDS);
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_BATTERY_POWER, 250, VALUE_CURRENT_GET_BATTERY_POWER_PERIOD, TimeUnit.MILLISECONDS);
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_SPEED, 300, VALUE_CURRENT_GET_SPEED_PERIOD, TimeUnit.MILLISECONDS);
                newScheduledThreadPool.scheduleAtFixedRate(task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL, 350, VALUE_CURRENT_GRADIENT_POWER_LEVEL_PERIOD, TimeUnit.MILLISECONDS);
                isTimerStarted = true;
            }
        }
    }

    @Override
    public void stopTimer() {
        // shutdownNow stops further scheduled runs and tries to interrupt running ones. The pool
        // field is nulled so the next startTimer creates a new executor.
        isTimerStarted = false;
        if (newScheduledThreadPool != null) {
            newScheduledThreadPool.shutdownNow();
            newScheduledThreadPool = null;
        }
        // TimerTask.cancel only affects java.util.Timer scheduling. Clearing each field is what
        // makes createTaskAndTimer build new task objects next time.
        if (task_CURRENT_GET_MOTOR_INFO_2_VOLATILE != null) {
            task_CURRENT_GET_MOTOR_INFO_2_VOLATILE.cancel();
            task_CURRENT_GET_MOTOR_INFO_2_VOLATILE = null;
        }
        if (task_CURRENT_GET_MCU_TEMPERATURE != null) {
            task_CURRENT_GET_MCU_TEMPERATURE.cancel();
            task_CURRENT_GET_MCU_TEMPERATURE = null;
        }
        if (task_CURRENT_GET_TRIP != null) {
            task_CURRENT_GET_TRIP.cancel();
            task_CURRENT_GET_TRIP = null;
        }
        if (task_CURRENT_GET_BATTERY_POWER != null) {
            task_CURRENT_GET_BATTERY_POWER.cancel();
            task_CURRENT_GET_BATTERY_POWER = null;
        }
        if (task_CURRENT_GET_SPEED != null) {
            task_CURRENT_GET_SPEED.cancel();
            task_CURRENT_GET_SPEED = null;
        }
        if (task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL != null) {
            task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL.cancel();
            task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL = null;
        }
    }

    @Override
    public void afterBindBike(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled; any other result code does nothing.
        if (resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();
            final String barcode = bundle.getString("result").trim();

            // A scan result of "error" opens the dialog that leads to this app's settings screen
            // instead of binding.
            if (barcode.equals("error")) {
                openAuthority(mContext);
                return;
            }
            // Both server calls block, so binding runs on the pool and only the final view work
            // goes back to the main thread.
            ThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", BaseActivity.getUserId(mContext));
                    params.put("barcode", barcode);
                    String source = HttpHelp.getData("/api/motor/Set_bindByBarcode2", params, true, mContext);

                    Log.e("mainHHHHH", "source = " + source);

                    // The bind reply is read as a quoted motor id. With quotes removed, a string
                    // of only digits counts as success, for example "\"123\"" becomes "123".
                    // Anything else goes to source2Message for a toast.
                    String motorId = source.replace("\"", "");
                    if (motorId.matches("[0-9]+")) {

                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("motorId", motorId);
                        // Loads the full record of the newly bound motor by its id before saving
                        // it as current.
                        String source2 = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId", params2, true, mContext);

                        if (HttpHelp.checkSource(source2)) {
                            MotorInfo motorInfo2 = new Gson().fromJson(source2, MotorInfo.class);
                            App.getInstance().saveMotor(motorInfo2);
                            // Resetting presentPosition makes the next bike list look the new
                            // motor up by its id.
                            presentPosition = -1;
                            // The Bluetooth link is dropped once the new motor is saved, so no
                            // link stays open to the previous one.
                            BluetoothLEService.disConnect();

                            Map<String, Object> params1 = new HashMap<>();
                            params1.put("token", BaseActivity.getToken_2(mContext));
                            params1.put("motorId", motorInfo2.getMotorId());
                            // Marks the new motor as the default on the server; the reply is not
                            // checked.
                            HttpHelp.getData("api/motor/Set_MotorDefault_update", params1, true, mContext);

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // startTimer runs on the UI thread; if polling is already
                                    // running, isTimerStarted keeps it from being scheduled twice.
                                    startTimer();
                                    iRideView.showSetTipPopWindow();
                                    iRideView.refreshUI_afterBindNewBike();
                                }
                            });
                        }
                    } else {
                        iRideView.showToast(HttpHelp.source2Message(mContext,motorId));
                    }
                }
            });
        }
    }

    @Override
    public void adjustPowerLevel(final String helpLevel) {
        // Only a negative id is refused here. Every refusal puts the view back on its old power
        // level.
        if (App.getInstance().getMotorInfo().getMotorId() < 0L) {
            // 如果车子未绑定 则返回
            iRideView.refreshUI_powerLevel(IRideView.OLD_POWER_LEVEL);
            return;
        }
        if (isChanging) {
            iRideView.refreshUI_powerLevel(IRideView.OLD_POWER_LEVEL);
            return;
        }
        // The power level can only be set while the assistant mode is "01".
        if (!App.getInstance().getMotorInfo().getAssistantMode().equals("01")) {
            iRideView.refreshUI_powerLevel(IRideView.OLD_POWER_LEVEL);
            return;
        }
        isChanging = true;
        iRideView.showProcess(IRideView.PROGRESS_ADJUST_POWER_LEVEL);

        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "A5";
                // helpLevel is appended as given, for example "A5F" + IMEI + "03"; answerProcess
                // reads the new level back from reply characters 20-21.
                String sCommand = command + "F" + App.getInstance().getMotorInfo().getImei() + helpLevel;
                SendCommandResult scr = BluetoothLEService.sendCommand(command, sCommand);
                // Both are cleared before answerProcess runs, because answerProcess drops an A5
                // reply while isChanging is true.
                iRideView.hideProcess();
                isChanging = false;
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(command, scr.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void adjustUpHillGradient(final int gradient) {
        if (App.getInstance().getMotorInfo().getMotorId() < 0L) {
            // 如果车子未绑定 则返回
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.OLD_UPHILL_GRADIENT, IRideView.CURRENT_UPHILL_POWER_LEVEL);
            return;
        }
        if (isChanging) {
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.OLD_UPHILL_GRADIENT, IRideView.CURRENT_UPHILL_POWER_LEVEL);
            return;
        }
        // Uphill settings are only sent while the assistant mode is "05".
        if (!App.getInstance().getMotorInfo().getAssistantMode().equals("05")) {
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.OLD_UPHILL_GRADIENT, IRideView.CURRENT_UPHILL_POWER_LEVEL);
            return;
        }
        isChanging = true;
        iRideView.showProcess(IRideView.PROGRESS_ADJUST_UPHILL_GRADIENT);

        // Gradients under 10 are raised to 10. Adding 100 and keeping characters 1-2 gives two
        // digits: 7 becomes 10, then "110", then "10"; 25 becomes "125", then "25". This holds for
        // values up to 99.
        int clampedGradient = gradient < 10 ? 10 : gradient;
        String helpLevel = "" + (clampedGradient + 100);
        final String value = helpLevel.substring(1, 3);

        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "C6";
                // Operation "01" carries the gradient and "00" in the power-level place.
                // upHillOperation is set just before sending so answerError can tell which C6
                // failed.
                String singleCommand = command + "F" + App.getInstance().getMotorInfo().getImei() + "01" + value + "00";
                upHillOperation = "01";
                SendCommandResult scr = BluetoothLEService.sendCommand(command, singleCommand);
                isChanging = false;
                iRideView.hideProcess();
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(command, scr.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void adjustUpHillPowerLevel(int powerLevel) {
        if (App.getInstance().getMotorInfo().getMotorId() < 0L) {
            // 如果车子未绑定 则返回
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.CURRENT_UPHILL_GRADIENT, IRideView.OLD_UPHILL_POWER_LEVEL);
            return;
        }
        if (isChanging) {
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.CURRENT_UPHILL_GRADIENT, IRideView.OLD_UPHILL_POWER_LEVEL);
            return;
        }
        if (!App.getInstance().getMotorInfo().getAssistantMode().equals("05")) {
            iRideView.refreshUI_gradientAndPowerLevel(IRideView.CURRENT_UPHILL_GRADIENT, IRideView.OLD_UPHILL_POWER_LEVEL);
            return;
        }
        isChanging = true;
        iRideView.showProcess(IRideView.PROGRESS_ADJUST_POWER_LEVEL);

        // Same two-digit padding, but with no lower limit: 3 gives "103" and then "03", so levels
        // 0 to 99 fit.
        String helpLevel = "" + (powerLevel + 100);
        final String value = helpLevel.substring(1, 3);
        //把sendCommand的操作放入线程池
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "C6";
                // Operation "02" sends "00" in the gradient place and the level after it, for
                // example "C6F" + IMEI + "0200" + "03".
                String singleCommand = command + "F" + App.getInstance().getMotorInfo().getImei() + "0200" + value;
                upHillOperation = "02";
                SendCommandResult scr = BluetoothLEService.sendCommand(command, singleCommand);
                Log.e("mainHJKL", "scr = " + scr.toString());

                isChanging = false;
                iRideView.hideProcess();
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(command, scr.getErrorMessage());
                }
            }
        });

    }


    /**
     * Builds only what is missing. Calling it while polling runs changes nothing, and after
     * stopTimer it rebuilds the pool and all six tasks.
     */
    private void createTaskAndTimer() {
        if (newScheduledThreadPool == null) {
            newScheduledThreadPool = Executors.newScheduledThreadPool(4);
        }
        if (task_CURRENT_GET_MOTOR_INFO_2_VOLATILE == null) {
            task_CURRENT_GET_MOTOR_INFO_2_VOLATILE = new TimerTask() {
                @Override
                public void run() {
                    getCurrentMotorInfo2Volatile();
                }
            };
        }
        if (task_CURRENT_GET_MCU_TEMPERATURE == null) {
            task_CURRENT_GET_MCU_TEMPERATURE = new TimerTask() {
                @Override
                public void run() {
                    getCurrentMcuTemperature();
                }
            };
        }
        if (task_CURRENT_GET_TRIP == null) {
            task_CURRENT_GET_TRIP = new TimerTask() {
                @Override
                public void run() {
                    getCurrentTrip();
                }
            };
        }
        if (task_CURRENT_GET_BATTERY_POWER == null) {
            task_CURRENT_GET_BATTERY_POWER = new TimerTask() {
                @Override
                public void run() {
                    getCurrentBatteryPower();
                }
            };
        }
        if (task_CURRENT_GET_SPEED == null) {
            task_CURRENT_GET_SPEED = new TimerTask() {
                @Override
                public void run() {
                    getCurrentSpeed();
                }
            };
        }
        if (task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL == null) {
            task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL = new TimerTask() {
                @Override
                public void run() {
                    // The query task marks upHillOperation as "03" before sending, so its own
                    // failure shows no toast in answerError.
                    upHillOperation = "03";
                    getCurrentGradientAndPowerLevel();
                }
            };
        }
    }

    /**
     * Parses a reply by fixed offsets: characters 0-1 are the command code, 3-17 must equal the
     * motor's IMEI, and 18-19 hold the result, where "01" is handled as success and "02" as
     * failure. Replies shorter than 20 characters or for another IMEI are ignored. Each code block
     * then checks its own length before reading the payload from index 20.
     */
    private void answerProcess(String answerContent) {
        //回复答案的内容
        final int answerLength = answerContent.length();
        String motorResult;
        String commandCode;

        Log.e("mainZXCV", "answerContent = " + answerContent);

        MotorInfo motorInfo = App.getInstance().getMotorInfo();

        if (answerLength < 20) {
            return;
        }
        if (!answerContent.substring(3, 18).equals(motorInfo.getImei())) {
            return;
        }

        commandCode = answerContent.substring(0, 2);
        motorResult = answerContent.substring(18, 20);
        if (commandCode.equals("A0")) {
            // Lock replies carry no payload, so they must be exactly 20 characters long.
            if (answerLength != 20) {
                return;
            }
            if (motorResult.equals("01")) {
                motorInfo.setLockStatus(true);
                // The stored status is updated either way; the lock icon is refreshed only when no
                // user command is in progress.
                if (!isChanging) {
                    iRideView.refreshUI_lockStatus(true);
                }
            }
            if (motorResult.equals("02")) {
                iRideView.showToast(IRideView.TOAST_LOCK_FAIL);
            }
        }
        if (commandCode.equals("A1")) {
            if (answerLength != 20) {
                return;
            }
            if (motorResult.equals("01")) {
                motorInfo.setLockStatus(false);
                if (!isChanging) {
                    iRideView.refreshUI_lockStatus(false);
                }
            }
            if (motorResult.equals("02")) {
                iRideView.showToast(IRideView.TOAST_UNLOCK_FAIL);
            }
        }
        if (commandCode.equals("A5")) {
            // A5 replies are 22 characters long with the level in characters 20-21, and they are
            // skipped while a command runs.
            if (answerLength != 22 || isChanging) {
                Log.e("mainProgress", "------------------------- = " + isChanging);
                return;
            }
            if (motorResult.equals("01")) {
                int powerLevel;
                // A leading "0" is dropped before parsing: "07" gives 7 and "12" gives 12. The
                // level is stored and then sent out by sendRefreshHelpProgressBroadCast.
                if ("0".equals(answerContent.substring(20, 21))) {
                    powerLevel = Integer.parseInt(answerContent.substring(21, 22));
                    App.getInstance().getMotorInfo().setPowerLevel(powerLevel);
                } else {
                    powerLevel = Integer.parseInt(answerContent.substring(20, 22));
                    App.getInstance().getMotorInfo().setPowerLevel(powerLevel);
                }
                sendRefreshHelpProgressBroadCast(powerLevel);
            }
            if (motorResult.equals("02")) {
                iRideView.showToast(IRideView.TOAST_ADJUST_POWER_LEVEL_FAIL);
                iRideView.refreshUI_powerLevel(IRideView.OLD_POWER_LEVEL);
            }
        }
        if (commandCode.equals("A8")) {
            // A8 replies hold six hex length digits at 20-25, and the reply must be 26 plus their
            // sum long. Digits "123000" require 26 + 1 + 2 + 3 = 32 characters.
            if (answerLength < 26) {
                return;
            }
            if (answerLength != 26 + Integer.parseInt(answerContent.substring(20, 21), 16) + Integer.parseInt(answerContent.substring(21, 22), 16) + Integer.parseInt(answerContent.substring(22, 23), 16) + Integer.parseInt(answerContent.substring(23, 24), 16) + Integer.parseInt(answerContent.substring(24, 25), 16) + Integer.parseInt(answerContent.substring(25, 26), 16)) {
                return;
            }
            if (motorResult.equals("01")) {
                // Success clears every trip value shown on screen.
                iRideView.refreshUI_Trip(0, 0, 0, 0F, 0F, 0);
            }
            if (motorResult.equals("02")) {
                iRideView.showToast(IRideView.TOAST_RERECORD_MILEAGE_FAIL_);
            }
        }
        if (commandCode.equals("B0")) {
            // B0 is handled only here. The power level is at 20-21, the lock flag at 28-29 and the
            // online flag at 40-41, and each flag equal to "01" reads as true.
            if (motorResult.equals("01")) {
                Log.e("AnswerB0", "answerContent = " + answerContent);

                int powerLevel = Integer.valueOf(answerContent.substring(20, 22));
                boolean lockStatus = "01".equals(answerContent.substring(28, 30));
                boolean isOnLine = "01".equals(answerContent.substring(40, 42));

                motorInfo.setPowerLevel(powerLevel);
                motorInfo.setLockStatus(lockStatus);
                motorInfo.setIsOnline(isOnLine);

                App.getInstance().saveMotor(motorInfo);
                iRideView.refreshUI_isMotorOnLine();
                // The online status is always refreshed. Lock and power level are shown only when
                // the motor is online or not bound.
                if (motorInfo.getIsOnline() || motorInfo.getMotorId() <= 0L) {
                    iRideView.refreshUI_lockStatus(lockStatus);
                    iRideView.refreshUI_powerLevel(powerLevel);
                }
            }
        }
        if (commandCode.equals("B1")) {
            if (motorResult.equals("01")) {
                if (answerLength < 30) {
                    return;
                }
                // Characters 20-23 are a decimal speed in tenths: "0253" gives 25.3.
                float oneTripSpeed = (float) (Float.parseFloat(answerContent.substring(20, 24)) / 10D);
                // Six hex digits at 24-29 give the lengths of the hex fields that follow from
                // index 30, in this order: tripAll, tripCurrent, tripAverageSpeed, a fourth field
                // that is skipped, tripCalorie and a sixth. With lengths 4,4,2,0,2,0, the reply
                // must be 42 characters long and tripAll is read from 30-33.
                int byteCountA = Integer.parseInt(answerContent.substring(24, 25), 16);
                int byteCountB = Integer.parseInt(answerContent.substring(25, 26), 16);
                int byteCountC = Integer.parseInt(answerContent.substring(26, 27), 16);
                int byteCountD = Integer.parseInt(answerContent.substring(27, 28), 16);
                int byteCountE = Integer.parseInt(answerContent.substring(28, 29), 16);
                int byteCountF = Integer.parseInt(answerContent.substring(29, 30), 16);
                if (answerLength != 30 + byteCountA + byteCountB + byteCountC + byteCountD + byteCountE + byteCountF) {
                    return;
                }
                // A zero length is read as "0", so Long.parseLong never receives an empty
                // substring.
                String sTripAll = byteCountA == 0 ? "0" : answerContent.substring(30, 30 + byteCountA);
                String sTripCurrent = byteCountB == 0 ? "0" : answerContent.substring(30 + byteCountA, 30 + byteCountA + byteCountB);
                String sTripAverageSpeed = byteCountC == 0 ? "0" : answerContent.substring(30 + byteCountA + byteCountB, 30 + byteCountA + byteCountB + byteCountC);
                // The calorie offset adds byteCountD, so the skipped fourth field is stepped over
                // rather than read.
                String sTripCalorie = byteCountE == 0 ? "0" : answerContent.substring(30 + byteCountA + byteCountB + byteCountC + byteCountD, 30 + byteCountA + byteCountB + byteCountC + byteCountD + byteCountE);
                long tripAll = Long.parseLong(sTripAll, 16);
                long tripCurrent = Long.parseLong(sTripCurrent, 16);
                long tripAverageSpeed = Long.parseLong(sTripAverageSpeed, 16);
                long tripCalorie = Long.parseLong(sTripCalorie, 16);

                // The shown average comes from CommonUtil.getAverageSpeed, given the total and the
                // raw average field.
                float currentAverageSpeed = CommonUtil.getAverageSpeed(tripAll, tripAverageSpeed);

                iRideView.refreshUI_Trip(tripAll, tripCurrent, tripAverageSpeed, currentAverageSpeed, oneTripSpeed, tripCalorie);

            }
        }
        if (commandCode.equals("BF")) {
            if (motorResult.equals("01")) {
                if (answerLength != 24) {
                    return;
                }
                // Speed is four decimal digits in tenths: "0153" gives 15.3.
                float speed = Float.parseFloat(answerContent.substring(20, 24)) / 10F;
                iRideView.refreshUI_speed(speed);
            }
        }

        if (commandCode.equals("C0")) {
            if (motorResult.equals("01")) {
                Log.e("mainHHHGGG", "HHH = " + answerContent);
                if (answerLength != 24) {
                    return;
                }
                // The value comes in tenths, so "0390" is 39.0, which voltage2Electric turns into
                // 0.8308. The text is then "83%", and 0.8308 × 96 = 79.76 rounds to 80 of the 96
                // circle units.
                float batteryPower = Float.parseFloat(answerContent.substring(20, 24)) / 10F;

                String batteryElectric = decimalFormat.format(voltage2Electric(batteryPower) * 100) + "%";

                int electricCircleSum = 96;
                int electricCircleNumber = Integer.parseInt(decimalFormat.format(voltage2Electric(batteryPower) * electricCircleSum));

                iRideView.refreshUI_voltage(batteryElectric, electricCircleNumber);
            }
        }
        if (commandCode.equals("C1")) {
            if (motorResult.equals("01")) {
                if (answerLength != 24) {
                    return;
                }
                // Readings of 100 or more become 100 minus the value: "1050" gives 105.0 and then
                // -5.0.
                float mcuTemp = Float.parseFloat(answerContent.substring(20, 24)) / 10F;
                if (mcuTemp >= 100) {
                    mcuTemp = 100 - mcuTemp;
                }
                iRideView.refreshUI_temperature(mcuTemp);
            }
        }
        if (commandCode.equals("C4")) {
            // The progress dialog is closed for any C4 reply, even one that then fails the length
            // check.
            CustomProgress.dissMiss();
            if (answerLength != 22) {
                return;
            }
            if (motorResult.equals("01")) {
                // A successful reply carries the mode in characters 20-21, and that mode is what
                // the view shows.
                String assistantMode = answerContent.substring(20, 22);
                iRideView.refreshUI_assistantMode(assistantMode);
            }
            if (motorResult.equals("02")) {
                iRideView.showToast(IRideView.TOAST_CUT_ASSISTANT_MODE_FAIL);
            }
        }

        // C6 replies hold the operation at 20-21, the gradient at 22-23 and the power level at
        // 24-25. Results of "01" and "02" are stored in MotorInfo only, while an "03" query result
        // is shown but not stored.
        if ("C6".equals(commandCode)) {
            if (motorResult.equals("01")) {
                String operation = answerContent.substring(20, 22);
                Log.e("AssistantTANTT", "----------------------1 助力等级 = " + answerContent.substring(22, 24) + " motorResult = " + motorResult + " commandCode = " + operation);
                if ("01".equals(operation)) {
                    String gradient = answerContent.substring(22, 24);
                    App.getInstance().getMotorInfo().setUphillGradient(Integer.valueOf(gradient));
                } else if ("02".equals(operation)) {
                    String powerLevel = answerContent.substring(24, 26);
                    App.getInstance().getMotorInfo().setUphillPowerLevel(Integer.valueOf(powerLevel));
                } else if ("03".equals(operation)) {
                    String gradient = answerContent.substring(22, 24);
                    String powerLevel = answerContent.substring(24, 26);
                    iRideView.refreshUI_gradientAndPowerLevel(Integer.valueOf(gradient), Integer.valueOf(powerLevel));
                    Log.e("AssistantTANTT", "----------------------查询 = " + gradient);
                }
            }
            // On failure, the value that was being changed is put back in the view and the other
            // value is kept.
            if ("02".equals(motorResult)) {
                String operation = answerContent.substring(20, 22);
                Log.e("AssistantTANTT", "----------------------2 = " + answerContent + " motorResult = " + motorResult + " commandCode = " + operation);
                if ("01".equals(operation)) {
                    iRideView.showToast(IRideView.TOAST_ADJUST_GRADIENT_FAIL);
                    Log.e("AssistantTANTT", "------------------------3" + answerContent);
                    iRideView.refreshUI_gradientAndPowerLevel(IRideView.OLD_UPHILL_GRADIENT, IRideView.CURRENT_UPHILL_POWER_LEVEL);
                } else if ("02".equals(operation)) {
                    iRideView.showToast(IRideView.TOAST_ADJUST_POWER_LEVEL_FAIL);
                    iRideView.refreshUI_gradientAndPowerLevel(IRideView.CURRENT_UPHILL_GRADIENT, IRideView.OLD_UPHILL_POWER_LEVEL);
                } else if ("03".equals(operation)) {
                    Log.e("AssistantTANTT", "----------------------4 = " + answerContent);
                }
            }
        }
    }

    /**
     * Handles a send that returned no usable reply, choosing the toast and view rollback by
     * command code. BF and B1 failures change nothing on screen.
     */
    private void answerError(String commandCode, String errorMessage) {

        if ("A0".equals(commandCode)) {
            Log.e("mainZXCV", "A0 Error");
            iRideView.showToast(IRideView.TOAST_LOCK_FAIL);
        }
        if ("A1".equals(commandCode)) {
            Log.e("mainZXCV", "A1 Error");
            iRideView.showToast(IRideView.TOAST_UNLOCK_FAIL);
        }
        if (commandCode.equals("A5")) {
            Log.e("mainZXCV", "A5 Error");
            // The A5 toast shows the error text returned by the send itself.
            iRideView.showToast(errorMessage);
            iRideView.refreshUI_powerLevel(IRideView.OLD_POWER_LEVEL);
        }
        if (commandCode.equals("A8")) {
            Log.e("mainZXCV", "A8 Error");
            iRideView.showToast(IRideView.TOAST_RERECORD_MILEAGE_FAIL, errorMessage);
        }
        if (commandCode.equals("C0")) {
            Log.e("mainZXCV", "C0 Error");
            // The placeholder is shown only when there is no network and the Bluetooth state is
            // not Bluetooth_CONNECTED. Otherwise the last reading stays on screen.
            if (!NetWorkUtil.isNetworkAvailable(mContext) && BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != BluetoothLEService.Bluetooth_CONNECTED) {
                iRideView.refreshUI_voltage("-.-%", 0);
            }
        }
        if (commandCode.equals("C1")) {
            Log.e("mainZXCV", "C1 Error");
            // Same rule as C0; -101 is passed to the view as the temperature when no reading is
            // available.
            if (!NetWorkUtil.isNetworkAvailable(mContext) && BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != BluetoothLEService.Bluetooth_CONNECTED) {
                iRideView.refreshUI_temperature(-101F);
            }
        }

        if ("C4".equals(commandCode)) {
            Log.e("mainZXCV", "C4 Error");
            iRideView.showToast(IRideView.TOAST_CUT_ASSISTANT_MODE_FAIL);
        }

        if ("C6".equals(commandCode)) {
            Log.e("mainZXCV", "C6 Error");
            // The operation is taken from upHillOperation because there is no reply to read it
            // from; a failed "03" query changes nothing.
            if ("01".equals(upHillOperation)) {
                Log.e("AssistantTANTT", "++++++++++++++++++++" + commandCode);
                iRideView.showToast(IRideView.TOAST_ADJUST_GRADIENT_FAIL);
                iRideView.refreshUI_gradientAndPowerLevel(IRideView.OLD_UPHILL_GRADIENT, IRideView.CURRENT_UPHILL_POWER_LEVEL);
            } else if ("02".equals(upHillOperation)) {
                iRideView.showToast(IRideView.TOAST_ADJUST_POWER_LEVEL_FAIL);
                iRideView.refreshUI_gradientAndPowerLevel(IRideView.CURRENT_UPHILL_GRADIENT, IRideView.OLD_UPHILL_POWER_LEVEL);
            } else if ("03".equals(upHillOperation)) {

            }
        }
    }

    /**
     * Shows the bike list under presentImg and dims the window. It then loads the user's motors on
     * the pool and fills the list on the UI thread. The popup and its views are built only on the
     * first call.
     */
    private void showPopWindow(Context context, View presentImg) {

        //设置contentView
        if (popWindow == null) {
            bikeListView = LayoutInflater.from(context).inflate(R.layout.view_popup_bike_list, null);
            listView = (ListView) bikeListView.findViewById(R.id.list);
            imgAddBike = (ImageView) bikeListView.findViewById(R.id.img_addBike);
            imgAddBike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button asks the view to open the capture screen and closes the popup
                    // if it is still showing.
                    iRideView.toCaptureActivity();
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                }
            });
            popWindow = new PopupWindow(bikeListView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popWindow.setOutsideTouchable(false);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置动画
            popWindow.setAnimationStyle(R.style.pop);
        }
        // These run on every show, so each close restores full brightness through
        // PopupDismissListener.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(context, 0.65f);
        popWindow.setOnDismissListener(new PopupDismissListener(context));
        // The popup sits 12.5 dp below the anchor, converted to pixels.
        popWindow.showAsDropDown(presentImg, 0, (int) DensityUtil.dp2px(context, 12.5f));

        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", BaseActivity.getUserId(context));
            String source = HttpHelp.getData("api/user/Get_List_JsonMotor_MotorInfo_byUserId", params, true, context);
            ((Activity) context).runOnUiThread(() -> {
                if (HttpHelp.checkSource(source)) {
                    List<MotorInfo> motorLists = new Gson().fromJson(source, new TypeToken<List<MotorInfo>>() {
                    }.getType());

                    LinearLayout ll_bikeListBg = (LinearLayout) bikeListView.findViewById(R.id.ll_bikeListBg);
                    // An empty list gets its own background image.
                    if (motorLists.size() <= 0) {
                        ll_bikeListBg.setBackgroundResource(R.mipmap.ic_popup_bike_list_no_bike_bg);
                    } else {
                        ll_bikeListBg.setBackgroundResource(R.mipmap.ic_popup_bike_list_bg);
                    }
                    MotorListAdapter motorListAdapter = new MotorListAdapter((Activity) context, context, motorLists);
                    // The current row is looked up while presentPosition is -1 (at first and after a
                    // bind). After that it follows the user's taps.
                    if (-1 == presentPosition) {
                        long presentMotorId = App.getInstance().getMotorInfo().getMotorId();
                        for (int i = 0; i < motorLists.size(); i++) {
                            if (presentMotorId == motorLists.get(i).getMotorId()) {
                                presentPosition = i;
                                break;
                            }
                        }
                    }
                    listView.setAdapter(motorListAdapter);
                    // Picking the motor already in use only closes the popup. Any other pick saves
                    // that motor as current, drops the Bluetooth link, refreshes the screen, polls
                    // once, and marks it as the default on the server.
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        if (presentPosition != position) {

                            presentPosition = position;
                            MotorInfo motorInfo = motorLists.get(position);
                            App.getInstance().saveMotor(motorInfo);
                            BluetoothLEService.disConnect();
                            iRideView.refreshUI_afterBindNewBike();
                            // These calls block, so they run on the pool; the uphill C6 query is
                            // not part of this one-off round.
                            ThreadPool.getInstance().addTask(() -> {
                                getCurrentBatteryPower();
                                getCurrentMcuTemperature();
                                getCurrentSpeed();
                                getCurrentTrip();
                                getCurrentMotorInfo2Volatile();
                            });
                            ThreadPool.getInstance().addTask(() -> {
                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("token", BaseActivity.getToken_2(context));
                                params1.put("motorId", motorInfo.getMotorId());
                                HttpHelp.getData("api/motor/Set_MotorDefault_update", params1, true, context);

                            });
                        }
                        popWindow.dismiss();
                    });
                } else {
                    iRideView.showToast(HttpHelp.source2Message(context,source));
                }
            });
        });
    }

    /**
     * Builds a new popup on each call and centres it over tabImg with the window dimmed. Skip
     * opens SettingActivity and closes the popup, while the video link opens a web page through
     * ACTION_VIEW and leaves the popup open.
     */
    @Override
    public void showSetTipPopWindow(View tabImg) {
        //设置contentView
        View setTipView = LayoutInflater.from(mContext).inflate(R.layout.layout_set_tips, null);
        TextView setTip_tv_skip = (TextView) setTipView.findViewById(R.id.tv_skip);
        TextView setTip_tv_seeVideo = (TextView) setTipView.findViewById(R.id.tv_seeVideo);
        // Both texts are underlined so they read as links.
        setTip_tv_skip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setTip_tv_seeVideo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setTip_tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
                popWindowSetTips.dismiss();
            }
        });
        setTip_tv_seeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent action = new Intent();
                action.setAction(Intent.ACTION_VIEW);
                action.setData(Uri.parse("http://www.bike-maker.example/V/Fix/"));
                mContext.startActivity(action);
            }
        });
        popWindowSetTips = new PopupWindow(setTipView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backgroundAlpha(mContext, 0.65f);
        popWindowSetTips.setOnDismissListener(new PopupDismissListener(mContext));
        popWindowSetTips.setOutsideTouchable(false);
        popWindowSetTips.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        popWindowSetTips.setAnimationStyle(R.style.pop);
        popWindowSetTips.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(mContext, 0.65f);
        popWindowSetTips.setOnDismissListener(new PopupDismissListener(mContext));
        popWindowSetTips.showAtLocation(tabImg, Gravity.CENTER, 0, 0);
    }

    /**
     * Offers to open this app's details screen in system settings; cancel only closes the dialog.
     */
    private void openAuthority(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.comm_tip))
                .setMessage(context.getString(R.string.ride_dialogMsg))
                .setPositiveButton(context.getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent action = new Intent();
                        action.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        action.setData(Uri.fromParts("package", ((Activity) context).getPackageName(), null));
                        context.startActivity(action);
                    }
                })
                .setNegativeButton(context.getString(R.string.comm_cancel), null)
                .show();
    }

    /**
     * Restores full window brightness whenever a popup it is attached to closes.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        private Context context;

        public PopupDismissListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDismiss() {
            // popWindow消失调用的方法
            backgroundAlpha(context, 1f);
        }
    }

    /**
     * @desc 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        lp.alpha = bgAlpha; //0.0-1.0
        // An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value sets it; the new alpha
        // takes effect through setAttributes.
        if (bgAlpha == 1) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Sends the level as text under "progress" inside a Bundle stored in the "bundle" extra, with
     * action wang.lvbu.mobile.REFRESH_PROGRESS.
     */
    private void sendRefreshHelpProgressBroadCast(int aid) {
        Intent intent = new Intent();
        intent.setAction("wang.lvbu.mobile.REFRESH_PROGRESS");
        Bundle bundle = new Bundle();
        bundle.putString("progress", aid + "");
        intent.putExtra("bundle", bundle);
        App.getInstance().sendBroadcast(intent);
    }


    /**
     * Turns a reading into a 0-1 fraction from the table below. Values of 41.8 and up give 1, 24.0
     * and down give 0, and an exact key gives its own value. Anything else gets the mean of the
     * values for the next higher and next lower keys. For 39.0, 39.21 maps to 0.8462 and 38.98 to
     * 0.8154, so the result is 0.8308.
     */
    private double voltage2Electric(double input) {
        // -9999 marks "not yet found", so only inputs with no boundary or exact match are averaged
        // at the end.
        double result = -9999;
        if (input >= 41.8) {
            result = 1;
        }
        if (input <= 24.0) {
            result = 0;
        }
        for (int i = 0; i < key.length; i++) {
            double doubleKey = Double.valueOf(key[i].toString());
            if (doubleKey == input) {
                result = dict.get(key[i]);
                break;
            }
        }
        // The 999 and -999 sentinels survive only past the ends of the table, where a boundary
        // check has already set the result.
        double ceil = 999;
        for (int i = 0; i < key.length; i++) {
            double doubleKey = Double.valueOf(key[i].toString());
            if (doubleKey > input) {
                ceil = dict.get(key[i]);
                break;
            }
        }
        double floor = -999;
        for (int i = key.length - 1; i >= 0; i--) {
            double doubleKey = Double.valueOf(key[i].toString());
            if (doubleKey < input) {
                floor = dict.get(key[i]);
                break;
            }
        }
        if (result == -9999) {
            result = (ceil + floor) / 2;
        }
        return result;
    }

    /**
     * Table from reading to fraction; key holds its readings as an array, because HashMap
     * iteration order is not sorted.
     */
    static Map<Double, Double> dict = new HashMap<Double, Double>();
    static Object[] key;

    static {
        dict.put(41.8, 1.0000);
        dict.put(41.0, 0.9900);
        dict.put(40.28, 0.9692);
        dict.put(39.95, 0.9385);
        dict.put(39.69, 0.9077);
        dict.put(39.44, 0.8769);
        dict.put(39.21, 0.8462);
        dict.put(38.98, 0.8154);
        dict.put(38.72, 0.7846);
        dict.put(38.45, 0.7538);
        dict.put(38.19, 0.7231);
        dict.put(37.97, 0.6923);
        dict.put(37.70, 0.6615);
        dict.put(37.47, 0.6308);
        dict.put(37.20, 0.6000);
        dict.put(36.91, 0.5692);
        dict.put(36.57, 0.5385);
        dict.put(36.22, 0.5077);
        dict.put(35.90, 0.4769);
        dict.put(35.60, 0.4462);
        dict.put(35.36, 0.4154);
        dict.put(35.14, 0.3846);
        dict.put(34.96, 0.3538);
        dict.put(34.80, 0.3231);
        dict.put(34.62, 0.2923);
        dict.put(34.42, 0.2615);
        dict.put(34.13, 0.2308);
        dict.put(33.79, 0.2000);
        dict.put(33.37, 0.1692);
        dict.put(32.52, 0.1385);
        dict.put(30.12, 0.1077);
        dict.put(28.4, 0.0769);
        dict.put(27.4, 0.0769);
        dict.put(26.0, 0.0369);
        dict.put(25.0, 0.0169);
        dict.put(24.0, 0.0000);
        key = dict.keySet().toArray();
        // Sorting ascending lets the ceiling loop stop at the first larger key and the floor loop
        // at the last smaller one.
        Arrays.sort(key);

    }

    /**
     * Sends C0 synchronously on the calling thread and is not held back by isChanging; the battery
     * task and the bike switch both call it.
     */
    @Override
    public void getCurrentBatteryPower() {
        String commandCode = "C0";
        String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei();
        Log.e("mainZXCVB", "----发送C0----");
        SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
        if (scr.isResult()) {
            answerProcess(scr.getAnswerContent());
        } else {
            answerError(commandCode, scr.getErrorMessage());
        }
    }

    /**
     * Sends C1 the same way; the timer runs it every 30 s.
     */
    @Override
    public void getCurrentMcuTemperature() {
        String commandCode = "C1";
        String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei();
        SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
        if (scr.isResult()) {
            answerProcess(scr.getAnswerContent());
        } else {
            answerError(commandCode, scr.getErrorMessage());
        }

    }

    /**
     * Sends BF, the most frequent poll at every 2 s.
     */
    @Override
    public void getCurrentSpeed() {
        Log.e("mainVBNMSpeed", "----------------------------发送速度");
        String commandCode = "BF";
        String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei();
        Log.e("mainZXCVB", "----发送BF----");
        SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
        if (scr.isResult()) {
            answerProcess(scr.getAnswerContent());
            Log.e("mainVBNMSpeed", "scrRight = " + scr.toString());
        } else {
            answerError(commandCode, scr.getErrorMessage());
            Log.e("mainVBNMSpeed", "scrError = " + scr.toString());
        }
    }

    /**
     * Sends B1 every 10 s; answerProcess accepts the reply only when its six length digits match
     * the reply length.
     */
    @Override
    public void getCurrentTrip() {
        String commandCode = "B1";
        String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei();
        SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
        if (scr.isResult()) {
            answerProcess(scr.getAnswerContent());
        } else {
            answerError(commandCode, scr.getErrorMessage());
        }
    }

    /**
     * Reads the name, power level, lock and online state from the server rather than over
     * Bluetooth, stores them in the saved motor and refreshes the view. An exception leaves source
     * at its initial value, which then goes to checkSource.
     */
    @Override
    public void getCurrentMotorInfo2Volatile() {
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() > 0L) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("motorId", motorInfo.getMotorId());
            String source = "";
            try {
                source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo2Volatile_byMotorId", parameters, true, App.getContext());
            } catch (Exception e) {

            }
            if (HttpHelp.checkSource(source)) {
                JsonMotor.MotorInfo2Volatile motorInfo2Volatile = new Gson().fromJson(source, JsonMotor.MotorInfo2Volatile.class);

                MotorInfo currentMotorInfo = App.getInstance().getMotorInfo();
                currentMotorInfo.setMotorName(motorInfo2Volatile.getMotorName());
                currentMotorInfo.setPowerLevel(motorInfo2Volatile.getPowerLevel());
                currentMotorInfo.setLockStatus(motorInfo2Volatile.getLockStatus());
                currentMotorInfo.setIsOnline(motorInfo2Volatile.getIsOnline());
                App.getInstance().saveMotor(currentMotorInfo);
                iRideView.refreshUI_isMotorOnLine();

                // Lock, power level, name and mode are shown only when the motor is online or not
                // bound; the assistant mode is shown here but not stored.
                if (currentMotorInfo.getIsOnline() || currentMotorInfo.getMotorId() <= 0L) {
                    iRideView.refreshUI_lockStatus(motorInfo2Volatile.getLockStatus());
                    iRideView.refreshUI_powerLevel(motorInfo2Volatile.getPowerLevel());
                    iRideView.refreshUI_titleName(motorInfo2Volatile.getMotorName());
                    iRideView.refreshUI_assistantMode(motorInfo2Volatile.getAssistantMode());
                }
            } else {
                Log.e("mainJKL", "------------------------------");
            }

        }
    }

    /**
     * Query form of C6: operation "03" with zero gradient and zero level. answerProcess shows the
     * returned pair but stores neither value.
     */
    @Override
    public void getCurrentGradientAndPowerLevel() {
        String commandCode = "C6";
        String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei() + "030000";
        Log.e("mainZXCVB", "----发送C6----");
        SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
        if (scr.isResult()) {
            answerProcess(scr.getAnswerContent());
        } else {
            answerError(commandCode, scr.getErrorMessage());
        }
    }
}
