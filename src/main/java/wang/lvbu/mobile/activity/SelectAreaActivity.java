/*
 * Lets the user choose a province, city and district from three linked spinners, then saves the
 * choice to the server and returns it to the caller. Each time the screen resumes, the first-load
 * flags are reset and the user's saved area is fetched on a worker thread. A selection at one
 * level clears the levels below it and loads the children of the chosen code through the same
 * parent-code request. The fill methods post adapters to the UI thread and jump to the saved name
 * only while that level's first-load flag is set; submit sends the chosen codes.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonSystem.AreaDict;
import wang.lvbu.mobile.bean.JsonUser.UserArea;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;

/**
 * 选择城市Activity
 */
public class SelectAreaActivity extends BaseActivity {

    // 省、市、区Spinner选择项
    private Spinner mSpnProvince, mSpnCity, mSpnArea;

    /**
     * Submits the currently selected province, city and district codes through alertUserAddress.
     */
    private Button mBtnSubmit;

    // 所有省份数据
    private List<AreaDict> mListAreaDictP;
    // 某省市数据
    private List<AreaDict> mListAreaDictC;
    // 某市地区数据
    private List<AreaDict> mListAreaDictA;

    // 省、市、区Spinner被选择项的下标
    private int mPosition;

    // 省、市、区Code（SelectArea表示用户选择的区域Code，有别于areaNameP、areaNameC、areaNameA）
    private String mAreaCodePSelected;
    private String mAreaCodeCSelected;
    private String mAreaCodeASelected;
    // 省、市Name
    private String mAreaNamePSelected;
    private String mAreaNameCSelected;

    // 省市区行政等级
    private final int REGION_P = 0;
    /**
     * Region levels tell fillSpinnerData which first-load flag applies to the spinner being
     * filled.
     */
    private final int REGION_C = 1;
    private final int REGION_A = 2;

