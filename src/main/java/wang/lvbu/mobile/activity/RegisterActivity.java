/*
 * Confirms a phone number by SMS code and registers the account. The number comes from the
 * launching intent's "bundle" extra, and a code is requested as soon as the screen opens and again
 * on each resend tap. Network calls run on ThreadPool tasks. The send result is passed back
 * through mHandlerRenewUI, which either starts the resend countdown or shows an error and
 * re-enables the button. On submit, a successful register stores the token, user id, phone, push
 * alias and tag, plus a fresh default motor record, then opens MainActivity and closes this
 * screen.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvelix.library.utils.StringUtil;
import com.velvelix.library.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.engine.ButtonsCd;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.services.BluetoothLEService;

public class RegisterActivity extends BaseActivity {

    /**
     * Message codes for mHandlerRenewUI: the first shows msg.obj as a toast and re-enables the
     * send button, the second starts the countdown on it.
     */
    private static final int WHAT_SHOW_TOAST_WITH_BTN_STATUS = 100;
    private static final int WHAT_START_BUTTONS_CD = 101;
    @BindView(R.id.et_AuthCode)
    EditText mEtAuthCode;
    @BindView(R.id.btn_sendAuthCode)
    Button mBtnSendAuthCode;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    /**
     * Stays null when the intent has no "bundle" extra, and is then sent as the phone parameter of
     * both requests.
     */
    private String mPhone;

    /**
     * Created on the main thread, so handleMessage runs there and may touch mBtnSendAuthCode while
     * the requests run on pool threads.
     */
    Handler mHandlerRenewUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW_TOAST_WITH_BTN_STATUS:
                    showToastMsg(msg.obj.toString());
                    mBtnSendAuthCode.setEnabled(true);
                    break;
                case WHAT_START_BUTTONS_CD:
                    // 60 s countdown, ticking every second
                    new ButtonsCd(RegisterActivity.this, 60000L, 1000L, mBtnSendAuthCode).start();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void initView() {
        setLeftReturn();
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, getString(R.string.register_registerAccount), 0, 0);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (null != bundle) {
            mPhone = bundle.getString("phone");
        }
        // Requests a code right away, so opening this screen sends an SMS without a tap.
        sendAuthCode();
    }

    @OnClick(R.id.btn_sendAuthCode)
    public void onClickSendAuthCode() {
        sendAuthCode();
    }

    @OnClick({R.id.btn_submit})
    public void onClickSubmit() {
        submit();
    }

    private void submit() {
        final String checkCode = mEtAuthCode.getText().toString();
        // An empty code is rejected locally with a toast, and no request is sent.
        if (StringUtil.isEmpty(checkCode)) {
            ToastUtil.showShortToast(this, getString(R.string.toast_register_plInputAuthCode));
            return;
        }
        final ThreadPool threadPool = ThreadPool.getInstance();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                String url = "api/user/Set_userInfo_register_withReserve";
                Map<String, Object> params = new HashMap<>();
                params.put("phone", mPhone);
                params.put("checkCode", checkCode);
                // Sends the phone and the typed code; the raw response is checked by
                // HttpHelp.checkSource before it is parsed as UserRegisterStatus.
                String source = HttpHelp.getData(url, params, false, getContext());
                if (HttpHelp.checkSource(source)) {
                    Gson gson = new Gson();
                    JsonUser.UserRegisterStatus userRegisterStatus = gson.fromJson(source, JsonUser.UserRegisterStatus.class);
                    if (userRegisterStatus.getRegisterSuccess()) {
                        showToastMsg(getString(R.string.toast_register_registerSuccess));
                        // Token, user id and phone are stored before MainActivity starts, so the
                        // next screen can read them.
                        saveToken(userRegisterStatus.getToken());
                        saveUserId(userRegisterStatus.getUserId());
                        savePhone(mPhone);

                        // The push alias is the numeric user id as text, for example user id 42
                        // gives alias "42".
                        String alias = String.valueOf(userRegisterStatus.getUserId());
                        setAlias(alias);
                        setTag();
                        final MotorInfo motorInfo = new MotorInfo();
                        // A new MotorInfo and a bluetooth connect state of 0 are stored as
                        // defaults for the new account.
                        App.getInstance().saveMotor(motorInfo);
                        saveMotorDefault_bluetooth_connect_state(RegisterActivity.this, BluetoothLEService.Bluetooth_UNCONNECT);
                        // Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
                        // screen, so back does not return to registration.
                        startActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    } else {
                        showToastMsg(userRegisterStatus.getErrorMessage());
                    }
                } else {
                    showToastMsg(HttpHelp.source2Message(RegisterActivity.this, source));
                }
            }
        });
    }

    private void sendAuthCode() {
        // Disabled before the request so repeated taps cannot queue more sends; only the failure
        // path re-enables it here.
        mBtnSendAuthCode.setEnabled(false);
        final ThreadPool threadPool = ThreadPool.getInstance();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                String url = "api/sms/Set_smsSend_registerVerify";
                Map<String, Object> params = new HashMap<>();
                params.put("phone", mPhone);
                String jsonSuccess = HttpHelp.getData(url, params, false, getContext());
                // Success means the response equals JsonMessage.SuccessString exactly; any other
                // text, including an error body, takes the toast path.
                if (JsonMessage.SuccessString.equals(jsonSuccess)) {
                    Message msg = Message.obtain();
                    msg.what = WHAT_START_BUTTONS_CD;
                    msg.obj = HttpHelp.source2Message(getContext(), jsonSuccess);
                    mHandlerRenewUI.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = WHAT_SHOW_TOAST_WITH_BTN_STATUS;
                    msg.obj = HttpHelp.source2Message(getContext(), jsonSuccess);
                    mHandlerRenewUI.sendMessage(msg);
                }
            }
        });
    }
}
