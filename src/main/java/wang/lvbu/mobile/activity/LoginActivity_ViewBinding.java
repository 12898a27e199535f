/*
 * Links LoginActivity's fields and handler methods to views in its layout, in the form ButterKnife
 * generates. The constructor looks up each required view by id, casts it and stores it in the
 * activity's field; the login button, the forgotten-password text and the restart text get click
 * listeners, the password-mask check box a checked-change listener. unbind reverses all of this
 * exactly once.
 */
package wang.lvbu.mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import wang.lvbu.mobile.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginView;

  private View forgetPwdView;

  private View lockView;

  private View restartView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClickLogin'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    loginView = view;
    // Debounced, so a double tap sends one login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLogin();
      }
    });
    target.mEtUserPhone = Utils.findRequiredViewAsType(source, R.id.et_userPhone, "field 'mEtUserPhone'", EditText.class);
    target.mEtUserPassword = Utils.findRequiredViewAsType(source, R.id.et_userPassword, "field 'mEtUserPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_forgetPwd, "field 'mTvForgetPwd' and method 'onClickForgetPwd'");
    target.mTvForgetPwd = Utils.castView(view, R.id.tv_forgetPwd, "field 'mTvForgetPwd'", TextView.class);
    forgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickForgetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.chk_lock, "field 'mChkLock' and method 'onChecked'");
    target.mChkLock = Utils.castView(view, R.id.chk_lock, "field 'mChkLock'", CheckBox.class);
    lockView = view;
    // Checked-change events are not debounced; every change of the box reaches onChecked.
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onChecked(isChecked);
      }
    });
    target.mImgBikeIcon = Utils.findRequiredViewAsType(source, R.id.img_bikeIcon, "field 'mImgBikeIcon'", ImageView.class);
    // tv_restart has a handler but no field, so the view is only kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_restart, "method 'onClickRestart'");
    restartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRestart();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnLogin = null;
    target.mEtUserPhone = null;
    target.mEtUserPassword = null;
    target.mTvForgetPwd = null;
    target.mChkLock = null;
    target.mImgBikeIcon = null;

    loginView.setOnClickListener(null);
    loginView = null;
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    ((CompoundButton) lockView).setOnCheckedChangeListener(null);
    lockView = null;
    restartView.setOnClickListener(null);
    restartView = null;
  }
}
