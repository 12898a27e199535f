/*
 * Drives the simple riding screen: it polls a motor over Bluetooth LE and HTTP, sends the rider's
 * assist changes, and pushes each parsed result to an ISimpleOperatorView. Each Bluetooth command
 * is an instruction code, an F, the motor IMEI and an optional payload, sent synchronously through
 * BluetoothLEService.sendCommand; successful replies go to answerProcess and failed sends go to
 * answerError. startTimer builds six TimerTasks on one Timer that call the get methods on a fixed
 * schedule, and stopTimer must run before startTimer is called again. User changes run on
 * ThreadPool and are serialized by the static isChanging flag, while upHillOperation remembers
 * which C6 sub-operation was sent last. Battery voltage is turned into a charge fraction through a
 * static voltage table.
 */
package wang.lvbu.mobile.activity.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.velvelix.library.utils.L;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.SimpleOperatorGestureTipActivity;
import wang.lvbu.mobile.activity.ui.ISimpleOperatorView;
import wang.lvbu.mobile.activity.ui.SimpleOperatorActivity;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.services.BluetoothLEService;

//操作辅助骑行界面
public class SimpleOperatorPresenterCompl implements ISimpleOperatorPresenter {

    /**
     * Holds the C6 sub-code of the last C6 command sent ("01" gradient, "02" uphill power level,
     * "03" query); answerError reads it to choose the failure message. It is written from both the
     * timer thread and pool threads, and the last write wins.
     */
    private String upHillOperation = "";                         //转换操作
    private ISimpleOperatorView iSimpleOperatorView;        //结果回调
    private Context mContext;
    /**
     * Static, so it is shared by every instance. It is set before a change is queued and cleared
     * after its send returns. While it is true, further change requests are dropped and
     * answerProcess ignores A5 replies.
     */
    private static boolean isChanging = false;
    /**
     * Created with the object. stopTimer cancels it and sets it to null, and createTaskAndTimer
     * builds a new one, because a cancelled Timer cannot schedule again.
     */
    private Timer mTimer = new Timer();

    //当前motor信息刷新间隔时间
    public static final int VALUE_CURRENT_GET_SPEED_PERIOD = 2000;
    /**
     * All periods are milliseconds passed to scheduleAtFixedRate: speed every 2 s, trip every 10
     * s, battery every 20 s, and the other three every 30 s.
     */
    public static final int VALUE_CURRENT_GET_TRIP_PERIOD = 10000;
    public static final int VALUE_CURRENT_GET_BATTERY_POWER_PERIOD = 20000;
    public static final int VALUE_CURRENT_GET_MCU_TEMPERATURE_PERIOD = 30000;
    public static final int VALUE_CURRENT_GET_MOTOR_INFO_2_VOLATILE_PERIOD = 30000;
    public static final int VALUE_CURRENT_GRADIENT_POWER_LEVEL_PERIOD = 30000;

    /**
     * The "#" pattern prints whole numbers with no fraction, rounding half-even; for example
     * 64.615 becomes "65".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#");
    /**
     * Each task stays null until createTaskAndTimer builds it. stopTimer cancels each one and sets
     * it back to null so the next start builds fresh tasks, because a cancelled TimerTask cannot
     * be scheduled again.
     */
    private TimerTask task_CURRENT_GET_MOTOR_INFO_2_VOLATILE = null;    //当前MotorInfo信息
    private TimerTask task_CURRENT_GET_MCU_TEMPERATURE = null;
    private TimerTask task_CURRENT_GET_TRIP = null;
    private TimerTask task_CURRENT_GET_BATTERY_POWER = null;
    private TimerTask task_CURRENT_GET_SPEED = null;
    private TimerTask task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL = null;

    /**
     * The context is used to start the tip activity, read the tip preference and load toast
     * strings.
     */
    public SimpleOperatorPresenterCompl(ISimpleOperatorView iSimpleOperatorView, Context mContext) {
        this.iSimpleOperatorView = iSimpleOperatorView;
        this.mContext = mContext;
    }

