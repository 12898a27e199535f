/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling screen. Most updates
 * end in a reverse geocode, whose result clears the map, recentres it and rebuilds the nearby list
 * with the looked-up address first and its POIs after it. The intent bundle decides how this
 * starts: if it holds an earlier choice, that point is looked up; otherwise a location fix is
 * requested. Dragging the map, the return-to-position button and a keyword search each start a new
 * lookup, while tapping a row only pans the map. The title's right button returns the checked row
 * and the current position.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.velvelix.library.utils.L;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.CircumListAdapter;
import wang.lvbu.mobile.manager.TitleManager;

/**
 * 定位界面
 */
public class SelectLocationActivity extends BaseActivity {
    private LocationClient mLocationClient = null;
    private GeoCoder mGeoCoder = null;
    /**
     * Created with the activity but registered only in initLocation, so it receives fixes only
     * when no earlier choice came in the bundle.
     */
    private BDLocationListener mMyListener = new MyLocationListener();
    /**
     * Set by a row tap so that the map-status change caused by that tap's pan does not start a
     * reverse geocode and rebuild the list.
     */
    private boolean mIsItemClick = false;// 是否是点击item
    /**
     * Last tapped row; what is returned to the caller is the adapter's own check position, not
     * this field.
     */
    private int mCheckPosition;// 当前选中项


    private MapView mBMapView;
    private BaiduMap mBaiduMap;

    /** 附近位置listview */
    private ListView mLstLocationNearby;

    /** 当前位置 */
    private PoiInfo mPoiInfo;

    /** 周边位置集合 */
    private List<PoiInfo> mListCircumPoiInfo;

    /** 周边位置适配器 */
    private CircumListAdapter mCircumListAdapter;

    /** 地图上回到当前位置按钮 */
    private ImageView mImgReturnPosition;

    /** 当前经纬度 */
    private double mLatitude;
    /**
     * Set from the bundle's mCurrPoiInfo or from each location fix, and read by the
     * return-to-position button.
     */
    private double mLongitude;

    /** 搜索 */
    private LinearLayout mLlSearch;
    private EditText mEtSearch;

    /** poi搜索 */
    private PoiSearch mPoiSearch = null;
    /**
     * Rebuilt on every search from the current city and search text.
     */
    private PoiCitySearchOption mPoiCitySearchOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        // initView must run before initEvent because initEvent attaches listeners to the geocoder,
        // list and map created there, and both run before the bundle is read so that the lookup
        // started below already has its listener.
        initView();
        initEvent();

