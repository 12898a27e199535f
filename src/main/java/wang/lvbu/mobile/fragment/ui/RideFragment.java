/*
 * Drives the ride dashboard for the bike held in App's MotorInfo. It shows speed, battery,
 * temperature, trip totals, lock and Bluetooth state, and the assistant mode with its power-level
 * and uphill sliders. Clicks, long presses, composer buttons, slider releases and horizontal
 * flings go to an IRidePresenter, which answers through the refreshUI_ and show methods; most of
 * these post their view work with runOnUiThread. MotorInfo is both read and written here, so the
 * stored mode, power level and uphill values follow what the screen shows. initFragmentData relies
 * on builderView having run first, onResume redraws everything and starts the presenter's timer,
 * onPause stops it, and onDestroy unregisters the broadcast receiver.
 */
package wang.lvbu.mobile.fragment.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.ant.liao.GifView;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.utils.StringUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.FeedBackActivity;
import wang.lvbu.mobile.activity.RideGestureTipActivity;
import wang.lvbu.mobile.activity.RideRecordTrackActivity;
import wang.lvbu.mobile.activity.ui.SimpleOperatorActivity;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.fragment.BaseFragment;
import wang.lvbu.mobile.fragment.presenter.IRidePresenter;
import wang.lvbu.mobile.fragment.presenter.RidePresenterCompl;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.widgets.pathbutton.ComposerLayout;
import wang.lvbu.mobile.zxing.CaptureActivity;

/**
 * 主页 --> 骑行
 */
