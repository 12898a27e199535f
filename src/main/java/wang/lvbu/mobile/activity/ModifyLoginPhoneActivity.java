/*
 * Changes the account's login phone number in two steps: first request a verification code for the
 * entered number, then submit the number, the code and a new password. Both requests run on the
 * ThreadPool, and their results come back to the UI thread through runOnUiThread. Each button is
 * disabled while its request runs and is re-enabled only when the request fails. A sent code
 * starts a one-minute countdown on the send button. A successful change clears stored data, closes
 * every activity and opens LoginActivity.
 */
package wang.lvbu.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.IntentUtils;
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

/**
 * 修改登录手机号
 */
public class ModifyLoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtAuthCode;
    /**
     * Its trimmed text is sent as passwordNew with the phone change.
     */
    private EditText mEtPwd;
    private Button mBtnSendAuthCode;
    private Button mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_phone);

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

        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, getString(R.string.alertAccount_alertPhone), 0, 0);
        setLeftReturn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendAuthCode:
                // Trimmed, as the number read on submit is, so the code goes to the number submitted.
                final String phone = mEtPhone.getText().toString().trim();
                // The number is checked locally with StringHelper.checkPhone before any request is
                // made.
                if (!StringHelper.checkPhone(phone)) {
                    showToastMsg(getString(R.string.toast_alertAccount_phoneInputError));
                    return;
                }
                // Disabling the button blocks repeat sends while the request runs. After a
                // success, ButtonsCd takes over the button instead of this code re-enabling it.
                mBtnSendAuthCode.setEnabled(false);
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userId", getUserId_2());
                        map.put("phone", phone);
                        final String source = HttpHelp.getData("api/sms/Set_smsSend_userChangePhone", map, true, getContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a response exactly equal to JsonMessage.SuccessString
                                // counts as sent. Any other response is turned into a toast by
                                // source2Message.
                                if (!source.equals(JsonMessage.SuccessString)) {
                                    showToastMsg(HttpHelp.source2Message(
                                            getContext(), source));
                                    mBtnSendAuthCode.setEnabled(true);
                                } else {
                                    // A total of 60 * 1000 ms with a 1000 ms tick gives sixty
                                    // one-second steps before the countdown ends.
                                    new ButtonsCd(ModifyLoginPhoneActivity.this, 60 * 1000L, 1000L, mBtnSendAuthCode).start();
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.btn_submit:
                final String newPhone = mEtPhone.getText().toString().trim();
                final String authCode = mEtAuthCode.getText().toString().trim();
                final String pwd = mEtPwd.getText().toString().trim();
                if (!StringHelper.checkPhone(newPhone)) {
                    showToastMsg(getString(R.string.toast_alertAccount_phoneInputError));
                    return;
                }

                // The checks run in order: phone, then code, then password. Only the first failing
                // check shows its toast, and nothing is sent.
                if (StringUtil.isEmpty(authCode)) {
                    showToastMsg(getString(R.string.toast_alertAccount_inputAuthCode));
                    return;
                }

                if (StringUtil.isEmpty(pwd)) {
                    showToastMsg(getString(R.string.toast_alertAccount_inputNewPwd));
                    return;
                }
                // Same guard as the send button: disabled until the server answers, and re-enabled
                // only on failure.
                mBtnSubmit.setEnabled(false);
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userId", getUserId_2());
                        map.put("phoneNew", newPhone);
                        map.put("checkCode", authCode);
                        map.put("passwordNew", pwd);
                        final String source = HttpHelp.getData("api/user/Set_userInfo_update_phone", map, true, getContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (source.equals(JsonMessage.SuccessString)) {
                                    showToastMsg(getString(R.string.toast_alertAccount_loginAgain));
                                    // Stored account data is cleared and the activity stack is
                                    // emptied before LoginActivity starts, so the user comes back
                                    // at the login screen.
                                    clearAll();
                                    CoreUtil.killAllActivity();
                                    IntentUtils.startActivity(ModifyLoginPhoneActivity.this, LoginActivity.class);
                                } else {
                                    showToastMsg(HttpHelp.source2Message(
                                            getContext(), source));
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
     * T is inferred from the assignment target; for example, assigning to mEtPhone makes T an
     * EditText. If the view at that id has another type, a ClassCastException is thrown at the
     * assignment.
     */
    public <T extends View> T findWidget(int resourceId) {
        return (T) super.findViewById(resourceId);
    }

}
