/*
 * Shows a paged, pull-to-refresh list of scenic spots filtered by a province and city area code.
 * On creation it fetches the user's saved area on a pool thread, then on the UI thread sets the
 * city label and codes and starts the first load, while a location client takes one fix and stamps
 * its coordinates on the listed items. Every load goes through loadData, whose AsyncTask reads
 * mCurrPage and the two area codes, then on the UI thread either replaces the list (FIRST) or
 * appends to it (PAGE), advancing mCurrPage only when items arrive. The city dialog loads
 * provinces and the first province's cities, lets the user pick a pair, and on a real change
 * resets the list and page before reloading.
 */
package wang.lvbu.mobile.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;
import com.velvelix.library.utils.IntentUtils;
import com.velvelix.library.utils.L;
import com.velvelix.library.widget.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.LocationInfoActivity;
import wang.lvbu.mobile.activity.PublishScenicSpotsActivity;
import wang.lvbu.mobile.activity.ScenicSpotDetailActivity;
import wang.lvbu.mobile.adapter.NameIdWheelAdapter;
import wang.lvbu.mobile.adapter.ScenicAdapter;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonSystem;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.UIManager;
import wang.lvbu.mobile.utils.FileUtil;
import wang.lvbu.mobile.widgets.widget.views.OnWheelScrollListener;
import wang.lvbu.mobile.widgets.widget.views.WheelView;

/**
 * Acts as its own click listener, pull-refresh listener and ScenicAdapter callback, so the
 * adapter's row taps arrive in click below.
 */
