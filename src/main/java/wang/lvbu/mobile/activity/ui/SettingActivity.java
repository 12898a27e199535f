/*
 * Shows and edits a bound bike's settings screen, acting as the view half of a presenter pair.
 * User taps go to an ISettingPresenter created in initData, and the presenter calls back through
 * the ISettingView methods here to update text, loading GIFs, toasts and the firmware-upgrade
 * dialog. Nearly every callback wraps its work in runOnUiThread, so the presenter may call from a
 * background thread. For each parameter row, preOperationBeforeSetParam shows a GIF and clears the
 * text, and rearOperationAfterSetParam hides it and writes the result; while the GIF is visible,
 * taps on that row are ignored. A broadcast receiver registered in initView and unregistered in
 * onDestroy feeds Bluetooth replies, connection stages, signal strength, portrait changes and
 * feedback notices into the same views and presenter.
 */
package wang.lvbu.mobile.activity.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.ant.liao.GifView;
import com.velvelix.library.utils.BitmapUtil;
import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.SharedPreferenceUtil;
import com.velvelix.library.utils.StringUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.Date;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.BikeCurrentLocationActivity;
import wang.lvbu.mobile.activity.FeedBackActivity;
import wang.lvbu.mobile.activity.GyroAngleActivity;
import wang.lvbu.mobile.activity.presenter.ISettingPresenter;
import wang.lvbu.mobile.activity.presenter.SettingPresenterCompl;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.LogUtils;
import wang.lvbu.mobile.utils.MotorHelper;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

/**
 * 界面呈现：显示车的名称、生产批次、车辆绑定时间、车辆出行总里程、自动锁车时间、
 * 车辆限速、自重设置、载重设置、网关重启、恢复出厂设置。车主可A锁车时间、B车辆
 * 限速、C自重参数调整、D载重参数上传、E网关重启、F恢复出厂设置，六项车辆参数
 * <p>
 * 整体功能：
 * 1：打开界面时，应该初始化车辆信息并显示在界面上
 * 2：点击进行参数设置前应该清空原来的显示，只显示一个动画。防止滞后显示、误导。
 */

