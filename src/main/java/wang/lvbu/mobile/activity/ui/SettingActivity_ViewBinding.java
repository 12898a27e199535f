/*
 * Binds the views of SettingActivity's layout to the activity's fields and connects its settings
 * rows and buttons to the activity's click handlers. The constructor looks up each id under a root
 * view and casts it to the field's type. For clickable ids it also keeps the view in a private
 * field and attaches a debouncing listener that calls one handler method on the activity. unbind
 * reverses this: it nulls every activity field the constructor filled, then removes each listener
 * and drops its own view references. The constructor must run first, and unbind may run only once,
 * because a second call throws.
 */
package wang.lvbu.mobile.activity.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ant.liao.GifView;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, which is how it detects a
   * repeated call.
   */
  private SettingActivity target;

  /**
   * The clickable views are kept only so unbind can detach their listeners. Each one is the same
   * object stored in the matching activity field, except topRightLlView, which has no field on the
   * activity.
   */
  private View imgTopLeftView;

  private View imgBikeNameView;

  private View imgBikeIconView;

  private View btnRestartView;

  private View btnRestoreFactorySettingView;

  private View rlBikeTransferView;

  private View rlAutoLockView;

  private View rlOverSpeedView;

  private View rlBikeWeightView;

  private View rlLoadWeightView;

  private View rlBikePresentLocationView;

  private View rlGsmSignalStrengthView;

  private View rlIotExpireView;

  private View rlGyroAngleView;

  private View rlFirmwareUpdateView;

  private View rlBleSignalStrengthView;

  private View rlTireSizeView;

  private View topRightLlView;

  /**
   * This form searches the whole window from its decor view, so it has to run after the activity's
   * content view is set; otherwise the required lookups find nothing and throw.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id missing under source, or a view of the wrong class, makes Utils throw
   * IllegalStateException with the quoted description, which leaves the activity partly bound. The
   * listeners capture the target parameter directly, not this.target, so they keep the activity
   * reachable until unbind removes them.
   */
  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // One local is reused for every id that needs both a field and a listener, so each view is
    // found once and the same instance is cast, stored on the activity and kept here.
    View view;
    view = Utils.findRequiredView(source, R.id.img_top_left, "field 'mImgReturn' and method 'clickReturn'");
    target.mImgReturn = Utils.castView(view, R.id.img_top_left, "field 'mImgReturn'", ImageView.class);
    imgTopLeftView = view;
    // DebouncingOnClickListener ignores clicks that arrive after an earlier debounced click, until
    // the main thread enables clicks again, so a quick double tap reaches clickReturn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReturn();
      }
    });
    // The top-right image is bound only as a field. Taps in that corner are handled through the
    // top_right_ll container, which is wired at the end of the constructor.
    target.mImgFeedBack = Utils.findRequiredViewAsType(source, R.id.img_top_right, "field 'mImgFeedBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_bikeName, "field 'mImgBikeName' and method 'clickAlertBikeName'");
    target.mImgBikeName = Utils.castView(view, R.id.img_bikeName, "field 'mImgBikeName'", ImageView.class);
    imgBikeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlertBikeName();
      }
    });
    // The icon is cast to CircleImageView, so the layout must declare that class at this id or the
    // cast throws.
    view = Utils.findRequiredView(source, R.id.img_bikeIcon, "field 'mImgBikeIcon' and method 'clickBikeIcon'");
    target.mImgBikeIcon = Utils.castView(view, R.id.img_bikeIcon, "field 'mImgBikeIcon'", CircleImageView.class);
    imgBikeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBikeIcon();
      }
    });
    // These display views are looked up and cast but get no listener, so unbind only has to null
    // them.
    target.mEtBikeName = Utils.findRequiredViewAsType(source, R.id.et_bikeName, "field 'mEtBikeName'", EditText.class);
    target.mTvHubType = Utils.findRequiredViewAsType(source, R.id.tv_hubType, "field 'mTvHubType'", MyTextViewFont_096CAI978.class);
    target.mTvBindDate = Utils.findRequiredViewAsType(source, R.id.tv_bindDate, "field 'mTvBindDate'", MyTextViewFont_096CAI978.class);
    target.mTvTripDist = Utils.findRequiredViewAsType(source, R.id.tv_tripDist, "field 'mTvTripDist'", MyTextViewFont_096CAI978.class);
    target.mTvLockStatus = Utils.findRequiredViewAsType(source, R.id.tv_lockStatus, "field 'mTvLockStatus'", TextView.class);
    target.mTvOverSpeed = Utils.findRequiredViewAsType(source, R.id.tv_overSpeed, "field 'mTvOverSpeed'", TextView.class);
    target.mTvBikeWeight = Utils.findRequiredViewAsType(source, R.id.tv_bikeWeight, "field 'mTvBikeWeight'", TextView.class);
    target.mTvLoadWeight = Utils.findRequiredViewAsType(source, R.id.tv_loadWeight, "field 'mTvLoadWeight'", TextView.class);
    target.mTvGsmSignalStrength = Utils.findRequiredViewAsType(source, R.id.tv_gsmSignalStrength, "field 'mTvGsmSignalStrength'", TextView.class);
    target.mTvIotExpire = Utils.findRequiredViewAsType(source, R.id.tv_iotExpire, "field 'mTvIotExpire'", TextView.class);
    target.mTvGyroAngle = Utils.findRequiredViewAsType(source, R.id.tv_gyroAngle, "field 'mTvGyroAngle'", TextView.class);
    target.mTvFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.tv_firmwareUpdate, "field 'mTvFirmwareUpdate'", TextView.class);
    target.mTvBleSignalStrength = Utils.findRequiredViewAsType(source, R.id.tv_bleSignalStrength, "field 'mTvBleSignalStrength'", TextView.class);
    // The restart and factory-reset buttons forward each accepted click straight to the activity.
    // Any confirmation step must live in those handler methods.
    view = Utils.findRequiredView(source, R.id.btn_restart, "field 'mBtnRestart' and method 'onClickRestart'");
    target.mBtnRestart = Utils.castView(view, R.id.btn_restart, "field 'mBtnRestart'", Button.class);
    btnRestartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestart();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_restoreFactorySetting, "field 'mBtnRestoreFactorySetting' and method 'onClickRestoreFactorySetting'");
    target.mBtnRestoreFactorySetting = Utils.castView(view, R.id.btn_restoreFactorySetting, "field 'mBtnRestoreFactorySetting'", Button.class);
    btnRestoreFactorySettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestoreFactorySetting();
      }
    });
    // Each settings row takes the same three steps: find it and cast it into the activity field,
    // keep the view for unbind, and attach a listener that calls the row's handler.
    view = Utils.findRequiredView(source, R.id.rl_bikeTransfer, "field 'rl_bikeTransfer' and method 'onClickBikeTransfer'");
    target.rl_bikeTransfer = Utils.castView(view, R.id.rl_bikeTransfer, "field 'rl_bikeTransfer'", RelativeLayout.class);
    rlBikeTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBikeTransfer();
      }
    });
    target.mTvGoMap = Utils.findRequiredViewAsType(source, R.id.tv_goMap, "field 'mTvGoMap'", TextView.class);
    // One GifView per settings row is bound as a plain field with no listener.
    target.mGifViewAutoLock = Utils.findRequiredViewAsType(source, R.id.gifview_autoLock, "field 'mGifViewAutoLock'", GifView.class);
    target.mGifViewOverSpeed = Utils.findRequiredViewAsType(source, R.id.gifview_overSpeed, "field 'mGifViewOverSpeed'", GifView.class);
    target.mGifViewBikeWeight = Utils.findRequiredViewAsType(source, R.id.gifview_bikeWeight, "field 'mGifViewBikeWeight'", GifView.class);
    target.mGifViewLoadWeight = Utils.findRequiredViewAsType(source, R.id.gifview_loadWeight, "field 'mGifViewLoadWeight'", GifView.class);
    target.mGifViewBikeLocation = Utils.findRequiredViewAsType(source, R.id.gifview_bikeLocation, "field 'mGifViewBikeLocation'", GifView.class);
    target.mGifViewGsmSignal = Utils.findRequiredViewAsType(source, R.id.gifview_gsmSignal, "field 'mGifViewGsmSignal'", GifView.class);
    target.mGifViewIotExpire = Utils.findRequiredViewAsType(source, R.id.gifview_iotExpire, "field 'mGifViewIotExpire'", GifView.class);
    target.mGifViewGyroAngle = Utils.findRequiredViewAsType(source, R.id.gifview_gyroAngle, "field 'mGifViewGyroAngle'", GifView.class);
    target.mGifViewBleSignalStrength = Utils.findRequiredViewAsType(source, R.id.gifview_bleSignalStrength, "field 'mGifViewBleSignalStrength'", GifView.class);
    target.mGifViewUpdateFirmware = Utils.findRequiredViewAsType(source, R.id.gifview_updateFirmware, "field 'mGifViewUpdateFirmware'", GifView.class);
    view = Utils.findRequiredView(source, R.id.rl_autoLock, "field 'rl_autoLock' and method 'onClickAutoLock'");
    target.rl_autoLock = Utils.castView(view, R.id.rl_autoLock, "field 'rl_autoLock'", RelativeLayout.class);
    rlAutoLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAutoLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_overSpeed, "field 'rl_overSpeed' and method 'onClickOverSpeed'");
    target.rl_overSpeed = Utils.castView(view, R.id.rl_overSpeed, "field 'rl_overSpeed'", RelativeLayout.class);
    rlOverSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOverSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bikeWeight, "field 'rl_bikeWeight' and method 'onClickBikeWeight'");
    target.rl_bikeWeight = Utils.castView(view, R.id.rl_bikeWeight, "field 'rl_bikeWeight'", RelativeLayout.class);
    rlBikeWeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBikeWeight();
      }
    });
    // The load-weight row's listener calls onClickDeadWeight. The method named in the description
    // string and the call in doClick must change together.
    view = Utils.findRequiredView(source, R.id.rl_loadWeight, "field 'rl_loadWeight' and method 'onClickDeadWeight'");
    target.rl_loadWeight = Utils.castView(view, R.id.rl_loadWeight, "field 'rl_loadWeight'", RelativeLayout.class);
    rlLoadWeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeadWeight();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bikePresentLocation, "field 'rl_bikePresentLocation' and method 'onClickBikePresentLocation'");
    target.rl_bikePresentLocation = Utils.castView(view, R.id.rl_bikePresentLocation, "field 'rl_bikePresentLocation'", RelativeLayout.class);
    rlBikePresentLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBikePresentLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gsmSignalStrength, "field 'rl_gsmSignalStrength' and method 'onClickGsmSignalStrength'");
    target.rl_gsmSignalStrength = Utils.castView(view, R.id.rl_gsmSignalStrength, "field 'rl_gsmSignalStrength'", RelativeLayout.class);
    rlGsmSignalStrengthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGsmSignalStrength();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_iotExpire, "field 'rl_iotExpire' and method 'onClickIotExpire'");
    target.rl_iotExpire = Utils.castView(view, R.id.rl_iotExpire, "field 'rl_iotExpire'", RelativeLayout.class);
    rlIotExpireView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIotExpire();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gyroAngle, "field 'rl_gyroAngle' and method 'onClickGyroAngle'");
    target.rl_gyroAngle = Utils.castView(view, R.id.rl_gyroAngle, "field 'rl_gyroAngle'", RelativeLayout.class);
    rlGyroAngleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGyroAngle();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_firmwareUpdate, "field 'rl_firmwareUpdate' and method 'onClickFirmwareUpdate'");
    target.rl_firmwareUpdate = Utils.castView(view, R.id.rl_firmwareUpdate, "field 'rl_firmwareUpdate'", RelativeLayout.class);
    rlFirmwareUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFirmwareUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bleSignalStrength, "field 'rl_bleSignalStrength' and method 'onClickBleSignalStrength'");
    target.rl_bleSignalStrength = Utils.castView(view, R.id.rl_bleSignalStrength, "field 'rl_bleSignalStrength'", RelativeLayout.class);
    rlBleSignalStrengthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBleSignalStrength();
      }
    });
    target.mTvIMEI = Utils.findRequiredViewAsType(source, R.id.tv_imei, "field 'mTvIMEI'", TextView.class);
    target.mTvICCID = Utils.findRequiredViewAsType(source, R.id.tv_iccid, "field 'mTvICCID'", TextView.class);
    target.mTvBT = Utils.findRequiredViewAsType(source, R.id.tv_bt, "field 'mTvBT'", TextView.class);
    // The tire-size views are bound without listeners. Only the enclosing rl_tireSize row responds
    // to taps.
    target.imgTireSize = Utils.findRequiredViewAsType(source, R.id.img_tireSize, "field 'imgTireSize'", ImageView.class);
    target.gifviewTireSize = Utils.findRequiredViewAsType(source, R.id.gifview_tireSize, "field 'gifviewTireSize'", GifView.class);
    target.imgDeadtireSize = Utils.findRequiredViewAsType(source, R.id.img_deadtireSize, "field 'imgDeadtireSize'", ImageView.class);
    target.tvTireSize = Utils.findRequiredViewAsType(source, R.id.tv_tireSize, "field 'tvTireSize'", TextView.class);
    // The tire-size row calls the activity's method named onClick, which takes no argument, rather
    // than a row-specific name.
    view = Utils.findRequiredView(source, R.id.rl_tireSize, "field 'rlTireSize' and method 'onClick'");
    target.rlTireSize = Utils.castView(view, R.id.rl_tireSize, "field 'rlTireSize'", RelativeLayout.class);
    rlTireSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // This view is bound only for its click handler: the description names no field, and the
    // activity receives no reference to it.
    view = Utils.findRequiredView(source, R.id.top_right_ll, "method 'clickFeedBack'");
    topRightLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFeedBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The member is copied to a local and cleared before any other work. A second call therefore
    // hits the null check and throws instead of clearing twice.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This nulls exactly the activity fields the constructor set, so code in the activity that
    // reads them afterward gets null.
    target.mImgReturn = null;
    target.mImgFeedBack = null;
    target.mImgBikeName = null;
    target.mImgBikeIcon = null;
    target.mEtBikeName = null;
    target.mTvHubType = null;
    target.mTvBindDate = null;
    target.mTvTripDist = null;
    target.mTvLockStatus = null;
    target.mTvOverSpeed = null;
    target.mTvBikeWeight = null;
    target.mTvLoadWeight = null;
    target.mTvGsmSignalStrength = null;
    target.mTvIotExpire = null;
    target.mTvGyroAngle = null;
    target.mTvFirmwareUpdate = null;
    target.mTvBleSignalStrength = null;
    target.mBtnRestart = null;
    target.mBtnRestoreFactorySetting = null;
    target.rl_bikeTransfer = null;
    target.mTvGoMap = null;
    target.mGifViewAutoLock = null;
    target.mGifViewOverSpeed = null;
    target.mGifViewBikeWeight = null;
    target.mGifViewLoadWeight = null;
    target.mGifViewBikeLocation = null;
    target.mGifViewGsmSignal = null;
    target.mGifViewIotExpire = null;
    target.mGifViewGyroAngle = null;
    target.mGifViewBleSignalStrength = null;
    target.mGifViewUpdateFirmware = null;
    target.rl_autoLock = null;
    target.rl_overSpeed = null;
    target.rl_bikeWeight = null;
    target.rl_loadWeight = null;
    target.rl_bikePresentLocation = null;
    target.rl_gsmSignalStrength = null;
    target.rl_iotExpire = null;
    target.rl_gyroAngle = null;
    target.rl_firmwareUpdate = null;
    target.rl_bleSignalStrength = null;
    target.mTvIMEI = null;
    target.mTvICCID = null;
    target.mTvBT = null;
    target.imgTireSize = null;
    target.gifviewTireSize = null;
    target.imgDeadtireSize = null;
    target.tvTireSize = null;
    target.rlTireSize = null;

    // Removing each listener releases the anonymous object that holds the activity, so the views
    // stop keeping it reachable. The kept references are then dropped.
    imgTopLeftView.setOnClickListener(null);
    imgTopLeftView = null;
    imgBikeNameView.setOnClickListener(null);
    imgBikeNameView = null;
    imgBikeIconView.setOnClickListener(null);
    imgBikeIconView = null;
    btnRestartView.setOnClickListener(null);
    btnRestartView = null;
    btnRestoreFactorySettingView.setOnClickListener(null);
    btnRestoreFactorySettingView = null;
    rlBikeTransferView.setOnClickListener(null);
    rlBikeTransferView = null;
    rlAutoLockView.setOnClickListener(null);
    rlAutoLockView = null;
    rlOverSpeedView.setOnClickListener(null);
    rlOverSpeedView = null;
    rlBikeWeightView.setOnClickListener(null);
    rlBikeWeightView = null;
    rlLoadWeightView.setOnClickListener(null);
    rlLoadWeightView = null;
    rlBikePresentLocationView.setOnClickListener(null);
    rlBikePresentLocationView = null;
    rlGsmSignalStrengthView.setOnClickListener(null);
    rlGsmSignalStrengthView = null;
    rlIotExpireView.setOnClickListener(null);
    rlIotExpireView = null;
    rlGyroAngleView.setOnClickListener(null);
    rlGyroAngleView = null;
    rlFirmwareUpdateView.setOnClickListener(null);
    rlFirmwareUpdateView = null;
    rlBleSignalStrengthView.setOnClickListener(null);
    rlBleSignalStrengthView = null;
    rlTireSizeView.setOnClickListener(null);
    rlTireSizeView = null;
    topRightLlView.setOnClickListener(null);
    topRightLlView = null;
  }
}
