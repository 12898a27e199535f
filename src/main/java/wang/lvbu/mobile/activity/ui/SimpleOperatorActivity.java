/*
 * Runs a one-screen ride panel for a motor: five assist-mode buttons, a manual power-level bar, a
 * pair of uphill gradient and uphill power-level bars, and read-outs for speed, trip, voltage and
 * temperature. Clicks, seek-bar drags and swipes on the root layout become calls on an
 * ISimpleOperatorPresenter. The presenter reports back through the refreshUI_*, showProcess and
 * showToast methods of ISimpleOperatorView. The current mode code is kept in the shared MotorInfo
 * from App, and it decides which controls are visible and which refreshes take effect. onResume
 * takes a screen wake lock and starts the presenter's timer, and onPause releases both.
 */
package wang.lvbu.mobile.activity.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvelix.library.utils.StringUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.presenter.ISimpleOperatorPresenter;
import wang.lvbu.mobile.activity.presenter.SimpleOperatorPresenterCompl;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.widgets.CustomLinearLayout;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

/**
 * Acts as the listener for all three seek bars and every clickable view, and tells them apart by
 * view id inside each callback.
 */
public class SimpleOperatorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ISimpleOperatorView, View.OnClickListener {

    @BindView(R.id.img_return)
    ImageView mImgReturn;

    @BindView(R.id.img_assistantMode)
    ImageView mImgAssistantMode;
    @BindView(R.id.seekBar_powerLevel)
    SeekBar mSeekBarPowerLevel;
    @BindView(R.id.seekbar_gradient)
    SeekBar mSeekBarGradient;
    @BindView(R.id.seekbar_uphill_powerLevel)
    SeekBar mSeekBarUphillPowerLevel;

    @BindView(R.id.tv_speed)
    MyTextViewFont_096CAI978 mTvSpeed;
    @BindView(R.id.tv_tripDist)
    MyTextViewFont_096CAI978 mTvTripDist;
    @BindView(R.id.tv_powerLevel)
    MyTextViewFont_096CAI978 mTvPowerLevel;
    @BindView(R.id.tv_upHillDist)
    MyTextViewFont_096CAI978 mTvUpHillDist;
    @BindView(R.id.tv_tripTime)
    MyTextViewFont_096CAI978 mTvTripTime;
    @BindView(R.id.ll_uphill)
    LinearLayout mLlUphill;
    @BindView(R.id.tv_titleName)
    TextView mTvTitleName;
    @BindView(R.id.tv_electric)
    TextView mTvElectric;
    @BindView(R.id.progressbar_electric)
    ProgressBar mProgressbarElectric;
    @BindView(R.id.tv_temperature)
    TextView mTvTemperature;
    @BindView(R.id.progressbar_temperature)
    ProgressBar mProgressbarTemperature;
    @BindView(R.id.ll_view)
    CustomLinearLayout ll_view;		// 总控件

    /**
     * These five arrays are parallel and indexed 0..4 in the order commute, manual, leisure,
     * exercise, uphill. refreshUI_AssistantMode(int) uses that index, so mode "04" maps to 0, "01"
     * to 1, "02" to 2, "03" to 3 and "05" to 4.
     */
    private int[] llIds = {R.id.ll_commute, R.id.ll_manual, R.id.ll_leisure, R.id.ll_exercise, R.id.ll_upHill};
    private int[] imgIds = {R.id.img_modeCommute, R.id.img_modeManual, R.id.img_modeLeisure, R.id.img_modeExercise, R.id.img_modeUpHill};
    private int[] tvIds = {R.id.tv_modeCommute, R.id.tv_modeManual, R.id.tv_modeLeisure, R.id.tv_modeExercise, R.id.tv_modeUpHill};
    private int[] imgNormalIds = {R.mipmap.ic_handy_commuting_button, R.mipmap.ic_handy_manual_button, R.mipmap.ic_handy_leisure_button, R.mipmap.ic_handy_exercise_button, R.mipmap.ic_handy_uphill_button};
    private int[] imgSelectedIds = {R.mipmap.ic_handy_commuting_button_selected, R.mipmap.ic_handy_manual_button_selected, R.mipmap.ic_handy_leisure_button_selected, R.mipmap.ic_handy_exercise_button_selected, R.mipmap.ic_handy_uphill_button_selected};