public class PlayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ScenicAdapter.Callback {
    private String tag = PlayFragment.class.getSimpleName();
    private ImageView mImgPublishPlan;
    private LinearLayout mLlSelectCity;
    /** 景点分页列表 */
    private PullToRefreshListView mScenicPullToRefresh;
    private ListView mScenicListView;
    /** 景点适配器 */
    private ScenicAdapter mScenicAdapter;
    /** 景点集合 */
    private List<JsonTour.ScenicInfo> mListScenic;
    /**
     * Staging list: each successful load first copies the received items here after stamping
     * coordinates, then appends all of them to mListScenic.
     */
    private List<JsonTour.ScenicInfo> mNewListScenic;
    /** 当前页码 */
    private int mCurrPage = 1;
    /** 刷新时间格式 */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private TextView mTvCity;
    /**
     * When true, loadData skips the blocking progress dialog because the pull indicator already
     * shows activity; it starts false and is only ever set to true here, so once the user has
     * pulled, later loads, including those after a city change, show no dialog.
     */
    private boolean mIsPullUpOrPullDown = false;
    /** 省级区域编码 */
    private String mProvinceCode = "";
    /** 市级区域编码 */
    private String mCityCode = "";
    /** 加载进度 **/
    private CustomProgress customProgress;
    /** 省份集合 */
    private List<JsonSystem.AreaDict> mListAreaDictP;
    /** 市级区域码集合 */
    private List<JsonSystem.AreaDict> mListAreaDictC;
    /** 省 */
    private WheelView mProWheel;
    /** 市 */
    private WheelView mCityWheel;
    /** 省市区选择对话框 */
    private Dialog mDialogSelectCity;
    /** 初使定位纬度 */
    private double mStartLat = -999;
    /** 初使定位经度 */
    private double mStartLon = -999;
    /**
     * Created in initListener, started once and stopped inside its own callback after the first
     * fix, so it delivers a single location per fragment view.
     */
    private LocationClient mLocationClient;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void builderView(View mRootView) {
        // Created before the adapter, which receives mListScenic; the rest of the class mutates
        // this same list instance and then calls notifyDataSetChanged.
        mListScenic = new ArrayList<>();
        mNewListScenic = new ArrayList<>();
        customProgress = new CustomProgress(fa);
        mScenicAdapter = new ScenicAdapter(fa, mListScenic, this);
        mLlSelectCity = (LinearLayout) mRootView.findViewById(R.id.ll_selectCity);
        mTvCity = (TextView) mRootView.findViewById(R.id.tv_city);
        mImgPublishPlan = (ImageView) mRootView.findViewById(R.id.img_publishPlan);
        // The fragment is the refresh listener and pull-up loading is enabled, so pulling up calls
        // onPullUpToRefresh for the next page.
        mScenicPullToRefresh = initPullRefresh(mRootView, R.id.lst_rideRecord, this);
        mScenicListView = mScenicPullToRefresh.getRefreshableView();
        mScenicListView.setAdapter(mScenicAdapter);
        mScenicListView.setOnItemClickListener(this);
        mScenicListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_f2)));
        mScenicListView.setDividerHeight(10);
        mLlSelectCity.setOnClickListener(this);
        mImgPublishPlan.setOnClickListener(this);
        // The row position indexes mListScenic directly and the item is passed as an extra, which
        // requires ScenicInfo to be Serializable or Parcelable.
        mScenicListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(fa, ScenicSpotDetailActivity.class);
                        intent.putExtra("ScenicInfo", mListScenic.get(position));
                        IntentUtils.startActivity(fa, intent);
                    }
                });
        // initTitle only queues a pool task, so the location request starts at once and either
        // result can arrive first; if the fix comes first it waits in mStartLat/mStartLon for
        // onPostExecute, otherwise onReceiveLocation stamps the items already listed.
        initTitle();
        initListener();
    }

    @Override
    public void initFragmentData() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // The city row opens the province/city picker; the publish icon launches the publish
        // screen with no extras.
        switch (v.getId()) {
            case R.id.ll_selectCity:
                showSelectCityDialog();
                break;
            case R.id.img_publishPlan:
                IntentUtils.startActivity(fa, PublishScenicSpotsActivity.class);
                break;
        }
    }

    /** 初始化title */
    private void initTitle() {
        // HttpHelp.getData returns the response synchronously, so it runs on the pool thread and
        // every view change is posted back with runOnUiThread.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", fa.getUserId_2());
                    final String data = HttpHelp.getData("api/user/Get_JsonUser_UserArea_byUserId", params, true, fa);
                    if (HttpHelp.checkSource(data)) {
                        final JsonUser.UserArea userArea = new Gson().fromJson(data, JsonUser.UserArea.class);
                        // The area is applied only when the response's userId matches the current
                        // user; on a mismatch nothing is shown and no first load is started.
                        if (userArea.getUserId() == fa.getUserId_2()) {
                            fa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvCity.setText(userArea.getAreaNameC());
                                    // The codes must be set before loadData, because its
                                    // doInBackground reads them when it builds the request.
                                    mProvinceCode = userArea.getAreaCodeP();
                                    mCityCode = userArea.getAreaCodeC();
                                    loadData(ELoadType.FIRST);
                                }
                            });
                        }
                    } else {
                        // A failed or empty response shows the IO-error tip inside the list area,
                        // and no load is started.
                        fa.runOnUiThread(() -> mScenicPullToRefresh.setTipsContent(getString(R.string.toast_comm_ioError)));
                    }
                } catch (Exception e) {
                    // Any exception in the request or in parsing ends in the same IO-error tip.
                    fa.runOnUiThread(() -> mScenicPullToRefresh.setTipsContent(getString(R.string.toast_comm_ioError)));
                }
            }
        });
    }

    /** 初始化监听 */
    private void initListener() {
        // 配置定位
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS and address info enabled; the coordinate type string is
        // passed through as given.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType("all");//设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);// 是否需要地址信息
        mLocationClient = new LocationClient(fa);
        mLocationClient.setLocOption(option);
        // Each fix is copied onto every listed item so the rows the adapter renders see the
        // current position; items loaded later get the stored values in onPostExecute.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mStartLat = location.getLatitude();
                mStartLon = location.getLongitude();
                // With an empty list the coordinates are only kept in the fields; mStartLat and
                // mStartLon stay -999 until a fix arrives.
                if (mListScenic != null && mListScenic.size() > 0) {
                    for(int i = 0; i < mListScenic.size(); i++){
                        mListScenic.get(i).setNowLatitude(mStartLat);
                        mListScenic.get(i).setNowLongitude(mStartLon);
                        mScenicAdapter.notifyDataSetChanged();
                    }
                }

                // 定位停止
                mLocationClient.stop();
            }
        });
        // 开始定位
        mLocationClient.requestLocation();
        // start is what activates the client; the listener above stops it again after the first
        // callback.
        mLocationClient.start();
    }

    /**
     * The view with the given id must be a PullToRefreshListView, otherwise the cast throws
     * ClassCastException.
     */
    public PullToRefreshListView initPullRefresh(View mRootView, int id, PullToRefreshBase.OnRefreshListener<ListView> listener) {
        PullToRefreshListView pulltoSearchList = (PullToRefreshListView) mRootView.findViewById(id);
        pulltoSearchList.setPullLoadEnabled(true);
        pulltoSearchList.setOnRefreshListener(listener);
        return pulltoSearchList;
    }

    /** 选择省市区选择框 */
    private void showSelectCityDialog() {
        // A hidden dialog whose province list loaded is simply shown again with its wheels and
        // selection intact; if the provinces never loaded, it is dismissed and a new dialog is
        // built so the request runs again.
        if (mDialogSelectCity != null && !mDialogSelectCity.isShowing()) {
            if(mListAreaDictP != null && mListAreaDictP.size() > 0) {
                mDialogSelectCity.show();
                return;
            } else mDialogSelectCity.dismiss();
        }
        final View view = View.inflate(fa, R.layout.select_city, null);
        // Cancel only dismisses; codes, list and page are left unchanged.
        mDialogSelectCity = UIManager.getCenterShowDialog(fa, view);
        mDialogSelectCity.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogSelectCity.dismiss();
            }
        });

        mProWheel = (WheelView) view.findViewById(R.id.province);
        mCityWheel = (WheelView) view.findViewById(R.id.city);

        // The dialog appears before any data arrives, so its wheels stay empty and OK has no
        // listener until both area lists have loaded.
        mDialogSelectCity.show();

        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The list fetched with parent code "0" is stored as the province list; each
                // province's code is then used as the parent code for fetching its cities.
                params.put("parentCode", "0");
                final String data = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", params, true, fa);

                if (HttpHelp.checkSource(data)) {
                    mListAreaDictP = new Gson().fromJson(data, new TypeToken<List<JsonSystem.AreaDict>>() {
                    }.getType());

                    if (mListAreaDictP != null && mListAreaDictP.size() > 0) {
                        Map<String, Object> cityParams = new HashMap<>();
                        // The first city list belongs to the first province, matching the province
                        // wheel's first entry.
                        cityParams.put("parentCode", mListAreaDictP.get(0).getCode());
                        final String cityData = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", cityParams, true, fa);

                        if (HttpHelp.checkSource(cityData)) {
                            mListAreaDictC = new Gson().fromJson(cityData, new TypeToken<List<JsonSystem.AreaDict>>() {
                            }.getType());

                            // The OK listener, wheel adapters and scroll listener are installed
                            // only after both requests succeed; if either fails a toast is shown
                            // and the dialog stays open with empty wheels.
                            fa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //设置监听
                                    mDialogSelectCity.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Wheel positions index the area lists; any
                                            // out-of-range index or other exception here just
                                            // closes the dialog without changing the selection.
                                            try {

                                                //市级区域名称
                                                final String areaCName = mListAreaDictC.get(mCityWheel.getCurrentItem()).getName();
                                                // Confirming the pair that is already active closes
                                                // the dialog without reloading.
                                                if (mProvinceCode.equals(mListAreaDictP.get(mProWheel.getCurrentItem()).getCode()) && mCityCode.equals(mListAreaDictC.get(mCityWheel.getCurrentItem()).getCode())) {
                                                    mDialogSelectCity.dismiss();
                                                    return;
                                                }
                                                // For a new pair the codes and label change, both
                                                // lists are emptied and mCurrPage returns to 1; for
                                                // example, after paging to 3 a city change requests
                                                // pageIndex 1, and the successful FIRST load then
                                                // moves mCurrPage to 2.
                                                mProvinceCode = mListAreaDictP.get(mProWheel.getCurrentItem()).getCode();
                                                mCityCode = mListAreaDictC.get(mCityWheel.getCurrentItem()).getCode();
                                                mTvCity.setText(areaCName);
                                                //清空地址集合，刷新适配器
                                                mNewListScenic.clear();
                                                mListScenic.clear();
                                                mScenicAdapter.notifyDataSetChanged();
                                                //重置当前页码
                                                mCurrPage = 1;
                                                loadData(ELoadType.FIRST);
                                                mDialogSelectCity.dismiss();
                                            } catch (Exception e) {
                                                mDialogSelectCity.dismiss();
                                            }
                                        }
                                    });
                                    // Each wheel draws from its loaded list, so currentItem on a
                                    // wheel is an index into the matching list.
                                    mProWheel.setViewAdapter(new NameIdWheelAdapter(fa, mListAreaDictP));
                                    mProWheel.setViewAdapter(new NameIdWheelAdapter(fa, mListAreaDictP));
                                    mCityWheel.setViewAdapter(new NameIdWheelAdapter(fa, mListAreaDictC));
                                    // When the province wheel settles, the cities for the selected
                                    // province are fetched on a pool thread and swapped into
                                    // mListAreaDictC and the city wheel on the UI thread.
                                    mProWheel.addScrollingListener(new OnWheelScrollListener() {
                                        @Override
                                        public void onScrollingFinished(final WheelView wheel) {
                                            ThreadPool.getInstance().addTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Map<String, Object> params = new HashMap<>();
                                                    params.put("parentCode", mListAreaDictP.get(wheel.getCurrentItem()).getCode());
                                                    final String source = HttpHelp.getData("api/system/Get_list_areaDict_selectByParentCode", params, true, fa);
                                                    if (HttpHelp.checkSource(source)) {
                                                        fa.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mListAreaDictC = new Gson().fromJson(source, new TypeToken<List<JsonSystem.AreaDict>>() {
                                                                }.getType());
                                                                // The city adapter is replaced only for a non-empty
                                                                // result, although mListAreaDictC itself is always
                                                                // reassigned.
                                                                if(mListAreaDictC != null && mListAreaDictC.size() > 0){
                                                                    mCityWheel.setViewAdapter(new NameIdWheelAdapter(fa, mListAreaDictC));
                                                                }
                                                                // A city index past the end of the new list is reset
                                                                // to the first entry; for example, city 5 selected
                                                                // and a new province with 3 cities moves the wheel
                                                                // to item 0, while a valid index is kept.
                                                                if (mCityWheel.getCurrentItem() >= mListAreaDictC.size()) {
                                                                    mCityWheel.setCurrentItem(0);
                                                                    mCityWheel.scrollTo(0, 0);
                                                                }
                                                            }
                                                        });

                                                    } else if (JsonMessage.Null.equals(source)) {
                                                        // A failed city fetch shows a toast and leaves the
                                                        // city wheel and mListAreaDictC as they were, so OK
                                                        // still pairs the new province with the old city
                                                        // list.
                                                        fa.showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                                                    } else if (JsonMessage.IOError.equals(source)) {
                                                        fa.showToastMsg(HttpHelp.source2Message(fa, source));
                                                    } else {
                                                        fa.showToastMsg(HttpHelp.source2Message(fa, source));
                                                    }
                                                }
                                            });
                                        }


                                        // Nothing is done when scrolling starts; only the finished
                                        // position matters.
                                        @Override
                                        public void onScrollingStarted(WheelView wheel) {
                                        }
                                    });
                                }
                            });
                        } else if (JsonMessage.Null.equals(cityData)) {
                            // Failure of the first city request shows one of three toasts chosen
                            // by the response string: a null-data message, the IO-error message,
                            // or the server's message.
                            fa.showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                        } else if (JsonMessage.IOError.equals(cityData)) {
                            fa.showToastMsg(getString(R.string.toast_comm_ioError));
                        } else {
                            fa.showToastMsg(HttpHelp.source2Message(fa, cityData));
                        }
                    }
                } else if (JsonMessage.Null.equals(data)) {
                    // The province request's failures are reported the same way, and the dialog
                    // stays open with empty wheels.
                    fa.showToastMsg(getString(R.string.toast_comm_requestDataIsNull));
                } else if (JsonMessage.IOError.equals(data)) {
                    fa.showToastMsg(getString(R.string.toast_comm_ioError));
                } else {
                    fa.showToastMsg(HttpHelp.source2Message(fa, data));
                }

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from page 1 with FIRST, which replaces the whole list on success.
        mCurrPage = 1;
        mIsPullUpOrPullDown = true;
        loadData(ELoadType.FIRST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPullUpOrPullDown = true;
        // mCurrPage already points at the next unfetched page, because each load that returns
        // items increments it.
        loadData(ELoadType.PAGE);
    }

    /**
     * 查询分页景点数据
     *
     * @param loadType
     */
    private void loadData(final ELoadType loadType) {
        // The AsyncTask reads mCurrPage and the area codes when doInBackground runs, not when
        // loadData is called, so a city change made in between is picked up.
        new AsyncTask<String, Void, JsonPage.TourScenicInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The blocking progress dialog is shown only for loads not started by a pull
                // gesture.
                if (mIsPullUpOrPullDown == false) {
                    CustomProgress.show(fa, getString(R.string.comm_dataIsLoading), false, null);
                }
            }

            @Override
            protected JsonPage.TourScenicInfo doInBackground(String... params) {

                L.e("当前页码 = " + mCurrPage + "area = " + mProvinceCode + " area = " + mCityCode);
                Map<String, Object> map = new HashMap<>();
                map.put("areaCodeP", mProvinceCode);
                map.put("areaCodeC", mCityCode);
                map.put("areaCodeA", "");
                map.put("pageIndex", mCurrPage);//分页
                String data = HttpHelp.getData("api/tour/Get_JsonPage_ScenicInfo_byArea", map, true, fa);

                if (HttpHelp.checkSource(data)) {
                    try {
                        // A body that fails to parse falls through to return null, which
                        // onPostExecute treats like a failed request.
                        return new Gson().fromJson(data, JsonPage.TourScenicInfo.class);
                    } catch (Exception e) {

                        e.getLocalizedMessage();
                    }
                } else {
                    // On failure the message is shown and the pull-down and pull-up indicators are
                    // completed. A null result then makes onPostExecute return early.
                    fa.showToastMsg(HttpHelp.source2Message(fa, data));
                    fa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mScenicPullToRefresh.onPullDownRefreshComplete();
                            mScenicPullToRefresh.onPullUpRefreshComplete();
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(JsonPage.TourScenicInfo tourScenicInfo) {
                super.onPostExecute(tourScenicInfo);
                // The progress dialog is dismissed on every result, including loads where it was
                // never shown.
                CustomProgress.dissMiss(fa);

                if (tourScenicInfo == null) {
                    return;
                }
                List<JsonTour.ScenicInfo> list = tourScenicInfo.getList();
                switch (loadType) {
                    case FIRST:
                        // The pull-down indicator is completed for every FIRST result that reaches
                        // here, whether or not items came back.
                        mScenicPullToRefresh.onPullDownRefreshComplete();
                        // A missing list keeps any items already shown; only an empty screen gets
                        // the no-scenic tip image.
                        if (list == null) {
                            if (mListScenic.size() > 0) {
                                return;
                            } else {
                                mScenicPullToRefresh.setTipsContnet(R.mipmap.ic_play_no_scenic);
                            }
                        } else {
                            // 保存景点数据到SD卡
                            FileUtil.saveObjectToSdcard(fa, list, ConstantsValue.FILENAME_SCENIC_LIST);
                            // A fresh first page clears the tip and re-enables pull-up loading,
                            // undoing an earlier end-of-data state.
                            mScenicPullToRefresh.removeTipsContent();
                            mScenicPullToRefresh.setHasMoreData(true);
                            try {
                                int count = list.size();
                                if (count > 0) {
                                    // Page 1 returned, so the next pull-up asks for page 2; the
                                    // old items are dropped before the new ones are stamped with
                                    // the last known coordinates and added.
                                    mCurrPage++;
                                    mNewListScenic.clear();
                                    mListScenic.clear();
                                    mScenicAdapter.notifyDataSetChanged();
                                    for (int i = 0; i < count; i++) {
                                        //设置当前经纬度
                                        list.get(i).setNowLatitude(mStartLat);
                                        list.get(i).setNowLongitude(mStartLon);
                                        mNewListScenic.add(list.get(i));
                                    }
                                    mListScenic.addAll(mNewListScenic);
                                    mScenicAdapter.notifyDataSetChanged();
                                    mScenicPullToRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
                                } else {
                                    // An empty first page clears the list but leaves mCurrPage
                                    // unchanged and shows no tip.
                                    mNewListScenic.clear();
                                    mListScenic.clear();
                                    mScenicAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PAGE:
                        // The pull-up indicator is completed first so it never stays spinning,
                        // even on the early returns below.
                        mScenicPullToRefresh.onPullUpRefreshComplete();
                        if (list == null) {
                            // A missing list in a page result is reported as no more scenic spots,
                            // and mCurrPage is left as it is.
                            fa.showToastMsg(getString(R.string.toast_comm_pullUpNoMoreScenic));
                        } else {
                            try {
                                // An empty page turns off further pull-up loading through
                                // setHasMoreData(false) until a FIRST load enables it again.
                                int count = list.size();
                                if (count > 0) {
                                    //判断比较两次获取数据
                                    int last = mListScenic.get(mListScenic.size() - 1).getScenicId();
                                    int newLast = list.get(list.size() - 1).getScenicId();
                                    if (last == newLast) {
                                        return;
                                    }
                                    // Only new items are appended, so earlier pages stay on screen
                                    // above them.
                                    mCurrPage++;
                                    mNewListScenic.clear();
                                    for (int i = 0; i < count; i++) {
                                        //设置当前经纬度
                                        list.get(i).setNowLatitude(mStartLat);
                                        list.get(i).setNowLongitude(mStartLon);
                                        mNewListScenic.add(list.get(i));
                                    }
                                    mListScenic.addAll(mNewListScenic);
                                    mScenicAdapter.notifyDataSetChanged();
                                } else
                                    mScenicPullToRefresh.setHasMoreData(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }.execute();
    }

    /**
     * The adapter stores the row position in the view's tag; it is parsed back to index
     * mListScenic, and the item is sent to the location screen.
     */
    @Override
    public void click(View v) {
        /** 目前点击的item */
        JsonTour.ScenicInfo scenicInfo = mListScenic.get(Integer.parseInt(v.getTag().toString()));
        Intent map = new Intent(fa, LocationInfoActivity.class);
        map.putExtra("ScenicInfo", scenicInfo);
        startActivity(map);

    }
}