    /**
     * Each flag stays true until that spinner's selection handler runs; while it is true,
     * fillSpinnerData moves the spinner to the saved item held in mPosition.
     */
    private boolean isProvinceFirst = true;
    private boolean isCityFirst = true;
    private boolean isAreaFirst = true;
    /**
     * Saved area names from the server, matched by name against each loaded list to find the
     * position to preselect.
     */
    private String provinceName = "", cityName = "", areaName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);

        initView();
        setLeftReturn();
    }

    /**
     * 初始化控件对象
     */
    @Override
    protected void initView() {
        mSpnProvince = findWidget(R.id.spn_province);
        mSpnCity = findWidget(R.id.spn_city);
        mSpnArea = findWidget(R.id.spn_area);
        mBtnSubmit = findWidget(R.id.btn_submit);

        // 设置标题
        String title = getString(R.string.alertArea_alertArea);
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, title, 0, 0);

        // 省份选择事件
        mSpnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the flag stops later refills of this spinner from jumping back to the
                // saved position.
                isProvinceFirst = false;
                // The position indexes mListAreaDictP directly, because fillSpinnerData builds the
                // adapter from that list in the same order.
                String areaCode = mListAreaDictP.get(position).getCode();
                mAreaCodePSelected = areaCode;
                mAreaNamePSelected = mListAreaDictP.get(position).getName();
                // 清空市、区数据
                mAreaCodeCSelected = "";
                mAreaNameCSelected = "";
                mAreaCodeASelected = "";
                // Dropping the lower lists makes the city and district handlers return early until
                // fresh lists arrive.
                mListAreaDictC = null;
                mListAreaDictA = null;
                // Null lists produce empty adapters, so the old cities and districts disappear
                // while the new request runs.
                fillSpinnerData(mSpnCity, null, REGION_C);
                fillSpinnerData(mSpnArea, null, REGION_A);
                // 填充城市数据
                fillCityData(areaCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 城市选择事件
        mSpnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lists are written by worker threads: a selection left over from a list that
                // was since dropped or replaced by a shorter one is ignored, and the list shown
                // next fires its own.
                if (mListAreaDictC == null || position >= mListAreaDictC.size()) {
                    return;
                }
                isCityFirst = false;
                String areaCode = mListAreaDictC.get(position).getCode();
                mAreaCodeCSelected = areaCode;
                mAreaNameCSelected = mListAreaDictC.get(position).getName();
                // 清空区数据
                mAreaCodeASelected = "";
                mListAreaDictA = null;
                fillSpinnerData(mSpnArea, null, REGION_A);
                // 填充地区数据
                fillAreaData(areaCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 地区选择事件
        mSpnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mListAreaDictA == null || position >= mListAreaDictA.size()) {
                    return;
                }
                isAreaFirst = false;
                // Only the code is kept at district level; the result string built on submit uses
                // just the province and city names.
                mAreaCodeASelected = mListAreaDictA.get(position).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交用户Area（省、市、区）
                alertUserAddress();
            }
        });
    }

    /**
     * 获取用户已经选择的区域
     */
    private void getUserArea() {
        // 请求用户信息
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Any failure here, including a parse error, is silently dropped, so the spinners
                // stay empty.
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", getUserId_2());// 查询用户ID
                    String source = HttpHelp.getData("api/user/Get_JsonUser_UserArea_byUserId", params, true, getContext());
                    if (HttpHelp.checkSource(source)) {
                        final UserArea userArea = new Gson().fromJson(source, UserArea.class);
                        // 判断登陆用户信息是否一致
                        long oldUserId = getUserId_2();
                        long newUserId = userArea.getUserId();
                        // 如果用户相同，则填充省份数据
                        if (newUserId == oldUserId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The names are set before fillProvinceData is called, so the
                                    // position lookups compare against this user's saved area.
                                    provinceName = userArea.getAreaNameP();
                                    cityName = userArea.getAreaNameC();
                                    areaName = userArea.getAreaNameA();
                                    fillProvinceData();// 填充省份数据
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 绑定省份信息数据，源头
     */
    private void fillProvinceData() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Parent code "0" requests the top-level list, which is the province list.
                params.put("parentCode", "0");
                String source = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", params, true, getContext());
                if (HttpHelp.checkSource(source)) {
                    mListAreaDictP = new Gson().fromJson(source, new TypeToken<List<AreaDict>>() {
                    }.getType());
                    // A null or empty list leaves the province spinner untouched.
                    if (mListAreaDictP != null && mListAreaDictP.size() > 0) {
                        // mPosition is a single shared field; the posted UI task reads it when it
                        // runs, not when this line runs.
                        mPosition = getProvincePosInCountry(mListAreaDictP);
                        // 填充数据至省Spinner中
                        fillSpinnerData(mSpnProvince, mListAreaDictP, REGION_P);
                    }
                } else if (JsonMessage.Null.equals(source)) {
                    showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                } else {
                    showToastMsg(HttpHelp.source2Message(SelectAreaActivity.this, source));
                }
            }
        });
    }

    /**
     * 绑定城市信息数据
     */
    private void fillCityData(final String areaCodeP) {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("parentCode", areaCodeP);
                String source = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", params, true, getContext());
                if (HttpHelp.checkSource(source)) {
                    mListAreaDictC = new Gson().fromJson(source, new TypeToken<List<AreaDict>>() {
                    }.getType());
                    if (mListAreaDictC != null && mListAreaDictC.size() > 0) {
                        // Finds the index of the saved city name, or 0 if it is absent, for the
                        // first city load.
                        mPosition = getCityPosInProvince(mListAreaDictC);
                        // 填充数据至城市Spinner中
                        fillSpinnerData(mSpnCity, mListAreaDictC, REGION_C);
                    }
                } else if (JsonMessage.Null.equals(source)) {
                    showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                } else {
                    showToastMsg(HttpHelp.source2Message(SelectAreaActivity.this, source));
                }
            }
        });
    }

    /**
     * 绑定地区信息数据
     */
    private void fillAreaData(final String areaCodeC) {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("parentCode", areaCodeC);
                String source = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", params, true, getContext());
                if (HttpHelp.checkSource(source)) {
                    mListAreaDictA = new Gson().fromJson(source, new TypeToken<List<AreaDict>>() {
                    }.getType());
                    if (mListAreaDictA != null && mListAreaDictA.size() > 0) {
                        // Finds the index of the saved district name, or 0 if it is absent, for
                        // the first district load.
                        mPosition = getAreaPosInCity(mListAreaDictA);
                        // 填充数据至地区Spinner中
                        fillSpinnerData(mSpnArea, mListAreaDictA, REGION_A);
                    }
                } else if (JsonMessage.Null.equals(source)) {
                    showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                } else {
                    showToastMsg(HttpHelp.source2Message(SelectAreaActivity.this, source));
                }
            }
        });
    }

    /**
     * 填充数据至Spinner中
     *
     * @param spn           省、市、区Spinner
     * @param listAreaDicts 省、市、区列表实例
     * @param regionLevel   省、市、区行政等级
     */
    private void fillSpinnerData(final Spinner spn, final List<AreaDict> listAreaDicts, final int regionLevel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Names are added in list order, so adapter positions equal indexes into the
                // matching AreaDict list.
                ArrayList<String> listSource = new ArrayList<String>();
                if (listAreaDicts != null) {
                    for (int i = 0; i < listAreaDicts.size(); i++) {
                        listSource.add(listAreaDicts.get(i).getName());
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listSource);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter makes the spinner report a selection once it is laid out. That
                // event drives the next level's load even when no saved position applies.
                spn.setAdapter(adapter);
                spn.setVisibility(View.VISIBLE);

                // The saved position is applied only on a level's first load. For example, if the
                // saved city is at index 3, setSelection(3) fires the city handler, which clears
                // isCityFirst and loads that city's districts.
                if ((isProvinceFirst && regionLevel == REGION_P) || (isCityFirst && regionLevel == REGION_C) || (isAreaFirst && regionLevel == REGION_A)) {
                    spn.setSelection(mPosition, true);
                }
            }
        });
    }

    /**
     * 获取省在中国的位置下标
     */
    private int getProvincePosInCountry(List<AreaDict> list) {
        // The last matching index wins. If nothing matches, the result is 0, so the first province
        // is shown.
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (provinceName.equals(list.get(i).getName())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * 获取市在省中的位置下标
     */
    private int getCityPosInProvince(List<AreaDict> list) {
        // Same rule as the province lookup: last match wins, and 0 is returned when the saved city
        // name is absent.
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (cityName.equals(list.get(i).getName())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * 获取地区在城市中的位置下标
     */
    private int getAreaPosInCity(List<AreaDict> list) {
        // Same rule again for the saved district name.
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (areaName.equals(list.get(i).getName())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * 提交用户地址
     */
    private void alertUserAddress() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The town code, address and zip fields are always sent empty. Only the three
                // level codes come from the spinners.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", getUserId_2());
                params.put("areaCodeP", mAreaCodePSelected);
                params.put("areaCodeC", mAreaCodeCSelected);
                params.put("areaCodeA", mAreaCodeASelected);
                params.put("areaCodeT", "");
                params.put("address", "");
                params.put("zip", "");
                // The request blocks this worker thread; the result is handled back on the UI
                // thread.
                final String source = HttpHelp.getData("api/user/Set_userArea_update", params, true, getContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, the caller gets the province and city names joined by a
                        // middle dot; for example, names "A" and "B" give "A·B".
                        if (source.equals(JsonMessage.True)) {
                            Intent intent = new Intent();
                            intent.putExtra("result", mAreaNamePSelected + "·" + mAreaNameCSelected);
                            // Result code 0 carries the intent back to the activity that started
                            // this screen.
                            setResult(0, intent);
                            finish();
                        } else if (source.equals(JsonMessage.False)) {
                            // An explicit false from the server shows the city-update error toast.
                            // Any other reply is turned into a message by source2Message.
                            showToastMsg(getString(R.string.toast_alertArea_setCityError));
                        } else {
                            showToastMsg(HttpHelp.source2Message(SelectAreaActivity.this, source));
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findWidget(int resId) {
        // The unchecked cast takes the type of the variable being assigned, so a view of the wrong
        // type throws ClassCastException at the call site.
        return (T) findViewById(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting the flags lets every resume preselect the saved area again after getUserArea
        // reloads it.
        isProvinceFirst = true;
        isCityFirst = true;
        isAreaFirst = true;
        getUserArea();
    }

}