public class RideFragment extends BaseFragment implements IRideView, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * These two title-bar images are looked up with findWidget in builderView rather than bound by
     * ButterKnife; the settings image is also swapped to an unread badge by the receiver and by
     * onResume.
     */
    private ImageView mImgSetting, mImgAddBike;

    /**
     * Created in initFragmentData and read on every touch by the root view's listener set in
     * builderView, so it must exist before the first touch reaches that view.
     */
    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mOnSlideGestureListener;

    /**
     * Formats gradient values stored in tenths of a degree. With the optional integer digit, 25
     * gives "2.5", 5 gives ".5" and 0 gives ".0", which refreshUI_gradientAndPowerLevel turns into
     * "0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.0");

    @BindView(R.id.img_offLine)
    ImageView mImgOffLine;

    @BindView(R.id.gv_bluetooth_loading)
    GifView mGifBluetoothLoading;

    @BindView(R.id.img_uncomplicated)
    ImageView mImgUncomplicated;

    @BindView(R.id.img_userCurrentTrack)
    ImageView mImgUserCurrentTrack;

    @BindView(R.id.img_lock)
    ImageView mImgLock;

    @BindView(R.id.img_bluetooth)
    ImageView mImgBluetooth;

    @BindView(R.id.img_assistantMode)
    ImageView mImgAssistantMode;

    @BindView(R.id.progressbar_electric)
    ProgressBar mPbElectric;

    @BindView(R.id.progressbar_temperature)
    ProgressBar mPbTemperature;

    @BindView(R.id.tv_temperature)
    TextView mTvTemperature;

    @BindView(R.id.tv_speed)
    TextView mTvSpeed;

    @BindView(R.id.tv_electric)
    TextView mTvElectric;

    @BindView(R.id.composerLayout)
    ComposerLayout mComposerLayout;

    @BindView(R.id.tv_assistantMode)
    TextView mTvAssistantMode;

    @BindView(R.id.tv_assistantModeCustom)
    TextView mTvAssistantModeCustom;

    @BindView(R.id.seekBar_powerLevel)
    SeekBar mSeekBarPowerLevel;

    @BindView(R.id.tv_powerLevel)
    TextView mTvPowerLevel;

    @BindView(R.id.seekbar_gradient)
    SeekBar mSeekBarGradient;

    @BindView(R.id.seekbar_uphill_powerLevel)
    SeekBar mSeekBarUpHillPowerLevel;

    @BindView(R.id.tv_tripDist)
    TextView mTvTripDist;

    @BindView(R.id.tv_tripDistUphill)
    TextView mTvTripDistUpHill;

    @BindView(R.id.tv_tripTime)
    TextView mTvTripTime;

    @BindView(R.id.tv_averageSpeed)
    TextView mTvAverageSpeed;

    @BindView(R.id.tv_maxSpeed)
    TextView mTvMaxSpeed;

    @BindView(R.id.tv_consumeJoule)
    TextView mTvConsumeJoule;

    @BindView(R.id.tv_consumeUnit)
    TextView mTvConsumeUnit;

    @BindView(R.id.ll_speed)
    LinearLayout mLlSpeed;

    @BindView(R.id.ll_uphill)
    LinearLayout mLlUphill;

    /**
     * Built in builderView with this view and fa; every user command on this screen is routed
     * through it.
     */
    private IRidePresenter iFragmentPresenter;

    /**
     * Slider values captured in onStartTrackingTouch, before a drag changes them. The refresh
     * methods restore them when the presenter passes the OLD_ values, so a bar can go back to
     * where the drag began. The gradient snapshot is never below 10.
     */
    private int mOldPowerLevel, mOldGradient, mOldUpHillPowerLevel;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ride,container,false);
    }

    @Override
    public void builderView(View view) {
        Log.e("mainHHH","RideStartTime = "+ DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        // Must run before any @BindView field is used, both in the typeface setup below and in
        // initFragmentData.
        ButterKnife.bind(this, view);
        // Every touch on the root view goes to the gesture detector, and its result decides
        // whether the touch is consumed; only flings are acted on, by OnSlideGestureListener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // The presenter is created before initFragmentData registers listeners whose callbacks
        // call it.
        iFragmentPresenter = new RidePresenterCompl(this,fa);
        // The settings and add-bike icons live in the activity's title bar, outside this
        // fragment's layout, so they are found through the activity's view tree.
        mImgSetting = findWidget(fa,R.id.img_top_left);
        mImgAddBike = findWidget(fa,R.id.img_top_right);
        mGifBluetoothLoading.setGifImage(R.mipmap.gif_loading_circle);
        // Typeface.createFromAsset throws if the font asset is missing. The same typeface is
        // applied to every numeric text view below.
        Typeface typeface = Typeface.createFromAsset(fa.getAssets(), "number_style.TTF");
        mTvSpeed.setTypeface(typeface);
        mTvTripDist.setTypeface(typeface);
        mTvTripDistUpHill.setTypeface(typeface);
        mTvTripTime.setTypeface(typeface);
        mTvAverageSpeed.setTypeface(typeface);
        mTvMaxSpeed.setTypeface(typeface);
        mTvConsumeJoule.setTypeface(typeface);
        mTvPowerLevel.setTypeface(typeface);
        mTvTemperature.setTypeface(typeface);
        mTvElectric.setTypeface(typeface);
    }

    @Override
    public void initFragmentData() {
        // Icons for the composer menu's child buttons, in this order; clickComposer hands the
        // tapped child view to the presenter, which tells them apart.
        int[] modeIcons = {R.mipmap.ic_ride_manual, R.mipmap.ic_ride_commuting,
                R.mipmap.ic_ride_leisure, R.mipmap.ic_ride_exercise, R.mipmap.ic_ride_uphill};
        // The menu sits at the bottom centre, and its radius is 70 dp converted to pixels for this
        // screen's density.
        mComposerLayout.init(modeIcons,R.mipmap.ic_ride_mode, R.mipmap.ic_ride_mode_rotate,
                ComposerLayout.CENTERBOTTOM, (int) DensityUtil.dp2px(fa, 70f), 150);

        mOnSlideGestureListener = new OnSlideGestureListener();
        // The detector is built here rather than in builderView, but the touch listener installed
        // there reads this field each time it fires.
        mGestureDetector = new GestureDetector(fa,mOnSlideGestureListener);
        mImgSetting.setOnClickListener(this);
        mImgAddBike.setOnClickListener(this);
        // Every composer child shares one listener that forwards the clicked view unchanged.
        mComposerLayout.setButtonsOnClickListener(clickComposer);         // 设置子按钮点击事件
        // All three sliders share this fragment as listener; the callbacks tell them apart with a
        // switch on the bar's id.
        mSeekBarPowerLevel.setOnSeekBarChangeListener(this);
        mSeekBarGradient.setOnSeekBarChangeListener(this);
        mSeekBarUpHillPowerLevel.setOnSeekBarChangeListener(this);
        // Registered on fa here and unregistered on fa in onDestroy; the two calls must stay
        // paired.
        registerBroadcast();
    }

    /**
     * Turns horizontal flings into navigation: a rightward fling opens the current-trip track
     * screen and a leftward one opens the simple operator screen. Every other callback returns
     * false or does nothing.
     */
    private class OnSlideGestureListener implements GestureDetector.OnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null when the detector did not see the down event, so both
            // are checked before reading coordinates.
            if (e1!=null && e2!=null){
                float distanceX = e2.getRawX() - e1.getRawX();
                float distanceY = e2.getRawY() - e1.getRawY();
                // Rightward fling: more than 100 px to the right, velocity above 50, and more
                // horizontal than vertical. Example: down at (100, 300), up at (260, 340),
                // velocityX 800 gives distanceX 160 > 100 and 160 > 40, so the track screen opens.
                if (distanceX>100 && velocityX>50 && Math.abs(distanceX)>Math.abs(distanceY)){
                    MotorInfo motorInfo = App.getInstance().getMotorInfo();
                    // Only a bound bike (id above 0) opens the screen, but the fling is reported
                    // as handled in either case.
                    if (motorInfo.getMotorId()>0){
                        Bundle bundle = new Bundle();
                        // The trip kind, bike id and name travel inside a nested Bundle stored
                        // under the extra key "bundle".
                        bundle.putString("tripKind", "tripNow");
                        bundle.putLong("motorId",motorInfo.getMotorId());
                        bundle.putString("motorName",motorInfo.getMotorName());
                        Intent intent = new Intent(fa, RideRecordTrackActivity.class);
                        intent.putExtra("bundle",bundle);
                        // REORDER_TO_FRONT brings an existing instance of the activity forward
                        // instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        fa.overridePendingTransition(R.anim.move_left_in, R.anim.move_right_out);
                    }
                    return true;
                }
                // Leftward fling: the start point lies more than 100 px right of the end point.
                // Leftward velocity is negative, so its magnitude is tested here, whereas the
                // rightward test uses the signed value.
                if (e1.getRawX() - e2.getRawX() > 100 && Math.abs(velocityX)>50 && Math.abs(distanceX)>Math.abs(distanceY)) {
                    if (App.getInstance().getMotorInfo().getMotorId()>0){
                        Intent intent = new Intent();
                        intent.setClass(fa, SimpleOperatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Started for result with code 101, but onActivityResult acts only on code
                        // 100, so this result is passed to super only.
                        startActivityForResult(intent, 101);
                        fa.overridePendingTransition(R.anim.move_right_in, R.anim.move_left_out);
                    }
                    return true;
                }
            }
            // Flings that are too short, too slow or mostly vertical fall through unhandled.
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        // Handles only the two title-bar images registered in initFragmentData; the add-bike image
        // is passed to the presenter along with the click.
        switch (v.getId()) {
            case R.id.img_top_left:
                iFragmentPresenter.clickSetting();
                break;
            case R.id.img_top_right:
                iFragmentPresenter.clickAddBike(mImgAddBike);
                break;
        }
    }

    @OnClick(R.id.img_offLine)
    public void onClickOffLineIcon(){
        // The offline icon opens the feedback screen directly, without going through the
        // presenter.
        startActivity(new Intent(fa, FeedBackActivity.class));
    }

    @OnClick(R.id.img_userCurrentTrack)
    public void onClickCurrentTrack() {
        iFragmentPresenter.clickCurrentTrack();
    }

    @OnClick(R.id.img_uncomplicated)
    public void onClickUnComplicated() {
        iFragmentPresenter.clickUnComplicated();
    }

    @OnClick(R.id.img_bluetooth)
    public void onClickBluetooth() {
        iFragmentPresenter.clickBluetooth();
    }

    @OnClick(R.id.img_lock)
    public void onClickLock() {
        iFragmentPresenter.clickLock();
    }

    @OnLongClick(R.id.tv_speed)
    public boolean onLongClickSpeed() {
        // Clearing the trip is tied to a long press on the speed readout; returning true consumes
        // it so no click is delivered afterwards.
        iFragmentPresenter.clickClearTrip();
        return true;
    }

    /**
     * Shared by every composer child; the presenter decides what to do from the view it receives.
     */
    private View.OnClickListener clickComposer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iFragmentPresenter.clickComposer(v);
        }
    };

    /**
     * Updates only the label while a bar moves; nothing is sent to the bike until
     * onStopTrackingTouch. The label is rewritten only when the stored mode matches the bar: "01"
     * for the power-level bar, "05" for the two uphill bars.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String assistantModeId = App.getInstance().getMotorInfo().getAssistantMode();
        switch (seekBar.getId()){
            case R.id.seekBar_powerLevel:
                if ("01".equals(assistantModeId)) {
                    mTvPowerLevel.setText(mSeekBarPowerLevel.getProgress() + "%");
                }
                break;
            case R.id.seekbar_gradient:
                // The bar's own value is read and raised to at least 10. Calling setProgress(10)
                // fires this callback again with 10, which then passes unchanged. Example:
                // dragging to 4 snaps the bar to 10 and the label reads "1.0°/" followed by the
                // uphill level.
                progress = mSeekBarGradient.getProgress();
                if (progress < 10){
                    progress = 10;
                    seekBar.setProgress(10);
                }
                if ("05".equals(assistantModeId)) {
                    mTvPowerLevel.setText(decimalFormat.format(progress/10.0)+"°/"+mSeekBarUpHillPowerLevel.getProgress()+"%");
                }
                break;
            case R.id.seekbar_uphill_powerLevel:
                // Moving the uphill power bar still takes the angle from the gradient bar, raising
                // it to 10 for the label only, without moving that bar.
                progress = mSeekBarGradient.getProgress();
                if (progress < 10){
                    progress = 10;
                }
                if ("05".equals(assistantModeId)) {
                    mTvPowerLevel.setText(decimalFormat.format(progress/10.0)+"°/"+mSeekBarUpHillPowerLevel.getProgress()+"%");
                }
                break;
        }
    }

    /**
     * Records each bar's value as the drag starts, so the refresh methods can restore it when the
     * presenter sends an OLD_ value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.seekBar_powerLevel:
                mOldPowerLevel = mSeekBarPowerLevel.getProgress();
                break;
            case R.id.seekbar_gradient:
                mOldGradient = mSeekBarGradient.getProgress();
                if (mOldGradient < 10){
                    mOldGradient = 10;
                }
                break;
            case R.id.seekbar_uphill_powerLevel:
                mOldUpHillPowerLevel = mSeekBarUpHillPowerLevel.getProgress();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Skips sending a command while the host activity is finishing.
        if (fa.isFinishing()) {
            return;
        }
        String assistantModeId = App.getInstance().getMotorInfo().getAssistantMode();
        String value;
        int gradient,powerLevel;
        switch (seekBar.getId()){
            case R.id.seekBar_powerLevel:
                if ("01".equals(assistantModeId)) {
                    // Produces a two-digit string by adding 100 and keeping characters 1 and 2.
                    // Example: 7 becomes "107" and then "07"; 45 becomes "145" and then "45".
                    value = ""+(mSeekBarPowerLevel.getProgress()+100);
                    value = value.substring(1,3);
                    Log.e("mainVBNMKL","value = "+value);
                    iFragmentPresenter.adjustPowerLevel(value);
                }
                break;
            case R.id.seekbar_gradient:
                // Unlike the power-level case, the gradient and uphill power values are sent
                // whatever mode is stored, as raw bar values, with the gradient in tenths of a
                // degree.
                gradient = mSeekBarGradient.getProgress();
                iFragmentPresenter.adjustUpHillGradient(gradient);
                break;
            case R.id.seekbar_uphill_powerLevel:
                powerLevel = mSeekBarUpHillPowerLevel.getProgress();
                iFragmentPresenter.adjustUpHillPowerLevel(powerLevel);
                break;
        }
    }

    // 显示骑行进度
    @Override
    public void showProcess(int tipCode) {
        // Shows a progress dialog that cannot be cancelled, with text chosen from the code; an
        // unknown code gives an empty text.
        CustomProgress.show(fa, getProgressTipString(tipCode), false, null);
    }

    /**
     * Each code is compared separately and the last match wins; a code that matches none returns
     * "".
     */
    private String getProgressTipString(int code){
        String tipString = "";
        if (code == PROGRESS_TIP_UN_LOCK){
            tipString = getString(R.string.ride_cpUnLockIng);
        }

        if (code == PROGRESS_TIP_LOCKING){
            tipString = getString(R.string.ride_cpLockIng);
        }

        if (code == PROGRESS_TIP_CUT_ASSISTANT_MODE){
            tipString = getString(R.string.ride_cpCutAssistantModeIng);
        }

        if (code == PROGRESS_ADJUST_POWER_LEVEL){
            tipString = getString(R.string.ride_cpAdjustHelpLevelIng);
        }

        if (code == PROGRESS_ADJUST_UPHILL_GRADIENT){
            tipString = getString(R.string.ride_cpAdjustGradientIng);
        }

        if (code == PROGRESS_SAVE_RIDE_RECORD){
            tipString = getString(R.string.ride_cpSaveRideRecordIng);
        }
        return tipString;
    }

    @Override
    public void hideProcess() {
        // Also called from onPause, so a dialog never stays up while the screen is paused.
        CustomProgress.dissMiss();
    }

    @Override
    public void showToast(int code) {
        // Bluetooth_CONNECTED is the state shown by the "unconnect" icon in refreshUI_bluetooth.
        // When neither Bluetooth nor the network is available, that message replaces whatever the
        // caller asked to show.
        if (fa.getMotorDefault_bluetooth_connect_state() != BluetoothLEService.Bluetooth_CONNECTED &&
                !NetWorkUtil.isNetworkAvailable(fa)) {
            fa.showToastMsg(getString(R.string.toast_comm_bluetoothAndNetworkNotConnect));
        } else {
            fa.showToastMsg(getToastString(code));
        }
    }

    @Override
    public void showToast(String msg) {
        // Applies the same no-Bluetooth, no-network check as the int overload before showing the
        // caller's text.
        if (fa.getMotorDefault_bluetooth_connect_state() != BluetoothLEService.Bluetooth_CONNECTED &&
                !NetWorkUtil.isNetworkAvailable(fa)) {
            fa.showToastMsg(getString(R.string.toast_comm_bluetoothAndNetworkNotConnect));
        } else {
            fa.showToastMsg(msg);
        }
    }

    @Override
    public void showToast(int code, String des) {
        if (fa.getMotorDefault_bluetooth_connect_state() != BluetoothLEService.Bluetooth_CONNECTED &&
                !NetWorkUtil.isNetworkAvailable(fa)) {
            fa.showToastMsg(getString(R.string.toast_comm_bluetoothAndNetworkNotConnect));
        } else {
            // The description is appended directly after the looked-up text, with no separator.
            fa.showToastMsg(getToastString(code) + des);
        }
    }

    /**
     * Toast 提示 --- 只设计 骑行页面中所用到的
     *
     * @return Toast String
     */
    private String getToastString(int code) {
        // Same lookup pattern as getProgressTipString: separate comparisons, and "" when no code
        // matches, which shows an empty toast.
        String tipString = "";
        if (code == TOAST_LOCK_FAIL) {             // 上锁指令发送失败
            tipString = getString(R.string.toast_ride_lockFail);
        }
        if (code == TOAST_UNLOCK_FAIL) {        // 开锁指令发送失败
            tipString = getString(R.string.toast_ride_unLockFail);
        }
        if (code == TOAST_COMM_BLE_NOT_SUPPORT) {          // BLE 不支持
            tipString = getString(R.string.toast_comm_bleNotSupport);
        }
        if (code == TOAST_COMM_BLUETOOTH_NOT_OPEN) {       // 蓝牙没有开启
            tipString = getString(R.string.toast_comm_bluetoothNotOpen);
        }
        if (code == TOAST_COMM_BLE_CONNECTING) {        // 蓝牙正在连接
            tipString = getString(R.string.toast_comm_bleConnecting);
        }
        if (code == TOAST_COMM_NOT_BIND_CAR) {      // 未绑定车辆
            tipString = getString(R.string.toast_comm_notBindCar);
        }
        if (code == TOAST_CUT_ASSISTANT_MODE_FAIL) { // 切换辅助模式失败
            tipString = getString(R.string.toast_ride_cutAssistantModeFail);
        }
        if (code == TOAST_ADJUST_POWER_LEVEL_FAIL) {  // 调整助力等级失败
            tipString = getString(R.string.toast_ride_adjustHelpLevelFail);
        }
        if (code == TOAST_ADJUST_GRADIENT_FAIL){  // 调整上坡助力坡度失败
            tipString = getString(R.string.toast_ride_adjustGradientFail);
        }
        if (code == TOAST_RERECORD_MILEAGE_FAIL){  // 记录真实行驶里程数失败
            tipString = getString(R.string.toast_ride_reRecordMileageFail);
        }
        // A second mileage-failure code, with its own string resource.
        if (code == TOAST_RERECORD_MILEAGE_FAIL_){
            tipString = getString(R.string.toast_ride_reRecordMileageFail_);
        }
        return tipString;
    }

    @Override
    public void refreshUI_bluetooth() {
        // Posted to the UI thread, so it may be called from any thread, including the broadcast
        // receiver and onResume.
        fa.runOnUiThread(() -> {                // 更新蓝牙图标，以及蓝牙
            // Only the scan, connecting, connected and unconnected states change anything; any
            // other value leaves the icon and animation as they are.
            int btsState = fa.getMotorDefault_bluetooth_connect_state();
            // Scanning and connecting keep the loading animation visible. Unconnected hides it but
            // still shows the connected icon.
            if (btsState == BluetoothLEService.Bluetooth_SCAN || btsState == BluetoothLEService.Bluetooth_CONNECTING) {
                if (mGifBluetoothLoading != null) {
                    mGifBluetoothLoading.setVisibility(View.VISIBLE);
                }
                mImgBluetooth.setImageResource(R.mipmap.ic_ride_bluetooth_connected);
            }
            if (btsState == BluetoothLEService.Bluetooth_CONNECTED) {
                if (mGifBluetoothLoading != null) {
                    mGifBluetoothLoading.setVisibility(View.GONE);
                }
                mImgBluetooth.setImageResource(R.mipmap.ic_ride_bluetooth_unconnect);
            }
            if (btsState == BluetoothLEService.Bluetooth_UNCONNECT) {
                if (mGifBluetoothLoading != null) {
                    mGifBluetoothLoading.setVisibility(View.GONE);
                }
                mImgBluetooth.setImageResource(R.mipmap.ic_ride_bluetooth_connected);
            }
        });
    }

    @Override
    public void refreshUI_lockStatus(boolean lockStatus) {
        // Broadcasts the new state for other screens before swapping the icon. It fires on every
        // call, including from onResume and refreshUI_afterBindNewBike; this fragment's own
        // receiver does not listen for that action.
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRefreshLockStatusBroadCast(String.valueOf(lockStatus));
                if (lockStatus){
                    mImgLock.setImageResource(R.mipmap.ic_ride_locked);
                }else{
                    mImgLock.setImageResource(R.mipmap.ic_ride_unlocked);
                }
            }
        });
    }

    @Override
    public void refreshUI_assistantMode(String assistantModeId) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty mode id stops the update before anything is stored or changed.
                if (StringUtil.isEmpty(assistantModeId)){
                    return;
                }

                // Stored first so that the refreshUI_powerLevel and
                // refreshUI_gradientAndPowerLevel runnables posted below read the new mode when
                // they run.
                App.getInstance().getMotorInfo().setAssistantMode(assistantModeId);

                // For any mode other than "01", the branch below shows the mode label and icon and
                // hides the power bar and uphill row; only "05" also keeps the custom label
                // visible. The switch that follows then fills in text and icons.
                if (!"01".equals(assistantModeId)) {
                    if ("".equals(assistantModeId)) {
                        mTvAssistantMode.setVisibility(View.GONE);
                        mTvAssistantModeCustom.setVisibility(View.VISIBLE);
                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mImgAssistantMode.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.VISIBLE);
                    } else {                                                    // 非手动模式
                        if ("05".equals(assistantModeId)) {         // 上坡模式
                            mTvAssistantModeCustom.setVisibility(View.VISIBLE);
                        } else {
                            mTvAssistantModeCustom.setVisibility(View.GONE);
                        }
                        mTvAssistantMode.setVisibility(View.VISIBLE);
                        mImgAssistantMode.setVisibility(View.VISIBLE);
                        mTvPowerLevel.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.GONE);
                        mLlUphill.setVisibility(View.GONE);
                    }
                }

                switch (assistantModeId) {          // 辅助模式 （ 实际 ）
                    case "01":                        // 手动模式
                        mTvAssistantMode.setVisibility(View.GONE);
                        mImgAssistantMode.setVisibility(View.GONE);
                        mLlUphill.setVisibility(View.GONE);
                        if (isAdded()) {
                            mTvAssistantModeCustom.setText(getString(R.string.xml_ride_handMode));
                        }
                        mTvAssistantModeCustom.setVisibility(View.VISIBLE);
                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mSeekBarPowerLevel.setVisibility(View.VISIBLE);
                        // refreshUI_powerLevel posts another runnable, so the bar is filled after
                        // this one finishes, using the stored power level.
                        refreshUI_powerLevel(App.getInstance().getMotorInfo().getPowerLevel());
                        break;
                    case "02":
                        // getString throws when the fragment is not attached to an activity, so
                        // these calls check isAdded first.
                        if (isAdded()) {
                            mTvAssistantMode.setText(getString(R.string.ride_modeOfLeisure));
                        }
                        if (isAdded()) {
                            mImgAssistantMode.setImageResource(R.mipmap.ic_ride_leisure_bar);
                        }
                        break;
                    case "03":
                        if (isAdded()) {
                            mTvAssistantMode.setText(getString(R.string.ride_modeOfExercise));
                        }
                        if (isAdded()) {
                            mImgAssistantMode.setImageResource(R.mipmap.ic_ride_exercise_bar);
                        }
                        break;
                    case "04":
                        mTvAssistantMode.setText(getString(R.string.ride_modeOfCommute));
                        mImgAssistantMode.setImageResource(R.mipmap.ic_ride_commuting_bar);
                        break;
                    case "05":
                        // Mode "05" first draws the stored gradient and uphill level, then queues
                        // getCurrentGradientAndPowerLevel on ThreadPool to run off the UI thread.
                        int gradient = App.getInstance().getMotorInfo().getUphillGradient();         // 上坡坡度
                        int upHillPowerLevel = App.getInstance().getMotorInfo().getUphillPowerLevel();   // 上坡助力等级
                        refreshUI_gradientAndPowerLevel(gradient,upHillPowerLevel);
                        Log.e("mainPPMS","gradient = "+App.getInstance().getMotorInfo().getUphillGradient()+" level = "+App.getInstance().getMotorInfo().getUphillPowerLevel());
                        ThreadPool.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                iFragmentPresenter.getCurrentGradientAndPowerLevel();
                            }
                        });

                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mLlUphill.setVisibility(View.VISIBLE);
                        mTvAssistantModeCustom.setText(getString(R.string.ride_modeOfUphill));
                        mTvAssistantMode.setVisibility(View.GONE);
                        mImgAssistantMode.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * 绑定新车后 刷新界面
     */
    @Override
    public void refreshUI_afterBindNewBike() {
        // These setText calls are made directly, not posted, so this method must be called on the
        // UI thread. The refresh calls below then redraw everything from the newly bound bike's
        // MotorInfo.
        mTvTemperature.setText("-.-℃");
        mTvElectric.setText("-.-%");
        mTvSpeed.setText("-.-");
        mPbElectric.setProgress(0);
        mPbTemperature.setProgress(0);

        refreshUI_bluetooth();
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        refreshUI_titleName(motorInfo.getMotorName());
        refreshUI_lockStatus(motorInfo.getLockStatus());
        refreshUI_powerLevel(motorInfo.getPowerLevel());
        refreshUI_assistantMode(motorInfo.getAssistantMode());
        refreshUI_isMotorOnLine();
    }

    @Override
    public void refreshUI_initAllInfo() {
        // Also updates views directly, so it must be called on the UI thread. Unlike
        // refreshUI_afterBindNewBike, it resets the trip totals as well.
        mTvTemperature.setText("-.-℃");
        mTvElectric.setText("-.-%");                       // 电池电量
        mTvSpeed.setText("-.-");
        mPbElectric.setProgress(0);
        mPbTemperature.setProgress(0);
        mTvTripDist.setText("-.-");
        mTvTripDistUpHill.setText("-.-");
        mTvTripTime.setText("-.-");
        mTvAverageSpeed.setText("-.-");
        mTvMaxSpeed.setText("-.-");
        mTvConsumeJoule.setText("-.-");
    }

    @Override
    public void refreshUI_voltage(final String voltage, final int batteryPower) {
        // The voltage text is shown exactly as given, and batteryPower becomes the bar's progress.
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvElectric.setText(voltage);                 // 电池电量
                mPbElectric.setProgress(batteryPower);
            }
        });
    }

    @Override
    public void refreshUI_titleName(final String motorName) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title view belongs to the activity's title bar and is looked up again on
                // every call.
                TextView tvMotorName = findWidget(fa, R.id.top_title_tv);
                tvMotorName.setText(motorName);
            }
        });
    }

    @Override
    public void refreshUI_powerLevel(int powerLevel) {
        // OLD_POWER_LEVEL (9999) is treated as "no real value": the level the user had before
        // dragging is shown again instead.
        final int finalPowerLevel = powerLevel == OLD_POWER_LEVEL ? mOldPowerLevel : powerLevel;
        
        // Decides by the mode at run time. An empty mode shows "0%" with an empty bar, then
        // returns because it is not "01". Any other non-"01" mode leaves the bar alone. In "01"
        // the value is also written back to MotorInfo. Example: a drag from 30 to 60 followed by
        // OLD_POWER_LEVEL puts the bar back at 30 and stores 30.
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MotorInfo motorInfo = App.getInstance().getMotorInfo();
                if ("".equals(motorInfo.getAssistantMode())) {
                    mTvPowerLevel.setText("0%");
                    mSeekBarPowerLevel.setProgress(0);
                }
                if (!"01".equals(motorInfo.getAssistantMode())) {
                    return;
                }

                mTvPowerLevel.setText(finalPowerLevel +"%");
                mSeekBarPowerLevel.setProgress(finalPowerLevel);
                motorInfo.setPowerLevel(finalPowerLevel);
            }
        });
    }

    @Override
    public void refreshUI_isMotorOnLine() {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               MotorInfo motorInfo = App.getInstance().getMotorInfo();
               // The offline icon appears only for a bound bike (id above 0) that is reported
               // offline; with no bike it stays hidden.
               if (!motorInfo.getIsOnline() && motorInfo.getMotorId() > 0){
                   mImgOffLine.setVisibility(View.VISIBLE);
               }else {
                   mImgOffLine.setVisibility(View.GONE);
               }
            }
        });
    }

    @Override
    public void refreshUI_temperature(float temperature) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reading below -100 counts as no reading and shows the placeholder with an
                // empty bar. Otherwise the bar gets the value truncated toward zero, so 36.8 gives
                // 36.
                if (temperature < -100) {
                    mTvTemperature.setText("-.-℃");
                    mPbTemperature.setProgress(0);
                } else {
                    mTvTemperature.setText(CommonUtil.showTemperature(temperature));
                    mPbTemperature.setProgress((int) temperature);
                }
            }
        });
    }

    /**
     * 刷新 骑行速率
     *
     */
    @Override
    public void refreshUI_speed(float speed) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative speed blanks the readout. The "0.0" pattern keeps one decimal and a
                // leading zero, so 12.34 gives "12.3" and 0.04 gives "0.0".
                if (speed < 0) {
                    mTvSpeed.setText("");
                } else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    mTvSpeed.setText(df.format(speed));
                }
            }
        });
    }

    @Override
    public void refreshUI_Trip(final long tripDist,
                              final long tripDistUphill,
                              final long tripTime,
                              final float averageSpeed,
                              final float maxSpeed,
                              final long consumeJoule) {
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Formatting is left to CommonUtil. The unit label switches between calorie and
                // kilocalorie depending on whether CommonUtil.getCalorie(consumeJoule) is below
                // 1000, and isAdded guards getString.
                mTvTripDist.setText(CommonUtil.showTripDist(tripDist));
                mTvTripDistUpHill.setText(CommonUtil.showTripDist(tripDistUphill));
                mTvTripTime.setText(CommonUtil.showTripTime(tripTime));
                mTvAverageSpeed.setText(CommonUtil.showSpeed(averageSpeed));
                mTvMaxSpeed.setText(CommonUtil.showSpeed(maxSpeed));
                mTvConsumeJoule.setText(CommonUtil.showCalorie(consumeJoule));
                if (CommonUtil.getCalorie(consumeJoule) < 1000){
                    if (isAdded()) mTvConsumeUnit.setText(getString(R.string.comm_unitE_calorie));
                }else{
                    if (isAdded()) mTvConsumeUnit.setText(getString(R.string.comm_unitE_kCalorie));
                }
            }
        });
    }

    @Override
    public void refreshUI_gradientAndPowerLevel(int uphillGradient, int upHillPowerLevel) {
        int finalGradient = uphillGradient;
        int finalPowerLevel = upHillPowerLevel;

        // OLD_UPHILL_GRADIENT means go back to the gradient held when the drag started.
        // CURRENT_UPHILL_GRADIENT means keep whatever the gradient bar shows now. Any other number
        // is used as the gradient itself.
        if (finalGradient == OLD_UPHILL_GRADIENT){
            finalGradient = mOldGradient;
        }else if(finalGradient == CURRENT_UPHILL_GRADIENT){
            finalGradient = mSeekBarGradient.getProgress();
        }

        // OLD_UPHILL_POWER_LEVEL and CURRENT_UPHILL_POWER_LEVEL do the same job for the uphill
        // power level: restore the level from before the drag, or keep the bar's current value.
        if (finalPowerLevel == OLD_UPHILL_POWER_LEVEL){
            finalPowerLevel = mOldUpHillPowerLevel;
        }else if(finalPowerLevel == CURRENT_UPHILL_POWER_LEVEL){
            finalPowerLevel = mSeekBarUpHillPowerLevel.getProgress();
        }

        // The special values are resolved before posting, so a CURRENT_ value reads the bar at
        // call time, not when the runnable runs.
        final int finalGradientPW = finalGradient;
        final int finalPowerLevelPW = finalPowerLevel;
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Outside mode "05" nothing changes, and MotorInfo is not updated either.
                if (!"05".equals(App.getInstance().getMotorInfo().getAssistantMode())){
                    return;
                }
                mSeekBarGradient.setProgress(finalGradientPW);
                Log.e("AssistantTANTT","finalGradientPW = "+finalGradientPW);
                mSeekBarUpHillPowerLevel.setProgress(finalPowerLevelPW);
                // Example: a gradient of 25 with level 40 shows "2.5°/40%"; a gradient of 0
                // formats as ".0" and is shown as "0°/40%"; 5 stays ".5".
                String tvText = decimalFormat.format(finalGradientPW/10.0);
                if (".0".equals(tvText)){
                    tvText = "0";
                }
                mTvPowerLevel.setText(tvText +"°/"+ finalPowerLevelPW +"%");

                // Written back so that the next switch to mode "05" in refreshUI_assistantMode
                // starts from these values.
                App.getInstance().getMotorInfo().setUphillGradient(finalGradientPW);
                App.getInstance().getMotorInfo().setUphillPowerLevel(finalPowerLevelPW);
            }
        });
    }

    @Override
    public void toCaptureActivity() {
        Intent bindBikeToCaptureIt = new Intent(fa, CaptureActivity.class);
        // Request code 100 is the only one onActivityResult forwards to the presenter's
        // afterBindBike.
        startActivityForResult(bindBikeToCaptureIt, 100);
    }


    @Override
    public void showSetTipPopWindow() {
        // Hands the fragment's root view to the presenter.
        iFragmentPresenter.showSetTipPopWindow(getView());
    }

    /**
     * The cast is unchecked: the type is whatever the caller assigns to. A view of a different
     * type fails with ClassCastException at that assignment, and an id not in the activity's views
     * gives null.
     */
    private <T extends View> T findWidget(BaseActivity mActivity, int id) {
        return (T) mActivity.findViewById(id);
    }

    /**
     * 发送广播 刷新车辆锁状态的 UI
     *
     * @param lockState 锁状态
     */
    private void sendRefreshLockStatusBroadCast(String lockState) {
        // The state is sent as "true" or "false" under the key "lockStatus", inside a Bundle
        // stored under the extra key "bundle".
        Intent refreshLockIt = new Intent("wang.lvbu.mobile.REFRESH_LOCKSTATUS");
        Bundle refreshLockItB = new Bundle();
        refreshLockItB.putString("lockStatus", lockState);
        refreshLockIt.putExtra("bundle", refreshLockItB);
        fa.sendBroadcast(refreshLockIt);
    }

    /**
     * Handles each action with its own check. The bike info is fetched once at the start and used
     * by the unlock and bike-switch branches.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MotorInfo defaultBike = App.getInstance().getMotorInfo();
            // registerBroadcast limits delivery to these six actions, so getAction is expected to
            // be set here.
            if (intent.getAction().equals("action_bluetooth_connect_state_changed")) {
                refreshUI_bluetooth();
            }

            if (intent.getAction().equals("action_unlock_success")) {
                refreshUI_lockStatus(defaultBike.getLockStatus());
            }
            if (intent.getAction().equals("action_alert_motor_name")) {
                String bikeName = intent.getStringExtra("motorName");
                // The title comes from the intent's "motorName" extra, not from MotorInfo.
                TitleManager.showTitle(fa, new int[]{TitleManager.MAIN_RIDE}, bikeName, 0, 0);
            }
            if (intent.getAction().equals("action_transfer_bike")) {       // 切换车辆
                // With no bound bike, the default title is written into MotorInfo itself as the
                // bike name before it is shown.
                if (defaultBike.getMotorId() <=0){
                    defaultBike.setMotorName(getString(R.string.xml_main_defaultTitle));
                }
                TitleManager.showTitle(fa, new int[]{TitleManager.MAIN_RIDE}, defaultBike.getMotorName(), 0, 0);
            }
            if (intent.getAction().equals("wang.lvbu.mobile.ACTION_CONNECT_BLUETOOTH")){
                // The broadcast only relays a connect request to BluetoothLEService.
                BluetoothLEService.connect();
            }
            if (intent.getAction().equals("action_unread_info_count")){
                // Sets the unread badge; onResume may switch it back to the normal icon when the
                // feedback count comes back as zero.
                mImgSetting.setImageResource(R.mipmap.ic_setting_unread);
            }

        }
    };

    /**
     * Registers six actions. unregisterReceiver in onDestroy throws if the receiver was never
     * registered, so this registration and that call must stay paired.
     */
    private void registerBroadcast() {
        IntentFilter itf = new IntentFilter();
        itf.addAction("action_bluetooth_connect_state_changed");
        itf.addAction("action_unlock_success");
        itf.addAction("action_transfer_bike");
        itf.addAction("wang.lvbu.mobile.ACTION_CONNECT_BLUETOOTH");
        itf.addAction("action_alert_motor_name");
        itf.addAction("action_unread_info_count");
        fa.registerReceiver(broadcastReceiver, itf);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QR capture result (code 100) is forwarded; other codes, such as 101 from the
        // fling, stop at super.
        if (requestCode == 100) {
          iFragmentPresenter.afterBindBike(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every indicator from the stored bike info each time the fragment resumes, since
        // the values may have changed while it was hidden.
        MotorInfo defaultBike = App.getInstance().getMotorInfo();
        refreshUI_bluetooth();
        refreshUI_titleName(defaultBike.getMotorName());
        refreshUI_powerLevel(defaultBike.getPowerLevel());
        refreshUI_lockStatus(defaultBike.getLockStatus());
        refreshUI_assistantMode(defaultBike.getAssistantMode());
        refreshUI_isMotorOnLine();
        // The gesture tip screen is shown once: a stored "no" opens it and the flag is set to
        // "yes" straight away.
        if ("no".equals(BaseActivity.getState_RideIsShowTip(fa))) {
            Intent intent = new Intent();
            intent.setClass(fa,RideGestureTipActivity.class);
            startActivity(intent);
            BaseActivity.setState_RideIsShowTip(fa, "yes");
        }
        // Paired with stopTimer in onPause, so the timer runs only while this screen is resumed.
        iFragmentPresenter.startTimer();

        //调用api获取消息个数
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                // A positive unread count shows the badge and zero restores the normal icon;
                // onError leaves the icon unchanged.
                if (count > 0){
                    mImgSetting.setImageResource(R.mipmap.ic_setting_unread);
                }else {
                    mImgSetting.setImageResource(R.mipmap.ic_setting_unpressed);
                }
            }
            @Override
            public void onError(int code, String message) {
            }
        });

        Log.e("mainHHH","RideEndTime = "+ DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog and an open composer menu, so neither is still showing when
        // the screen comes back.
        CustomProgress.dissMiss();
        if (mComposerLayout.isShow()) {
            mComposerLayout.collapse();
        }
        iFragmentPresenter.stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors registerBroadcast, which registered on the same fa in initFragmentData.
        fa.unregisterReceiver(broadcastReceiver);
    }



}
