/*
 * Resets a forgotten password in two steps against the server. The send-code button validates the
 * phone, asks the server on a pool thread to text a code, and on success runs a 60-second
 * countdown on the button. The submit button checks phone, code and new password, posts them, and
 * closes the screen on success. Both requests compare the response with JsonMessage.SuccessString;
 * otherwise they show the server's message and re-enable the pressed button. A phone number passed
 * in the intent bundle prefills the field.
 */
package wang.lvbu.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvelix.library.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.engine.ButtonsCd;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.utils.StringHelper;

public class FoundPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtPhone;
	private EditText mEtAuthCode;
	private EditText mEtPwd;
	private Button mBtnSendAuthCode;
	private Button mBtnSubmit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_pwd);
		initView();
	}

	@Override
	protected void initView() {

		mEtPhone = findWidget(R.id.et_phone);
		mEtAuthCode = findWidget(R.id.et_authCode);
		mEtPwd = findWidget(R.id.et_pwd);


		mBtnSendAuthCode = findWidget(R.id.btn_sendAuthCode);

		mBtnSubmit = findWidget(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		mBtnSendAuthCode.setOnClickListener(this);

		//显示标题
		TitleManager.showTitle(this,
				new int[] { TitleManager.COMMON }, getString(R.string.forgetPwd_getPwd), 0, 0);
		setLeftReturn();

		//空值校验
		Bundle bundleObject = getIntent().getBundleExtra("bundle");
		// Without the bundle, the phone field stays empty.
		if (bundleObject != null) {
			mEtPhone.setText(bundleObject.getString("phone"));
		}




	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_sendAuthCode:
				// The phone is taken as typed, without trim, unlike the submit path.
				final String phone = mEtPhone.getText().toString();
				if (!StringHelper.checkPhone(phone)) {
					showToastMsg(getString(R.string.toast_comm_phoneInputError));
					return;
				}
				//调用接口发送短信
				ThreadPool.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> map = new HashMap<>();
						map.put("phone", phone);
						// characteristic and origin are sent with both requests on this screen.
						map.put("characteristic", getCharacteristic());
						map.put("origin", getOrigin());
						final String source = HttpHelp.getData("api/sms/Set_smsSend_userForgetPassword", map, false, getContext());
						// An exact string match with the success constant; any other text goes to
						// the else branch as an error message.
						if (source.equals(JsonMessage.SuccessString)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 60000 ms in total with 1000 ms ticks, i.e. a 60-step
									// countdown on the send button.
									ButtonsCd buttonsCd = new ButtonsCd(FoundPwdActivity.this, 60000, 1000, mBtnSendAuthCode);
									buttonsCd.start();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToastMsg(HttpHelp.source2Message(getContext(), source));
									// Re-enabled so the user can ask for a code again.
									mBtnSendAuthCode.setEnabled(true);
								}
							});
						}
					}
				});
				// Runs while still inside this click handler, and the worker's runnables are
				// posted to the UI thread, so a re-enable on failure always comes after this
				// disable.
				mBtnSendAuthCode.setEnabled(false);
				break;
			case R.id.btn_submit:
				final String trimmedPhone = mEtPhone.getText().toString().trim();
				final String authCode = mEtAuthCode.getText().toString().trim();
				final String pwd = mEtPwd.getText().toString().trim();

				// Checked in order phone, code, password; the first failure shows its toast and
				// stops.
				if (!StringHelper.checkPhone(trimmedPhone)) {
					showToastMsg(getString(R.string.toast_comm_phoneInputError));
					return;
				}
				if (StringUtil.isEmpty(authCode)) {
					showToastMsg(getString(R.string.toast_forgetPwd_inputYourAuthCode));
					return;
				}
				if (StringUtil.isEmpty(pwd)) {
					showToastMsg(getString(R.string.toast_forgetPwd_inputNewPwd));
					return;
				}

				//进行验证
				mBtnSubmit.setEnabled(false);
				// Submit was disabled just before queueing to block double submission; it comes
				// back only on failure, since success finishes the activity.
				ThreadPool.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						//调用忘记密码接口
						Map<String, Object> map = new HashMap<>();
						map.put("phone", trimmedPhone);
						map.put("checkCode", authCode);
						map.put("passwordNew", pwd);

						map.put("characteristic", getCharacteristic());
						map.put("origin", getOrigin());
						final String source = HttpHelp.getData("api/user/Set_userInfo_update_password_forgetPassword", map, false, getContext());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (source.equals(JsonMessage.SuccessString)) {
									showToastMsg(getString(R.string.toast_forgetPwd_loginAgain));
									finish();
								} else {
									showToastMsg(HttpHelp.source2Message(getContext(), source));
									mBtnSubmit.setEnabled(true);
								}
							}
						});
					}
				});
				break;
		}
	}

	/**
	 * The cast is unchecked: the type comes from the assignment target, so a wrong id or view type
	 * surfaces as a ClassCastException at the caller.
	 */
	public <T extends View> T findWidget(int id) {
		return (T) this.findViewById(id);
	}
}
