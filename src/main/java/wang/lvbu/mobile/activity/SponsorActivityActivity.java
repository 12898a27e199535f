/*
 * Collects the details of a new outing and submits them to the server. Five clickable rows each
 * open an input: a date-time dialog for the gather, start and end times, a location picker started
 * for result, and a phone-number dialog. Each input stores one string field and writes the
 * TextView at the same index. The submit button checks those fields in a fixed order and stops at
 * the first empty one. It then posts them from the thread pool, and on a numeric reply it hands
 * the new activity id back through setResult and finishes.
 */
package wang.lvbu.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.widgets.CustDialog;
import wang.lvbu.mobile.widgets.DateAndTimeDialog;

/**
 * 功能描述：发起活动
 */
public class SponsorActivityActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * 主控件集
     */
    private RelativeLayout[] rlControl = new RelativeLayout[5];
    /**
     * TextView控件集
     */
    private TextView[] tvControl = new TextView[5];
    /**
     * 主控件资源id
     */
    private int[] rlIds = new int[]{R.id.rl_gatherTime, R.id.rl_gatherAddress, R.id.rl_startTime, R.id.rl_endTime, R.id.rl_obligateTel};
    /**
     * TextView控件资源id
     */
    private int[] tvIds = new int[]{R.id.tv_gatherTime, R.id.tv_gatherAddress, R.id.tv_startTime, R.id.tv_endTime, R.id.tv_obligateTel};
    /**
     * 用于接受是选择活动地址返回的参数
     */
    public static final int REQUEST_CODEE = 100;
    /**
     * @see DateAndTimeDialog
     */
    private DateAndTimeDialog mDateAndTimeDialog;
    /**
     * 活动详情
     */
    private EditText mEtParticular;
    /**
     * 文字计数
     */
    private TextView mTvTextNum;
    /**
     * 活动详情
     */
    private String mParticular = "";
    /**
     * 聚集地址
     */
    private String mGatherAddress = "";
    /**
     * 聚集经度
     */
    private String mGatherLongitude = "";
    /**
     * 聚集纬度
     */
    private String mGatherLatitude = "";
    /**
     * 聚集日期
     */
    private String mGatherDate = "";
    /**
     * 手机号
     */
    private String mPhone = "";
    /**
     * 开始日期
     */
    private String mDateBegin = "";
    /**
     * 结束日期
     */
    private String mDateEnd = "";
    /**
     * 景点id
     */
    private String mScenicId = "";
    /**
     * 用户地址信息
     *
     * @see PoiInfo
     */
    private PoiInfo mPoiInfo = null;
    /**
     * 当前地址信息
     *
     * @see PoiInfo
     */
    private PoiInfo mCurrPoiInfo = null;

    /**
     * The layout must be set before initView runs, because initView finds every view by id inside
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_activity);
        initView();
    }

    @Override
    protected void initView() {
        setLeftReturn();
        /*
         * 显示标题
         * */
        TitleManager.showTitle(this,
                new int[]{TitleManager.SPONSOR_ACTIVITY},
                getString(R.string.xml_sponsorActivity_sponsorActivity),
                0,
                0);

        // Both views are looked up before the text listener is registered just below, so
        // afterTextChanged always has a counter view to write to.
        mEtParticular = this.findViewById(R.id.et_particular);
        mTvTextNum = this.findViewById(R.id.tv_textNum);
        //设置监听
        mEtParticular.addTextChangedListener(this);

        //初始化控件
        for (int i = 0; i < rlIds.length; i++) {
            // rlIds and tvIds use the same order, so index 0 to 4 means gather time, gather
            // address, start time, end time and phone in both arrays. The other methods write
            // tvControl by these positions. Every row shares this activity's onClick, which
            // switches on the clicked view's id.
            rlControl[i] = this.findViewById(rlIds[i]);
            rlControl[i].setOnClickListener(this);
        }
        for (int i = 0; i < tvIds.length; i++) {
            tvControl[i] = this.findViewById(tvIds[i]);
        }

        //获取参数
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without a bundle mScenicId keeps its empty default. With one, Bundle.getString returns
        // null if the key is absent, and that value is sent as it is.
        if (bundle != null) {
            //景点id
            mScenicId = bundle.getString("scenicId");
        }

        //提交
        this.findViewById(R.id.top_right_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail text is read only at submit time, while the other fields are stored
                // as each dialog closes. The checks follow the form order, and the first empty
                // field shows its own toast and aborts. scenicId, longitude and latitude are not
                // checked here.
                mParticular = mEtParticular.getText().toString();
                //数据过滤
                if (StringUtil.isEmpty(mParticular)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputParticular));
                    return;
                }
                if (StringUtil.isEmpty(mGatherDate)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputGatherDate));
                    return;
                }
                if (StringUtil.isEmpty(mGatherAddress)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputGatherAddress));
                    return;
                }
                if (StringUtil.isEmpty(mDateBegin)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputStartDate));
                    return;
                }
                if (StringUtil.isEmpty(mDateEnd)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputEndDate));
                    return;
                }
                if (StringUtil.isEmpty(mPhone)) {
                    showToastMsg(getString(R.string.toast_sponsor_plInputPhone));
                    return;
                }
                //线程池管理
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        // The map is built on the worker thread from the fields as they stand when
                        // the task runs. Each key becomes one request parameter of the insert
                        // call.
                        Map<String, Object> map = new HashMap<>();
                        map.put("userId", getUserId_2());
                        //景点id
                        map.put("scenicId", mScenicId);
                        //活动详情
                        map.put("particular", mParticular);
                        //集合地址
                        map.put("gatherAddress", mGatherAddress);
                        //集合经度
                        map.put("gatherLongitude", mGatherLongitude);
                        // 集合纬度
                        map.put("gatherLatitude", mGatherLatitude);
                        //集合时间
                        map.put("gatherDate", mGatherDate);
                        //手机电话
                        map.put("phone", mPhone);
                        //活动开始时间
                        map.put("dateBegin", mDateBegin);
                        //活动结束时间
                        map.put("dateEnd", mDateEnd);

                        //回调数据
                        String source = HttpHelp.getData("api/tour/Set_ActivityInfo_insert", map, true, SponsorActivityActivity.this).replace("\"", "");
                        // Quotes are stripped from the reply before it is checked, so a JSON
                        // string reply of "42" becomes 42 and can be parsed as the new id.
                        if (HttpHelp.checkSource(source)) {
                            //成功
                            try {
                                // A reply that passes checkSource but is not a whole number throws
                                // here. The catch below then shows it as a message instead of
                                // closing the screen.
                                int activityId = Integer.valueOf(source);
                                //提示
                                showToastMsg(getString(R.string.toast_sponsor_activityAddSuccess));
                                //返回活动id
                                Intent intent = new Intent();
                                // A caller that started this screen for result receives the id
                                // under the activityId extra together with RESULT_OK.
                                intent.putExtra("activityId", activityId);
                                setResult(RESULT_OK, intent);
                                //结束
                                finish();
                            } catch (Exception e) {
                                // Turning the reply into a message can itself throw. That second
                                // failure is dropped, so the worker task ends without a toast.
                                try {
                                    showToastMsg(HttpHelp.source2Message(SponsorActivityActivity.this, source));
                                } catch (Exception ignored) {

                                }
                            }


                        } else {
                            // IOError marks a transport failure and gets the generic network
                            // toast. Any other failing reply is turned into a readable message by
                            // source2Message.
                            if (JsonMessage.IOError.equals(source)) {
                                //网络故障
                                showToastMsg(getString(R.string.toast_comm_ioError));
                            } else {
                                showToastMsg(HttpHelp.source2Message(SponsorActivityActivity.this, source));
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the five row ids are handled. The three time rows open a date-time dialog, the
        // address row starts the location picker, and the phone row opens the phone dialog.
        switch (v.getId()) {
            //集合时间
            case R.id.rl_gatherTime:
                //点击集合时间
                selectGatherTime();
                break;
            //集合地址
            case R.id.rl_gatherAddress:
                //点击集合地址
                Intent intent = new Intent(this, SelectLocationActivity.class);
                // Both earlier picks are passed in the bundle under fixed keys. On the first visit
                // both are still null.
                Bundle bundle = new Bundle();
                bundle.putParcelable("poiInfo", mPoiInfo);
                bundle.putParcelable("mCurrPoiInfo", mCurrPoiInfo);
                intent.putExtra("bundle", bundle);
                // The picked place comes back in onActivityResult, matched by REQUEST_CODEE.
                startActivityForResult(intent, REQUEST_CODEE);
                break;
            //开始时间
            case R.id.rl_startTime:
                //点击开始时间
                selectStartTime();
                break;
            //结束时间
            case R.id.rl_endTime:
                //点击结束时间
                selectEndTime();
                break;
            //手机号
            case R.id.rl_obligateTel:
                //点击手机号
                writeObligateTel();
                break;
        }
    }

    /**
     * 选择集合时间
     */
    private void selectGatherTime() {
        //定义格式
        int[] set = new int[]{0, DateUtils.getMonth(), DateUtils.getDay() - 1, DateUtils.getHour(), DateUtils.getMinute()};
        //初始化
        mDateAndTimeDialog = new DateAndTimeDialog(this, getString(R.string.xml_sponsorActivity_selectGatherTime));
        //初始化数据
        mDateAndTimeDialog.setInitData(set);
        // The dialog starts from {0, current month, current day minus one, current hour, current
        // minute}. A new dialog is built on every click and replaces mDateAndTimeDialog, so the
        // listener below is attached to that fresh instance.
        mDateAndTimeDialog.show();

        mDateAndTimeDialog.setDataListener(new DateAndTimeDialog.OnDataListener() {
            @Override
            public void onClick(String[] data, int[] set) {

                // changeTimeStyle yields yyyy-MM-dd HH:mm:ss. Picking a gather time also fills
                // the start and end fields the user has not picked with the parsed gather time
                // plus 1000*10 and 1000*20, which is 10 and 20 seconds if the parsed value is in
                // milliseconds. For example, a gather time of 08:30:00 gives 08:30:10 and 08:30:20.
                // Only tvControl[0] is updated here.
                mGatherDate = changeTimeStyle(data);
                //业务逻辑处理
                if (tvControl[2].length() == 0) {
                    mDateBegin = DateUtils.formatDate(DateUtils.formatStr(mGatherDate, "yyyy-MM-dd HH:mm:ss") + 1000 * 10, "yyyy-MM-dd HH:mm:ss");
                }
                if (tvControl[3].length() == 0) {
                    mDateEnd = DateUtils.formatDate(DateUtils.formatStr(mGatherDate, "yyyy-MM-dd HH:mm:ss") + 1000 * 20, "yyyy-MM-dd HH:mm:ss");
                }
                // The row shows the shorter yyyy.MM.dd HH:mm form, while mGatherDate keeps the
                // seconds for the request.
                tvControl[0].setText(DateUtils.formatDate(DateUtils.formatStr(mGatherDate, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm"));
                for (int i = 0; i < set.length; i++) {
                }
            }
        });
    }

    /**
     * 选择开始时间
     */
    private void selectStartTime() {
        //定义格式
        int[] set = new int[]{0, DateUtils.getMonth(), DateUtils.getDay() - 1, DateUtils.getHour(), DateUtils.getMinute()};
        //初始化
        mDateAndTimeDialog = new DateAndTimeDialog(this, getString(R.string.xml_sponsorActivity_selectStartTime));
        //初始化数据
        mDateAndTimeDialog.setInitData(set);
        mDateAndTimeDialog.show();

        mDateAndTimeDialog.setDataListener(new DateAndTimeDialog.OnDataListener() {
            @Override
            public void onClick(String[] data, int[] set) {

                // The start time is stored and shown in the full yyyy-MM-dd HH:mm:ss form. Picking
                // a gather time afterwards keeps this value.
                mDateBegin = changeTimeStyle(data);
                tvControl[2].setText(mDateBegin);
                for (int i = 0; i < set.length; i++) {
                }
            }
        });
    }

    /**
     * 选择结束时间
     */
    private void selectEndTime() {
        //定义格式
        int[] set = new int[]{0, DateUtils.getMonth(), DateUtils.getDay() - 1, DateUtils.getHour(), DateUtils.getMinute()};
        //初始化
        mDateAndTimeDialog = new DateAndTimeDialog(this, getString(R.string.xml_sponsorActivity_selectEndTime));
        //初始化数据
        mDateAndTimeDialog.setInitData(set);
        mDateAndTimeDialog.show();
        mDateAndTimeDialog.setDataListener(new DateAndTimeDialog.OnDataListener() {
            @Override
            public void onClick(String[] data, int[] set) {

                // The end time is stored and shown the same way as the start time. A later
                // gather-time pick keeps it too.
                mDateEnd = changeTimeStyle(data);
                tvControl[3].setText(mDateEnd);
                for (int i = 0; i < set.length; i++) {
                }
            }
        });
    }

    /**
     * 获取手机号
     */
    private void writeObligateTel() {

        //获取输入框view
        View v = LayoutInflater.from(this).inflate(R.layout.view_select_obligate_tel, null);
        // The content view is inflated first so the EditText can be found inside it and captured
        // by both the OK listener and the show listener.
        CustDialog.Builder builder = new CustDialog.Builder(this, v);
        final EditText et_tel = (EditText) v.findViewById(R.id.et_tel);

        builder.setOKDialogButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String tel = et_tel.getText().toString();
                // An empty entry only shows a toast, and dismiss is called only when some text was
                // entered. Any non-empty text is accepted as the phone number and shown in row 4.
                if (et_tel.length() == 0) {
                    showToastMsg(getString(R.string.toast_me_plInputYourTel));
                } else {
                    mPhone = tel;
                    tvControl[4].setText(mPhone);
                    dialog.dismiss();
                }

            }
        });
        final Dialog dialog = builder.create();
        // The keyboard is requested from the show listener, once the dialog is on screen, so the
        // phone field is ready for typing as soon as the dialog appears.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_tel, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * 日期格式处理
     *
     * @param args 年 月 日 时 分
     * @return 返回值
     */
    private String changeTimeStyle(String[] args) {
        // Expects the parts year, month, day, hour and minute. Each one-character part is padded
        // with a leading 0 and followed by its separator, and the seconds are fixed to 00. For
        // example, month 5, day 1, hour 8 and minute 3 become 05-01 08:03:00 after the year. The
        // caller's array is modified in place, and parts beyond index 4 get no separator.
        String result = "";
        for (int i = 0; i < args.length; i++) {
            if (args[i].length() == 1) {
                //补0
                args[i] = "0" + args[i];
            }
            if (i == 0) {
                args[i] = args[i] + "-";
            }
            if (i == 1) {
                args[i] = args[i] + "-";
            }
            if (i == 2) {
                args[i] = args[i] + " ";
            }
            if (i == 3) {
                args[i] = args[i] + ":";
            }
            if (i == 4) {
                args[i] = args[i] + ":";
            }
            result = result + args[i];
        }
        result = result + "00";
        return result;
    }

    /**
     * 活动返回
     *
     * @param requestCode 自定义requestCode
     * @param resultCode  结果代码
     * @param data        Intent传递类
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null, the current address selection and coordinates are kept.
        if (requestCode == REQUEST_CODEE && data != null) {
            //第一步PoiInfo强转
            PoiInfo rePoiInfo = (PoiInfo) data.getExtras().get("poiInfo");
            PoiInfo reCurrInfo = (PoiInfo) data.getExtras().get("mCurrPoiInfo");
            // Only a non-null chosen point updates the fields. Its name and its latitude and
            // longitude are copied into the strings sent on submit, with the coordinates converted
            // by String.valueOf.
            if (rePoiInfo != null) {
                mPoiInfo = rePoiInfo;
                mCurrPoiInfo = reCurrInfo;
                //业务逻辑处理
                mGatherAddress = rePoiInfo.name;
                mGatherLatitude = String.valueOf(rePoiInfo.location.latitude);
                mGatherLongitude = String.valueOf(rePoiInfo.location.longitude);
                tvControl[1].setText(mGatherAddress);
            }
        }
    }

    /**
     * Only afterTextChanged does any work. The other two TextWatcher callbacks are required by the
     * interface and left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The counter is rebuilt from the whole text on every edit, so 12 characters shows
            // 12/500. The 500 is fixed display text here.
            mTvTextNum.setText(mEtParticular.getText().toString().length() + "/500");
        } catch (Exception e) {
            //ignore
        }
    }
}