    /**
     * Filled by initView from the id arrays above. The length 5 must match those arrays because
     * refreshUI_AssistantMode loops a fixed five times.
     */
    private LinearLayout[] llModeControl = new LinearLayout[5];
    private ImageView[] imgModeControl = new ImageView[5];
    private TextView[] tvModeControl = new TextView[5];

    private ISimpleOperatorPresenter iSimpleOperatorPresenter;

    /**
     * Static, so it is shared by every instance. keepScreenOn overwrites it on each acquire and
     * clears it on release.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Gradient progress is in tenths of a degree, so 25 becomes "2.5". The pattern has no forced
     * integer digit, so 0 becomes ".0" and 5 becomes ".5".
     */
    private DecimalFormat decimalFormat1 = new DecimalFormat("#.0");

    /**
     * These three are public statics, written with the bar's progress when a drag or swipe gesture
     * begins.
     */
    public static int mOldPowerLevel = 0;                                   // 原来的手控助力.
    public static int mOldUpHillPowerLevel = 0;                             // 原来的爬坡动力级.
    public static int mOldGradient = 0;                                     // 原来的坡度.
    /**
     * Accumulates swipe movement along one axis. Each 20 units gives one step of progress, and the
     * two slide callbacks for that axis share the accumulator.
     */
    private float mMoveDistanceX = 0;                                         // 每次滑动的距离
    private float mMoveDistanceY = 0;                                         // 每次滑动的距离
    /**
     * True until the first slide callback of a gesture takes its snapshot. onActionUp sets it back
     * to true so the next gesture snapshots again.
     */
    private boolean isDown = true;                                          // 是否按下.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_operator);
        // Must run before initView, because initView reads the bound fields directly.
        ButterKnife.bind(this);                             // 注册ButterKnife控件.
        initView();
    }

    @Override
    protected void initView() {
        // Looks up each mode button's layout, icon and label by the parallel id arrays and routes
        // layout clicks to onClick.
        for (int i = 0; i < llIds.length; i++) {
            llModeControl[i] = findWidget(llIds[i]);
            imgModeControl[i] = findWidget(imgIds[i]);
            tvModeControl[i] = findWidget(tvIds[i]);
            llModeControl[i].setOnClickListener(this);
        }
        // The presenter is created only after the views are found, because the refresh calls it
        // may trigger use those views.
        iSimpleOperatorPresenter = new SimpleOperatorPresenterCompl(this, this);
        iSimpleOperatorPresenter.toSimpleOperatorTip();         // 提示页面.

        mImgReturn.setOnClickListener(this);

        mSeekBarPowerLevel.setOnSeekBarChangeListener(this);
        mSeekBarGradient.setOnSeekBarChangeListener(this);
        mSeekBarUphillPowerLevel.setOnSeekBarChangeListener(this);

        // Seeds the screen from the stored MotorInfo. The mode is applied first, because
        // refreshUI_powerLevel only updates the bar when the stored mode is "01". runOnUiThread
        // runs the work immediately when called on the UI thread, as it is here.
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        refreshUI_assistantMode(motorInfo.getAssistantMode());          // 模式
        refreshUI_powerLevel(motorInfo.getPowerLevel());                // 助力
        mTvTitleName.setText(motorInfo.getMotorName());                 // 设备名称

        // Swipes anywhere on the root layout nudge the bar that belongs to the current mode: "01"
        // moves the manual power bar, "05" moves the uphill power bar, and any other mode ignores
        // the swipe.
        ll_view.setmSetOnSlideListener(new CustomLinearLayout.setOnSlideListener() {
            @Override
            public void onLeftToRightSlide(float e1x, float e1y, float distance, float moveDistance) {
                // 打印当前滑动至哪儿.
                Log.e("mainCVB", "---onActionDown***distance = " + distance + " moveDistance = " + moveDistance);

                // The mode is read on every callback, so switching mode in the middle of a gesture
                // redirects later steps to the other bar.
                String assistantMode = App.getInstance().getMotorInfo().getAssistantMode();
                // Only the first callback of a gesture records the starting progress. Later
                // callbacks skip this block until onActionUp sets isDown back to true.
                if (isDown) {
                    if ("01".equals(assistantMode)) {
                        mOldPowerLevel = mSeekBarPowerLevel.getProgress();  // 手控助力.
                    }
                    if ("05".equals(assistantMode)) {
                        mOldUpHillPowerLevel = mSeekBarUphillPowerLevel.getProgress();
                    }
                    isDown = false;
                }
                // Once the total has reached 20 it restarts from the new move instead of adding to
                // it. With moves of 8: 8 gives step 0, 16 gives step 0, 24 gives step 1, and the
                // next move restarts at 8. A single move of 45 added to 16 gives 61 and a step of
                // 3.
                if (Math.abs(mMoveDistanceX) >= 20) {
                    mMoveDistanceX = moveDistance;
                } else {
                    mMoveDistanceX += moveDistance;
                }
                int temp;
                // Math.abs drops the sign, so the direction comes from which callback fired, not
                // from the sign of moveDistance.
                temp = (int) (Math.abs(mMoveDistanceX) / 20);
                if ("01".equals(assistantMode)) {     // 手控
                    // SeekBar clamps the progress to its own range, so repeated swipes stop at 0
                    // or at the bar's maximum.
                    mSeekBarPowerLevel.setProgress(mSeekBarPowerLevel.getProgress() + temp);
                }
                if ("05".equals(assistantMode)) {
                    mSeekBarUphillPowerLevel.setProgress(mSeekBarUphillPowerLevel.getProgress() + temp);
                }
                return; }

            @Override
            public void onRightToLeftSlide(float e1x, float e1y, float distance, float moveDistance) {
                String assistantMode = App.getInstance().getMotorInfo().getAssistantMode();
                if (isDown) {
                    if ("01".equals(assistantMode)) {
                        mOldPowerLevel = mSeekBarPowerLevel.getProgress(); // 手控助力.
                    }
                    if ("05".equals(assistantMode)) {
                        mOldUpHillPowerLevel = mSeekBarUphillPowerLevel.getProgress();
                    }
                    isDown = false;
                }
                if (Math.abs(mMoveDistanceX) >= 20) {
                    mMoveDistanceX = moveDistance;
                } else {
                    mMoveDistanceX += moveDistance;
                }
                int temp;
                temp = (int) (Math.abs(mMoveDistanceX) / 20);
                if ("01".equals(assistantMode)) {     // 手控
                    mSeekBarPowerLevel.setProgress(mSeekBarPowerLevel.getProgress() - temp);
                }
                if ("05".equals(assistantMode)) {
                    mSeekBarUphillPowerLevel.setProgress(mSeekBarUphillPowerLevel.getProgress() - temp);
                }
                return;
            }

            @Override
            public void onTopToBottomSlide(float e1x, float e1y, float distance, float moveDistance) {
                String assistantMode = App.getInstance().getMotorInfo().getAssistantMode();
                if (isDown) {
                    if ("01".equals(assistantMode)) {
                        mOldPowerLevel = mSeekBarPowerLevel.getProgress();
                    }
                    if ("05".equals(assistantMode)) {
                        mOldUpHillPowerLevel = mSeekBarUphillPowerLevel.getProgress();
                    }
                    isDown = false;
                }
                if (Math.abs(mMoveDistanceY) >= 20) {
                    mMoveDistanceY = moveDistance;
                } else {
                    mMoveDistanceY += moveDistance;
                }
                int temp;
                temp = (int) (Math.abs(mMoveDistanceY) / 20);
                if ("01".equals(assistantMode)) {    // 手控
                    mSeekBarPowerLevel.setProgress(mSeekBarPowerLevel.getProgress() - temp);
                }
                if ("05".equals(assistantMode)) {
                    mSeekBarUphillPowerLevel.setProgress(mSeekBarUphillPowerLevel.getProgress() - temp);
                }
                return;
            }

            @Override
            public void onBottomToTopSlide(float e1x, float e1y, float distance, float moveDistance) {
                String assistantMode = App.getInstance().getMotorInfo().getAssistantMode();
                if (isDown) {
                    if ("01".equals(assistantMode)) {
                        mOldPowerLevel = mSeekBarPowerLevel.getProgress();
                    }
                    if ("05".equals(assistantMode)) {
                        mOldUpHillPowerLevel = mSeekBarUphillPowerLevel.getProgress();
                    }
                    isDown = false;
                }
                if (Math.abs(mMoveDistanceY) >= 20) {
                    mMoveDistanceY = moveDistance;
                } else {
                    mMoveDistanceY += moveDistance;
                }
                int temp;
                temp = (int) (Math.abs(mMoveDistanceY) / 20);
                if ("01".equals(assistantMode)) {    // 手控
                    mSeekBarPowerLevel.setProgress(mSeekBarPowerLevel.getProgress() + temp);
                }
                if ("05".equals(assistantMode)) {
                    mSeekBarUphillPowerLevel.setProgress(mSeekBarUphillPowerLevel.getProgress() + temp);
                }
                return;
            }

            @Override
            public void onActionUp(float e1x, float e1y) {
                // Re-arms the snapshot for the next gesture. Both bars' current progress is sent
                // even though a swipe only moves the bar of the current mode.
                isDown = true;
                // 处理滑动结束事件.
                iSimpleOperatorPresenter.disposeSlideEvent(mSeekBarPowerLevel.getProgress(), mSeekBarUphillPowerLevel.getProgress());
            }

            // Nothing happens on touch down; the starting value is captured by the first slide
            // callback instead.
            @Override
            public void onActionDown(float e1x, float e1y) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each mode button sends its two-character mode code to the presenter. The highlight and
        // visibility are not changed here; they change only when refreshUI_assistantMode is
        // called.
        switch (v.getId()) {
            case R.id.ll_commute:       // 上下班
                iSimpleOperatorPresenter.clickChangeAssistantMode("04");
                break;
            case R.id.ll_manual:        // 手控
                iSimpleOperatorPresenter.clickChangeAssistantMode("01");
                break;
            case R.id.ll_leisure:       // 休闲
                iSimpleOperatorPresenter.clickChangeAssistantMode("02");
                break;
            case R.id.ll_exercise:      // 运动
                iSimpleOperatorPresenter.clickChangeAssistantMode("03");
                break;
            case R.id.ll_upHill:        // 上坡
                iSimpleOperatorPresenter.clickChangeAssistantMode("05");
                break;
            case R.id.img_return:       // 返回首页
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls from the refresh methods also
        // rewrite the shared mTvPowerLevel text.
        switch (seekBar.getId()) {
            case R.id.seekBar_powerLevel:   // 手控助力
                mTvPowerLevel.setText(mSeekBarPowerLevel.getProgress() + "%");
                break;
            case R.id.seekbar_gradient:     // 爬坡"坡度", 左边起点从1度开始.
                int curGradient = mSeekBarGradient.getProgress();
                // Holds the gradient at a floor of 10, which is 1.0°. The setProgress call fires
                // this callback again with 10, and that call passes the check, so there is no
                // loop.
                if (curGradient < 1 * 10) {
                    seekBar.setProgress(1 * 10);
                    curGradient = 1 * 10;
                }
                // For example, gradient 25 and uphill power 60 give "2.5°/60%".
                mTvPowerLevel.setText(decimalFormat1.format(curGradient / 10.0) + "°/" + mSeekBarUphillPowerLevel.getProgress() + "%");
                break;
            case R.id.seekbar_uphill_powerLevel:    // 爬坡"动力级"
                int curGradient1 = mSeekBarGradient.getProgress();
                // Applies the same floor of 10 to the displayed gradient but leaves the gradient
                // bar itself unmoved.
                if (curGradient1 < 10) curGradient1 = 1 * 10;
                mTvPowerLevel.setText(decimalFormat1.format(curGradient1 / 10.0) + "°/" + mSeekBarUphillPowerLevel.getProgress() + "%");
                break;
            default:break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Records the value at the start of a drag. The gradient is floored to 10 here as well, so
        // the stored old gradient is never below 1.0°.
        switch (seekBar.getId()) {
            case R.id.seekBar_powerLevel:   // 手控助力
                mOldPowerLevel = mSeekBarPowerLevel.getProgress();
                break;
            case R.id.seekbar_gradient:     // 爬坡"坡度"
                int curGradient = mSeekBarGradient.getProgress();
                if (curGradient < 1 * 10) curGradient = 1 * 10;
                mOldGradient = curGradient;
                break;
            case R.id.seekbar_uphill_powerLevel:    // 爬坡"动力级"
                mOldUpHillPowerLevel = mSeekBarUphillPowerLevel.getProgress();
                break;
            default:break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The presenter is called only when a drag ends, not on every progress change.
        switch (seekBar.getId()) {
            case R.id.seekBar_powerLevel:   // 手控助力
                // Adding 100 and keeping characters 1..2 zero-pads to two digits: 7 gives "107"
                // and then "07", and 45 gives "145" and then "45". This holds for progress 0 to
                // 99.
                String powerLevel = (mSeekBarPowerLevel.getProgress() + 100) + "";
                powerLevel = powerLevel.substring(1, 3);
                iSimpleOperatorPresenter.adjustPowerLevel(powerLevel);
                break;
            case R.id.seekbar_gradient:     // 爬坡"坡度"
                int curGradient = 0;
                curGradient = mSeekBarGradient.getProgress();
                // The floor of 10 is applied again, so a bar left below 10 is still sent as "10".
                if (curGradient < 1 * 10) {
                    curGradient = 1 * 10;
                }
                curGradient = curGradient + 100;
                String gradient = curGradient + "";
                gradient = gradient.substring(1, 3);
                iSimpleOperatorPresenter.adjustUpHillGradient(gradient);
                break;
            case R.id.seekbar_uphill_powerLevel:    // 爬坡"动力级"
                String upHillPowerLevel = (mSeekBarUphillPowerLevel.getProgress() + 100) + "";
                upHillPowerLevel = upHillPowerLevel.substring(1, 3);
                iSimpleOperatorPresenter.adjustUpHillPowerLevel(upHillPowerLevel);
                break;
            default:break;
        }
    }

    @Override
    public void showProcess(int succTipCode) {
        // getProgressTipString returns an empty string for codes it does not map, and that empty
        // tip is passed on.
        CustomProgress.show(this, getProgressTipString(succTipCode), false, null);
    }

    @Override
    public void hideProcess() {
        CustomProgress.dissMiss();
    }

    @Override
    public void showToast(int errToastCode) {
        showToastMsg(getToastString(errToastCode));
    }

    @Override
    public void showToast(String msg) {
        showToastMsg(msg);
    }

    @Override
    public void showToast(int errToastCode, String errInfo) {
        // The detail text is appended to the mapped message. For an unmapped code, only errInfo
        // remains.
        showToastMsg(getToastString(errToastCode) + errInfo);
    }

    @Override
    public void refreshUI_assistantMode(final String assistantMode) {
        // Work is posted to the UI thread so the presenter can call this from worker threads, such
        // as the ThreadPool task started below for mode "05".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null code returns before anything is stored, so the previous mode
                // and layout stay in place.
                if (StringUtil.isEmpty(assistantMode)) return;      // 无效code.
                // The mode is stored before any widget changes. refreshUI_gradientAndPowerLevel
                // and refreshUI_powerLevel check this stored value to decide whether to apply
                // their updates.
                App.getInstance().getMotorInfo().setAssistantMode(assistantMode);
                // For every non-manual code, this hides the manual bar and the uphill panel and
                // shows the mode image. Case "05" below then shows the uphill panel again and
                // hides the image.
                if (!"01".equals(assistantMode)) {
                    if (assistantMode != null && !"".equals(assistantMode)) {
                        mImgAssistantMode.setVisibility(View.VISIBLE);
                        mTvPowerLevel.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.GONE);
                        mLlUphill.setVisibility(View.GONE);
                    } else {
                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mImgAssistantMode.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.VISIBLE);
                    }
                }
                switch (assistantMode) {
                    case "01":      // 01：手动
                        mImgAssistantMode.setVisibility(View.GONE);
                        mLlUphill.setVisibility(View.GONE);
                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mSeekBarPowerLevel.setVisibility(View.VISIBLE);
                        // Restores the manual bar and its percentage from the stored power level,
                        // because this bar stays hidden while another mode is active.
                        mSeekBarPowerLevel.setProgress(App.getInstance().getMotorInfo().getPowerLevel());
                        mTvPowerLevel.setText(App.getInstance().getMotorInfo().getPowerLevel()+ "%");
                        // 当前点击选中手控模式, 对应的UI改变.
                        refreshUI_AssistantMode(1);
                        break;
                    case "02":      // 02：休闲
                        mImgAssistantMode.setImageResource(R.mipmap.ic_handy_leisure_bar);
                        // 当前点击选中休闲模式, 对应的UI改变.
                        refreshUI_AssistantMode(2);
                        break;
                    case "03":      // 03：运动
                        mImgAssistantMode.setImageResource(R.mipmap.ic_handy_exercise_bar);
                        // 当前点击选中运动模式, 对应的UI改变.
                        refreshUI_AssistantMode(3);
                        break;
                    case "04":      // 04：上下班
                        mImgAssistantMode.setImageResource(R.mipmap.ic_handy_commuting_bar);
                        // 当前点击选中上下班, 对应的UI改变.
                        refreshUI_AssistantMode(0);
                        break;
                    case "05":      // 05：爬坡
                        // 把已保存的爬坡参数设置到界面上.
                        refreshUI_gradientAndPowerLevel(App.getInstance().getMotorInfo().getUphillGradient(), App.getInstance().getMotorInfo().getUphillPowerLevel());
                        ThreadPool.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                // 获取最新的爬坡参数.
                                iSimpleOperatorPresenter.getCurrentGradientAndPowerLevel();
                            }
                        });
                        // 当前点击选中上坡, 对应的UI改变.
                        mTvPowerLevel.setVisibility(View.VISIBLE);
                        mLlUphill.setVisibility(View.VISIBLE);
                        mImgAssistantMode.setVisibility(View.GONE);
                        mSeekBarPowerLevel.setVisibility(View.GONE);
                        refreshUI_AssistantMode(4);
                        break;
                    // An unrecognised non-empty code is still stored and leaves the mode image
                    // visible, but no button highlight changes.
                    default:break;
                }
            }
        });
    }

    @Override
    public void refreshUI_gradientAndPowerLevel(int gradient, int powerLevel) {
        // 特殊值表示未设置, 沿用当前进度
        if (powerLevel == CURRENT_UPHILL_POWER_LEVEL) {
            // The sentinel is replaced by the bar's current progress. This is read on the calling
            // thread, before the update is posted.
            powerLevel = mSeekBarUphillPowerLevel.getProgress();
        }
        final int finalPowerLevel = powerLevel;
        final int finalGradient;
        if (gradient == CURRENT_UPHILL_GRADIENT) {
            finalGradient = mSeekBarGradient.getProgress();
        } else {
            finalGradient = gradient;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so values that arrive
                // after the user has left mode "05" are dropped.
                if (!"05".equals(App.getInstance().getMotorInfo().getAssistantMode())) return;  // 终止
                // Each setProgress fires onProgressChanged, which rewrites the label. The setText
                // at the end then overwrites it with these values.
                mSeekBarGradient.setProgress(Integer.valueOf(finalGradient));
                mSeekBarUphillPowerLevel.setProgress(Integer.valueOf(finalPowerLevel));
                String gradient = decimalFormat1.format(Integer.valueOf(finalGradient) / 10.0);
                // Handles the pattern's empty integer part for zero: 0 formats as ".0" and is
                // shown as "0", while 35 shows as "3.5".
                if (".0".equals(gradient)) {
                    gradient = "0";
                }
                mTvPowerLevel.setText(gradient + "°/" + Integer.valueOf(finalPowerLevel) + "%");
            }
        });
    }

    /**
     * Highlights the button at the given index and returns the other four to their normal icon,
     * text colour and background.
     */
    private void refreshUI_AssistantMode(final int assistantMode) {
        for (int i = 0; i < 5; i++) {
            if (assistantMode == i) {
                imgModeControl[i].setImageResource(imgSelectedIds[i]);
                tvModeControl[i].setTextColor(getResources().getColor(R.color.black_33));
                llModeControl[i].setBackgroundColor(getResources().getColor(R.color.color_simple_operator_1));
            } else {
                imgModeControl[i].setImageResource(imgNormalIds[i]);
                tvModeControl[i].setTextColor(getResources().getColor(R.color.color_b2));
                llModeControl[i].setBackgroundColor(getResources().getColor(R.color.color_simple_bg));
            }
        }
    }
    @Override
    public void refreshUI_powerLevel(int powerLevel) {
        // 手控模式不生效.由"上下班"-->"手控"时, 动力等级为524292.
        if (powerLevel == CURRENT_POWER_LEVEL) {
            // The sentinel keeps the manual bar where it is instead of moving it.
            powerLevel = mSeekBarPowerLevel.getProgress();
        }
        final int finalPowerLevel = powerLevel;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty stored mode zeroes the manual bar and label. The check below then
                // returns, because "" is not "01".
                if ("".equals(App.getInstance().getMotorInfo().getAssistantMode())) {
                    mTvPowerLevel.setText("0%");
                    mSeekBarPowerLevel.setProgress(0);
                }
                // Only in mode "01" are the label, the bar and the stored power level updated. In
                // other modes the value is discarded.
                if (!"01".equals(App.getInstance().getMotorInfo().getAssistantMode())) return;  // 终止
                mTvPowerLevel.setText(finalPowerLevel + "%");
                mSeekBarPowerLevel.setProgress(finalPowerLevel);                        // 滚动条
                App.getInstance().getMotorInfo().setPowerLevel(finalPowerLevel);
            }
        });
    }
    /**
     * CommonUtil does the formatting. Both distances use the same formatter, and the time uses its
     * own.
     */
    @Override
    public void refreshUI_Trip(final long tripDist, final long tripDistUphill, final long tripTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTripDist.setText(CommonUtil.showTripDist(tripDist));
                mTvUpHillDist.setText(CommonUtil.showTripDist(tripDistUphill));
                mTvTripTime.setText(CommonUtil.showTripTime(tripTime));
            }
        });
    }
    @Override
    public void refreshUI_titleName(final String titleName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTitleName.setText(titleName);
            }
        });
    }
    /**
     * The voltage text is shown exactly as given, and the bar takes the caller's progress
     * unchanged.
     */
    @Override
    public void refreshUI_voltage(final String voltage, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvElectric.setText(voltage);
                mProgressbarElectric.setProgress(progress);
            }
        });
    }
    @Override
    public void refreshUI_temperature(final float temperature) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 温度: 1. 在-100以下, 显示"-.-℃"
                 *       2. 否则, 显示具体温度
                 */
                if (temperature < -100) {
                    mTvTemperature.setText("-.-\u2103");    // 温度
                    mProgressbarTemperature.setProgress(0);                             // 温度进度
                } else {
                    mTvTemperature.setText(CommonUtil.showTemperature(temperature));    // 温度
                    // The cast truncates toward zero, so 36.7 sets the bar to 36. A negative value
                    // above -100 is clamped by the ProgressBar to its minimum.
                    mProgressbarTemperature.setProgress((int) temperature);             // 温度进度
                }
            }
        });
    }
    @Override
    public void refreshUI_speed(final float speed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative speed blanks the field instead of showing a number.
                if (speed < 0) {
                    mTvSpeed.setText("");                               // 车速
                } else {
                    // Always shows one decimal place: 3 shows as "3.0" and 12.34 shows as "12.3".
                    mTvSpeed.setText(new DecimalFormat("0.0").format(speed));   // 车速
                }
            }
        });
    }

    @Override
    public void refreshUI_setUpHillPbProgress(final int upHillPowerLevel) {
        // 特殊值表示未设置, 沿用当前进度
        final int finalPowerLevel;
        // The sentinel leaves the uphill bar unchanged. Otherwise only the bar moves, and
        // onProgressChanged then updates the label.
        if (upHillPowerLevel == CURRENT_UPHILL_POWER_LEVEL) {
            finalPowerLevel = mSeekBarUphillPowerLevel.getProgress();
        } else {
            finalPowerLevel = upHillPowerLevel;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBarUphillPowerLevel.setProgress(finalPowerLevel);
            }
        });
    }

    /**
     * The checks are independent ifs, so a later match overwrites an earlier one. A code that
     * matches none returns "".
     */
    private String getProgressTipString(int succTipCode) {
        String tipContent = "";

        if (succTipCode == PROGRESS_TIP_CUT_ASSISTANT_MODE) {      // 切换助力模式
            tipContent = getString(R.string.ride_cpCutAssistantModeIng);
        }
        if (succTipCode == PROGRESS_ADJUST_POWER_LEVEL) {      // 调整助力级别
            tipContent = getString(R.string.ride_cpAdjustHelpLevelIng);
        }
        if (succTipCode == PROGRESS_ADJUST_UPHILL_GRADIENT) {      // 调整坡度
            tipContent = getString(R.string.ride_cpAdjustGradientIng);
        }
        return tipContent;
    }

    /**
     * Only mode-switch and power-level failures are mapped; any other code gives "".
     */
    private String getToastString(int errToastCode) {
        String errInfo = "";

        if (errToastCode == TOAST_CUT_ASSISTANT_MODE_FAIL) {     // 切换助力模式出错
            errInfo = getString(R.string.toast_ride_cutAssistantModeFail);
        }
        if (errToastCode == TOAST_ADJUST_POWER_LEVEL_FAIL) {     // 调整助力级别出错
            errInfo = getString(R.string.toast_ride_adjustHelpLevelFail);
        }
        return errInfo;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T findWidget(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is taken before the timer starts, so the screen stays lit for as long as
        // the presenter is polling.
        keepScreenOn(this, true);
        iSimpleOperatorPresenter.startTimer();
    }

    /**
     * Acquiring always creates a new lock and stores it in the static field. Releasing only acts
     * when a lock is stored, so repeated releases do nothing.
     */
    public static void keepScreenOn(Context context, boolean keepOn) {
        if (keepOn) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock has no timeout, so it is held until onPause releases it. ON_AFTER_RELEASE
            // lets the screen stay on briefly after release.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "==KeepScreenOn==");
            mWakeLock.acquire();
        } else {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors onResume in reverse: the wake lock is dropped and the presenter's timer
        // stops while the screen is not in the foreground.
        keepScreenOn(this, false);
        iSimpleOperatorPresenter.stopTimer();
    }

    @Override
    protected void onDestroy() {
        // No extra teardown is needed: the wake lock and the timer are already released in
        // onPause, which Android calls before onDestroy for a resumed activity.
        super.onDestroy();
    }
}