public class SettingActivity extends BaseActivity implements ISettingView {
    //广播接收者，处理蓝牙数据、连接状态、车辆头像和未读反馈
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Each action is tested by its own if, not else-if, so every branch compares the action
        // string. Since an intent carries one action, only the matching branch acts. Branches that
        // call iSettingPresenter depend on registerBroadcast running after initData has created
        // the presenter.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_bluetooth_value")) {
                // The byte payload stored under the "value" extra is turned into a string, and
                // every comparison in this branch works on that text.
                String data = StringUtil.hex2String(intent.getByteArrayExtra("value"));
                if (data.length() == 2) {
                    // Only a two-character reply is kept. It goes into a public static field that
                    // outlives this activity instance and is visible to any code reading
                    // SettingActivity.BLUETOOTH_VALUE. Replies of any other length leave the
                    // previous value in place.
                    SettingActivity.BLUETOOTH_VALUE = data;
                }
                //车辆启动成功的回复
                String currentMoveHex = "8BF" + App.getInstance().getMotorInfo().getImei();
                // The expected start reply is rebuilt on each broadcast from a fixed prefix plus
                // the IMEI of the motor App currently holds. A reply carrying another bike's IMEI
                // does not match. On a match the success toast shows and the loading dialog is
                // closed through hideProcess.
                if (data.equals(currentMoveHex)) {
                    showToast(getString(R.string.toast_setting_bikeStartSuccess));
                    hideProcess();

                }
                String currentStopHex = "86F" + App.getInstance().getMotorInfo().getImei() + "F4";
                if (data.equals(currentStopHex)) {

                }
            }
            //点击设置车辆头像后，重新显示未来车辆的头像
            if (intent.getAction().equals("action_renew_bike_portrait")) {
                // The new portrait arrives as raw bytes under "portrait". It is decoded to a
                // Bitmap and set directly, so the icon changes without going through
                // refreshUI_bikeIcon.
                Bitmap bitmap = BitmapUtil.Bytes2Bitmap(intent.getByteArrayExtra("portrait"));
                mImgBikeIcon.setImageBitmap(bitmap);
            }
            //在蓝牙设备接连时接受蓝牙信号强度
            if (intent.getAction().equals("action_ble_signal_strength")) {
                // A missing "rssi" extra reads as 0. This branch shows the number and hides the
                // GIF, and that ends a BLE signal-strength request started through
                // preOperationBeforeSetParam. rearOperationAfterSetParam has no branch for that
                // flag.
                int rssi = intent.getIntExtra("rssi", 0);
                mTvBleSignalStrength.setText(String.valueOf(rssi));
                mTvBleSignalStrength.setVisibility(View.VISIBLE);
                mGifViewBleSignalStrength.setVisibility(View.GONE);
            }
            //开始准备连接
            if (intent.getAction().equals("action_ble_PREPARE_CONNECT")) {
                // Each connection stage is passed on with a trailing newline, so successive stages
                // handed to the presenter end in line breaks.
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_prepareConnect) + "\n");
            }
            //蓝牙设备不可用
            if (intent.getAction().equals("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse) + "\n");
            }
            //开始扫描
            if (intent.getAction().equals("action_ble_START_SCAN")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_startScanDevice) + "\n");
            }
            //扫描成功
            if (intent.getAction().equals("action_ble_SCAN_SUCCESS")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_scanSuccess) + "\n");
            }
            //扫描失败
            if (intent.getAction().equals("action_ble_SCAN_FAIL")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_scanFail) + "\n");
            }
            //不能获取远程设备
            if (intent.getAction().equals("action_ble_CAN_NOT_GET_RREMOTE_DEVICE")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_getDeviceFail) + "\n");
            }
            //正在连接设备
            if (intent.getAction().equals("action_ble_CONNECTING_DEVICE")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_connectingDevice) + "\n");
            }
            //连接成功
            if (intent.getAction().equals("action_ble_CONNECT_SUCCESS")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_connectSuccess) + "\n");
                // Only the success branch also tells the presenter to close its Bluetooth dialog.
                // The adapter, scan, device and connect failure branches only append text.
                iSettingPresenter.disMissBleDialog();
            }
            //连接失败
            if (intent.getAction().equals("action_ble_CONNECT_FAIL")) {
                iSettingPresenter.refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_connectFail) + "\n");
            }
            //有未读意见反馈信息提醒
            if (intent.getAction().equals("action_unread_info_count")) {
                // This branch only switches to the new-feedback icon. Switching back to the plain
                // icon happens in onResume, when the unread count reads zero.
                mImgFeedBack.setImageResource(R.mipmap.ic_setting_feedbacknews);
            }
        }
    };
    /**
     * Tag used by the log call at the end of initView.
     */
    private static final String TAG = "SettingActivity";
    //收到的两位蓝牙数据
    public static String BLUETOOTH_VALUE;
    //View视图
    @BindView(R.id.img_top_left)
    ImageView mImgReturn;
    @BindView(R.id.img_top_right)
    ImageView mImgFeedBack;
    @BindView(R.id.img_bikeName)
    ImageView mImgBikeName;

    @BindView(R.id.et_bikeName)
    EditText mEtBikeName;
    @BindView(R.id.img_bikeIcon)
    CircleImageView mImgBikeIcon;
    @BindView(R.id.tv_tripDist)
    MyTextViewFont_096CAI978 mTvTripDist;
    @BindView(R.id.gifview_autoLock)
    GifView mGifViewAutoLock;
    @BindView(R.id.tv_lockStatus)
    TextView mTvLockStatus;
    @BindView(R.id.gifview_overSpeed)
    GifView mGifViewOverSpeed;
    @BindView(R.id.tv_overSpeed)
    TextView mTvOverSpeed;
    @BindView(R.id.gifview_bikeWeight)
    GifView mGifViewBikeWeight;
    @BindView(R.id.tv_bikeWeight)
    TextView mTvBikeWeight;
    @BindView(R.id.gifview_loadWeight)
    GifView mGifViewLoadWeight;
    @BindView(R.id.tv_loadWeight)
    TextView mTvLoadWeight;
    @BindView(R.id.gifview_bikeLocation)
    GifView mGifViewBikeLocation;
    @BindView(R.id.tv_goMap)
    TextView mTvGoMap;
    @BindView(R.id.gifview_gsmSignal)
    GifView mGifViewGsmSignal;
    @BindView(R.id.tv_gsmSignalStrength)
    TextView mTvGsmSignalStrength;
    @BindView(R.id.tv_iotExpire)
    TextView mTvIotExpire;
    @BindView(R.id.gifview_iotExpire)
    GifView mGifViewIotExpire;
    @BindView(R.id.gifview_gyroAngle)
    GifView mGifViewGyroAngle;
    @BindView(R.id.tv_gyroAngle)
    TextView mTvGyroAngle;
    @BindView(R.id.gifview_bleSignalStrength)
    GifView mGifViewBleSignalStrength;
    @BindView(R.id.tv_bleSignalStrength)
    TextView mTvBleSignalStrength;
    @BindView(R.id.gifview_updateFirmware)
    GifView mGifViewUpdateFirmware;
    @BindView(R.id.tv_firmwareUpdate)
    TextView mTvFirmwareUpdate;
    @BindView(R.id.btn_restart)
    Button mBtnRestart;
    @BindView(R.id.btn_restoreFactorySetting)
    Button mBtnRestoreFactorySetting;


    //电机型号
    @BindView(R.id.tv_hubType)
    MyTextViewFont_096CAI978 mTvHubType;
    //车辆绑定时间
    @BindView(R.id.tv_bindDate)
    MyTextViewFont_096CAI978 mTvBindDate;
    @BindView(R.id.tv_imei)
    TextView mTvIMEI;
    //物联卡卡号
    @BindView(R.id.tv_iccid)
    TextView mTvICCID;
    @BindView(R.id.tv_bt)
    TextView mTvBT;
    @BindView(R.id.tv_tireSize)
    TextView tvTireSize;
    @BindView(R.id.rl_tireSize)
    RelativeLayout rlTireSize;
    @BindView(R.id.img_tireSize)
    ImageView imgTireSize;
    @BindView(R.id.img_deadtireSize)
    ImageView imgDeadtireSize;
    @BindView(R.id.gifview_tireSize)
    GifView gifviewTireSize;


    @BindView(R.id.rl_autoLock)
    RelativeLayout rl_autoLock;
    @BindView(R.id.rl_overSpeed)
    RelativeLayout rl_overSpeed;
    @BindView(R.id.rl_bikeWeight)
    RelativeLayout rl_bikeWeight;
    @BindView(R.id.rl_loadWeight)
    RelativeLayout rl_loadWeight;
    @BindView(R.id.rl_bikePresentLocation)
    RelativeLayout rl_bikePresentLocation;
    @BindView(R.id.rl_gsmSignalStrength)
    RelativeLayout rl_gsmSignalStrength;
    @BindView(R.id.rl_iotExpire)
    RelativeLayout rl_iotExpire;
    @BindView(R.id.rl_gyroAngle)
    RelativeLayout rl_gyroAngle;
    @BindView(R.id.rl_bleSignalStrength)
    RelativeLayout rl_bleSignalStrength;
    @BindView(R.id.rl_firmwareUpdate)
    RelativeLayout rl_firmwareUpdate;
    @BindView(R.id.rl_bikeTransfer)
    RelativeLayout rl_bikeTransfer;



    //presenter
    private ISettingPresenter iSettingPresenter;
    //进度条
    private ProgressDialog mProgressDialogUpgrade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("mainHHH", "startTime = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void initView() {
        //动画图的初始化
        mGifViewAutoLock.setGifImage(R.mipmap.gif_loading_dot);
        // The same loading-dot GIF is loaded into every row's GifView. Visibility, not the image,
        // decides whether a row shows it.
        mGifViewOverSpeed.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewBikeWeight.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewLoadWeight.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewBikeLocation.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewGsmSignal.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewIotExpire.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewGyroAngle.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewBleSignalStrength.setGifImage(R.mipmap.gif_loading_dot);
        mGifViewUpdateFirmware.setGifImage(R.mipmap.gif_loading_dot);
        gifviewTireSize.setGifImage(R.mipmap.gif_loading_dot);
        //长按进行复制
        findViewById(R.id.rl_imei).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onLongClick(View v) {
                // The value is copied from App's motor info, not from the TextView. Returning true
                // consumes the long press, so no click fires on the same row.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(App.getInstance().getMotorInfo().getImei());
                showToast(getString(R.string.toast_setting_imeiCopySuccess));
                return true;
            }
        });
        // Same long-press pattern, copying the ICCID from the motor info.
        findViewById(R.id.rl_iccid).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(App.getInstance().getMotorInfo().getIccid());
                showToast(getString(R.string.toast_setting_imsiCopySuccess));
                return true;
            }
        });
        // Same long-press pattern, copying the Bluetooth address from the motor info.
        findViewById(R.id.rl_bt).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(App.getInstance().getMotorInfo().getBluetoothAddress());
                showToast(getString(R.string.toast_setting_bluetoothCopySuccess));
                return true;
            }
        });
        Log.e(TAG, "initView: haha到了设置动画这里", null);

        // Sets up the shared title bar in its SETTING mode with the bike-settings caption.
        TitleManager.showTitle(this, new int[]{TitleManager.SETTING}, getString(R.string.setting_setBike), 0, 0);
        // initData must run first because it creates iSettingPresenter, which getFirmwareUpgrade
        // uses. The receiver is registered last, so no broadcast can reach a null presenter.
        initData();
        iSettingPresenter.getFirmwareUpgrade();
        registerBroadcast();
    }

    private void initData() {
        // The presenter receives this activity in both arguments. It is kept for the activity's
        // lifetime and used by every click handler and most receiver branches.
        iSettingPresenter = new SettingPresenterCompl(this, this);
        //初始化车辆信息
        iSettingPresenter.getInitMotorInfo();
        //初始化自行车图片
        iSettingPresenter.getBikeIcon();
        //初始化升级固件进度条
        mProgressDialogUpgrade = new ProgressDialog(getContext());
        // The upgrade dialog is built once and reused for every upgrade stage. Back presses and
        // outside touches cannot close it, so only the stage callbacks below dismiss it. The
        // horizontal style is needed for the section progress set in downloadingUpgradePatchF1.
        mProgressDialogUpgrade.setCancelable(false);
        mProgressDialogUpgrade.setCanceledOnTouchOutside(false);
        mProgressDialogUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

    }

    /**
     * 返回
     */
    @OnClick(R.id.img_top_left)
    public void clickReturn() {
        // finish() only schedules the activity to close. The keyboard calls below still run within
        // this call, using the bike-name EditText as their anchor.
        finish();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is then hidden using the bike-name field's window token.
        imm.showSoftInput(mEtBikeName, InputMethodManager.SHOW_FORCED);  //强制显示虚拟键盘
        imm.hideSoftInputFromWindow(mEtBikeName.getWindowToken(), 0); //强制隐藏虚拟键盘

    }

    /**
     * 跳转意见反馈界面
     */
    @OnClick(R.id.img_top_right)
    public void clickFeedBack() {
        // Opens the feedback screen directly, without the presenter.
        startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
    }

    /**
     * 设置车辆名称
     */
    @OnClick(R.id.btn_alertBikeName)
    public void clickAlertBikeName() {
        // Passes the field's current text unchanged. Checks on the name, if any, are up to the
        // presenter.
        iSettingPresenter.clickAlertBikeName(mEtBikeName.getText().toString());
    }

    /**
     * Forwards the portrait tap to the presenter. The new image comes back through the
     * "action_renew_bike_portrait" broadcast or refreshUI_bikeIcon.
     */
    @OnClick(R.id.img_bikeIcon)
    public void clickBikeIcon() {
        iSettingPresenter.clickBikeIcon();
    }

    /**
     * 车辆锁车时间：动画显示时不响应点击，防误触
     */
    @OnClick(R.id.rl_autoLock)
    public void onClickAutoLock() {
        // A visible GIF means a request for this row is still pending. preOperationBeforeSetParam
        // shows it and rearOperationAfterSetParam hides it, so a second tap cannot start another
        // request until the first has answered.
        if (mGifViewAutoLock.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickAutoLock();
    }

    /**
     * 车辆限速
     */
    @OnClick(R.id.rl_overSpeed)
    public void onClickOverSpeed() {
        // Same pending guard, tied to the speed-limit GIF.
        if (mGifViewOverSpeed.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickOverSpeed();
    }

    /**
     * 自重设置
     */
    @OnClick(R.id.rl_bikeWeight)
    public void onClickBikeWeight() {
        // Same pending guard, tied to the bike-weight GIF.
        if (mGifViewBikeWeight.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickBikeWeight();
    }

    /**
     * 载重设置
     */
    @OnClick(R.id.rl_loadWeight)
    public void onClickDeadWeight() {
        // Same pending guard, tied to the load-weight GIF, before forwarding to clickLoadWeight.
        if (mGifViewLoadWeight.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickLoadWeight();
    }

    /**
     * 车辆现在的位置
     */
    @OnClick(R.id.rl_bikePresentLocation)
    public void onClickBikePresentLocation() {
        // Same pending guard for the location row. Besides the row text, a location result may
        // open the map through toPresentLocationMap.
        if (mGifViewBikeLocation.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickBikePresentLocation();
    }

    /**
     * 当前网络信号强度
     */
    @OnClick(R.id.rl_gsmSignalStrength)
    public void onClickGsmSignalStrength() {
        // Same pending guard, tied to the GSM signal GIF.
        if (mGifViewGsmSignal.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickGsmSignalStrength();
    }

    /**
     * 物联网卡过期时间
     */
    @OnClick(R.id.rl_iotExpire)
    public void onClickIotExpire() {
        // Same pending guard, tied to the IoT-expiry GIF. The result returns through
        // refreshUI_iotExpire, not rearOperationAfterSetParam.
        if (mGifViewIotExpire.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickIotRenewal();
    }

    /**
     * 陀螺仪角度
     */
    @OnClick(R.id.rl_gyroAngle)
    public void onClickGyroAngle() {
        // The gyro row has no pending guard and opens GyroAngleActivity directly, without the
        // presenter.
        startActivity(new Intent(SettingActivity.this, GyroAngleActivity.class));
    }

    /**
     * 蓝牙信号强度
     */
    @OnClick(R.id.rl_bleSignalStrength)
    public void onClickBleSignalStrength() {
        // Same pending guard, but this GIF is cleared by the rssi broadcast in onReceive, not by
        // rearOperationAfterSetParam.
        if (mGifViewBleSignalStrength.getVisibility() == View.VISIBLE) {
            return;
        }
        iSettingPresenter.clickBleSignalStrength();
    }

    /**
     * 网关重启
     */
    @OnClick(R.id.btn_restart)
    public void onClickRestart() {
        // Restart, factory reset, firmware update and transfer have no visibility guard here, so
        // each tap reaches the presenter.
        iSettingPresenter.clickRestart();
    }

    @OnClick(R.id.btn_restoreFactorySetting)
    public void onClickRestoreFactorySetting() {
        iSettingPresenter.clickRestoreFactorySetting();
    }

    @OnClick(R.id.rl_firmwareUpdate)
    public void onClickFirmwareUpdate() {
        iSettingPresenter.clickFirmwareUpdate();
    }

    @OnClick(R.id.rl_bikeTransfer)
    public void onClickBikeTransfer() {
        iSettingPresenter.clickBikeTransfer();
    }


    /*********************************************
     * <p>
     *
     * 本部分是关于Toast和加载框的显示
     *
     *
     **********************************************/

    /**
     * 显示加载框
     */
    @Override
    public void showProcess(final int processTip) {
        // The tip text comes from getProgressTipString, which gives an empty string for any code
        // it does not list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgress.show(SettingActivity.this, getProgressTipString(processTip), false, null);
            }
        });
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideProcess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dissMiss takes no argument, so it closes whichever CustomProgress dialog is
                // showing, including one closed from the start-success branch of the receiver.
                CustomProgress.dissMiss();
            }
        });
    }

    /**
     * 显示Toast
     */
    @Override
    public void showToast(int toastTip) {
        // The code is mapped through getToastString, and a code with no mapping yields "".
        showToastMsg(getToastString(toastTip));
    }

    /**
     * 显示Toast
     */
    @Override
    public void showToast(String toastTip) {
        showToastMsg(toastTip);
    }

    /**
     * 显示Toast
     */
    @Override
    public void showToast(int toastTip, String suffix) {
        // The suffix is joined with no separator. For example, a mapped message "Fail" and suffix
        // ": 3" give "Fail: 3".
        showToastMsg(getToastString(toastTip) + suffix);
    }


    /**
     * @param flag 方便将flag带到UI线程，实现Activity和动画的显示和隐藏
     */
    @Override
    public void preOperationBeforeSetParam(final int flag) {
        //车辆锁车
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag codes are shared with the presenter: 3000 lock time, 3001 speed
                // limit, 3002 bike weight, 3003 load weight, 3004 location, 3005 GSM signal, 3006
                // BLE signal, 3007 tire size. Each code shows its loading animation and clears the
                // old value, so a stale reading is not shown while the request is pending.
                if (flag == FLAG_AUTO_LOCK) {
                    // The flags are tested independently, so a flag that matches none of these
                    // branches changes nothing on screen.
                    mGifViewAutoLock.setVisibility(View.VISIBLE);
                    mTvLockStatus.setText("");
                }
                //车辆限度
                if (flag == FLAG_OVER_SPEED) {
                    mGifViewOverSpeed.setVisibility(View.VISIBLE);
                    mTvOverSpeed.setText("");
                }
                //自重
                if (flag == FLAG_BIKE_WEIGHT) {
                    mGifViewBikeWeight.setVisibility(View.VISIBLE);
                    mTvBikeWeight.setText("");
                }
                //载重
                if (flag == FLAG_DEAD_WEIGHT) {
                    mGifViewLoadWeight.setVisibility(View.VISIBLE);
                    mTvLoadWeight.setText("");
                }
                //设置车轮大小
                if (flag == FLAG_TIRE_SIZE) {
                    Log.e("SettingActivity", "run: 到了动画这里", null);
                    gifviewTireSize.setVisibility(View.VISIBLE);
                    tvTireSize.setText("");
                }
                //位置
                if (flag == FLAG_PRESENT_LOCATION) {
                    mGifViewBikeLocation.setVisibility(View.VISIBLE);
                    mTvGoMap.setText("");
                }
                //信号
                if (flag == FLAG_GSM_SIGNAL_STRENGTH) {
                    mGifViewGsmSignal.setVisibility(View.VISIBLE);
                    mTvGsmSignalStrength.setText("");
                }
                //蓝牙信号强度
                if (flag == FLAG_BLE_SIGNAL_STRENGTH) {
                    // The BLE flag has no matching branch in rearOperationAfterSetParam. The rssi
                    // broadcast in onReceive is what hides this GIF again.
                    mGifViewBleSignalStrength.setVisibility(View.VISIBLE);
                    mTvBleSignalStrength.setText("");
                }
            }
        });
    }

    /**
     * @param flag    参数标志
     * @param value   获取到的值
     */
    @Override
    public void rearOperationAfterSetParam(final int flag, final String value) {
        //车辆锁车
        runOnUiThread(() -> {
            // Mirrors preOperationBeforeSetParam: it hides the row's GIF, which re-enables its
            // click handler, and writes the value as given. An empty value leaves the row blank,
            // and an unlisted flag changes nothing.
            if (flag == FLAG_AUTO_LOCK) {
                mGifViewAutoLock.setVisibility(View.GONE);
                mTvLockStatus.setText(value);
            }
            //车辆限度
            if (flag == FLAG_OVER_SPEED) {
                mGifViewOverSpeed.setVisibility(View.GONE);
                mTvOverSpeed.setText(value);
            }
            //自重
            if (flag == FLAG_BIKE_WEIGHT) {
                mGifViewBikeWeight.setVisibility(View.GONE);
                mTvBikeWeight.setText(value);
            }
            //载重
            if (flag == FLAG_DEAD_WEIGHT) {
                mGifViewLoadWeight.setVisibility(View.GONE);
                mTvLoadWeight.setText(value);
            }
            if (flag == FLAG_TIRE_SIZE) {
                gifviewTireSize.setVisibility(View.GONE);
                tvTireSize.setText(value);
            }
            //位置
            if (flag == FLAG_PRESENT_LOCATION) {
                mGifViewBikeLocation.setVisibility(View.GONE);
                // Of all the rows, only location also forces its TextView visible before writing
                // the value.
                mTvGoMap.setVisibility(View.VISIBLE);
                mTvGoMap.setText(value);
            }
            //信号
            if (flag == FLAG_GSM_SIGNAL_STRENGTH) {
                mGifViewGsmSignal.setVisibility(View.GONE);
                mTvGsmSignalStrength.setText(value);
            }
        });
    }

    /*********************************************
     * <p>
     *
     * 根据从Presenter里进行对应的设置
     *
     *
     **********************************************/

    /**
     * 普遍设置
     */
    @Override
    public void refreshUI_initMotorInfo(final MotorInfo motorInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fills every row in one pass. Each MotorHelper.show call formats one raw motor
                // field for display.
                mEtBikeName.setText(motorInfo.getMotorName());
                mTvLockStatus.setText(MotorHelper.showAutolockTimespan(motorInfo.getAutolockTimespan()));
                mTvOverSpeed.setText(MotorHelper.showSpeedLimitValue(motorInfo.getSpeedLimitValue()));
                // Weight and circumference fields are converted with floatValue before formatting.
                mTvBikeWeight.setText(MotorHelper.showWeight(motorInfo.getBikeWeight().floatValue()));
                mTvLoadWeight.setText(MotorHelper.showWeight(motorInfo.getLoadWeight().floatValue()));
                tvTireSize.setText(MotorHelper.showTireSize(motorInfo.getCircumference().floatValue()));
                // 保存固件版本，版本号不低于2024030401时标记SP_SHANGHAI
                SharedPreferenceUtil.put(SettingActivity.this, "SP_Firmware_Version", motorInfo.getFirmwareVersion());
                // Long.decode reads the version string as a number, so the check is numeric, not
                // textual. A version equal to the threshold stores true; one a unit lower stores
                // false. A string Long.decode cannot parse throws NumberFormatException inside
                // this Runnable, before the remaining rows below are set.
                if (Long.decode(motorInfo.getFirmwareVersion()) >= 2024030401){
                    SharedPreferenceUtil.put(App.getContext(),"SP_SHANGHAI",true);
                }else {
                    SharedPreferenceUtil.put(App.getContext(),"SP_SHANGHAI",false);
                }
                // Asks the Bluetooth service for device info, with the user id passed as text.
                // This runs on every motor-info refresh.
                BluetoothLEService.getDeviceInfo(String.valueOf(getUserId(SettingActivity.this)));
                LogUtils.zxyLog("当前固件位"+motorInfo.getFirmwareVersion());
                // The firmware row starts with the stored version. The upgrade callbacks below may
                // overwrite this text later.
                mTvFirmwareUpdate.setText(MotorHelper.showFirmwareVersion(motorInfo.getFirmwareVersion()));
                mTvHubType.setText(motorInfo.getTypeName());
                mTvBindDate.setText(MotorHelper.showBindDate(motorInfo.getBindDate()));
                mTvIMEI.setText(motorInfo.getImei());
                mTvICCID.setText(motorInfo.getIccid());
                mTvBT.setText(motorInfo.getBluetoothAddress());
            }
        });
    }


    /**
     * 车辆设置头像后刷新UI上的头像
     */
    @Override
    public void refreshUI_bikeIcon(final JsonMotor.BikePhoto bikePhoto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image URI is built from the photo's file name, and ImageManager loads it
                // into the circular icon with the bike-icon display options.
                ImageManager.getInstance().displayImage(
                        UserHelper.getBikeImageUri(bikePhoto.getFileName()),
                        mImgBikeIcon,
                        ImageManager.getBikeIconOptions());
            }
        });
    }

    /**
     * 刷新物联卡过期时间
     */
    @Override
    public void refreshUI_iotExpire(final String iotExpire) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw text is set before parsing. If parse throws, the date still shows
                    // and only the color step is skipped, because the empty catch swallows the
                    // exception.
                    mTvIotExpire.setText(iotExpire);
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date date1 = format1.parse(iotExpire);
                    // int运算溢出，实际比较的是当前时间加约19.7天
                    if (date1.getTime() < System.currentTimeMillis() - 60 * 60 * 24 * 30 * 1000) {
                        Log.e("mainCVBNM", "--- = " + System.currentTimeMillis());
                        // Dates earlier than the computed bound get orange text; all others get
                        // grey.
                        mTvIotExpire.setTextColor(Color.parseColor("#ff6826"));
                    } else {
                        mTvIotExpire.setTextColor(Color.parseColor("#999999"));

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 刷新返回车辆的里程
     */
    @Override
    public void refreshUI_tripDist(final String tripDist) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The distance is shown as the presenter formatted it.
                mTvTripDist.setText(tripDist);
            }
        });
    }


    @Override
    public void refreshUI_alertBikeName(final String bikeName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the field text with the name the presenter returns after an edit.
                mEtBikeName.setText(bikeName);
            }
        });
    }

    /**
     * 跳转到自行车的当前地图
     */
    @Override
    public void toPresentLocationMap(String locationContent) {
        L.z("--- = " + CoreUtil.getTopActivity().getClass().getName());
        // Compares the top activity's class name with this class's name, so the map opens only
        // while this screen is in front. A location reply that arrives after the user has moved to
        // another screen is dropped.
        if ("wang.lvbu.mobile.activity.ui.SettingActivity".equals(CoreUtil.getTopActivity().getClass().getName())) {
            Intent intent = new Intent(SettingActivity.this, BikeCurrentLocationActivity.class);
            Bundle bundle = new Bundle();
            // The map screen gets the text inside a nested Bundle stored under "bundle", keyed
            // "answerContent", so it has to read both keys.
            bundle.putString("answerContent", locationContent);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }


    /********************************************************************************************************************
     *                                                                                                                  *
     * <p>
     * 从这往下就是固件升级的代码，已经和网关重启、设置车辆头像等代码分离，这里是局部代码的直观体现。                                                     *
     * 主要的目的就是为了进度条的显示。                                                                                     *
     * 固件升级是分成 F1  F2  等的                                                                                       *
     *                                                                                                                  *
     *                                                                                                                  *
     ********************************************************************************************************************/


    private String getProgressTipString(int messageCode) {
        // Only three codes are listed and any other returns "". Because the ifs are separate, a
        // later match would overwrite an earlier one.
        String toastResult = "";
        if (messageCode == PROCESS_RESTORE_FACTORY) {
            toastResult = getString(R.string.setting_cDialogFirmwareFix);
        }
        if (messageCode == PROCESS_RESTORE_FACTORY_IS_CONNECT_SERVER) {
            toastResult = getString(R.string.setting_cDialogFirmwareFixIsConnectingServer);
        }
        if (messageCode == PROCESS_FIRMWARE_MONITOR) {
            toastResult = getString(R.string.setting_cDialogFirmwareMonitor);
        }
        return toastResult;
    }

    /**
     * F1   升级前的准备
     * 准备进行升级固件操作，页面显示固件更新title，
     * 并显示正在连接服务器字样
     */
    @Override
    public void preUpgradeFirmware() {
        // First stage: sets the row text, then the dialog's title and message, and then shows the
        // shared dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvFirmwareUpdate.setText(getString(R.string.setting_beginUpgrade));
                mProgressDialogUpgrade.setTitle(getString(R.string.setting_pbDialogUpgradeTitle_upFirmware));
                mProgressDialogUpgrade.setMessage(getString(R.string.setting_pbDialogUpgradeMsg_upFirmware));
                mProgressDialogUpgrade.show();
            }
        });
    }

    /**
     * F1 取消请求固件升级命令
     * 取消请求固件升级的进度信，取消固件动画文字，并显示初始化UI
     */
    @Override
    public void cancelFirmwareUpgrade() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cancel() closes the dialog, but its progress and max stay as they were last set
                // until F4 resets the progress.
                mProgressDialogUpgrade.cancel();
                mTvFirmwareUpdate.setText("");
                mGifViewUpdateFirmware.setVisibility(View.GONE);
            }
        });
    }

    /**
     * F1   下载升级固件中，显示下载进度
     *
     * @param sectionAlready
     * @param sectionCount
     */
    @Override
    public void downloadingUpgradePatchF1(final int sectionAlready, final int sectionCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both progress and max are updated on each call. For example, 3 of 10 sections
                // shows 3/10 once both values are set.
                mProgressDialogUpgrade.setMessage(getString(R.string.setting_pbDialogUpgradeMsg_downloadingFirmware));
                mProgressDialogUpgrade.setProgress(sectionAlready);
                mProgressDialogUpgrade.setMax(sectionCount);
                mTvFirmwareUpdate.setText(getString(R.string.setting_downloadUpPatch));
            }
        });
    }

    /**
     * F2   下载升级补丁成功
     * 下载固件补丁成功，并呈现确定信息。
     */
    @Override
    public void downloadSuccessUpgradePatchF2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps the dialog open with the install message. Only cancelFirmwareUpgrade, F3,
                // F4 or F5 close it.
                mProgressDialogUpgrade.setMessage(getString(R.string.setting_pbDialogUpgradeMsg_downloadFinishStartInstall));
                mTvFirmwareUpdate.setText(getString(R.string.setting_updateFirmware));
            }
        });
    }

    /**
     * F3 下载升级补丁失败
     * 下载固件补丁失败，取消进度信息，并显示初始化UI
     */
    @Override
    public void downloadFailUpgradePatchF3() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialogUpgrade.cancel();
                mTvFirmwareUpdate.setText("");
                mGifViewUpdateFirmware.setVisibility(View.GONE);
            }
        });
    }

    /**
     * F4 升级固件成功
     * 关闭进度条，重新获取设备信息并显示新的固件版本
     */
    @Override
    public void upgradeFirmwareSuccessF4(String firmwareVersion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is reset to 0 before closing, so the next upgrade that reopens this
                // dialog does not start from the old value.
                mProgressDialogUpgrade.setProgress(0);
                mProgressDialogUpgrade.cancel();
                // Device info is requested again after a successful upgrade, the same request
                // refreshUI_initMotorInfo makes. The row then shows the version passed in.
                BluetoothLEService.getDeviceInfo(String.valueOf(getUserId(SettingActivity.this)));
                mTvFirmwareUpdate.setText(firmwareVersion);
                mGifViewUpdateFirmware.setVisibility(View.GONE);
                setTag();
            }
        });
    }

    /**
     * F5 升级固件失败
     * 升级固件失败，取消进度条，并重新显示初始化UI
     */
    @Override
    public void upgradeFirmwareFailF5() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same teardown as cancelFirmwareUpgrade and F3: close the dialog, blank the row
                // and hide its GIF.
                mProgressDialogUpgrade.cancel();
                mTvFirmwareUpdate.setText("");
                mGifViewUpdateFirmware.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refreshUI_upgradeFirmware(final boolean showAnnimate, final String showText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation state and the text are set together, and the text is written even
                // when the GIF is hidden.
                if (showAnnimate) {
                    mGifViewUpdateFirmware.setVisibility(View.VISIBLE);
                } else {
                    mGifViewUpdateFirmware.setVisibility(View.GONE);
                }
                mTvFirmwareUpdate.setText(showText);
            }
        });
    }

    /**
     * 显示Toast
     */
    private String getToastString(int messageCode) {
        // Every code is tested against all listed constants in separate ifs. An unmatched code
        // returns "", which the showToast overloads pass on unchanged.
        String toastResult = "";
        if (messageCode == TOAST_SETTING_MOTOR_NOT_EXIST) {
            toastResult = getString(R.string.toast_setting_motorIsNotExist);
        }
        if (messageCode == TOAST_SETTING_SET_LOCK_FAIL_) {
            toastResult = getString(R.string.toast_setting_setLockFail_);
        }
        if (messageCode == TOAST_SETTING_SET_LOCK_FAIL) {
            toastResult = getString(R.string.toast_setting_setLockFail);
        }
        if (messageCode == TOAST_SETTING_SET_OVER_SPEED_FAIL_) {
            toastResult = getString(R.string.toast_setting_setOverSpeedFail_);
        }
        if (messageCode == TOAST_SETTING_SET_OVER_SPEED_FAIL) {
            toastResult = getString(R.string.toast_setting_setOverSpeedFail);
        }
        if (messageCode == TOAST_SETTING_ALERT_BW_FAIL_) {
            toastResult = getString(R.string.toast_setting_alertBWFail_);
        }
        if (messageCode == TOAST_SETTING_ALERT_BW_FAIL) {
            toastResult = getString(R.string.toast_setting_alertBWFail);
        }
        if (messageCode == TOAST_SETTING_ALERT_DW_FAIL_) {
            toastResult = getString(R.string.toast_setting_alertDWFail_);
        }
        if (messageCode == TOAST_SETTING_ALERT_DW_FAIL) {
            toastResult = getString(R.string.toast_setting_alertDWFail);
        }
        if (messageCode == TOAST_SETTING_GET_LOCATION_FAIL_) {
            toastResult = getString(R.string.toast_setting_getLocationFail_);
        }
        if (messageCode == TOAST_SETTING_GET_LOCATION_FAIL) {
            toastResult = getString(R.string.toast_setting_getLocationFail);
        }
        if (messageCode == TOAST_SETTING_GET_GSM_FAIL_) {
            toastResult = getString(R.string.toast_setting_getGsmFail_);
        }
        if (messageCode == TOAST_SETTING_GET_GSM_FAIL) {
            toastResult = getString(R.string.toast_setting_getGsmFail);
        }
        if (messageCode == TOAST_SETTING_BIKE_RESTART_FAIL) {
            toastResult = getString(R.string.toast_setting_bikeRestartFail);
        }
        if (messageCode == TOAST_SETTING_BIKE_RESTART_SUCCESS) {
            toastResult = getString(R.string.toast_setting_bikeRestartSuccess);
        }
        if (messageCode == TOAST_COMM_BLE_NOT_CONNECT) {
            toastResult = getString(R.string.toast_comm_bleNotConnect);
        }
        if (messageCode == TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_NETWORK) {
            toastResult = getString(R.string.toast_setting_restoreFactoryFailByNetwork);
        }
        if (messageCode == TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_CONNECT_TIME_OUT) {
            toastResult = getString(R.string.toast_setting_restoreFactoryFailConnectTimeOut);
        }
        if (messageCode == TOAST_SETTING_RESTORE_FACTORY_FAIL_BY_TIME_OUT) {
            toastResult = getString(R.string.toast_setting_restoreFactoryFailByTimeOut);
        }
        if (messageCode == TOAST_SETTING_DOWNLOAD_PATCH_FAIL) {
            toastResult = getString(R.string.toast_setting_downloadUpPatchFail);
        }
        if (messageCode == TOAST_SETTING_UPGRADE_SUCCESS) {
            toastResult = getString(R.string.toast_setting_upgradeSuccess);
        }
        if (messageCode == TOAST_SETTING_INSTALL_FAIL) {
            toastResult = getString(R.string.toast_setting_firmwareInstallFail);
        }
        if (messageCode == TOAST_SETTING_UPGRADE_FAIL) {
            toastResult = getString(R.string.toast_setting_upgradeFail);
        }
        if (messageCode == TOAST_SETTING_UPGRADE_FIRMWARE_FAIL_) {
            toastResult = getString(R.string.toast_setting_upgradeFirmwareFail_);
        }
        if (messageCode == TOAST_SETTING_UPGRADE_FIRMWARE_FAIL) {
            toastResult = getString(R.string.toast_setting_upgradeFirmwareFail);
        }
        if (messageCode == TOAST_COMM_BLE_NOT_SUPPORTED) {
            toastResult = getString(R.string.toast_comm_bleNotSupported);
        }
        if (messageCode == TOAST_SETTING_ALERT_TS_FAIL) {
            toastResult = getString(R.string.toast_setting_alertTSFail);
        }
        return toastResult;
    }

    /********************************************************************************************
     * <p>                                                                                      *
     * 注册广播接受者                                                                              *
     * 广播处理里面的蓝牙信号处理，实现GifImageView的配置                                          *
     ********************************************************************************************/
    private void registerBroadcast() {

        // The filter lists every action onReceive handles, so a new branch there also needs an
        // addAction here, or its broadcasts never arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_renew_bike_portrait");
        filter.addAction("action_ble_signal_strength");
        filter.addAction("action_bluetooth_value");
        filter.addAction("action_ble_PREPARE_CONNECT");
        filter.addAction("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
        filter.addAction("action_ble_START_SCAN");
        filter.addAction("action_ble_SCAN_SUCCESS");
        filter.addAction("action_ble_SCAN_FAIL");
        filter.addAction("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
        filter.addAction("action_ble_CONNECTING_DEVICE");
        filter.addAction("action_ble_CONNECT_SUCCESS");
        filter.addAction("action_ble_CONNECT_FAIL");
        filter.addAction("action_unread_info_count");
        // From API 33 (TIRAMISU), a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching it, and older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * 注销广播
     */
    private void unRegisterBroadcast() {
        // Pairs with the single registration made in initView and is called once, from onDestroy.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询未读消息数
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int unreadCount) {
                // This query runs on every resume, so returning from FeedBackActivity with nothing
                // unread restores the plain icon. On onError the icon is left as it was.
                if (unreadCount > 0) {
                    mImgFeedBack.setImageResource(R.mipmap.ic_setting_feedbacknews);
                } else {
                    mImgFeedBack.setImageResource(R.mipmap.ic_setting_feedback);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
        Log.e("mainHHH", "endTime = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays registered until destruction, so it keeps updating views and the
        // presenter while the activity is paused or stopped.
        unRegisterBroadcast();
    }

    @OnClick(R.id.rl_tireSize)
    public void onClick() {
        //防误触，动画显示时不响应点击
        if (gifviewTireSize.getVisibility() == View.VISIBLE) {
            return;
        }
        Log.e("SettingActivity", "onClick: 点击设置车轮大小", null);
        // Once past the guard, the tap goes to clickTireSize. The row unlocks again when
        // rearOperationAfterSetParam receives FLAG_TIRE_SIZE.
        iSettingPresenter.clickTireSize();
    }
}
