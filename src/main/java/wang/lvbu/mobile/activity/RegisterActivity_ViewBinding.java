/*
 * Links RegisterActivity's fields and click methods to views in its layout. The constructor looks
 * up each required view by id, casts it, and stores it in the activity's fields. The two buttons
 * get click listeners that call onClickSendAuthCode and onClickSubmit. unbind reverses all of this
 * exactly once.
 */
package wang.lvbu.mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import wang.lvbu.mobile.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View sendAuthCodeView;

  private View submitView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an error naming the field and method when the id is missing from the layout; the
    // view is kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_sendAuthCode, "field 'mBtnSendAuthCode' and method 'onClickSendAuthCode'");
    target.mBtnSendAuthCode = Utils.castView(view, R.id.btn_sendAuthCode, "field 'mBtnSendAuthCode'", Button.class);
    sendAuthCodeView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks that come in quick succession,
    // so a double tap calls onClickSendAuthCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSendAuthCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onClickSubmit'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSubmit();
      }
    });
    target.mEtAuthCode = Utils.findRequiredViewAsType(source, R.id.et_AuthCode, "field 'mEtAuthCode'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields and the listeners, so the views no longer reference the
    // activity and the listeners no longer reference the views.
    target.mBtnSendAuthCode = null;
    target.mBtnSubmit = null;
    target.mEtAuthCode = null;

    sendAuthCodeView.setOnClickListener(null);
    sendAuthCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