    @Override
    public void startTimer() {
        // Polling starts only for a positive motor id. The start delays are staggered from 100 to
        // 350 ms so the first sends do not all fire together. All six tasks share one Timer
        // thread, so they run one at a time, and a slow Bluetooth send holds up the others.
        if (App.getInstance().getMotorInfo().getMotorId() > 0L) {
            createTaskAndTimer();
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_MOTOR_INFO_2_VOLATILE, 100, VALUE_CURRENT_GET_MOTOR_INFO_2_VOLATILE_PERIOD);
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_MCU_TEMPERATURE, 150, VALUE_CURRENT_GET_MCU_TEMPERATURE_PERIOD);
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_TRIP, 200, VALUE_CURRENT_GET_TRIP_PERIOD);
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_BATTERY_POWER, 250, VALUE_CURRENT_GET_BATTERY_POWER_PERIOD);
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_SPEED, 300, VALUE_CURRENT_GET_SPEED_PERIOD);
            mTimer.scheduleAtFixedRate(task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL, 350, VALUE_CURRENT_GRADIENT_POWER_LEVEL_PERIOD);
        }
    }

    /**
     * Opens the gesture tip screen only when the stored flag is exactly "no", then stores "yes",
     * so later calls do nothing.
     */
    @Override
    public void toSimpleOperatorTip() {
        //检查是否已经跳入过Tip页面
        if ("no".equals(BaseActivity.getStateSimpleOperatorIsShowTip(mContext))) {
            Intent intent = new Intent();
            intent.setClass(mContext, SimpleOperatorGestureTipActivity.class);
            mContext.startActivity(intent);
            BaseActivity.saveStateSimpleOperatorIsShowTip(mContext, "yes");
        }
    }

    /**
     * The guards run in order: no motor (an id below 0; 0 passes), the mode already active, or
     * another change in flight. Only after all three pass does it set the flag and show progress.
     * The command is "C4F" + IMEI + mode; for example, mode "05" sends "C4F<imei>05". The reply is
     * handled by the C4 branch of answerProcess.
     */
    @Override
    public void clickChangeAssistantMode(final String assistantMode) {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() < 0) {
            return;
        }
        if (assistantMode.equals(motorInfo.getAssistantMode())) {
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iSimpleOperatorView.showProcess(ISimpleOperatorView.PROGRESS_TIP_CUT_ASSISTANT_MODE);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "C4F" + motorInfo.getImei() + assistantMode;
                SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C4", command);
                // Cleared before the reply is handled, so a change that follows does not have to
                // wait for UI updates.
                isChanging = false;
                iSimpleOperatorView.hideProcess();
                if (sendCommandResult.isResult()) {
                    answerProcess(sendCommandResult.getAnswerContent());
                } else {
                    answerError("C4", sendCommandResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, which is the Timer thread when polled. The payload
     * is sub-code 03 followed by two zero fields. If the send fails, answerError shows nothing for
     * the "03" sub-code.
     */
    @Override
    public void getCurrentGradientAndPowerLevel() {
        String imei = App.getInstance().getMotorInfo().getImei();
        String command = "C6F" + imei + "030000";
        // Marks the pending C6 as a query, so an error reply is not reported as a failed change.
        upHillOperation = "03";
        SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C6", command);
        if (sendCommandResult.isResult()) {
            answerProcess(sendCommandResult.getAnswerContent());
        } else {
            answerError("C6", sendCommandResult.getErrorMessage());
        }
    }

    /**
     * Sends "A5F" + IMEI + value using the same guards as the mode change, except that it does not
     * compare against the current level.
     */
    @Override
    public void adjustPowerLevel(final String value) {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() < 0) {
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iSimpleOperatorView.showProcess(ISimpleOperatorView.PROGRESS_ADJUST_POWER_LEVEL);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "A5F" + motorInfo.getImei() + value;
                SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("A5", command);
                // This must come before answerProcess, whose A5 branch returns early while
                // isChanging is still true; otherwise the reported level would never be saved or
                // broadcast.
                isChanging = false;
                iSimpleOperatorView.hideProcess();
                if (sendCommandResult.isResult()) {
                    answerProcess(sendCommandResult.getAnswerContent());
                } else {
                    answerError("A5", sendCommandResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * The payload is sub-code 01, then the gradient, then a zero power field. upHillOperation is
     * set before sending so that a failed send is reported as a gradient failure.
     */
    @Override
    public void adjustUpHillGradient(final String value) {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() < 0) {
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iSimpleOperatorView.showProcess(ISimpleOperatorView.PROGRESS_ADJUST_UPHILL_GRADIENT);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "C6F" + motorInfo.getImei() + "01" + value + "00";
                upHillOperation = "01";
                SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C6", command);
                isChanging = false;
                iSimpleOperatorView.hideProcess();
                if (sendCommandResult.isResult()) {
                    answerProcess(sendCommandResult.getAnswerContent());
                } else {
                    answerError("C6", sendCommandResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * The payload is sub-code 02, a zero gradient field and then the power level. upHillOperation
     * "02" makes answerError restore the old uphill power level on a failed send.
     */
    @Override
    public void adjustUpHillPowerLevel(final String value) {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() < 0) {
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iSimpleOperatorView.showProcess(ISimpleOperatorView.PROGRESS_ADJUST_POWER_LEVEL);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "C6F" + motorInfo.getImei() + "0200" + value;
                upHillOperation = "02";
                SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C6", command);
                iSimpleOperatorView.hideProcess();
                isChanging = false;
                if (sendCommandResult.isResult()) {
                    answerProcess(sendCommandResult.getAnswerContent());
                } else {
                    answerError("C6", sendCommandResult.getErrorMessage());
                }
            }
        });
    }

    /**
     * Cancelling the Timer discards all of its scheduled tasks. Each task is then cancelled and
     * set to null so that createTaskAndTimer rebuilds them. The null checks make repeated calls
     * harmless.
     */
    @Override
    public void stopTimer() {
        //关闭Timer
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        //关闭各定时器任务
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

    /**
     * Sends C0 with no payload. It blocks the calling thread, the Timer thread when polled, until
     * sendCommand returns.
     */
    @Override
    public void getCurrentBatteryPower() {
        String imei = App.getInstance().getMotorInfo().getImei();
        String command = "C0F" + imei;
        SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C0", command);
        if (sendCommandResult.isResult()) {
            answerProcess(sendCommandResult.getAnswerContent());
        } else {
            answerError("C0", sendCommandResult.getErrorMessage());
        }
    }

    /**
     * Sends C1 with no payload; the C1 branch of answerProcess parses the temperature from the
     * reply.
     */
    @Override
    public void getCurrentMcuTemperature() {
        String imei = App.getInstance().getMotorInfo().getImei();
        String command = "C1F" + imei;
        SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C1", command);
        if (sendCommandResult.isResult()) {
            answerProcess(sendCommandResult.getAnswerContent());
        } else {
            answerError("C1", sendCommandResult.getErrorMessage());
        }
    }

    /**
     * Fetches the volatile motor fields over HTTP rather than Bluetooth, and only for a positive
     * motor id. Any exception leaves res empty, and the response is used only if
     * HttpHelp.checkSource accepts it. Name, power level, lock and online state are written back
     * to MotorInfo; the assistant mode is only displayed, not stored.
     */
    @Override
    public void getCurrentMotorInfo2Volatile() {
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("motorId", motorInfo.getMotorId());
            String res = "";
            try {
                res = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo2Volatile_byMotorId", map, true, App.getContext());
            } catch (Exception e) {
            }
            Gson gson = new Gson();
            JsonMotor.MotorInfo2Volatile motorInfo2Volatile;
            if (HttpHelp.checkSource(res)) {
                motorInfo2Volatile = gson.fromJson(res, JsonMotor.MotorInfo2Volatile.class);
                MotorInfo MotorInfo = App.getInstance().getMotorInfo();
                MotorInfo.setMotorName(motorInfo2Volatile.getMotorName());
                MotorInfo.setPowerLevel(motorInfo2Volatile.getPowerLevel());
                MotorInfo.setLockStatus(motorInfo2Volatile.getLockStatus());
                MotorInfo.setIsOnline(motorInfo2Volatile.getIsOnline());
                //更新为在线或没有绑定电机的实时数据展现
                if (MotorInfo.getIsOnline() || MotorInfo.getMotorId() <= 0) {
                    iSimpleOperatorView.refreshUI_powerLevel(motorInfo2Volatile.getPowerLevel());
                    iSimpleOperatorView.refreshUI_titleName(motorInfo2Volatile.getMotorName());
                    iSimpleOperatorView.refreshUI_assistantMode(motorInfo2Volatile.getAssistantMode());
                }
            }
        }
    }

    /**
     * Sends B1; the B1 branch of answerProcess parses the three trip counters from the reply.
     */
    @Override
    public void getCurrentTrip() {
        String imei = App.getInstance().getMotorInfo().getImei();
        String command = "B1F" + imei;
        SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("B1", command);
        if (sendCommandResult.isResult()) {
            answerProcess(sendCommandResult.getAnswerContent());
        } else {
            answerError("B1", sendCommandResult.getErrorMessage());
        }
    }

    /**
     * Sends BF; the reply carries speed in tenths and must be exactly 24 characters long.
     */
    @Override
    public void getCurrentSpeed() {
        String imei = App.getInstance().getMotorInfo().getImei();
        String command = "BFF" + imei;
        SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("BF", command);
        if (sendCommandResult.isResult()) {
            answerProcess(sendCommandResult.getAnswerContent());
        } else {
            answerError("BF", sendCommandResult.getErrorMessage());
        }
    }

    /**
     * Acts only in modes 01 and 05. Mode 01 sends the general power level with A5, and mode 05
     * sends the uphill power level with C6 sub-code 02. Both levels are clamped to 0..99 so each
     * fits two digits.
     */
    @Override
    public void disposeSlideEvent(int powerLevel, int upHillPowerLevel) {

        // The mode is read once and captured, so the queued task acts on the mode in effect when
        // the slide happened.
        final String mode = App.getInstance().getMotorInfo().getAssistantMode();
        //仅在模式01、05下处理滑动事件
        if (!"01".equals(mode) && !"05".equals(mode)) {
            return;
        }
        if (isChanging) {
            return;
        }
        isChanging = true;
        iSimpleOperatorView.showProcess(ISimpleOperatorView.PROGRESS_ADJUST_POWER_LEVEL);
        // Clamping keeps the two-digit conversion below valid: 100 + level then stays within
        // 100..199.
        if (powerLevel > 99) {
            powerLevel = 99;
        }
        if (powerLevel < 0) {
            powerLevel = 0;
        }
        if (upHillPowerLevel > 99) {
            upHillPowerLevel = 99;
        }
        if (upHillPowerLevel < 0) {
            upHillPowerLevel = 0;
        }
        final int finalPowerLevel = powerLevel;
        final int finalUpHillPowerLevel = upHillPowerLevel;
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if ("01".equals(mode)) {
                    //转为两位数字字符串
                    int temp = 100 + finalPowerLevel;
                    // Adding 100 and keeping characters 1..2 gives a zero-padded pair: 7 → "107" →
                    // "07", 0 → "100" → "00", 99 → "199" → "99".
                    String progress = temp + "";
                    progress = progress.substring(1, 3);
                    String command = "A5F" + App.getInstance().getMotorInfo().getImei() + progress;
                    SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("A5", command);
                    iSimpleOperatorView.hideProcess();
                    if (sendCommandResult.isResult()) {
                        // On success the view shows the level the activity holds as current; on
                        // failure it falls back to mOldPowerLevel.
                        iSimpleOperatorView.refreshUI_powerLevel(ISimpleOperatorView.CURRENT_POWER_LEVEL);
                        answerProcess(sendCommandResult.getAnswerContent());
                    } else {
                        iSimpleOperatorView.refreshUI_powerLevel(SimpleOperatorActivity.mOldPowerLevel);
                        iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustHelpLevelFail));
                    }
                    // Cleared only after answerProcess, so the A5 branch there returns early for
                    // this reply; the view was already refreshed above.
                    isChanging = false;
                }
                if ("05".equals(mode)) {
                    // Uses the same two-digit conversion as mode 01, this time for the uphill
                    // level.
                    int temp = 100 + finalUpHillPowerLevel;
                    String progress = temp + "";
                    progress = progress.substring(1, 3);
                    L.e("imei = " + App.getInstance().getMotorInfo().getImei());
                    String command = "C6F" + App.getInstance().getMotorInfo().getImei() + "0200" + progress;
                    // Records the pending sub-operation, as the other C6 senders do.
                    upHillOperation = "02";
                    SendCommandResult sendCommandResult = BluetoothLEService.sendCommand("C6", command);
                    iSimpleOperatorView.hideProcess();
                    if (sendCommandResult.isResult()) {
                        iSimpleOperatorView.refreshUI_setUpHillPbProgress(ISimpleOperatorView.CURRENT_UPHILL_POWER_LEVEL);
                        answerProcess(sendCommandResult.getAnswerContent());
                    } else {
                        iSimpleOperatorView.refreshUI_setUpHillPbProgress(SimpleOperatorActivity.mOldUpHillPowerLevel);
                        iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustHelpLevelFail));
                    }
                    isChanging = false;
                }
            }
        });
    }

    /**
     * Creates the Timer and each task only when it is null, so existing objects are reused. Each
     * task simply calls its matching get method on the Timer thread.
     */
    private void createTaskAndTimer() {
        if (mTimer == null) {
            this.mTimer = new Timer();
        }

        if (task_CURRENT_GET_MOTOR_INFO_2_VOLATILE == null) {
            this.task_CURRENT_GET_MOTOR_INFO_2_VOLATILE = new TimerTask() {
                @Override
                public void run() {
                    getCurrentMotorInfo2Volatile();
                }
            };
        }

        if (task_CURRENT_GET_MCU_TEMPERATURE == null) {
            this.task_CURRENT_GET_MCU_TEMPERATURE = new TimerTask() {
                @Override
                public void run() {
                    getCurrentMcuTemperature();
                }
            };
        }

        if (task_CURRENT_GET_TRIP == null) {
            this.task_CURRENT_GET_TRIP = new TimerTask() {
                @Override
                public void run() {
                    getCurrentTrip();
                }
            };
        }

        if (task_CURRENT_GET_BATTERY_POWER == null) {
            this.task_CURRENT_GET_BATTERY_POWER = new TimerTask() {
                @Override
                public void run() {
                    getCurrentBatteryPower();
                }
            };
        }

        if (task_CURRENT_GET_SPEED == null) {
            this.task_CURRENT_GET_SPEED = new TimerTask() {
                @Override
                public void run() {
                    getCurrentSpeed();
                }
            };
        }

        if (task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL == null) {
            this.task_CURRENT_GET_GRADIENT_AND_POWER_LEVEL = new TimerTask() {
                @Override
                public void run() {
                    getCurrentGradientAndPowerLevel();
                }
            };
        }
    }

    //刷新滑动条并发送广播
    private void sendRefreshHelpProgressBroadCast(int progress) {
        // The level is sent as a string under "progress" inside a Bundle stored in the "bundle"
        // extra, so receivers must unpack it in that order.
        Intent intent = new Intent("wang.lvbu.mobile.REFRESH_PROGRESS");
        Bundle bundle = new Bundle();
        bundle.putString("progress", progress + "");
        intent.putExtra("bundle", bundle);
        App.getInstance().sendBroadcast(intent);
    }


    /**
     * Maps battery voltage in volts to a charge fraction from 0 to 1.
     */
    static Map<Double, Double> dict = new HashMap<>();
    /**
     * The table's keys in ascending order, filled by the static block; voltage2Electric scans it
     * from both ends.
     */
    static Object[] key;

    /**
     * A voltage of 41.8 or more gives 1, and 24 or less gives 0. An exact key match then overrides
     * either bound. Otherwise the result is the mean of the fractions for the nearest keys above
     * and below. For example, 37.5 V has no exact key: the first key above is 37.7 (0.6615) and
     * the last key below is 37.47 (0.6308), so the result is 0.64615.
     */
    private double voltage2Electric(double voltage) {
        double result = -9999;
        if (voltage >= 41.8) {
            result = 1;
        }
        if (voltage <= 24) {
            result = 0;
        }
        for (int i = 0; i < key.length; i++) {
            if (Double.valueOf(key[i].toString()) == voltage) {
                result = dict.get(key[i]);
                break;
            }
        }
        // These sentinels survive only when no key lies above or below the voltage, which happens
        // only at 41.8 and above or 24 and below, where result has already been set.
        double maxElectric = 999;
        double minElectric = -999;
        //未精确匹配时，取相邻上下电压对应电量的平均值
        for (int i = 0; i < key.length; i++) {
            if (Double.valueOf(key[i].toString()) > voltage) {
                maxElectric = dict.get(key[i]);
                break;
            }
        }
        for (int i = key.length - 1; i >= 0; i--) {
            if (Double.valueOf(key[i].toString()) < voltage) {
                minElectric = dict.get(key[i]);
                break;
            }
        }
        if (result == -9999) {
            result = (maxElectric + minElectric) / 2;
        }
        return result;
    }

    static {
        // The keys are sorted after filling because HashMap iteration order is unspecified, and
        // voltage2Electric depends on ascending order.
        dict.put(41.8, 1.0);
        dict.put(41.0, 0.99);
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
        dict.put(37.7, 0.6615);
        dict.put(37.47, 0.6308);
        dict.put(37.2, 0.6);
        dict.put(36.91, 0.5692);
        dict.put(36.57, 0.5385);
        dict.put(36.22, 0.5077);
        dict.put(35.9, 0.4769);
        dict.put(35.6, 0.4462);
        dict.put(35.36, 0.4154);
        dict.put(35.14, 0.3846);
        dict.put(34.96, 0.3538);
        dict.put(34.8, 0.3231);
        dict.put(34.62, 0.2923);
        dict.put(34.42, 0.2615);
        dict.put(34.13, 0.2308);
        dict.put(33.79, 0.2);
        dict.put(33.37, 0.1692);
        dict.put(32.52, 0.1385);
        dict.put(30.12, 0.1077);
        dict.put(28.4, 0.0769);
        dict.put(27.4, 0.0769);
        dict.put(26.0, 0.0369);
        dict.put(25.0, 0.0169);
        dict.put(24.0, 0.0);
        key = dict.keySet().toArray();
        Arrays.sort(key);
    }

    /**
     * Reply layout: characters 0–1 are the instruction code, 3–17 the 15-character IMEI, 18–19 the
     * answer code, and 20 onward the payload. The branches treat answer code 01 as success and 02
     * as failure. Replies shorter than 20 characters, or for another IMEI, are dropped. This runs
     * on whichever thread sent the command.
     */
    private void answerProcess(String answer) {
        int length = answer.length();
        int reportedPowerLevel = 0;
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (length < 20) {
            return;
        }
        // Character 2, the F position in the sent commands, is not checked.
        String answerImei = answer.substring(3, 18);
        if (!answerImei.equals(motorInfo.getImei())) {
            return;
        }
        String instructionCode = answer.substring(0, 2);
        String answerCode = answer.substring(18, 20);
        // A5 replies must be exactly 22 characters, with the two-digit level at 20–21. They are
        // ignored while a change is in flight.
        if (instructionCode.equals("A5")) {
            if (length != 22) {
                return;
            }
            if (isChanging) {
                return;
            }
            if (answerCode.equals("01")) {
                // Both parsing paths give the same number: "07" gives 7 and "42" gives 42. The
                // level is saved on MotorInfo and then broadcast.
                reportedPowerLevel = ("0".equals(answer.substring(20, 21))) ? (Integer.parseInt(answer.substring(21, 22))) : (Integer.parseInt(answer.substring(20, 22)));
                App.getInstance().getMotorInfo().setPowerLevel(reportedPowerLevel);
                sendRefreshHelpProgressBroadCast(reportedPowerLevel);
            }
            if (answerCode.equals("02")) {
                iSimpleOperatorView.showToast(ISimpleOperatorView.TOAST_ADJUST_POWER_LEVEL_FAIL);
                iSimpleOperatorView.refreshUI_powerLevel(SimpleOperatorActivity.mOldPowerLevel);
            }
        }
        // Reads up to character 41: the level at 20–21, lock at 28–29 and online at 40–41. It
        // therefore relies on a reply of at least 42 characters. The values are also persisted
        // through App.saveMotor.
        if (instructionCode.equals("B0")) {
            if (answerCode.equals("01")) {
                reportedPowerLevel = Integer.valueOf(answer.substring(20, 22));
                boolean lockStatus = "01".equals(answer.substring(28, 30));
                boolean isOnline = "01".equals(answer.substring(40, 42));
                motorInfo.setPowerLevel(reportedPowerLevel);
                motorInfo.setLockStatus(lockStatus);
                motorInfo.setIsOnline(isOnline);
                //保存到SharedPreferences对象和MotorInfo对象
                App.getInstance().saveMotor(motorInfo);

                //更新为在线或没有绑定电机的实时数据展现
                if (motorInfo.getIsOnline() || motorInfo.getMotorId() <= 0) {
                    iSimpleOperatorView.refreshUI_powerLevel(reportedPowerLevel);
                }
            }
        }
        // After the speed at 20–23, characters 24–29 are six hex digits, each giving the length of
        // a variable field that follows. The whole reply must be exactly 30 plus their sum. For
        // example, the digits "340000" followed by "1F4" and "03E8" give length 37, tripA 500,
        // tripB 1000 and tripC 0.
        if (instructionCode.equals("B1")) {
            if (answerCode.equals("01")) {
                // This check is needed before the six length digits at 24–29 can be read.
                if (length < 30) {
                    return;
                }
                // Speed is decimal tenths: "0253" becomes 25.3.
                float speed = Float.parseFloat(answer.substring(20, 24));
                speed = Float.valueOf(speed / (float) 10.0);
                int length1 = Integer.parseInt(answer.substring(24, 25), 16);
                int length2 = Integer.parseInt(answer.substring(25, 26), 16);
                int length3 = Integer.parseInt(answer.substring(26, 27), 16);
                int length4 = Integer.parseInt(answer.substring(27, 28), 16);
                int length5 = Integer.parseInt(answer.substring(28, 29), 16);
                int length6 = Integer.parseInt(answer.substring(29, 30), 16);
                if (length != 30 + length1 + length2 + length3 + length4 + length5 + length6) {
                    return;
                }
                long tripA = Long.parseLong((length1 == 0) ? "0" : answer.substring(30, 30 + length1), 16);
                long tripB = Long.parseLong((length2 == 0) ? "0" : answer.substring(30 + length1, 30 + length1 + length2), 16);
                long tripC = Long.parseLong((length3 == 0) ? "0" : answer.substring(30 + length1 + length2, 30 + length1 + length2 + length3), 16);
                if (length5 != 0) {
                    answer.substring(30 + length1 + length2 + length3 + length4, 30 + length1 + length2 + length3 + length4 + length5);
                }
                iSimpleOperatorView.refreshUI_Trip(tripA, tripB, tripC);
            }
        }
        if (instructionCode.equals("BF")) {
            if (answerCode.equals("01")) {
                if (length != 24) {
                    return;
                }
                // Same tenths encoding as in B1: "0253" becomes 25.3.
                float speed = Float.parseFloat(answer.substring(20, 24));
                speed = Float.valueOf(speed / (float) 10.0);
                iSimpleOperatorView.refreshUI_speed(speed);
            }
        }
        if (instructionCode.equals("C0")) {
            if (answerCode.equals("01")) {
                if (length != 24) {
                    return;
                }
                // Voltage is decimal tenths. For example, "0375" is 37.5 V, which maps to 0.64615
                // and is shown as "65%", with a level of 62 from 0.64615 × 96.
                float voltage = Float.parseFloat(answer.substring(20, 24));
                voltage = Float.valueOf(voltage / (float) 10.0);//电池电压，单位：V
                String electric = (decimalFormat.format(voltage2Electric(voltage) * 100)) + "%";
                int powerLevel = Integer.parseInt(decimalFormat.format(voltage2Electric(voltage) * 96));
                iSimpleOperatorView.refreshUI_voltage(electric, powerLevel);
            }
        }
        if (instructionCode.equals("C1")) {
            if (answerCode.equals("01")) {
                if (length != 24) {
                    return;
                }
                // Readings of 100.0 and above are mapped to 100 minus the value, which gives zero
                // or less; for example, 105.2 becomes about −5.2.
                float temperatureRate = Float.parseFloat(answer.substring(20, 24));
                temperatureRate = Float.valueOf(temperatureRate / (float) 10.0); //电池温度，单位：℃
                Float temperature = (temperatureRate >= (float) 100.0) ? (float) 100.0 - temperatureRate : temperatureRate;
                iSimpleOperatorView.refreshUI_temperature(temperature);
            }
        }
        if (instructionCode.equals("C4")) {
            // The dialog is dismissed before the length check, so it also closes on a malformed C4
            // reply.
            CustomProgress.dissMiss();
            if (length != 22) {
                return;
            }
            if (answerCode.equals("01")) {
                String assistantMode = answer.substring(20, 22);
                iSimpleOperatorView.refreshUI_assistantMode(assistantMode);
            }
            if (answerCode.equals("02")) {
                iSimpleOperatorView.showToast(ISimpleOperatorView.TOAST_CUT_ASSISTANT_MODE_FAIL);
            }
        }
        // Only a success with sub-code 03 updates the view, reading the gradient at 22–23 and the
        // power level at 24–25. Both C6 paths read up to character 25.
        if (instructionCode.equals("C6")) {
            //获取当前坡度信息
            if (answerCode.equals("01")) {
                String subCode = answer.substring(20, 22);
                if ("03".equals(subCode)) {
                    String gradient = answer.substring(22, 24);
                    String powerLevel = answer.substring(24, 26);
                    iSimpleOperatorView.refreshUI_gradientAndPowerLevel(Integer.valueOf(gradient), Integer.valueOf(powerLevel));
                }
            }
            //Error回调时被调用
            if ("02".equals(answerCode)) {
                // The error sub-code selects what to roll back: the old gradient with the current
                // power level, or the current gradient with the old power level.
                String subCode = answer.substring(20, 22);
                //坡度和串口通信出错
                if ("01".equals(subCode)) {
                    iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustGradientFail));
                    iSimpleOperatorView.refreshUI_gradientAndPowerLevel(SimpleOperatorActivity.mOldGradient, ISimpleOperatorView.CURRENT_UPHILL_POWER_LEVEL);
                }
                //助力和串口通信出错
                else if ("02".equals(subCode)) {
                    iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustHelpLevelFail));
                    iSimpleOperatorView.refreshUI_gradientAndPowerLevel(ISimpleOperatorView.CURRENT_UPHILL_GRADIENT, SimpleOperatorActivity.mOldUpHillPowerLevel);
                }
            }
        }
    }

    //响应失败的操作
    private void answerError(String instructionCode, String result) {
        // Called when a send fails. A5 restores the old level and shows the service's error text,
        // while C4 shows a fixed toast. B1, BF, C0 and C1 failures show nothing.
        if (instructionCode.equals("A5")) {
            iSimpleOperatorView.refreshUI_powerLevel(SimpleOperatorActivity.mOldPowerLevel);
            iSimpleOperatorView.showToast(result);
        }
        if ("C4".equals(instructionCode)) {
            iSimpleOperatorView.showToast(ISimpleOperatorView.TOAST_CUT_ASSISTANT_MODE_FAIL);
        }
        if ("C6".equals(instructionCode)) {
            // The sub-code left by the last C6 sender chooses the message; "03", from the gradient
            // query, falls through and shows nothing.
            if ("01".equals(upHillOperation)) {
                iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustGradientFail));
                iSimpleOperatorView.refreshUI_gradientAndPowerLevel(SimpleOperatorActivity.mOldGradient, ISimpleOperatorView.CURRENT_UPHILL_POWER_LEVEL);
            } else if ("02".equals(upHillOperation)) {
                iSimpleOperatorView.showToast(mContext.getString(R.string.toast_ride_adjustHelpLevelFail));
                iSimpleOperatorView.refreshUI_gradientAndPowerLevel(ISimpleOperatorView.CURRENT_UPHILL_GRADIENT, SimpleOperatorActivity.mOldUpHillPowerLevel);
            }
        }
    }

}
