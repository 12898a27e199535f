/*
 * Builds the "me" tab: a pull-to-refresh scroll view holding the user's portrait, name, sex,
 * signature, phone, area, app version and a shake-lock switch, plus entries for ride pages,
 * version checks, account and password changes, offline maps and logout. Each data load runs a
 * network request on ThreadPool, parses the JSON with Gson and posts the view updates back through
 * runOnUiThread. initFragmentData triggers the first load and registers a portrait broadcast
 * receiver, which onDestroy unregisters. Returning from the visiting-card screen reloads the
 * profile and area.
 */
package wang.lvbu.mobile.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvelix.library.Util;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshScrollView;
import com.velvelix.library.utils.BitmapUtil;
import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.IntentUtils;
import com.velvelix.library.utils.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.activity.ImageBrowseActivity;
import wang.lvbu.mobile.activity.LoginActivity;
import wang.lvbu.mobile.activity.ModifyLoginPhoneActivity;
import wang.lvbu.mobile.activity.MyVisitingCardActivity;
import wang.lvbu.mobile.activity.OffMapsDownloadActivity;
import wang.lvbu.mobile.activity.RideRankingActivity;
import wang.lvbu.mobile.activity.RideRecordActivity;
import wang.lvbu.mobile.activity.RideStatisticsActivity;
import wang.lvbu.mobile.bean.JsonApp;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.UpdateManager;
import wang.lvbu.mobile.services.BluetoothLEService;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.utils.StringHelper;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.CustDialog;

