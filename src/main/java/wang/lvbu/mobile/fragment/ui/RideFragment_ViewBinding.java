/*
 * Looks up each required child view of a ride fragment's layout, stores it in the fragment's
 * fields, and wires six of them to fragment callbacks: five taps through debouncing click
 * listeners and one long press. The constructor must run on the UI thread with a source view whose
 * hierarchy contains every listed id, since any missing or wrongly typed view throws. unbind
 * reverses all of it once, nulling the fragment's fields and detaching the listeners, and a second
 * call throws.
 */
package wang.lvbu.mobile.fragment.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ant.liao.GifView;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.widgets.pathbutton.ComposerLayout;

public class RideFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private RideFragment target;

  /**
   * Kept only so unbind can remove the listener installed on the offline icon; the other five view
   * fields below play the same role for their own views.
   */
  private View view7f090156;

  private View view7f090179;

  private View view7f090178;

  private View view7f0901b3;

  private View view7f090128;

  private View view7f09014a;

  /**
   * Binding runs top to bottom, so an exception partway leaves earlier fragment fields assigned
   * and later ones untouched.
   */
  @UiThread
  public RideFragment_ViewBinding(final RideFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and castView throws when the view
    // is not the requested type; the quoted description names the field and method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.img_offLine, "field 'mImgOffLine' and method 'onClickOffLineIcon'");
    target.mImgOffLine = Utils.castView(view, R.id.img_offLine, "field 'mImgOffLine'", ImageView.class);
    view7f090156 = view;
    // The debouncing listener drops a repeated click that arrives before the first one has been
    // handled, so a quick double tap on the offline icon calls onClickOffLineIcon once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOffLineIcon();
      }
    });
    // Fields bound without a listener need no saved view, because unbind only has to null them.
    target.mPbTemperature = Utils.findRequiredViewAsType(source, R.id.progressbar_temperature, "field 'mPbTemperature'", ProgressBar.class);
    target.mTvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'mTvTemperature'", TextView.class);
    target.mPbElectric = Utils.findRequiredViewAsType(source, R.id.progressbar_electric, "field 'mPbElectric'", ProgressBar.class);
    target.mTvElectric = Utils.findRequiredViewAsType(source, R.id.tv_electric, "field 'mTvElectric'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_userCurrentTrack, "field 'mImgUserCurrentTrack' and method 'onClickCurrentTrack'");
    target.mImgUserCurrentTrack = Utils.castView(view, R.id.img_userCurrentTrack, "field 'mImgUserCurrentTrack'", ImageView.class);
    view7f090179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCurrentTrack();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_uncomplicated, "field 'mImgUncomplicated' and method 'onClickUnComplicated'");
    target.mImgUncomplicated = Utils.castView(view, R.id.img_uncomplicated, "field 'mImgUncomplicated'", ImageView.class);
    view7f090178 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUnComplicated();
      }
    });
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_speed, "field 'mLlSpeed' and method 'onLongClickSpeed'");
    target.mLlSpeed = Utils.castView(view, R.id.ll_speed, "field 'mLlSpeed'", LinearLayout.class);
    view7f0901b3 = view;
    // A long press uses a plain listener instead: onLongClickSpeed's return value is handed back,
    // so true consumes the press and false lets the view treat it as unhandled.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickSpeed();
      }
    });
    target.mComposerLayout = Utils.findRequiredViewAsType(source, R.id.composerLayout, "field 'mComposerLayout'", ComposerLayout.class);
    view = Utils.findRequiredView(source, R.id.img_bluetooth, "field 'mImgBluetooth' and method 'onClickBluetooth'");
    target.mImgBluetooth = Utils.castView(view, R.id.img_bluetooth, "field 'mImgBluetooth'", ImageView.class);
    view7f090128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBluetooth();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_lock, "field 'mImgLock' and method 'onClickLock'");
    target.mImgLock = Utils.castView(view, R.id.img_lock, "field 'mImgLock'", ImageView.class);
    view7f09014a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLock();
      }
    });
    target.mGifBluetoothLoading = Utils.findRequiredViewAsType(source, R.id.gv_bluetooth_loading, "field 'mGifBluetoothLoading'", GifView.class);
    target.mTvPowerLevel = Utils.findRequiredViewAsType(source, R.id.tv_powerLevel, "field 'mTvPowerLevel'", TextView.class);
    target.mSeekBarPowerLevel = Utils.findRequiredViewAsType(source, R.id.seekBar_powerLevel, "field 'mSeekBarPowerLevel'", SeekBar.class);
    target.mSeekBarGradient = Utils.findRequiredViewAsType(source, R.id.seekbar_gradient, "field 'mSeekBarGradient'", SeekBar.class);
    target.mSeekBarUpHillPowerLevel = Utils.findRequiredViewAsType(source, R.id.seekbar_uphill_powerLevel, "field 'mSeekBarUpHillPowerLevel'", SeekBar.class);
    target.mTvAssistantMode = Utils.findRequiredViewAsType(source, R.id.tv_assistantMode, "field 'mTvAssistantMode'", TextView.class);
    target.mTvAssistantModeCustom = Utils.findRequiredViewAsType(source, R.id.tv_assistantModeCustom, "field 'mTvAssistantModeCustom'", TextView.class);
    target.mImgAssistantMode = Utils.findRequiredViewAsType(source, R.id.img_assistantMode, "field 'mImgAssistantMode'", ImageView.class);
    target.mLlUphill = Utils.findRequiredViewAsType(source, R.id.ll_uphill, "field 'mLlUphill'", LinearLayout.class);
    target.mTvTripDist = Utils.findRequiredViewAsType(source, R.id.tv_tripDist, "field 'mTvTripDist'", TextView.class);
    target.mTvTripDistUpHill = Utils.findRequiredViewAsType(source, R.id.tv_tripDistUphill, "field 'mTvTripDistUpHill'", TextView.class);
    target.mTvTripTime = Utils.findRequiredViewAsType(source, R.id.tv_tripTime, "field 'mTvTripTime'", TextView.class);
    target.mTvAverageSpeed = Utils.findRequiredViewAsType(source, R.id.tv_averageSpeed, "field 'mTvAverageSpeed'", TextView.class);
    target.mTvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_maxSpeed, "field 'mTvMaxSpeed'", TextView.class);
    target.mTvConsumeJoule = Utils.findRequiredViewAsType(source, R.id.tv_consumeJoule, "field 'mTvConsumeJoule'", TextView.class);
    target.mTvConsumeUnit = Utils.findRequiredViewAsType(source, R.id.tv_consumeUnit, "field 'mTvConsumeUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is taken into a local and the field cleared first, so a second call finds null
    // and throws instead of nulling fields twice.
    RideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the layout's views; code in the
    // fragment that reads them afterward gets null.
    target.mImgOffLine = null;
    target.mPbTemperature = null;
    target.mTvTemperature = null;
    target.mPbElectric = null;
    target.mTvElectric = null;
    target.mImgUserCurrentTrack = null;
    target.mImgUncomplicated = null;
    target.mTvSpeed = null;
    target.mLlSpeed = null;
    target.mComposerLayout = null;
    target.mImgBluetooth = null;
    target.mImgLock = null;
    target.mGifBluetoothLoading = null;
    target.mTvPowerLevel = null;
    target.mSeekBarPowerLevel = null;
    target.mSeekBarGradient = null;
    target.mSeekBarUpHillPowerLevel = null;
    target.mTvAssistantMode = null;
    target.mTvAssistantModeCustom = null;
    target.mImgAssistantMode = null;
    target.mLlUphill = null;
    target.mTvTripDist = null;
    target.mTvTripDistUpHill = null;
    target.mTvTripTime = null;
    target.mTvAverageSpeed = null;
    target.mTvMaxSpeed = null;
    target.mTvConsumeJoule = null;
    target.mTvConsumeUnit = null;

    // Listeners are removed explicitly because each anonymous listener captured the constructor's
    // target parameter, not the field, so clearing this.target alone would leave the views calling
    // back into the fragment.
    view7f090156.setOnClickListener(null);
    view7f090156 = null;
    view7f090179.setOnClickListener(null);
    view7f090179 = null;
    view7f090178.setOnClickListener(null);
    view7f090178 = null;
    view7f0901b3.setOnLongClickListener(null);
    view7f0901b3 = null;
    view7f090128.setOnClickListener(null);
    view7f090128 = null;
    view7f09014a.setOnClickListener(null);
    view7f09014a = null;
  }
}
