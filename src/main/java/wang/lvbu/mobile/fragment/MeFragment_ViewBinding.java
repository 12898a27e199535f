/*
 * Connects a MeFragment's views to its fields and click handlers, then undoes that wiring in
 * unbind. The constructor looks up each required view under the given source root and casts it to
 * the field's type before storing it on the target. For clickable views it also keeps its own
 * reference and attaches a DebouncingOnClickListener that calls a no-argument method on the
 * target. unbind may succeed only once per instance: it clears the target's fields, detaches every
 * listener it set and drops its references.
 */
package wang.lvbu.mobile.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.widgets.CircleImageView;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private MeFragment target;

  /**
   * Each of these ten View fields pairs with exactly one setOnClickListener call in the
   * constructor, kept only so unbind can detach that listener later.
   */
  private View view2131230974;

  private View view2131231312;

  private View view2131231280;

  private View view2131231297;

  private View view2131231350;

  private View view2131231308;

  private View view2131231299;

  private View view2131231254;

  private View view2131231270;

  private View view2131230915;

  /**
   * Precondition: source must contain every id listed below. A missing id or wrong view type fails
   * here with an exception whose message includes the quoted field and method description.
   */
  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // The layout id img_bikeIcon is bound to the field mImgUserIcon and to onClickBrowsePicture;
    // the names differ, so renaming either side must keep this pairing.
    view = Utils.findRequiredView(source, R.id.img_bikeIcon, "field 'mImgUserIcon' and method 'onClickBrowsePicture'");
    target.mImgUserIcon = Utils.castView(view, R.id.img_bikeIcon, "field 'mImgUserIcon'", CircleImageView.class);
    view2131230974 = view;
    // The debouncing listener drops rapid repeat taps, so the target handler runs once for a quick
    // double tap rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBrowsePicture();
      }
    });
    // Views with no click handler use the combined lookup-and-cast call and get no stored
    // reference, since unbind has no listener to remove from them.
    target.mImgSex = Utils.findRequiredViewAsType(source, R.id.img_sex, "field 'mImgSex'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_userName, "field 'mTvUserName'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rideRecord, "field 'mTvRideRecord' and method 'onClickRideRecord'");
    target.mTvRideRecord = Utils.castView(view, R.id.tv_rideRecord, "field 'mTvRideRecord'", TextView.class);
    view2131231312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRideRecord();
      }
    });
    // The ride statistics view fills mTvRideCount and triggers onClickRideCount, another case
    // where the id and the field names do not match.
    view = Utils.findRequiredView(source, R.id.tv_rideStatistics, "field 'mTvRideCount' and method 'onClickRideCount'");
    target.mTvRideCount = Utils.castView(view, R.id.tv_rideStatistics, "field 'mTvRideCount'", TextView.class);
    view2131231280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRideCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rideRanking, "field 'mTvRanking' and method 'onClickRideRanking'");
    target.mTvRanking = Utils.castView(view, R.id.tv_rideRanking, "field 'mTvRanking'", TextView.class);
    view2131231297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRideRanking();
      }
    });
    target.mTvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mTvSex'", TextView.class);
    target.mTvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mTvSignature'", TextView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_appVersion, "field 'mTvAppVersion'", TextView.class);
    target.mTvAccountNo = Utils.findRequiredViewAsType(source, R.id.tv_accountNo, "field 'mTvAccountNo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_versionUpdate, "field 'mRlVersionUpdate' and method 'onClickVersionUpdate'");
    target.mRlVersionUpdate = Utils.castView(view, R.id.rl_versionUpdate, "field 'mRlVersionUpdate'", RelativeLayout.class);
    view2131231350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVersionUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_accountManager, "field 'mRlAccountManager' and method 'onClickAccountManager'");
    target.mRlAccountManager = Utils.castView(view, R.id.rl_accountManager, "field 'mRlAccountManager'", RelativeLayout.class);
    view2131231308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAccountManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_pwdManager, "field 'mRlPwdManager' and method 'onClickPasswordManager'");
    target.mRlPwdManager = Utils.castView(view, R.id.rl_pwdManager, "field 'mRlPwdManager'", RelativeLayout.class);
    view2131231299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPasswordManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_offMap, "field 'mRlOffMap' and method 'onClickOffMaps'");
    target.mRlOffMap = Utils.castView(view, R.id.rl_offMap, "field 'mRlOffMap'", RelativeLayout.class);
    view2131231254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOffMaps();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_logout, "field 'mRlLogout' and method 'onClickLogout'");
    target.mRlLogout = Utils.castView(view, R.id.rl_logout, "field 'mRlLogout'", RelativeLayout.class);
    view2131231270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogout();
      }
    });
    // The whole top container is clickable. It is bound to a field whose name keeps the id's
    // spelling rather than the m-prefix used elsewhere.
    view = Utils.findRequiredView(source, R.id.ll_meTopView, "field 'll_meTopView' and method 'onClickMeTopView'");
    target.ll_meTopView = Utils.castView(view, R.id.ll_meTopView, "field 'll_meTopView'", LinearLayout.class);
    view2131230915 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMeTopView();
      }
    });
    // The switch is bound as a field only. No listener is attached in this constructor, so unbind
    // only nulls the field for it.
    target.mSwitchOpenShake = Utils.findRequiredViewAsType(source, R.id.switch_openShake, "field 'mSwitchOpenShake'", Switch.class);
  }

  /**
   * Subclasses overriding this must call super so the fields and listeners below are still
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // A second call throws here before touching any view. This is also why the listener fields
    // below are never null when they are dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so an exception later in this method still leaves the
    // binding marked as used.
    this.target = null;

    // Nulling the fragment's view fields lets the fragment outlive its layout without holding the
    // old views.
    target.mImgUserIcon = null;
    target.mImgSex = null;
    target.mTvUserName = null;
    target.mTvAddress = null;
    target.mTvRideRecord = null;
    target.mTvRideCount = null;
    target.mTvRanking = null;
    target.mTvSex = null;
    target.mTvSignature = null;
    target.mTvAppVersion = null;
    target.mTvAccountNo = null;
    target.mRlVersionUpdate = null;
    target.mRlAccountManager = null;
    target.mRlPwdManager = null;
    target.mRlOffMap = null;
    target.mRlLogout = null;
    target.ll_meTopView = null;
    target.mSwitchOpenShake = null;

    // Each anonymous listener captures the target fragment. Removing it stops a retained view from
    // keeping the fragment reachable or calling its handlers after unbind.
    view2131230974.setOnClickListener(null);
    view2131230974 = null;
    view2131231312.setOnClickListener(null);
    view2131231312 = null;
    view2131231280.setOnClickListener(null);
    view2131231280 = null;
    view2131231297.setOnClickListener(null);
    view2131231297 = null;
    view2131231350.setOnClickListener(null);
    view2131231350 = null;
    view2131231308.setOnClickListener(null);
    view2131231308 = null;
    view2131231299.setOnClickListener(null);
    view2131231299 = null;
    view2131231254.setOnClickListener(null);
    view2131231254 = null;
    view2131231270.setOnClickListener(null);
    view2131231270 = null;
    view2131230915.setOnClickListener(null);
    view2131230915 = null;
  }
}