public class MeFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on the
     * visiting-card one, so returning from the picture browser triggers no reload.
     */
    private static final int INTENT_TO_MY_VISITING_CARD = 100;
    private static final int INTENT_TO_PIC_BROWSE = 101;

    @BindView(R.id.img_bikeIcon)
    CircleImageView mImgUserIcon;
    @BindView(R.id.tv_userName)
    TextView mTvUserName;
    @BindView(R.id.img_sex)
    ImageView mImgSex;
    @BindView(R.id.tv_sex)
    TextView mTvSex;
    @BindView(R.id.tv_signature)
    TextView mTvSignature;
    @BindView(R.id.tv_accountNo)
    TextView mTvAccountNo;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_rideRanking)
    TextView mTvRanking;
    @BindView(R.id.tv_rideStatistics)
    TextView mTvRideCount;
    @BindView(R.id.tv_rideRecord)
    TextView mTvRideRecord;
    @BindView(R.id.tv_appVersion)
    TextView mTvAppVersion;
    @BindView(R.id.rl_versionUpdate)
    RelativeLayout mRlVersionUpdate;
    @BindView(R.id.switch_openShake)
    Switch mSwitchOpenShake;
    @BindView(R.id.rl_accountManager)
    RelativeLayout mRlAccountManager;
    @BindView(R.id.rl_pwdManager)
    RelativeLayout mRlPwdManager;
    @BindView(R.id.rl_offMap)
    RelativeLayout mRlOffMap;
    @BindView(R.id.rl_logout)
    RelativeLayout mRlLogout;
    @BindView(R.id.ll_meTopView)
    LinearLayout ll_meTopView;
    /**
     * Looked up by hand rather than bound, because fragment_me must be inflated into its inner
     * scroll view before ButterKnife can find the other views.
     */
    private PullToRefreshScrollView mMeLayout;
    /**
     * Formats the "last updated" label as month-day hour:minute with no year, using the device's
     * default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_layout_me, container, false);
    }

    @Override
    public void builderView(View mainView) {
        // Order matters here: the container is found first, fragment_me is inflated into its
        // refreshable ScrollView, and only then is ButterKnife bound. Binding earlier would fail
        // for every id inside fragment_me.
        mMeLayout = findWidget(mainView, R.id.me_container);
        View.inflate(fa, R.layout.fragment_me, mMeLayout.getRefreshableView());
        ButterKnife.bind(this, mainView);
        // Only the pull-down gesture reloads data; the pull-up callback is left empty, so pulling
        // up does nothing.
        mMeLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is stamped when the pull starts, not when the requests finish.
                mMeLayout.setLastUpdatedLabel(mDateFormat.format(new Date()));
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        mSwitchOpenShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, including the programmatic setChecked calls in initData, writes
                // the new state straight back through setOpenShakeLock.
                BaseActivity.setOpenShakeLock(fa, isChecked);
            }
        });
    }

    @Override
    public void initFragmentData() {
        // The receiver is registered here rather than in builderView, and onDestroy unregisters it
        // again.
        initData();
        registerBroadcast();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initData() {
        // Syncs the switch with the stored shake-lock flag. The listener set in builderView fires
        // on a change, so an unchanged state writes nothing back.
        if (BaseActivity.getOpenShakeLock(fa))
            mSwitchOpenShake.setChecked(true);
        else
            mSwitchOpenShake.setChecked(false);
        mTvAppVersion.setText(getString(R.string.me_currentVersion) + fa.getVersionName());
        getFaceIcon();
        getUserInfo();
        getAreaInfo();
        // The three loaders above only queue background tasks, so the refresh indicator is cleared
        // right away and the fields fill in later as each response arrives.
        fa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMeLayout.onPullDownRefreshComplete();
            }
        });
    }

    @OnClick(R.id.ll_meTopView)
    public void onClickMeTopView() {
        startActivityForResult(new Intent(fa, MyVisitingCardActivity.class), INTENT_TO_MY_VISITING_CARD);
    }

    @OnClick(R.id.img_bikeIcon)
    public void onClickBrowsePicture() {
        browseBigPortrait();
    }

    @OnClick(R.id.tv_rideRecord)
    public void onClickRideRecord() {
        IntentUtils.startActivity(fa, RideRecordActivity.class);
    }

    @OnClick(R.id.tv_rideStatistics)
    public void onClickRideCount() {
        IntentUtils.startActivity(fa, RideStatisticsActivity.class);
    }

    @OnClick(R.id.tv_rideRanking)
    public void onClickRideRanking() {
        IntentUtils.startActivity(fa, RideRankingActivity.class);
    }

    @OnClick(R.id.rl_versionUpdate)
    public void onClickVersionUpdate() {
        inspectVersion();
    }

    @OnClick(R.id.rl_accountManager)
    public void onClickAccountManager() {
        manageAccount();
    }

    @OnClick(R.id.rl_pwdManager)
    public void onClickPasswordManager() {
        managePassword();
    }

    @OnClick(R.id.rl_offMap)
    public void onClickOffMaps() {
        startActivity(new Intent(fa, OffMapsDownloadActivity.class));
    }

    @OnClick(R.id.rl_logout)
    public void onClickLogout() {
        logout();
    }

    //get current user area
    private void getAreaInfo() {
        // Reads the user's area in the background. A failed check, a parse error or any other
        // exception is swallowed, and mTvAddress keeps its previous text.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("userId", fa.getUserId_2());
                    String source = HttpHelp.getData("api/user/Get_JsonUser_UserArea_byUserId", param, true, fa);
                    if (HttpHelp.checkSource(source)) {
                        final JsonUser.UserArea userArea = new Gson().fromJson(source, JsonUser.UserArea.class);
                        // The reply is used only if its user id still matches the current
                        // getUserId_2() value, so a response for another account never reaches the
                        // view.
                        if (userArea.getUserId() == fa.getUserId_2()) {
                            fa.runOnUiThread(new Runnable() {
                                public void run() {
                                    mTvAddress.setText(userArea.getAreaNameC());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //get current user icon
    private void getFaceIcon() {
        // Loads the portrait the same way as the area: background request, Gson parse, id check,
        // then an ImageManager display call on the UI thread. All exceptions are dropped silently.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("userId", fa.getUserId_2());
                    String source = HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId", param, true, fa);
                    if (HttpHelp.checkSource(source)) {
                        final JsonUser.UserFace userFace = new Gson().fromJson(source, JsonUser.UserFace.class);
                        if (userFace.getUserId() == fa.getUserId_2()) {
                            fa.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The stored file name is turned into a URI by
                                    // UserHelper.getFaceImageUri, and the news-head display
                                    // options are applied to the circular view.
                                    ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()),
                                            mImgUserIcon, ImageManager.getNewsHeadOptions());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //get current user info
    private void getUserInfo() {
        // Unlike the other loaders this task has no try/catch. A failed source check shows the
        // server message as a toast instead of staying silent.
        ThreadPool.getInstance().addTask(new TimerTask() {
            @Override
            public void run() {
                //获取用户Id
                int userId = fa.getUserId_2();
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                String source = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", params, true, fa);
                if (!HttpHelp.checkSource(source)) {
                    fa.showToastMsg(HttpHelp.source2Message(fa, source));
                } else {
                    final JsonUser.UserInfo userInfo = new Gson().fromJson(source, JsonUser.UserInfo.class);
                    // A mismatched user id in an otherwise valid reply is reported as a missing
                    // user rather than ignored.
                    if (userInfo.getUserId() == fa.getUserId_2()) {
                        final String nickName = userInfo.getNickname();
                        final String sexString = userInfo.getSex();
                        final String signature = userInfo.getSignature();
                        final String phoneNum = userInfo.getPhone();
                        fa.runOnUiThread(new Runnable() {
                            public void run() {
                                // The UserHelper show* helpers format the nickname, signature and
                                // phone for display before they are set.
                                mTvUserName.setText(UserHelper.showNickname(nickName));
                                mTvSignature.setText(UserHelper.showSignature(signature));
                                mTvAccountNo.setText(UserHelper.showPhone(phoneNum));
                                // An empty sex string shows the text view and hides the icon. Any
                                // non-empty value hides the text and shows the icon instead.
                                if ("".equals(sexString)) {
                                    mTvSex.setVisibility(View.VISIBLE);
                                    mImgSex.setVisibility(View.GONE);
                                } else {
                                    mTvSex.setVisibility(View.GONE);
                                    mImgSex.setVisibility(View.VISIBLE);
                                    // Three spellings per sex are accepted. For example "1", "man"
                                    // or "男" picks the boy icon, and "0", "girl" or "女" picks the
                                    // girl icon. Any other non-empty value shows the icon view
                                    // without setting a new image.
                                    if ("男".equals(sexString) || "man".equals(sexString) || "1".equals(sexString)) {
                                        mImgSex.setImageResource(R.mipmap.ic_comm_sex_boy);
                                    } else if ("女".equals(sexString) || "girl".equals(sexString) || "0".equals(sexString)) {
                                        mImgSex.setImageResource(R.mipmap.ic_comm_sex_girl);
                                    }
                                }
                            }
                        });
                    } else {
                        // getString throws IllegalStateException when the fragment is detached,
                        // which can happen because this runs after a network round trip. It is
                        // caught and logged so the worker thread does not throw.
                        try {
                            fa.showToastMsg(getString(R.string.toast_comm_userNotExist));
                        } catch (IllegalStateException ex) {
                            Log.e("mainVBN", "Fragment MeFragment{c8d8f03} not attached to Activity");
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the picture browser with a title and an ACTIVITY_FROM marker of FRAGMENT_ME, both
     * wrapped in a Bundle under the "bundle" extra, so the browser can tell who launched it.
     */
    private void browseBigPortrait() {
        Intent intent = new Intent(fa, ImageBrowseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", Util.getS(R.string.ztemp60));
        bundle.putString(ConstantsValue.ACTIVITY_FROM, ConstantsValue.FRAGMENT_ME);
        intent.putExtra("bundle", bundle);
        // A result arrives under INTENT_TO_PIC_BROWSE, but onActivityResult has no case for it. A
        // new portrait reaches this screen only through the action_renew_portrait broadcast.
        startActivityForResult(intent, INTENT_TO_PIC_BROWSE);
    }

    //获取更新版本信息
    private void inspectVersion() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The installed version code is sent to the server as verCodeCurrent, together
                // with the device "android" and a kind taken from a string resource.
                int version = BaseActivity.getVersionCode(fa);
                Map<String, Object> params = new HashMap<>();
                //device,kind,verCodeCurrent
                params.put("device", "android");
                params.put("kind", Util.getS(R.string.ztemp61));
                params.put("verCodeCurrent", version);
                // A reply that passes checkSource is parsed as the newest AppVersion, and a
                // failing reply is shown as a toast.
                String source = HttpHelp.getData("api/app/Get_JsonApp_AppVersion_New", params, true, fa);
                if (HttpHelp.checkSource(source)) {
                    final JsonApp.AppVersion appVersion = new Gson().fromJson(source, JsonApp.AppVersion.class);
                    fa.runOnUiThread(new Runnable() {
                        public void run() {
                            UpdateManager updateManager = new UpdateManager(fa);
                            // UpdateManager gets the server's version code and a download URI
                            // built from the version id. It must be created on the UI thread
                            // because it is given the activity context.
                            updateManager.checkUpdate(appVersion.getVerCode(),
                                    CommonUtil.Get_Uri_App_Version(appVersion.getId()), true);
                        }
                    });
                } else {
                    fa.showToastMsg(HttpHelp.source2Message(fa, source));
                }
            }
        });
    }

    //显示密码输入
    private void manageAccount() {
        // Asks for the login password before opening ModifyLoginPhoneActivity, so the phone number
        // can only be changed after the password is confirmed.
        View mView = LayoutInflater.from(fa).inflate(R.layout.view_alert_account, null);
        CustDialog.Builder builder = new CustDialog.Builder(fa, mView);
        final EditText et_pwd = mView.findViewById(R.id.et_pwd);
        builder.setOKDialogButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String pwd = et_pwd.getText().toString();
                // An empty field stops with a toast and sends no request. The same check could use
                // pwd.length(), since pwd holds the field's text.
                if (et_pwd.length() == 0) {
                    fa.showToastMsg(getString(R.string.toast_me_plInputLoginPwd));
                    return;
                } else {
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("userId", fa.getUserId_2());
                                params.put("password", pwd);
                                String source = HttpHelp.getData("api/user/Check_userInfo_password", params, true, fa);
                                // The server answers with plain marker strings. JsonMessage.True
                                // opens the phone-change screen, JsonMessage.False means a wrong
                                // password, and anything else goes through source2Message. A null
                                // source throws here and is swallowed by the catch.
                                if (source.equals(JsonMessage.True)) {
                                    IntentUtils.startActivity(fa, ModifyLoginPhoneActivity.class);
                                    // The dialog here is the one passed to the OK listener, and it
                                    // is closed only after a correct password. A wrong password
                                    // leaves it closed or open depending on CustDialog's button
                                    // handling.
                                    dialog.dismiss();
                                } else if (source.equals(JsonMessage.False)) {
                                    fa.showToastMsg(getString(R.string.toast_me_pwdIsErrorCanNotAlertAccount));
                                } else {
                                    fa.showToastMsg(HttpHelp.source2Message(fa, source));
                                }
                            } catch (Exception e) {
                            }
                        }

                    });
                }
            }
        });
        Dialog dialog = builder.create();
        // The keyboard is requested once the dialog is shown, because asking before the window
        // exists would have no focused view to attach to.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                InputMethodManager inputMgr = (InputMethodManager) fa.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(et_pwd, 1);
            }
        });
        dialog.show();
    }

    //显示修改密码对话框
    private void managePassword() {
        View mView = LayoutInflater.from(fa).inflate(R.layout.view_alert_pwd, null);
        final EditText et_passwordOld = mView.findViewById(R.id.et_oldPwd);
        final EditText et_passwordNew = mView.findViewById(R.id.et_newPwd);
        CustDialog.Builder builder = new CustDialog.Builder(fa, mView);
        builder.setOKDialogButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String passwordOld = et_passwordOld.getText().toString();
                final String passwordNew = et_passwordNew.getText().toString();
                // Both fields must pass StringHelper.checkPasswordInput before any request is
                // sent. The old password is checked first, so an invalid old one hides any problem
                // with the new one.
                if (!StringHelper.checkPasswordInput(passwordOld)) {
                    fa.showToastMsg(getString(R.string.toast_me_oldPwdFormatIsError));
                    return;
                } else if (!StringHelper.checkPasswordInput(passwordNew)) {
                    fa.showToastMsg(getString(R.string.toast_me_newPwdFormatIsError));
                    return;
                } else {
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            int userId = fa.getUserId_2();
                            Map<String, Object> params = new HashMap<>();
                            params.put("userId", userId);
                            params.put("password", passwordOld);
                            // Two sequential calls on one worker thread: first the old password is
                            // verified with Check_userInfo_password, and only on JsonMessage.True
                            // is the update endpoint called. No update is sent after False or an
                            // unexpected reply.
                            String source_check = HttpHelp.getData("api/user/Check_userInfo_password", params, true, fa);
                            L.e("source_check = "+source_check);
                            if (source_check.equals(JsonMessage.False)) {
                                fa.showToastMsg(getString(R.string.toast_me_oldPwdIsError));
                            } else if (source_check.equals(JsonMessage.True)) {
                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("userId", fa.getUserId_2());
                                params1.put("passwordNew", passwordNew);
                                // The new password is sent with getUserId_2() read again rather
                                // than the userId local. Both come from the same getter.
                                String source_set = HttpHelp.getData("api/user/Set_userInfo_update_password_byUserId", params1,
                                        true, fa);
                                // Only the exact SuccessString marker counts as success. Any other
                                // reply is turned into a message by source2Message and the session
                                // stays as it is.
                                if (source_set.equals(JsonMessage.SuccessString)) {
                                    fa.showToastMsg(getString(R.string.toast_me_alertPwdSuccessLoginAgain));
                                    // After a successful change the session is ended the same way
                                    // as logout: local data cleared, all activities finished and
                                    // the login screen started. This step does not disconnect
                                    // Bluetooth.
                                    fa.clearAll();
                                    CoreUtil.killAllActivity();
                                    IntentUtils.startActivity(fa, LoginActivity.class);
                                } else {
                                    fa.showToastMsg(HttpHelp.source2Message(fa, source_set));
                                }
                            } else {
                                fa.showToastMsg(HttpHelp.source2Message(fa, source_check));
                            }
                        }
                    });
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMgr = (InputMethodManager) fa.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(et_passwordOld, 1);
            }
        });
        dialog.show();
    }

    /**
     * Logout runs only after the warning dialog's positive button is pressed. Cancel just
     * dismisses the dialog.
     */
    private void logout() {
        new AlertDialog.Builder(fa).setTitle(getString(R.string.comm_warning)).setMessage(getString(R.string.me_dialogLogoutMsg))
                .setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The BLE connection is dropped before local data is cleared, then every
                        // activity is finished so that back navigation cannot return to a
                        // logged-in screen, and finally LoginActivity is started.
                        BluetoothLEService.disConnect();
                        fa.clearAll();
                        CoreUtil.killAllActivity();
                        IntentUtils.startActivity(fa, LoginActivity.class);
                    }
                })
                .setNegativeButton(getString(R.string.comm_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * An unchecked generic cast lets the caller assign the result to any View subtype. A wrong
     * type at the call site fails with ClassCastException there, not here.
     */
    private <T extends View> T findWidget(View mainView, int viewId) {
        return (T) mainView.findViewById(viewId);
    }


    /**
     * Listens only for the action_renew_portrait action. The receiver is registered on the
     * activity, so it lives outside the fragment's view lifecycle until onDestroy.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_renew_portrait");
        fa.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Lets another screen push a new portrait straight to this view as encoded bytes, with no
     * network reload.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_renew_portrait")) {
                // The portrait bytes come from the "portrait" extra and are decoded by
                // BitmapUtil.Bytes2Bitmap before being set on the circular view.
                Bitmap headWordBitmap = BitmapUtil.Bytes2Bitmap(intent.getByteArrayExtra("portrait"));
                mImgUserIcon.setImageBitmap(headWordBitmap);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visiting-card return reloads profile and area. The portrait is not fetched
        // again here and relies on the broadcast above. The result code is ignored, so a cancelled
        // edit still reloads.
        switch (requestCode) {
            case INTENT_TO_MY_VISITING_CARD:
                getUserInfo();
                getAreaInfo();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in initFragmentData, which removes the receiver so the
        // activity no longer sends it portrait broadcasts.
        fa.unregisterReceiver(broadcastReceiver);
    }
}
