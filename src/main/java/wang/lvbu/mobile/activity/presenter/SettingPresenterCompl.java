/*
 * Drives the vehicle settings screen. Most entry points first look up the current motor in App and
 * stop, usually with a toast, when its id is zero or less. They then do their network or Bluetooth
 * work as ThreadPool tasks and report back through ISettingView. Parameter changes share one path:
 * a choice dialog calls setParam, which sends the command through BluetoothLEService;
 * answerProcess parses the reply into the saved MotorInfo, and showParam reads it back for the
 * row. Firmware upgrades are started on the server and followed by monitorFirmwareUpgrade, which
 * blocks its worker thread while polling. The saved motor in App is the state shared across steps,
 * while the presenter itself keeps only gsmSignal and the Bluetooth connection dialog with its
 * log.
 */
package wang.lvbu.mobile.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.ImageBrowseActivity;
import wang.lvbu.mobile.activity.RenewQRCodeActivity;
import wang.lvbu.mobile.activity.ui.ISettingView;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.utils.MotorHelper;

/**
 * 车辆设置页的控制器：车辆信息、行程、物联网卡到期、车辆图片来自服务器；各项参数通过
 * BluetoothLEService.sendCommand 发给电机；另有蓝牙信号、固件升级、重启、恢复出厂、改名、续费和转让。
 */
public class SettingPresenterCompl implements ISettingPresenter {

    //固件升级进度的查询间隔和最长等待时间
    public static final int VALUE_FIRMWARE_MONITOR_PERIOD = 2000;
    /**
     * Ten minutes in milliseconds. With a two-second sleep before each query, the loop makes at
     * most about 300 queries, and fewer when requests are slow, since request time also counts
     * against this limit.
     */
    public static final int VALUE_FIRMWARE_MONITOR_OVERTIME = 600000;
    //蓝牙重启电机时写入的字节，与登录页相同
    private static final byte BLE_RESTART_BYTE = 51;

    //可选的参数值：锁车时间（分钟）、限速（km/h）、自重和载重（kg）、车轮尺寸（英寸）
    private static final int[] AUTO_LOCK_MINUTES = {0, 1, 3, 5, 10, 15, 30};
    /**
     * Each dialog lists these values in array order, and the tapped index selects the value from
     * the same array, so a list and its array always match in length and order.
     */
    private static final int[] SPEED_LIMITS = {15, 20, 25, 30, 35, 40};
    private static final int[] BIKE_WEIGHTS = {10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 35, 40};
    private static final int[] LOAD_WEIGHTS = {40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150};
    /**
     * Inches are never sent as such: tireCircumference turns each one into millimetres of
     * circumference, both for the list text and for the command.
     */
    private static final float[] TIRE_INCHES = {16f, 20f, 24f, 26f, 27.5f, 28f, 29f};

    /**
     * Receives every result, and several of its methods are called from ThreadPool worker threads
     * rather than the main thread.
     */
    private ISettingView iSettingView;
    /**
     * Used for dialogs, string resources, broadcasts and starting activities. clickBikeTransfer
     * casts it to Activity, so it must be one there.
     */
    private Context mContext;
    //最近一次读到的GSM信号值
    private String gsmSignal = "";
    //蓝牙连接过程对话框及其内容
    private AlertDialog mBleConnectDialog;
    /**
     * Appended to only while the connection dialog is showing, and shown in full as the dialog's
     * message each time.
     */
    private StringBuilder mBleConnectProcess = new StringBuilder();

    public SettingPresenterCompl(ISettingView iSettingView, Context context) {
        this.iSettingView = iSettingView;
        this.mContext = context;
    }

