/*
 * Runs the login screen. The phone and password are checked locally, then posted on a ThreadPool
 * task, and the reply is handled back on the UI thread as a LoginUserStatus. That reply leads to a
 * toast, a prompt to register, or a saved session. A good login starts two more independent pool
 * tasks: one fetches device credentials and opens MQTT, the other fetches the default motor and
 * then opens MainActivity and finishes this screen. A separate path scans for BLE devices named
 * "LvBu motor" or "LvBu bike", lists them in a dialog and connects through BluetoothLEService,
 * while a registered receiver appends that service's progress actions to the dialog's text view.
 */
package wang.lvbu.mobile.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.SharedPreferenceUtil;
import com.velvelix.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.BluetoothListAdapter;
import wang.lvbu.mobile.bean.BluetoothInfoBean;
import wang.lvbu.mobile.bean.LoginUserStatus;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.mqtt.bean.DeviceInfo;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.utils.LogUtils;
import wang.lvbu.mobile.widgets.CustDialog;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {
	
	/**
	 * Marker values for the two server choices; the radio group maps rbSC to RELEASE server mode
	 * and rbCS to DEBUG.
	 */
	public final static int APP_VERSION_SC = 100;
	public final static int APP_VERSION_CS = 101;
	/**
	 * Static, so the last choice outlives this instance; initView overwrites it from getAppVersion
	 * on every creation.
	 */
	private static int App_Version = APP_VERSION_SC;
	@BindView(R.id.btn_login)
	Button mBtnLogin;// 登陆按钮
	@BindView(R.id.et_userPhone)
	EditText mEtUserPhone;// 用户手机号码
	@BindView(R.id.et_userPassword)
	EditText mEtUserPassword;// 用户密码
	@BindView(R.id.tv_forgetPwd)
	TextView mTvForgetPwd;// 忘记密码
	@BindView(R.id.chk_lock)
	CheckBox mChkLock;
	@BindView(R.id.img_bikeIcon)
	ImageView mImgBikeIcon;//电动车图标
	private RadioGroup rgAppVersion;
	private RadioButton rbSC;
	private RadioButton rbCS;
	private Dialog mDialog;
	/**
	 * Filled only inside the login reply callback on the UI thread, and read right after parsing.
	 */
	private LoginUserStatus mLoginUserStatus;
	/**
	 * Captured on the UI thread when login is pressed and then read by the pool task.
	 * getDefaultMotorInfo later saves it as the default account, so a later edit of the field does
	 * not change what is saved.
	 */
	private String mUserPhone;// 用户的手机号码
	private String mUserPwd;// 用户的 密码
	private final String tag = "LoginActivity";
	private TextView mTvTitle;
	/**
	 * Rebuilt on every scanMotor call; the receiver dismisses it on CONNECT_SUCCESS.
	 */
	private Dialog mDialogBleConnect;
	private Button mBtnSure;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created only on JELLY_BEAN_MR2 or later, and the same instance is passed to both startLeScan
	 * and stopLeScan.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private ListView mLstBluetooth;
	/**
	 * Backing list of the device adapter, kept in step with mLstAddress: an address is added to
	 * both at once and both are cleared together, so contains() on mLstAddress tells whether a row
	 * already exists.
	 */
	private List<BluetoothInfoBean> mBluetoothInfoBeanList;
	private List<String> mLstAddress;
	private TextView mTvScan;
	private ImageView mImgRefresh;
	private Animation mOperatingAnim;
	private LinearInterpolator mLinearInterpolator;// 匀速旋转的插值器
	private BluetoothListAdapter mLeDeviceListAdapter;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * True from startLeScan until either the manual stop or the delayed stop runs; the refresh
	 * button reads it to choose between stop and restart.
	 */
	private boolean mScanning = false;
	/**
	 * Created during field setup on the UI thread, so the delayed scan stop runs there too and may
	 * touch views.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Stays null until the first scanMotor, which is why the receiver and
	 * refreshUI_bleConnectProcess check it before writing.
	 */
	private TextView tvConnectProcess;
	/**
	 * Each handled action appends one localized line to the progress text. PREPARE_CONNECT first
	 * clears it, so every connection attempt starts with an empty log. The branches are separate
	 * ifs, so an intent matches at most one action string.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_ble_PREPARE_CONNECT")) {
				if (tvConnectProcess != null)
					tvConnectProcess.setText("");
				refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_prepareConnect) + "\n");
			}
			if (intent.getAction().equals("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE")) {
				refreshUI_bleConnectProcess(
						getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse) + "\n");
			}
			if (intent.getAction().equals("action_ble_START_SCAN")) {
				refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_startScanDevice) + "\n");
			}
			if (intent.getAction().equals("action_ble_SCAN_SUCCESS")) {
				refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_scanSuccess) + "\n");
			}
			if (intent.getAction().equals("action_ble_SCAN_FAIL")) {
				refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_scanFail) + "\n");
			}
			if (intent.getAction().equals("action_ble_CAN_NOT_GET_RREMOTE_DEVICE")) {
				refreshUI_bleConnectProcess(
						getString(R.string.xml_comm_bluetoothStatus_getDeviceFail) + "\n");
			}
			if (intent.getAction().equals("action_ble_CONNECTING_DEVICE")) {
				refreshUI_bleConnectProcess(
						getString(R.string.xml_comm_bluetoothStatus_connectingDevice) + "\n");
			}
			if (intent.getAction().equals("action_ble_CONNECT_SUCCESS")) {
				refreshUI_bleConnectProcess(
						getString(R.string.xml_comm_bluetoothStatus_connectSuccess) + "\n");
				// On success the scan dialog is closed and the restart prompt follows; the other
				// actions only append text.
				mDialogBleConnect.dismiss();
				alertRestartMotor();

			}
			if (intent.getAction().equals("action_ble_CONNECT_FAIL")) {
				refreshUI_bleConnectProcess(getString(R.string.xml_comm_bluetoothStatus_connectFail) + "\n");
			}
		}
	};

	/**
	 * ButterKnife.bind must follow setContentView and come before initView, because initView uses
	 * the bound fields mEtUserPhone and mImgBikeIcon.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		initView();
	}

	@Override
	protected void initView() {
		rgAppVersion = (RadioGroup) findViewById(R.id.rgAppVersion);
		rbSC = (RadioButton) findViewById(R.id.rbSC);
		rbCS = (RadioButton) findViewById(R.id.rbCS);
		// Restores the saved choice. If the stored value matches neither constant, no radio button
		// is checked.
		App_Version = getAppVersion(this);
		if (App_Version==APP_VERSION_SC){
			rbSC.setChecked(true);
		}
		if (App_Version==APP_VERSION_CS){
			rbCS.setChecked(true);
		}
		// The listener is attached after the restore, so setChecked above does not fire it and
		// does not re-save the value or change ServerConfig mode.
		rgAppVersion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbSC) {
					App_Version = APP_VERSION_SC;
					ServerConfig.USE_SERVER_MODE = ServerConfig.Mode.RELEASE;
				}
				if (checkedId == R.id.rbCS) {
					App_Version = APP_VERSION_CS;
					ServerConfig.USE_SERVER_MODE = ServerConfig.Mode.DEBUG;
				}
				// The choice is persisted through the application instance, so it survives this
				// activity.
				setAppVersion(App.getInstance(), App_Version);
			}
		});
		mEtUserPhone.setText(getDefaultAccount());
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerBroadcast();
		mBluetoothInfoBeanList = new ArrayList<>();
		mLstAddress = new ArrayList<>();// 单独列表，只放置设备的地址，用于判断是否存在重复的设备
		mLinearInterpolator=new LinearInterpolator();// 匀速
		mOperatingAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.rotate_scan);
		mOperatingAnim.setInterpolator(mLinearInterpolator);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The callback can arrive off the UI thread, so all work is posted to it: the two
			// lists and the adapter are only touched there. A known address just has its rssi
			// updated, stored as a string (for example -67 becomes "-67"). An unknown one is added
			// only if its name equals a target name ignoring case, so "LVBU MOTOR" is accepted,
			// while a device with a null name fails equalsIgnoreCase and is skipped.
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mLstAddress.contains(device.getAddress())) {// 判断是否存在相同的设备，有相同的设备，就更新设备的信号强度即可。
								for (int i = 0; i < mBluetoothInfoBeanList.size(); i++) {
									if (mBluetoothInfoBeanList.get(i).getAddress().equals(device.getAddress())) {
										mBluetoothInfoBeanList.get(i).setRssi(rssi + "");
									}
								}
							} else {
								if ("LvBu motor".equalsIgnoreCase(device.getName())|| "LvBu bike".equalsIgnoreCase(device.getName())) {// 只添加名称匹配的设备
									BluetoothInfoBean mBluetoothInfo = new BluetoothInfoBean();
									mBluetoothInfo.setName(device.getName());
									mBluetoothInfo.setAddress(device.getAddress());
									mBluetoothInfo.setRssi(rssi + "");
									mLstAddress.add(device.getAddress());
									mBluetoothInfoBeanList.add(mBluetoothInfo);
									L.e("main_BLE", "source = " + mBluetoothInfo.getAddress() + " size = " + mBluetoothInfoBeanList.size());
								}
							}
							// Runs after every callback, including ignored devices. It relies on
							// scanMotor creating mLeDeviceListAdapter before startLeScan.
							mLeDeviceListAdapter.notifyDataSetChanged();
						}
					});
				}
			};
		}

		// The long press flips the SP_SHANGHAI boolean, which defaults to false. getDeviceInfo
		// reads the same key to pick its endpoint and its MQTT connect call, so a change takes
		// effect on the next login.
		mImgBikeIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (!(boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
					SharedPreferenceUtil.put(App.getContext(), "SP_SHANGHAI", true);
					ToastUtil.showShortToast(LoginActivity.this, "启用新节点");
				} else {
					SharedPreferenceUtil.put(App.getContext(), "SP_SHANGHAI", false);
					ToastUtil.showShortToast(LoginActivity.this, "启用旧节点");
				}
				return true;
			}
		});
	}

	@OnClick(R.id.btn_login)
	public void onClickLogin() {
		loginRequest();
	}

	@OnClick(R.id.tv_forgetPwd)
	public void onClickForgetPwd() {
		forgetPwd();
	}

	/**
	 * The tv_restart text opens the BLE scan and connect dialog.
	 */
	@OnClick(R.id.tv_restart)
	public void onClickRestart() {
		scanMotor();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// These strings must match the receiver's branches exactly; an action added here without a
		// branch is received but ignored.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_ble_PREPARE_CONNECT");
		intentFilter.addAction("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
		intentFilter.addAction("action_ble_START_SCAN");
		intentFilter.addAction("action_ble_SCAN_SUCCESS");
		intentFilter.addAction("action_ble_SCAN_FAIL");
		intentFilter.addAction("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
		intentFilter.addAction("action_ble_CONNECTING_DEVICE");
		intentFilter.addAction("action_ble_CONNECT_SUCCESS");
		intentFilter.addAction("action_ble_CONNECT_FAIL");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 注销广播
	 */
	private void unRegisterBroadcast() {
		unregisterReceiver(broadcastReceiver);
	}


	/**
	 * Three guards run before any UI is built: no BLE feature, no adapter, or Bluetooth off. The
	 * first two only toast. When Bluetooth is off, the system enable request is launched and the
	 * method returns without scanning.
	 */
	private void scanMotor() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			showToastMsg(getString(R.string.toast_comm_bleNotSupported));
			return;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.toast_comm_bluetoothNotOpen, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				return;
			}
		}

		// Any current link is dropped before a new device list is shown.
		BluetoothLEService.disConnect();
		mLeDeviceListAdapter = new BluetoothListAdapter(LoginActivity.this, mBluetoothInfoBeanList, true);// 适配器
		View view = LayoutInflater.from(this).inflate(R.layout.view_bike_list, null);
		mLstBluetooth = (ListView) view.findViewById(R.id.lst_bluetooth);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvConnectProcess = (TextView) view.findViewById(R.id.tv_connectProcess);
		mBtnSure = (Button) view.findViewById(R.id.btn_ok);
		mTvScan = (TextView) view.findViewById(R.id.tv_scan);
		mImgRefresh = (ImageView) view.findViewById(R.id.img_refresh);
		// This adapter is the one attached to the list. It shares mBluetoothInfoBeanList with the
		// scan callback, so additions appear after notifyDataSetChanged.
		mLeDeviceListAdapter = new BluetoothListAdapter(LoginActivity.this, mBluetoothInfoBeanList);// 适配器
		mLstBluetooth.setAdapter(mLeDeviceListAdapter);// 列表设置适配器
		// The address is read before the lists are cleared, because clearing would invalidate
		// position. The scan then stops, the list is swapped for the progress text, and the
		// address is stored on the app's MotorInfo before connect(), which takes no address
		// argument. Any exception is only logged.
		mLstBluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 列表设置条目点击事件
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					BluetoothLEService.disConnect();
					String address = mBluetoothInfoBeanList.get(position).getAddress();// 点击条目，获取条目的蓝牙地址
					mLstAddress.clear();
					mBluetoothInfoBeanList.clear();
					scanLeDevice(false, LoginActivity.this);// 停止扫描
					mLstBluetooth.setVisibility(View.GONE);
					tvConnectProcess.setVisibility(View.VISIBLE);
					App.getInstance().getMotorInfo().setBluetoothAddress(address);
					BluetoothLEService.connect();// 连接
				} catch (Exception e) {
					Log.e("main_BLE","e = "+e.toString());
				}
			}
		});
		// Scanning starts before the dialog is shown; the delayed stop is scheduled inside
		// scanLeDevice.
		scanLeDevice(true, LoginActivity.this);// 开始扫描
		// Refresh always returns to the list view. While scanning it acts as stop; otherwise it
		// empties both lists, refreshes the adapter so old rows vanish, and starts a new
		// ten-second scan.
		mImgRefresh.setOnClickListener(new View.OnClickListener() {// 刷新按钮点击事件监听
			@Override
			public void onClick(View v) {
				mLstBluetooth.setVisibility(View.VISIBLE);
				tvConnectProcess.setVisibility(View.GONE);
				mTvTitle.setText(getString(R.string.bluetoothList_Bluetooth));
				if (mScanning) {// 停止扫描
					scanLeDevice(false, LoginActivity.this);
				} else {
					// 清空列表中的数据，清空适配器中的数据
					mLstAddress.clear();
					mBluetoothInfoBeanList.clear();
					mLeDeviceListAdapter.notifyDataSetChanged();
					scanLeDevice(true, LoginActivity.this);// 开始扫描
				}
			}
		});

		/** 设置取消按钮的监听 */
		CustDialog.Builder builder = new CustDialog.Builder(this, view);// 创建自定义的对话框创建器对象
		// Closing the dialog clears found devices, stops scanning and drops any connection, so the
		// next scanMotor starts from nothing.
		builder.setOKDialogButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mLstAddress.clear();
						mBluetoothInfoBeanList.clear();
						scanLeDevice(false, LoginActivity.this);
						BluetoothLEService.disConnect();
						dialog.dismiss();
					}
				});
		mDialogBleConnect = builder.create();// 创建对话框
		mDialogBleConnect.show();// 显示对话框
	}

	/**
	 * 提示重启电机的对话框
	 */
	private void alertRestartMotor() {
		// Runs after a BLE connection succeeds. Confirming sends a one-byte command over
		// Bluetooth, and the toast follows the boolean that sendSwitchByBluetooth returns;
		// cancelling sends nothing.
		String msg = getString(R.string.setting_dialogResetMsg);
		new AlertDialog.Builder(this).setTitle(getString(R.string.setting_dialogResetTitle)).setMessage(msg)
				.setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {// 设置确定按钮
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
						byte[] sendDataByBluetooth = new byte[] { 51 };
						if (BluetoothLEService.sendSwitchByBluetooth(sendDataByBluetooth)) {
							showToastMsg(getString(R.string.toast_setting_resetSuccess));
						} else {
							showToastMsg(getString(R.string.toast_setting_resetFail));
						}
					}
				}).setNegativeButton(getString(R.string.comm_cancel), new DialogInterface.OnClickListener() {// 设置取消按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}
    /**
     * Checked means the password is masked, unchecked means it is shown; see checkPwdStatus.
     */
    @OnCheckedChanged(R.id.chk_lock)
    void onChecked(boolean isChecked){
        checkPwdStatus(isChecked);
    }

	/**
	 * 
	 * @description 扫描设备 void
	 * @param enable
	 *            是否开始扫描
	 * @param context
	 *            设备列表的上下文
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void scanLeDevice(final boolean enable, final Context context) {
		// Enabling drops a stop still pending from an earlier scan, posts a stop to run 10000 ms
		// later, then starts the spinner and the scan. Disabling stops at once. Both branches need
		// mBluetoothAdapter and mImgRefresh, which scanMotor sets first.
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				@Override
				public void run() {
					mScanning = false;
					mImgRefresh.clearAnimation();// 清除动画
					mTvScan.setText(context.getString(R.string.bluetoothList_scan));
					mBluetoothAdapter.stopLeScan(mLeScanCallback);// 停止设备的扫描
					((Activity) context).invalidateOptionsMenu();
				}
			}, 10000);// 设置十秒钟后，停止设备的扫描
			mScanning = true;
			mImgRefresh.startAnimation(mOperatingAnim);
			mTvScan.setText(context.getString(R.string.bluetoothList_stop));
			mBluetoothAdapter.startLeScan(mLeScanCallback);// 开始设备的扫描
		} else {
			mScanning = false;
			mImgRefresh.clearAnimation();
			mTvScan.setText(context.getString(R.string.bluetoothList_scan));
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		((Activity) context).invalidateOptionsMenu();
	}

	/**
	 * 登陆操作
	 */
	private void loginRequest() {
		// The checks run in order: empty phone, empty password, then length under six. For
		// example, "12345" passes the first two and is rejected with the length toast. Nothing is
		// sent until all three pass.
		mUserPhone = mEtUserPhone.getText().toString();
		mUserPwd = mEtUserPassword.getText().toString();
		if (mUserPhone.length() == 0) {
			showToastMsg(getString(R.string.toast_login_phoneCanNotNull));
			return;
		}
		if (mUserPwd.length() == 0) {
			showToastMsg(getString(R.string.toast_login_pwdCanNotNull));
			return;
		}
		if (mUserPwd.length() < 6) {
			showToastMsg(getString(R.string.toast_login_pwdLengthUnderSix));
			return;
		}
		/** 网络请求开启进度条 */
		mDialog = CoreUtil.showProgressDialog(LoginActivity.this, getString(R.string.login_dialogIsLogin));
		mDialog.setCancelable(false);// 不消失
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("phone", mUserPhone);
				params.put("password", mUserPwd);
				params.put("characteristic", getCharacteristic());
				params.put("origin", getOrigin());
				// The blocking HTTP call runs on the pool thread, and its result goes back through
				// runOnUiThread because the handling shows dialogs and toasts.
				final String source = HttpHelp.getData("api/user/Get_JsonUser_LoginUserStatus", params, false, getContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog.isShowing()) {// 隐藏进度条
							mDialog.dismiss();
						}
						// checkSource decides whether the body is parsed or turned into a message
						// by source2Message. A body that fails Gson parsing shows the exception
						// text and stops.
						if (HttpHelp.checkSource(source)) {
							// 响应中含有token，不写入日志
							Log.e("mainFGH", "source received");
							try {
								mLoginUserStatus = new Gson().fromJson(source, LoginUserStatus.class);
							} catch (Exception e) {
								showToastMsg(e.getMessage());
								return;
							}
							if (mLoginUserStatus.getRegistered()) {
								if (mLoginUserStatus.getPasswordRight()) {
									// saveUserInfo stores the token with saveToken before
									// getDefaultMotorInfo reads getToken(). The two follow-up
									// tasks are queued separately, so their order is not fixed.
									saveUserInfo(mLoginUserStatus);
									getDeviceInfo(String.valueOf(mLoginUserStatus.getUserId()));
									Log.e("mainMQTT", "--------------------bbbbb------------------");
									getDefaultMotorInfo();
								} else {
									showToastMsg(getString(R.string.toast_login_pwdError));
								}
							} else {
								// For an unregistered phone, a dialog offers registration and
								// passes the trimmed phone to RegisterActivity in a "phone"
								// bundle.
								View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.view_phone_num_error,
										null);// 加载自定义的布局文件
								CustDialog.Builder builder = new CustDialog.Builder(LoginActivity.this, view);// 创建自定义的对话框创建器对象
								final String phone = mEtUserPhone.getText().toString().trim();
								String msg = getString(R.string.login_dialogUserNotExist) + phone + getString(R.string.login_dialogPhoneIsRight);
                                ((TextView) view.findViewById(R.id.tv_message)).setText(msg);// 设置自定义view 里面的控件提示内容
                                Dialog dialog = builder.setCancelDialogButton(new DialogInterface.OnClickListener() { // 设置取消按钮的监听
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										})
										.setOKDialogButton(new DialogInterface.OnClickListener() { // 设置确定按钮的监听
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
                                                Bundle bundle = new Bundle();
                                                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                                bundle.putString("phone", phone);
                                                intent.putExtra("bundle", bundle);
                                                startActivity(intent);
											}
										}).create();// 创建对话框
								// The dialog is shown only when the top activity's class name is
								// LoginActivity, so a reply that arrives after leaving this screen
								// shows nothing.
								Activity activity = CoreUtil.getTopActivity();
								if (activity != null && LoginActivity.class.getName().equals(activity.getClass().getName())) {// 如果页面不是当前页面，就不要显示对话框。
									dialog.show();
								}
							}
						} else {
							Log.e("mainFGH", "source = " + source);
							showToastMsg(HttpHelp.source2Message(getContext(), source));
						}
					}
				});
			}
		});
	}

	/**
	 * 忘记密码
	 */
	private void forgetPwd() {
        // Opens FoundPwdActivity with the current phone text, untrimmed, under "phone" in a nested
        // bundle.
        Intent intent = new Intent(LoginActivity.this, FoundPwdActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("bundle", bundle);
        bundle.putString("phone", mEtUserPhone.getText().toString());
        startActivity(intent);
    }

	// 密码可见性的禁用与启用
	private void checkPwdStatus(boolean isChecked) {
		// After swapping the transformation, the cursor is moved to the end of the password text.
		if (isChecked) {// 密码不可见
			mEtUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {// 密码可见
			mEtUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		Editable etable = mEtUserPassword.getText();// 重置光标位置
		Selection.setSelection(etable, etable.length());
	}

	/**
	 * 获取默认的车辆信息
	 */
	private void getDefaultMotorInfo() {
		// Whether or not the reply passes checkSource, the phone is saved as the default account,
		// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes. Only a
		// valid reply saves the motor and resets its stored Bluetooth connect state to 0.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("token", getToken());
				final String source = HttpHelp.getData("api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken", params, true, getContext());
				runOnUiThread(() -> {
					if (HttpHelp.checkSource(source)) {
						MotorInfo motorInfo = new Gson().fromJson(source, MotorInfo.class);
						App.getInstance().saveMotor(motorInfo);
						saveMotorDefault_bluetooth_connect_state(LoginActivity.this, BluetoothLEService.Bluetooth_UNCONNECT);
					}
					setDefaultAccount(LoginActivity.this, mUserPhone);
					startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
				});
			}
		});
	}

	private void getDeviceInfo(String userId) {
		// userIdentity is the first 16 characters of the MD5 of getCharacteristic(). SP_SHANGHAI
		// selects both the endpoint and the MQTT connect method, so the two always agree. Any
		// failure, including a null or unparsable response, is printed and skips both the saving
		// and the MQTT start.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				LogUtils.zxyLog("getDeviceInfo userId=" + userId);
				String userIdentity = CommonUtil.MD5(getCharacteristic()).substring(0, 16);
				Map<String, Object> params = new HashMap<>();
				//用户系统标识（必填） and表示安卓
				params.put("userOrigin", "and");
				//用户标识（必填）分配规则是取用户特征码字符串MD5加密后的前16位
				params.put("userIdentity", userIdentity);
				//用户ID（必填）
				params.put("userId", userId);

				LogUtils.zxyLog("and:" + userIdentity + ":" + userId);
				final String response = HttpHelp.getData((boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)?"iot/Get_JsonIot_UserInfo_shanghai" : "iot/Get_JsonIot_UserInfo", params, true, getContext());
				// 响应中含有设备密钥，不写入日志
				LogUtils.zxyLog("response received");
				try {
					DeviceInfo info = new Gson().fromJson(response, DeviceInfo.class);
					// 保存device信息
					BaseActivity.setDeviceInfo(LoginActivity.this, DeviceInfoEnum.DEVICE_ID, info.getDeviceId());
					BaseActivity.setDeviceInfo(LoginActivity.this, DeviceInfoEnum.DEVICE_SECRET, info.getDeviceSecret());
					BaseActivity.setDeviceInfo(LoginActivity.this, DeviceInfoEnum.DEVICE_NAME, info.getDeviceName());
					//获取deviceId,secret后开启MQTT连接
					if ((boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
						BluetoothLEService.connectMQTTShangHai();
					} else {
						BluetoothLEService.connectMQTT();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 把登录的信息保存到本地
	 * 
	 * @param loginUserStatus
	 *            登录时服务器返回的数据对象
	 */
	private void saveUserInfo(LoginUserStatus loginUserStatus) {
		// Stores token, userId as a long and phone, then sets the alias from the userId text and
		// sets the tag.
		Log.e("mainHHHH", "HH = " + loginUserStatus.getUserId());
		saveToken(this, loginUserStatus.getToken());
		saveUserId(this, loginUserStatus.getUserId().longValue());
        savePhone(this, mUserPhone);
		setAlias(loginUserStatus.getUserId() + "");
		setTag();
	}

	/**
	 * 
	 * @description 刷新UI界面，显示蓝牙连接进度
	 * void
	 * @param msg
	 */
	private void refreshUI_bleConnectProcess(String msg) {
		// Appends to the existing text rather than replacing it, so progress lines build up until
		// PREPARE_CONNECT clears them.
		if (tvConnectProcess != null) {
			String data = tvConnectProcess.getText() + msg;
			tvConnectProcess.setText(data);
		}
	}
	
	/**
	 * Closes the login progress dialog if it is still up, ends a Bluetooth scan and its pending
	 * stop, closes the scan dialog and unregisters the receiver registered in initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		mHandler.removeCallbacksAndMessages(null);
		if (mScanning) {
			scanLeDevice(false, LoginActivity.this);
		}
		if (mDialogBleConnect != null && mDialogBleConnect.isShowing()) {
			mDialogBleConnect.dismiss();
		}
		unRegisterBroadcast();
	}

}