        Bundle bundle = getIntent().getBundleExtra(
                "bundle");
        // Without a "bundle" extra, neither a lookup nor location is started; map and list stay
        // empty until the map is moved.
        if (bundle != null) {
            PoiInfo poiInfoInit = bundle
                    .getParcelable("poiInfo");
            // The position handed back by an earlier return, so search and the return button work
            // without waiting for a new fix.
            mPoiInfo = bundle
                    .getParcelable("mCurrPoiInfo");

            // 获取当前点
            if (mPoiInfo != null) {
                mLatitude = mPoiInfo.location.latitude;
                mLongitude = mPoiInfo.location.longitude;
            }

            // 如果已选择位置，则显示为选中的位置，否则定位
            if (poiInfoInit != null) {
                // Looks up the earlier choice; the result rebuilds the list with that point's
                // address as row 0, which is checked.
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiInfoInit.location));
            } else {
                initLocation();
            }
        }
    }

    @Override
    protected void initView() {
        TitleManager.showTitle(SelectLocationActivity.this, new int[]{TitleManager.SELECT_LOCATION}, getString(R.string.selectLocation_selectLocation), 0, 0);
        setLeftReturn();
        mCheckPosition = 0;

        mBMapView = (MapView) findViewById(
                R.id.bmapView);
        mBaiduMap = mBMapView.getMap();
        mLstLocationNearby = (ListView) findViewById(
                R.id.lv_locationNearby);
        mImgReturnPosition = (ImageView) findViewById(
                R.id.img_returnPosition);
        mLlSearch = (LinearLayout) findViewById(
                R.id.ll_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        // 通过经度纬度反查地址
        mGeoCoder = GeoCoder.newInstance();

        // 周边位置列表
        mListCircumPoiInfo = new ArrayList<PoiInfo>();
        // mListCircumPoiInfo is only cleared and refilled in place, never reassigned, and list
        // changes are followed by notifyDataSetChanged.
        mCircumListAdapter = new CircumListAdapter(SelectLocationActivity.this, mListCircumPoiInfo, 0);
        mLstLocationNearby.setAdapter(mCircumListAdapter);

        // 创建POI检索对象
        mPoiSearch = PoiSearch.newInstance();
        // poiListener is a field initialised when the activity object is constructed, so it is
        // already set when this runs.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        findViewById(R.id.top_right_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whichever row the adapter marks as checked; with no row listed yet the
                // tap does nothing.
                if (mListCircumPoiInfo.isEmpty()) {
                    return;
                }
                Intent intentResult = new Intent();
                // The adapter's check position is reset to 0 after every lookup result and moved
                // by row taps, so this is the address row unless the user picked another.
                intentResult.putExtra("poiInfo", mListCircumPoiInfo.get(mCircumListAdapter.getCheckPosition()));
                // Null when the bundle carried none and no fix has arrived yet; the caller can
                // pass it back as "mCurrPoiInfo" next time.
                intentResult.putExtra("mCurrPoiInfo", mPoiInfo);

                setResult(RESULT_OK, intentResult);
                finish();
            }
        });

        // Searching runs only when the search row is tapped, not while typing.
        mLlSearch.setOnClickListener(view -> {
                    searchLocationList();
                }
        );
    }

    /**
     * 调用poi搜索
     */
    private void searchLocationList() {
        // Uses the city of mPoiInfo, so searching waits until mPoiInfo is set, either from the
        // intent or from a location fix.
        if (mPoiInfo == null) {
            return;
        }
        // The city comes from mPoiInfo, so results are limited to the current position's city; an
        // empty text is sent as an empty keyword.
        mPoiCitySearchOption = new PoiCitySearchOption().city(mPoiInfo.city).keyword(mEtSearch.getText().toString());// 关键字
        mPoiSearch.searchInCity(mPoiCitySearchOption);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mLstLocationNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the pan starts so the resulting onMapStatusChangeFinish skips its
                // lookup and keeps the list and checked row.
                mIsItemClick = true;
                mCheckPosition = position;
                mCircumListAdapter.setCheckPosition(mCheckPosition);
                mCircumListAdapter.notifyDataSetChanged();
                // Pans to the tapped row's location without changing the zoom.
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng((((PoiInfo) mCircumListAdapter.getItem(
                                position)).location));
                mBaiduMap.animateMapStatus(u);
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            /**
             * 地图状态开始改变
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            /**
             * 地图状态改变完成
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Any change not caused by a row tap, such as a user drag, looks up the new centre
                // and replaces the list.
                if (!mIsItemClick) {
                    LatLng mCenterLatLng = mBaiduMap.getMapStatus().target;
                    mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLatLng));

                }
                // Cleared after every finished change, so one row tap suppresses only one lookup.
                mIsItemClick = false;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }


        });
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                        geoCodeResult.getLocation());
                mBaiduMap.animateMapStatus(u);
            }

            @Override
            public void onGetReverseGeoCodeResult(
                    ReverseGeoCodeResult result) {
                // A failed lookup leaves the map and the list as they are.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                // Removes earlier overlays before the map is recentred on the new result.
                mBaiduMap.clear();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                        result.getLocation());
                mBaiduMap.setMapStatus(u);
                mListCircumPoiInfo.clear();
                // Row 0 is built from the lookup itself, with the address as both name and
                // address, so the list always starts with the exact looked-up point and its POIs
                // follow.
                PoiInfo info = new PoiInfo();
                info.name = result.getAddress();
                info.address = result.getAddress();
                info.location = result.getLocation();
                mListCircumPoiInfo.add(info);
                if (result.getPoiList() != null
                        && result.getPoiList().size() > 0) {
                    for (int i = 0; i < result.getPoiList()
                            .size(); i++) {
                        mListCircumPoiInfo.add(
                                result
                                        .getPoiList().get(i));
                    }
                }

                // 刷新列表
                mCircumListAdapter.setCheckPosition(0);
                // Selection goes back to row 0, the looked-up address, after every rebuild.
                mCircumListAdapter.notifyDataSetChanged();
                mLstLocationNearby.smoothScrollToPosition(0);
            }

        });
        mImgReturnPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current position there is nowhere to return to.
                if (mPoiInfo == null) {
                    return;
                }
                // The list briefly holds only the current position; the lookup result then clears
                // and rebuilds it, and no notifyDataSetChanged is called here.
                mListCircumPoiInfo.clear();
                mListCircumPoiInfo.add(mPoiInfo);
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(mLatitude, mLongitude)));

            }
        });


    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Handles location fixes; valid ones replace mPoiInfo and the stored coordinates and then
         * start a lookup of that point.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Skipped when the map view is gone, so a late fix after teardown does not touch the
            // map, and when the fix failed (no GPS, network or offline position).
            if (location == null || mBMapView == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation && location.getLocType() != BDLocation.TypeOffLineLocation)) {
                return;
            }

            L.z(location.getAddress().address);

            // 设置当前经纬度
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // A new object for each fix, whose city is what later searches use.
            mPoiInfo = new PoiInfo();
            mPoiInfo.address = location.getAddrStr();
            mPoiInfo.city = location.getCity();
            mPoiInfo.location = ll;
            mPoiInfo.name = location.getAddrStr();
            // Shown until the lookup started at the end of this method returns and rebuilds the
            // list.
            mListCircumPoiInfo.add(mPoiInfo);
            mCircumListAdapter.notifyDataSetChanged();

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            // 设置在地图上显示
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            // Centres on the fix; the lookup result below recentres on the geocoded location
            // again.
            mBaiduMap.animateMapStatus(u);
            // 隐藏缩放控件
            mBMapView.showZoomControls(false);

            // 通过经纬度反查地址
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(mLatitude, mLongitude)));
        }
    }

    /**
     * Handles keyword-search results by looking up the first hit rather than listing every hit.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        /**
         * 获取POI检索结果
         *
         * @param poiResult 获取POI检索结果的其他相关信息
         */
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Only a null result or RESULT_NOT_FOUND shows the toast; other error codes fall
            // through to the count check.
            if (poiResult == null
                    || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                showToastMsg(getString(R.string.toast_comm_canNotFoundResult));

                return;
            }

            // 请求数据成功
            if (poiResult.getTotalPoiNum() > 0) {
                // The list is emptied, then rebuilt from the first hit's reverse geocode: its
                // address plus nearby POIs, with the other search hits not shown.
                mListCircumPoiInfo.clear();
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiResult.getAllPoi().get(0).location));
            }
        }

        /**
         * 获取Place详情页检索结果
         *
         * @param poiDetailResult 获取Place详情页检索结果
         */
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        /**
         * 获取POI详情检索结果
         *
         * @param poiDetailSearchResult 获取POI详情检索结果
         */
        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        /**
         * 获取POI室内检索结果
         *
         * @param poiIndoorResult 获取POI室内检索结果
         */
        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    protected void onDestroy() {
        // The client is created only in initLocation, so it stays null when the screen opened on
        // an earlier choice.
        if (mLocationClient != null) {
            // 停止定位
            mLocationClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The map view is destroyed after the location layer is turned off, since that call goes
        // through mBaiduMap.
        super.onDestroy();
        // 在activity执行onDestroy时执行mBMapView.onDestroy()，实现地图生命周期管理
        mBMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mBMapView.onResume()，实现地图生命周期管理
        mBMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mBMapView.onPause()，实现地图生命周期管理
        mBMapView.onPause();
    }

    /**
     * Starts a location fix: resets the selection, clears the map, enables the my-location layer
     * at zoom 17 and starts the client whose fixes reach MyLocationListener.
     */
    private void initLocation() {
        // 重置选中项
        mCircumListAdapter.setCheckPosition(0);
        mBaiduMap.clear();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 地图状态
        MapStatus ms = new MapStatus.Builder()
                .zoom(17).build();
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory
                .newMapStatus(ms);

        mBaiduMap.setMapStatus(statusUpdate);

        // 定位初始化
        //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
        mLocationClient = new LocationClient(getApplicationContext());
        // Registered before start so the first fix is not missed.
        mLocationClient.registerLocationListener(mMyListener);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setNeedDeviceDirect(true);// 获取设备当前方向
        // 是否打开gps进行定位
        option.setOpenGps(true);
        option.setAddrType("all"); // 返回全部地址信息
        // Coordinates in bd09ll match what the map and geocoder use here, so fixes can be passed
        // to them unconverted.
        option.setCoorType("bd09ll"); // 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // 开启定位
        mLocationClient.start();
    }

}
