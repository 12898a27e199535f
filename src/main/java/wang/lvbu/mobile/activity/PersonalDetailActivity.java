/*
 * Shows another user's profile. The user ID comes from the "bundle" extra, and four separate
 * background tasks on ThreadPool then fetch the user's info, area, avatar and trip totals. Each
 * task sends the ID to its own API path, parses the reply with Gson, stops if the reply carries
 * user ID 0, and posts its values to its own views on the UI thread. The tasks finish in any
 * order, and none depends on another. A reply that fails HttpHelp.checkSource shows a toast, and
 * any exception is swallowed, so the affected views keep their layout defaults. Tapping the avatar
 * opens ImageBrowseActivity for the same user.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvelix.library.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class PersonalDetailActivity extends BaseActivity {
    private CircleImageView mImgUserIcon;
    private TextView mTvUserName;
    private TextView mTvAddress;
    private TextView mTvSex;
    private TextView mTvSignature;
    private MyTextViewFont_096CAI978 mTvTripDist;
    private MyTextViewFont_096CAI978 mTvTripTime;
    private MyTextViewFont_096CAI978 mTvMaxSpeed;
    /**
     * Stays 0 when the intent has no "bundle", and all four requests are then sent with ID 0.
     */
    private long mUserId;
    private ImageView mImgSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        // The widgets must be bound before initData, because the UI-thread callbacks of its tasks
        // write to them.
        initView();
        initData();

        mImgUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalDetailActivity.this, ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", Util.getS(R.string.ztemp60));
                // The ID is sent as a string, together with a marker naming this screen as the
                // caller.
                bundle.putString("userId", "" + mUserId);
                bundle.putString(ConstantsValue.ACTIVITY_FROM,ConstantsValue.ACTIVITY_PERSONALDETAIL);
                intent.putExtra("bundle", bundle);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initView() {
        mImgUserIcon = findWidget(R.id.img_bikeIcon);
        mImgSex = findWidget(R.id.img_sex);
        mTvUserName = findWidget(R.id.tv_userName);
        mTvAddress = findWidget(R.id.tv_address);
        mTvSex = findWidget(R.id.tv_sex);
        mTvSignature = findWidget(R.id.tv_signature);
        mTvTripDist = findWidget(R.id.tv_tripDist);
        mTvTripTime = findWidget(R.id.tv_tripTime);
        mTvMaxSpeed = findWidget(R.id.tv_maxSpeed);
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, getString(R.string.personalDetail_personalDetail), 0, 0);
        setLeftReturn();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            mUserId = bundle.getLong("userId");
        }
        getUserInfo();
        getUserArea();
        getUserFace();
        getUserTrip();
    }

    /**
     * 获取trip
     */
    private void getUserTrip() {
        // Fetches the user's trip totals: distance, time and top speed.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("userId", mUserId);
                    String data = HttpHelp.getData("/api/user/Get_JsonUser_UserTrip_byUserId", paramsMap, true,
                            getContext());
                    if (!HttpHelp.checkSource(data)) {
                        showToastMsg(HttpHelp.source2Message(getContext(), data));
                        return;
                    }
                    Gson gson = new Gson();
                    final JsonUser.UserTrip userTrip = gson.fromJson(data, JsonUser.UserTrip.class);
                    // A reply with user ID 0 counts as no data, and the three fields keep their
                    // layout text.
                    if (userTrip.getUserId() == 0l) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Distance is divided by 1000 and shown with one decimal, the same in
                            // both branches. For example, 12345 gives 12.345, shown as "12.3", and
                            // 1500000 shows as "1500.0".
                            float tripDistKm = (float) (userTrip.getTripDist() / 1000.0);
                            if (tripDistKm < 1000) {
                                mTvTripDist.setText(new DecimalFormat("0.0").format(tripDistKm));
                            } else {
                                mTvTripDist.setText(new DecimalFormat("0.0").format(tripDistKm));
                            }
                            // Time is divided by 3600, so 5400 gives 1.5, shown as "1.5".
                            float tripTimeHours = (float) (userTrip.getTripTime() / 3600.0);
                            if (tripTimeHours < 1000) {
                                mTvTripTime.setText(new DecimalFormat("0.0").format(tripTimeHours));
                            } else {
                                mTvTripTime.setText(new DecimalFormat("0.0").format(tripTimeHours));
                            }
                            double maxSpeed = userTrip.getMaxSpeed();
                            // Max speed is shown as received, only rounded to one decimal.
                            mTvMaxSpeed.setText(new DecimalFormat("0.0").format(maxSpeed));
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    private void getUserFace() {
        // Loads the avatar: the returned file name is turned into an image URI by UserHelper, and
        // ImageManager loads it with the head-image options.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("userId", mUserId);
                    String data = HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId", paramsMap, true,
                            getContext());
                    if (!HttpHelp.checkSource(data)) {
                        showToastMsg(HttpHelp.source2Message(getContext(), data));
                        return;
                    }
                    Gson gson = new Gson();
                    final JsonUser.UserFace userFace = gson.fromJson(data, JsonUser.UserFace.class);
                    if (userFace.getUserId() == 0l) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()), mImgUserIcon, ImageManager.getNewsHeadOptions());
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 用户的地址
     */
    private void getUserArea() {
        // Fetches the user's area name for the address line.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("userId", mUserId);
                    String data = HttpHelp.getData("api/user/Get_JsonUser_UserArea_byUserId", paramsMap, true,
                            getContext());
                    if (!HttpHelp.checkSource(data)) {
                        showToastMsg(HttpHelp.source2Message(getContext(), data));
                        return;
                    }
                    Gson gson = new Gson();
                    JsonUser.UserArea userArea = gson.fromJson(data, JsonUser.UserArea.class);
                    if (userArea.getUserId() == 0l) {
                        return;
                    }
                    // Read on the worker thread into a final local, so the UI runnable only sets
                    // text.
                    final String area = userArea.getAreaNameC();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvAddress.setText(area);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fetches the nickname, signature and sex. UserHelper formats the nickname and signature for
     * display.
     */
    private void getUserInfo() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("userId", mUserId);
                    String data = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", paramsMap, true,
                            getContext());
                    if (!HttpHelp.checkSource(data)) {
                        showToastMsg(HttpHelp.source2Message(getContext(), data));
                        return;
                    }
                    Gson gson = new Gson();
                    final JsonUser.UserInfo userInfo = gson.fromJson(data, JsonUser.UserInfo.class);
                    if (userInfo.getUserId() == 0l) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvUserName.setText(UserHelper.showNickname(userInfo.getNickname()));
                            mTvSignature.setText(UserHelper.showSignature(userInfo.getSignature()));
                            // An empty sex string shows the text view and hides the icon. "男",
                            // "man" or "1" shows the boy icon, and "女", "girl" or "0" shows the
                            // girl icon. Any other value, null included, shows the icon with the
                            // image set in the layout.
                            if (("").equals(userInfo.getSex())) {//数据为空,显示TextView
                                mTvSex.setVisibility(View.VISIBLE);
                                mImgSex.setVisibility(View.GONE);
                            } else {
                                mTvSex.setVisibility(View.GONE);
                                mImgSex.setVisibility(View.VISIBLE);
                                final String sex =  userInfo.getSex();
                                if (!("男").equals(sex) && !("man").equals(sex) && !("1").equals(sex)) {
                                    if (("女").equals(sex) || ("girl").equals(sex) || ("0").equals(sex)) {
                                        mImgSex.setImageResource(R.mipmap.ic_comm_sex_girl);
                                    }
                                } else {
                                    mImgSex.setImageResource(R.mipmap.ic_comm_sex_boy);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findWidget(int resId) {
        return (T) findViewById(resId);
    }
}
