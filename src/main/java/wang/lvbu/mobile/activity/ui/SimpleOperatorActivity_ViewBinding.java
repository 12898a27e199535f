/*
 * Binds the views of SimpleOperatorActivity's layout to the activity's fields, such as the
 * temperature and electric progress bars, the trip readouts and three seek bars, and attaches no
 * listeners. The constructor fills the fields from a root view, and unbind nulls them again; a
 * second unbind throws.
 */
package wang.lvbu.mobile.activity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.widgets.CustomLinearLayout;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class SimpleOperatorActivity_ViewBinding implements Unbinder {
  private SimpleOperatorActivity target;

  /**
   * Uses the window's decor view as the root, so it must run after the content view is set or the
   * required lookups throw.
   */
  @UiThread
  public SimpleOperatorActivity_ViewBinding(SimpleOperatorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException if the id is absent under source or the view is not
   * of the stated class. Fields assigned before the failing line stay set.
   */
  @UiThread
  public SimpleOperatorActivity_ViewBinding(SimpleOperatorActivity target, View source) {
    this.target = target;

    target.mImgReturn = Utils.findRequiredViewAsType(source, R.id.img_return, "field 'mImgReturn'", ImageView.class);
    target.mTvTitleName = Utils.findRequiredViewAsType(source, R.id.tv_titleName, "field 'mTvTitleName'", TextView.class);
    target.mProgressbarTemperature = Utils.findRequiredViewAsType(source, R.id.progressbar_temperature, "field 'mProgressbarTemperature'", ProgressBar.class);
    target.mProgressbarElectric = Utils.findRequiredViewAsType(source, R.id.progressbar_electric, "field 'mProgressbarElectric'", ProgressBar.class);
    target.mTvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'mTvTemperature'", TextView.class);
    target.mTvElectric = Utils.findRequiredViewAsType(source, R.id.tv_electric, "field 'mTvElectric'", TextView.class);
    target.mTvTripDist = Utils.findRequiredViewAsType(source, R.id.tv_tripDist, "field 'mTvTripDist'", MyTextViewFont_096CAI978.class);
    target.mTvTripTime = Utils.findRequiredViewAsType(source, R.id.tv_tripTime, "field 'mTvTripTime'", MyTextViewFont_096CAI978.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", MyTextViewFont_096CAI978.class);
    target.mTvUpHillDist = Utils.findRequiredViewAsType(source, R.id.tv_upHillDist, "field 'mTvUpHillDist'", MyTextViewFont_096CAI978.class);
    target.mTvPowerLevel = Utils.findRequiredViewAsType(source, R.id.tv_powerLevel, "field 'mTvPowerLevel'", MyTextViewFont_096CAI978.class);
    target.mImgAssistantMode = Utils.findRequiredViewAsType(source, R.id.img_assistantMode, "field 'mImgAssistantMode'", ImageView.class);
    target.mSeekBarPowerLevel = Utils.findRequiredViewAsType(source, R.id.seekBar_powerLevel, "field 'mSeekBarPowerLevel'", SeekBar.class);
    target.mLlUphill = Utils.findRequiredViewAsType(source, R.id.ll_uphill, "field 'mLlUphill'", LinearLayout.class);
    target.mSeekBarGradient = Utils.findRequiredViewAsType(source, R.id.seekbar_gradient, "field 'mSeekBarGradient'", SeekBar.class);
    target.mSeekBarUphillPowerLevel = Utils.findRequiredViewAsType(source, R.id.seekbar_uphill_powerLevel, "field 'mSeekBarUphillPowerLevel'", SeekBar.class);
    // ll_view is cast to CustomLinearLayout, so the layout must declare that class at this id.
    target.ll_view = Utils.findRequiredViewAsType(source, R.id.ll_view, "field 'll_view'", CustomLinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Since no listeners were attached, unbind only nulls the fields. Clearing this.target first
    // makes any repeated call fail the null check.
    SimpleOperatorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgReturn = null;
    target.mTvTitleName = null;
    target.mProgressbarTemperature = null;
    target.mProgressbarElectric = null;
    target.mTvTemperature = null;
    target.mTvElectric = null;
    target.mTvTripDist = null;
    target.mTvTripTime = null;
    target.mTvSpeed = null;
    target.mTvUpHillDist = null;
    target.mTvPowerLevel = null;
    target.mImgAssistantMode = null;
    target.mSeekBarPowerLevel = null;
    target.mLlUphill = null;
    target.mSeekBarGradient = null;
    target.mSeekBarUphillPowerLevel = null;
    target.ll_view = null;
  }
}