    /**
     * Loads the motor's full info, its trip total and its IoT expiry from the server.
     */
    @Override
    public void getInitMotorInfo() {
        // A motor id of zero or less means no motor is bound, and nothing is requested then.
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // The three requests run as separate pool tasks, so their results can reach the view in
        // any order, and a failure in one does not stop the others.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorInfo.getMotorId());
                String source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId", params, true, mContext);
                if (HttpHelp.checkSource(source)) {
                    MotorInfo newMotorInfo = new Gson().fromJson(source, MotorInfo.class);
                    // The fresh record replaces the saved one before the UI refresh, so later
                    // setParam and showParam calls read the server's values.
                    App.getInstance().saveMotor(newMotorInfo);
                    iSettingView.refreshUI_initMotorInfo(newMotorInfo);
                } else {
                    iSettingView.showToast(HttpHelp.source2Message(mContext, source));
                }
            }
        });
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorInfo.getMotorId());
                String source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorTrip_byMotorId", params, true, mContext);
                // A failed trip request leaves the distance as it was and shows no toast, unlike
                // the info request above.
                if (HttpHelp.checkSource(source)) {
                    JsonMotor.MotorTrip motorTrip = new Gson().fromJson(source, JsonMotor.MotorTrip.class);
                    iSettingView.refreshUI_tripDist(CommonUtil.showTripDist(motorTrip.getTripDist()));
                }
            }
        });
        getIotExpire();
    }

    /**
     * Does nothing when no connection dialog was ever made or when it is already closed.
     */
    @Override
    public void disMissBleDialog() {
        if (mBleConnectDialog != null && mBleConnectDialog.isShowing()) {
            mBleConnectDialog.dismiss();
        }
    }

    @Override
    public void refreshUI_bleConnectProcess(String comm) {
        // Steps that arrive after the dialog has closed are dropped, not kept for a later dialog,
        // and the message shows the whole log so far, not just the newest step.
        if (mBleConnectDialog != null && mBleConnectDialog.isShowing()) {
            mBleConnectProcess.append(comm);
            mBleConnectDialog.setMessage(mBleConnectProcess.toString());
        }
    }

    /**
     * Picks up an upgrade that is still running (state F1 or F2) when the screen opens and shows
     * its progress.
     */
    @Override
    public void getFirmwareUpgrade() {
        // Unlike the click handlers, a missing motor returns here without a toast.
        final long motorId = App.getInstance().getMotorInfo().getMotorId();
        if (motorId <= 0L) {
            return;
        }
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorId);
                // Without a firmwareVersion parameter, this request reads the current upgrade
                // record; clickFirmwareUpdate adds that parameter to start an upgrade.
                String source = HttpHelp.getData("/api/motor/Get_JsonMotor_FirmwareUpgrade_byMotorId", params, true, mContext);
                if (HttpHelp.checkSource(source)) {
                    JsonMotor.FirmwareUpgrade firmwareUpgrade = new Gson().fromJson(source, JsonMotor.FirmwareUpgrade.class);
                    // Only the in-progress states resume monitoring. An ended record or a failed
                    // request leaves the screen as it is.
                    if ("F1".equals(firmwareUpgrade.getState()) || "F2".equals(firmwareUpgrade.getState())) {
                        iSettingView.preUpgradeFirmware();
                        // Runs on this pool thread, which stays busy until the upgrade ends or
                        // times out.
                        monitorFirmwareUpgrade(motorId);
                    }
                }
            }
        });
    }

    @Override
    public void getBikeIcon() {
        // No motor id check is made here, so the request goes out even with no bound motor, and a
        // failed request shows nothing.
        final long motorId = App.getInstance().getMotorInfo().getMotorId();
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorId);
                String source = HttpHelp.getData("/api/motor/Get_JsonMotor_BikePhoto_byMotorId", params, true, mContext);
                if (HttpHelp.checkSource(source)) {
                    JsonMotor.BikePhoto bikePhoto = new Gson().fromJson(source, JsonMotor.BikePhoto.class);
                    iSettingView.refreshUI_bikeIcon(bikePhoto);
                }
            }
        });
    }

    /**
     * The server answers the expiry date as a JSON string, "yyyy-MM-dd".
     */
    @Override
    public void getIotExpire() {
        final long motorId = App.getInstance().getMotorInfo().getMotorId();
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorId);
                String source = HttpHelp.getData("api/motor/Get_MotorIotDeadline_byMotorId", params, true, mContext);
                if (HttpHelp.checkSource(source)) {
                    // replace removes every double quote, not just the outer pair, leaving the
                    // bare date text for the view.
                    iSettingView.refreshUI_iotExpire(source.replace("\"", ""));
                }
            }
        });
    }

    /**
     * Checks the newest firmware for this motor. If it is newer than the motor's, the upgrade
     * request (the same path with the target firmwareVersion) starts it on the server, and its
     * progress is then followed.
     */
    @Override
    public void clickFirmwareUpdate() {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // The view enters its checking state before the request. The two early returns before the
        // upgrade request leave that state by passing false with the current version text.
        iSettingView.refreshUI_upgradeFirmware(true, "");
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Formatted once here so that each failure branch can put the motor's current
                // version back on screen.
                String currentVersion = MotorHelper.showFirmwareVersion(motorInfo.getFirmwareVersion());
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorInfo.getMotorId());
                String source = HttpHelp.getData("/api/motor/Get_JsonMotor_FirmwareInfo_New_byMotorId", params, true, mContext);
                if (!HttpHelp.checkSource(source)) {
                    iSettingView.refreshUI_upgradeFirmware(false, currentVersion);
                    iSettingView.showToast(HttpHelp.source2Message(mContext, source));
                    return;
                }
                JsonMotor.FirmwareInfo firmwareInfo = new Gson().fromJson(source, JsonMotor.FirmwareInfo.class);
                // Long.decode reads a 0x or # prefix as hex and a leading 0 as octal, so the
                // versions are compared as numbers rather than as text. A server version equal to
                // or lower than the motor's counts as up to date.
                if (Long.decode(firmwareInfo.getFirmwareVersion()) <= Long.decode(motorInfo.getFirmwareVersion())) {
                    iSettingView.refreshUI_upgradeFirmware(false, currentVersion);
                    iSettingView.showToast(mContext.getString(R.string.toast_comm_isLatestEdition));
                    return;
                }
                iSettingView.preUpgradeFirmware();
                // The same params map, which still holds motorId, now also carries the target
                // version, turning the record query into the upgrade request.
                params.put("firmwareVersion", firmwareInfo.getFirmwareVersion());
                String upgradeSource = HttpHelp.getData("/api/motor/Get_JsonMotor_FirmwareUpgrade_byMotorId", params, true, mContext);
                if (!HttpHelp.checkSource(upgradeSource)) {
                    // Once preUpgradeFirmware has run, a failure is undone with
                    // cancelFirmwareUpgrade rather than refreshUI_upgradeFirmware.
                    iSettingView.cancelFirmwareUpgrade();
                    iSettingView.showToast(ISettingView.TOAST_SETTING_UPGRADE_FIRMWARE_FAIL, HttpHelp.source2Message(mContext, upgradeSource));
                    return;
                }
                // Blocks this worker thread until the upgrade ends or the ten-minute limit passes.
                monitorFirmwareUpgrade(motorInfo.getMotorId());
            }
        });
    }

    /**
     * Polls the upgrade record on the calling worker thread until it ends: F1 downloading
     * (sectionAlready of maxSection), F2 downloaded and installing, F3 download failed, F4
     * upgraded, F5 install failed.
     */
    private void monitorFirmwareUpgrade(long motorId) {
        // The deadline counts from the first call, not from the last answer, so an upgrade that
        // keeps reporting F1 still times out.
        long startTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("motorId", motorId);
        while (System.currentTimeMillis() - startTime < VALUE_FIRMWARE_MONITOR_OVERTIME) {
            // The sleep comes before each query, so the first query goes out two seconds after the
            // start.
            BaseActivity.sleep(VALUE_FIRMWARE_MONITOR_PERIOD);
            String source = HttpHelp.getData("/api/motor/Get_JsonMotor_FirmwareUpgrade_byMotorId", params, true, mContext);
            // A failed query is skipped silently and polling goes on; only the overall time limit
            // ends a run of failures.
            if (!HttpHelp.checkSource(source)) {
                continue;
            }
            JsonMotor.FirmwareUpgrade firmwareUpgrade = new Gson().fromJson(source, JsonMotor.FirmwareUpgrade.class);
            String state = firmwareUpgrade.getState();
            // F1 and F2 only update the view, and the loop continues; F3, F4 and F5 each return.
            if ("F1".equals(state)) {
                iSettingView.downloadingUpgradePatchF1(firmwareUpgrade.getSectionAlready(), firmwareUpgrade.getMaxSection());
            }
            if ("F2".equals(state)) {
                iSettingView.downloadSuccessUpgradePatchF2();
            }
            if ("F3".equals(state)) {
                iSettingView.downloadFailUpgradePatchF3();
                iSettingView.showToast(ISettingView.TOAST_SETTING_DOWNLOAD_PATCH_FAIL);
                return;
            }
            if ("F4".equals(state)) {
                // The new version is written into the saved motor, so a later clickFirmwareUpdate
                // compares against it and does not offer the same firmware again.
                MotorInfo motorInfo = App.getInstance().getMotorInfo();
                motorInfo.setFirmwareVersion(firmwareUpgrade.getFirmwareVersion());
                App.getInstance().saveMotor(motorInfo);
                iSettingView.upgradeFirmwareSuccessF4(MotorHelper.showFirmwareVersion(firmwareUpgrade.getFirmwareVersion()));
                iSettingView.showToast(ISettingView.TOAST_SETTING_UPGRADE_SUCCESS);
                return;
            }
            if ("F5".equals(state)) {
                iSettingView.upgradeFirmwareFailF5();
                iSettingView.showToast(ISettingView.TOAST_SETTING_INSTALL_FAIL);
                return;
            }
        }
        // Reached only when the time limit passes without F3, F4 or F5, including the case where
        // every query failed.
        iSettingView.cancelFirmwareUpgrade();
        iSettingView.showToast(ISettingView.TOAST_SETTING_UPGRADE_FAIL);
    }

    /**
     * Restarts the motor over Bluetooth with the same byte the login screen sends, after a
     * confirmation.
     */
    @Override
    public void clickRestart() {
        // The checks run in order: no motor first, then no Bluetooth connection. isBleConnected
        // gives its own toast and may start connecting, and the confirmation dialog appears only
        // when the phone is already connected.
        if (App.getInstance().getMotorInfo().getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        if (!isBleConnected()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.setting_dialogResetTitle))
                .setMessage(mContext.getString(R.string.setting_dialogResetMsg))
                .setPositiveButton(mContext.getString(R.string.comm_sure), (dialog, which) -> {
                    // Sent directly over Bluetooth rather than through sendCommand, so there is no
                    // answer to parse, and the toast follows only the boolean this call returns.
                    if (BluetoothLEService.sendSwitchByBluetooth(new byte[]{BLE_RESTART_BYTE})) {
                        iSettingView.showToast(ISettingView.TOAST_SETTING_BIKE_RESTART_SUCCESS);
                    } else {
                        iSettingView.showToast(ISettingView.TOAST_SETTING_BIKE_RESTART_FAIL);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.comm_cancel), null)
                .show();
    }

    /**
     * Sends B5 through the server's command path (the motor must reach the server), so a missing
     * network, an unreachable server and an unanswered command each get their own toast.
     */
    @Override
    public void clickRestoreFactorySetting() {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // The network check comes before the progress is shown, so an offline phone gets a toast
        // and no progress display.
        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_NETWORK);
            return;
        }
        iSettingView.showProcess(ISettingView.PROCESS_RESTORE_FACTORY);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Moves the progress to its server step from the worker once the task actually
                // runs.
                iSettingView.showProcess(ISettingView.PROCESS_RESTORE_FACTORY_IS_CONNECT_SERVER);
                String commandCode = "B5";
                Map<String, Object> params = new HashMap<>();
                params.put("id", HttpHelp.makeMotorCommandAddressId(motorInfo.getMotorId(), commandCode));
                params.put("motorId", motorInfo.getMotorId());
                params.put("sendCode", commandCode);
                // Same content layout as setParam (code, F, then the IMEI), here with no payload.
                params.put("sendContent", commandCode + "F" + motorInfo.getImei());
                // The SP_SHANGHAI preference, false when unset, picks which of the two
                // command-and-answer endpoints is used.
                boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                String source = HttpHelp.getData(isShanghai ? "api/motor/Set_motorCommandAndAnswer2" : "api/motor/Set_motorCommandAndAnswer", params, true, mContext);
                // The progress is hidden before either outcome is reported, so both the failure
                // toasts and the reload below run without it.
                iSettingView.hideProcess();
                if (!HttpHelp.checkSource(source)) {
                    iSettingView.showToast(ISettingView.TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_CONNECT_TIME_OUT);
                    return;
                }
                JsonMotor.MotorCommand motorCommand = new Gson().fromJson(source, JsonMotor.MotorCommand.class);
                String answerContent = motorCommand.getAnswerContent();
                // answerResult "02" means the motor answered; its own result is at 18..20.
                if ("02".equals(motorCommand.getAnswerResult()) && answerContent.length() == 20
                        && "01".equals(answerContent.substring(18, 20))) {
                    // Success shows no toast of its own. Reloading the motor, trip and IoT expiry
                    // from the server refreshes the screen with the reset values.
                    getInitMotorInfo();
                } else {
                    // Any other answer ends here, including an answerResult other than 02, an
                    // answer whose length is not exactly 20, or a 20-character answer whose last
                    // two characters are not 01.
                    iSettingView.showToast(ISettingView.TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_TIME_OUT);
                }
            }
        });
    }

    @Override
    public void clickBikeIcon() {
        // Opens the image browser with a title and a marker saying the settings screen opened it;
        // no motor check is made here.
        Intent intent = new Intent(mContext, ImageBrowseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", mContext.getString(R.string.picBrowse_picBrowse));
        bundle.putString(ConstantsValue.ACTIVITY_FROM, ConstantsValue.ACTIVITY_SETTING);
        intent.putExtra("bundle", bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void clickOverSpeed() {
        // List items use MotorHelper's display text, while the command uses the raw value at the
        // same index.
        String[] items = new String[SPEED_LIMITS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = MotorHelper.showSpeedLimitValue(SPEED_LIMITS[i]);
        }
        // Two-digit payload: choosing 25 km/h sends "25", and answerProcess expects the same two
        // digits back at 20..22.
        showParamDialog(items, which -> setParam(ISettingView.FLAG_OVER_SPEED, "A6", String.format("%02d", SPEED_LIMITS[which])));
    }

    @Override
    public void clickAutoLock() {
        String[] items = new String[AUTO_LOCK_MINUTES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = MotorHelper.showAutolockTimespan(AUTO_LOCK_MINUTES[i]);
        }
        // Zero-padded to two digits, so 5 minutes is sent as "05" and 0 as "00".
        showParamDialog(items, which -> setParam(ISettingView.FLAG_AUTO_LOCK, "A2", String.format("%02d", AUTO_LOCK_MINUTES[which])));
    }

    /**
     * Weights go out as four digits in tenths of a kilogram, e.g. 20 kg is "0200".
     */
    @Override
    public void clickBikeWeight() {
        String[] items = new String[BIKE_WEIGHTS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = MotorHelper.showWeight(BIKE_WEIGHTS[i]);
        }
        // For example, 35 kg becomes 350 and is sent as "0350"; answerProcess divides the four
        // digits by 10 again.
        showParamDialog(items, which -> setParam(ISettingView.FLAG_BIKE_WEIGHT, "AE", String.format("%04d", BIKE_WEIGHTS[which] * 10)));
    }

    @Override
    public void clickLoadWeight() {
        String[] items = new String[LOAD_WEIGHTS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = MotorHelper.showWeight(LOAD_WEIGHTS[i]);
        }
        // Same encoding as the bike weight: 150 kg becomes 1500 and is sent as "1500".
        showParamDialog(items, which -> setParam(ISettingView.FLAG_DEAD_WEIGHT, "AF", String.format("%04d", LOAD_WEIGHTS[which] * 10)));
    }

    /**
     * The tire goes out as its circumference in millimetres (diameter times pi), e.g. 26 inches
     * is "2075".
     */
    @Override
    public void clickTireSize() {
        String[] items = new String[TIRE_INCHES.length];
        for (int i = 0; i < items.length; i++) {
            // The list shows the circumference, not the inch size, through
            // MotorHelper.showTireSize.
            items[i] = MotorHelper.showTireSize(tireCircumference(TIRE_INCHES[i]));
        }
        // For example, 16 inches gives 1277 mm, sent as "1277". Four digits hold every size in the
        // array, since the largest, 29 inches, gives 2314 mm.
        showParamDialog(items, which -> setParam(ISettingView.FLAG_TIRE_SIZE, "D0", String.format("%04d", tireCircumference(TIRE_INCHES[which]))));
    }

    /**
     * Multiplies in double precision, then rounds the float to the nearest millimetre. For
     * example, 27.5 inches is 698.5 mm across and 2194.4 mm around, which rounds to 2194.
     */
    private int tireCircumference(float inch) {
        return Math.round((float) (inch * 25.4 * Math.PI));
    }

    /**
     * A7 asks the motor for its GPS position; the whole answer goes to the map screen.
     */
    @Override
    public void clickBikePresentLocation() {
        // An empty payload sends only the code, F and the IMEI. showParam has no case for this
        // flag, so the row text passed back is empty.
        setParam(ISettingView.FLAG_PRESENT_LOCATION, "A7", "");
    }

    @Override
    public void clickGsmSignalStrength() {
        // Cleared first, so a failed or malformed answer leaves the row empty instead of showing
        // the previous reading.
        gsmSignal = "";
        setParam(ISettingView.FLAG_GSM_SIGNAL_STRENGTH, "B6", "");
    }

    /**
     * Asks the Bluetooth stack for the RSSI; the value comes back in the
     * "action_ble_signal_strength" broadcast the screen listens for.
     */
    @Override
    public void clickBleSignalStrength() {
        // isBleConnected runs first, so a missing connection gets its toast and connection dialog
        // even if the GATT object would also be null.
        if (!isBleConnected() || BluetoothLEService.getmBluetoothGatt() == null) {
            return;
        }
        // Unlike setParam, no rearOperationAfterSetParam call follows from this presenter.
        iSettingView.preOperationBeforeSetParam(ISettingView.FLAG_BLE_SIGNAL_STRENGTH);
        BluetoothLEService.getmBluetoothGatt().readRemoteRssi();
    }

    /**
     * Renames on the server, then updates the saved motor and tells the Ride tab. An empty name
     * puts the current one back; an unchanged name sends nothing.
     */
    @Override
    public void clickAlertBikeName(final String currentBikeName) {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // Trimmed first, so a name of only spaces counts as empty and surrounding spaces never
        // reach the server.
        final String newName = currentBikeName.trim();
        if (newName.isEmpty()) {
            // Puts the saved name back into the view, since the edited name was empty.
            iSettingView.refreshUI_alertBikeName(motorInfo.getMotorName());
            return;
        }
        // Compared after trimming, so adding only spaces around the current name sends nothing.
        if (newName.equals(motorInfo.getMotorName())) {
            return;
        }
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorInfo.getMotorId());
                params.put("motorName", newName);
                String source = HttpHelp.getData("api/motor/Set_motorInfo_motorName_update", params, true, mContext);
                // Success here means the body equals JsonMessage.True exactly, not the checkSource
                // test used for data requests.
                if (JsonMessage.True.equals(source)) {
                    // Re-reads the current motor instead of reusing the one captured at the tap,
                    // and changes only its name before saving.
                    MotorInfo currentMotorInfo = App.getInstance().getMotorInfo();
                    currentMotorInfo.setMotorName(newName);
                    App.getInstance().saveMotor(currentMotorInfo);
                    Intent intent = new Intent("action_alert_motor_name");
                    intent.putExtra("motorName", newName);
                    // The broadcast carries the new name to any receiver registered for
                    // action_alert_motor_name.
                    mContext.sendBroadcast(intent);
                    iSettingView.refreshUI_alertBikeName(newName);
                } else {
                    iSettingView.showToast(HttpHelp.source2Message(mContext, source));
                    // On failure, the view goes back to the name saved before the edit.
                    iSettingView.refreshUI_alertBikeName(motorInfo.getMotorName());
                }
            }
        });
    }

    /**
     * The server answers the pay page address as a JSON string; the page opens in
     * RenewQRCodeActivity.
     */
    @Override
    public void clickIotRenewal() {
        final long motorId = App.getInstance().getMotorInfo().getMotorId();
        if (motorId <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("motorId", motorId);
                String source = HttpHelp.getData("/api/motor/Get_motorIotManualFee_byMotorId", params, true, mContext);
                if (HttpHelp.checkSource(source)) {
                    Intent intent = new Intent(mContext, RenewQRCodeActivity.class);
                    // Every double quote is stripped, so the address is passed on without its JSON
                    // quoting.
                    intent.putExtra("payUrl", source.replace("\"", ""));
                    // Started from the pool thread through mContext.
                    mContext.startActivity(intent);
                } else {
                    iSettingView.showToast(HttpHelp.source2Message(mContext, source));
                }
            }
        });
    }

    /**
     * Hands the bike to the owner of the phone number typed in the dialog. Afterwards the
     * server's default motor (or none) becomes the current one, the Ride tab is told and the
     * screen closes.
     */
    @Override
    public void clickBikeTransfer() {
        final MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (motorInfo.getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // The field is built in code and used as the dialog's whole view. The phone input type
        // only sets the keyboard; the number goes to the server as typed, apart from trimming, and
        // the server's answer decides the outcome.
        final EditText etPhone = new EditText(mContext);
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.setting_dialogTransferTitle))
                .setView(etPhone)
                .setPositiveButton(mContext.getString(R.string.comm_sure), (dialog, which) -> {
                    // Read on the main thread inside the click, before the worker task starts.
                    final String phone = etPhone.getText().toString().trim();
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("userId", BaseActivity.getUserId(mContext));
                            params.put("motorId", motorInfo.getMotorId());
                            params.put("phone", phone);
                            String source = HttpHelp.getData("/api/motor/Set_bindByTransfer", params, true, mContext);
                            // Any body other than JsonMessage.True stops here, with that body
                            // turned into a toast message.
                            if (!JsonMessage.True.equals(source)) {
                                iSettingView.showToast(HttpHelp.source2Message(mContext, source));
                                return;
                            }
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put("token", BaseActivity.getToken_2(mContext));
                            // With the bike gone, this token request finds which motor the server
                            // now returns as the user's default.
                            String source2 = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken", params2, true, mContext);
                            if (HttpHelp.checkSource(source2)) {
                                App.getInstance().saveMotor(new Gson().fromJson(source2, MotorInfo.class));
                            } else {
                                // When no default motor comes back, an empty MotorInfo is saved in
                                // place of the transferred one.
                                App.getInstance().saveMotor(new MotorInfo());
                            }
                            // The Bluetooth link is dropped before the other screens are told and
                            // this one closes.
                            BluetoothLEService.disConnect();
                            mContext.sendBroadcast(new Intent("action_transfer_bike"));
                            ((Activity) mContext).runOnUiThread(() -> ((Activity) mContext).finish());
                        }
                    });
                })
                .setNegativeButton(mContext.getString(R.string.comm_cancel), null)
                .show();
    }

    /**
     * Callback that turns a tapped list index into a command; the index matches the array the
     * items were built from.
     */
    private interface OnParamSelected {
        void onSelected(int which);
    }

    /**
     * A tap closes the list and fires the callback. There is no cancel button, and dismissing the
     * list without a tap sends nothing.
     */
    private void showParamDialog(String[] items, final OnParamSelected onParamSelected) {
        new AlertDialog.Builder(mContext)
                .setItems(items, (dialog, which) -> onParamSelected.onSelected(which))
                .show();
    }

    /**
     * Sends code + "F" + IMEI + payload between the view's pre and rear calls; the row then shows
     * the motor's value as it stands after the answer.
     */
    private void setParam(final int flag, final String commandCode, final String payload) {
        // The motor check happens only after a value is chosen, since the choice dialogs open
        // without one.
        if (App.getInstance().getMotorInfo().getMotorId() <= 0L) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_MOTOR_NOT_EXIST);
            return;
        }
        // Called on the caller's thread before the worker starts, so the view can mark the row
        // busy at once.
        iSettingView.preOperationBeforeSetParam(flag);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Built on the worker, with the IMEI read at send time. For example, A6 at 25 km/h
                // is "A6F" + IMEI + "25".
                String singleCommand = commandCode + "F" + App.getInstance().getMotorInfo().getImei() + payload;
                SendCommandResult scr = BluetoothLEService.sendCommand(commandCode, singleCommand);
                // answerProcess changes the saved motor only for an accepted, well-formed answer.
                // A send failure instead goes to answerError, which shows a toast with the
                // service's message.
                if (scr.isResult()) {
                    answerProcess(scr.getAnswerContent());
                } else {
                    answerError(commandCode, scr.getErrorMessage());
                }
                // Runs after either branch, so the row always leaves its busy state and shows
                // whatever value is saved now: the new one on success, or the old one otherwise.
                iSettingView.rearOperationAfterSetParam(flag, showParam(flag));
            }
        });
    }

    /**
     * Reads from the saved motor, not from the command sent, so the row shows what the motor
     * confirmed. Flags without a case, such as present location, give an empty string.
     */
    private String showParam(int flag) {
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        switch (flag) {
            case ISettingView.FLAG_AUTO_LOCK:
                return MotorHelper.showAutolockTimespan(motorInfo.getAutolockTimespan());
            case ISettingView.FLAG_OVER_SPEED:
                return MotorHelper.showSpeedLimitValue(motorInfo.getSpeedLimitValue());
            case ISettingView.FLAG_BIKE_WEIGHT:
                // Weights are stored as kilograms with a fraction, e.g. 35.0 after an answer
                // payload of "0350".
                return MotorHelper.showWeight(motorInfo.getBikeWeight().floatValue());
            case ISettingView.FLAG_DEAD_WEIGHT:
                return MotorHelper.showWeight(motorInfo.getLoadWeight().floatValue());
            case ISettingView.FLAG_TIRE_SIZE:
                return MotorHelper.showTireSize(motorInfo.getCircumference().floatValue());
            case ISettingView.FLAG_GSM_SIGNAL_STRENGTH:
                // Holds the last parsed B6 reading, or is empty when clickGsmSignalStrength has
                // cleared it and no valid answer has come since.
                return gsmSignal;
            default:
                return "";
        }
    }

    /**
     * Answer layout: code at 0..2, IMEI at 3..18, result at 18..20 ("01" done, "02" refused),
     * payload from 20. A7 and D0 carry their total length as two hex digits at 20..22 before the
     * payload.
     */
    private void answerProcess(String answerContent) {
        int answerLength = answerContent.length();
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        // Answers shorter than the fixed header are ignored without a toast.
        if (answerLength < 20) {
            return;
        }
        // An answer whose IMEI part differs from the saved motor's is dropped, so a reply for
        // another motor changes nothing.
        if (!answerContent.substring(3, 18).equals(motorInfo.getImei())) {
            return;
        }
        String commandCode = answerContent.substring(0, 2);
        String motorResult = answerContent.substring(18, 20);
        // Each code is matched separately. A result of 01 with an unexpected length saves nothing
        // and shows no toast.
        if ("A2".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 22) {
                // With result 01 and payload "05", a 22-character answer saves 5 minutes.
                motorInfo.setAutolockTimespan(Integer.parseInt(answerContent.substring(20, 22)));
                App.getInstance().saveMotor(motorInfo);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_SET_LOCK_FAIL_);
            }
        }
        if ("A6".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 22) {
                motorInfo.setSpeedLimitValue(Integer.parseInt(answerContent.substring(20, 22)));
                App.getInstance().saveMotor(motorInfo);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_SET_OVER_SPEED_FAIL_);
            }
        }
        if ("AE".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 24) {
                // A 24-character answer with payload "0350" saves 35.0 kg.
                motorInfo.setBikeWeight(Integer.parseInt(answerContent.substring(20, 24)) / 10F);
                App.getInstance().saveMotor(motorInfo);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_BW_FAIL_);
            }
        }
        if ("AF".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 24) {
                motorInfo.setLoadWeight(Integer.parseInt(answerContent.substring(20, 24)) / 10F);
                App.getInstance().saveMotor(motorInfo);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_DW_FAIL_);
            }
        }
        if ("D0".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 26) {
                // Since 20..22 holds the length, the four digits at 22..26 are read as
                // millimetres, so "2075" saves 2075.
                motorInfo.setCircumference((float) Integer.parseInt(answerContent.substring(22, 26)));
                App.getInstance().saveMotor(motorInfo);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_TS_FAIL);
            }
        }
        if ("A7".equals(commandCode)) {
            // Only a lower bound on length is checked here, unlike the exact sizes required for
            // the other codes.
            if ("01".equals(motorResult) && answerLength > 22) {
                iSettingView.toPresentLocationMap(answerContent);
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_GET_LOCATION_FAIL_);
            }
        }
        if ("B6".equals(commandCode)) {
            if ("01".equals(motorResult) && answerLength == 22) {
                // Parsing drops a leading zero, so "07" becomes "7" for the row.
                gsmSignal = String.valueOf(Integer.parseInt(answerContent.substring(20, 22)));
            }
            if ("02".equals(motorResult)) {
                iSettingView.showToast(ISettingView.TOAST_SETTING_GET_GSM_FAIL_);
            }
        }
    }

    /**
     * Handles a failed send, as opposed to a motor that answered with a refusal. Each code maps to
     * its own toast carrying the service's error text, separate from the refusal toasts that
     * answerProcess shows.
     */
    private void answerError(String commandCode, String errorMessage) {
        if ("A2".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_SET_LOCK_FAIL, errorMessage);
        }
        if ("A6".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_SET_OVER_SPEED_FAIL, errorMessage);
        }
        if ("AE".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_BW_FAIL, errorMessage);
        }
        if ("AF".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_DW_FAIL, errorMessage);
        }
        if ("D0".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_ALERT_TS_FAIL, errorMessage);
        }
        if ("A7".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_GET_LOCATION_FAIL, errorMessage);
        }
        if ("B6".equals(commandCode)) {
            iSettingView.showToast(ISettingView.TOAST_SETTING_GET_GSM_FAIL, errorMessage);
        }
    }

    /**
     * True when the phone is connected to the motor over Bluetooth. Otherwise it says why and,
     * when BLE is there, shows the connection steps in a dialog while connecting.
     */
    private boolean isBleConnected() {
        // Phones without Bluetooth LE stop here with a toast and get no connection dialog.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            iSettingView.showToast(ISettingView.TOAST_COMM_BLE_NOT_SUPPORTED);
            return false;
        }
        // The connection state is read through BaseActivity for the stored default motor, not
        // asked of the service.
        int state = BaseActivity.getMotorDefault_bluetooth_connect_state(mContext);
        if (state == BluetoothLEService.Bluetooth_CONNECTED) {
            return true;
        }
        iSettingView.showToast(ISettingView.TOAST_COMM_BLE_NOT_CONNECT);
        // The log is cleared before the new dialog shows, so refreshUI_bleConnectProcess writes
        // only this attempt's steps into it.
        mBleConnectProcess.setLength(0);
        // Built with an empty message rather than none, so the dialog keeps a message area that
        // later setMessage calls can fill. The reference is kept for disMissBleDialog.
        mBleConnectDialog = new AlertDialog.Builder(mContext)
                .setMessage("")
                .setNegativeButton(mContext.getString(R.string.comm_cancel), null)
                .show();
        // A connect call is made only from the unconnected state. In any other not-connected
        // state, the dialog only shows steps reported from elsewhere.
        if (state == BluetoothLEService.Bluetooth_UNCONNECT) {
            BluetoothLEService.connect();
        }
        // Returns false even when a connection was just started, so the caller's action has to be
        // repeated once the phone is connected.
        return false;
    }
}
