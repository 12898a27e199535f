/*
 * Shows a destination from the launching intent's "ScenicInfo" extra as a marker centred on a map,
 * and offers to open an installed navigation app with a driving route to it. initView reads the
 * destination and builds the map, the marker and a reverse-geocode request. onStart then calls
 * initListener, which configures and starts the location client so its callback keeps the start
 * fields current, and attaches the marker's info window. goToNavigate reads the start and end
 * fields, which are shared with the callbacks, when the user picks an app from the dialog. onStop
 * and onDestroy stop the location client, and onDestroy also releases the map view and the
 * geocoder.
 */
package wang.lvbu.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.velvelix.library.Util;
import com.velvelix.library.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.SelectMapAdapter;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.bean.PlayBean;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.manager.UIManager;
import wang.lvbu.mobile.utils.CommonUtil;

public class LocationInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in initView and configured in initListener. Its callback writes the start fields.
     */
    private LocationClient mLocationClient;
    private GeoCoder mSearch = null;
    private MapView mMapView = null;
    private String tag = LocationInfoActivity.class.getSimpleName();
    private BaiduMap mBaiduMap;
    /**
     * Destination coordinates and address, copied from the ScenicInfo extra. If the extra holds no
     * ScenicInfo they stay 0.0 and null.
     */
    private double mEndLon,mEndLat;
    private String mEndName;
    /**
     * The device position and address, overwritten by every location fix. Until the first fix they
     * are 0.0 and null, and those values go into any route built before then.
     */
    private double mStartLon,mStartLat;
    private String mStartName;
    private TextView mTvLocationInfo;
    private ImageView mImgToNavigation,mImgOffMapDown;
    /**
     * Kept as a field because the list's item click handler is created before the dialog exists,
     * and it needs the dialog to dismiss it.
     */
    private Dialog mDialogSelectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        initView();
    }

    /**
     * This depends on the location client and the map created in initView. It is called from
     * onStart, which runs after onCreate.
     */
    private void initListener() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType("all");
        // Coordinates come back as bd09ll rather than the gcj02 default, and the callback stores
        // them in the start fields without conversion.
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each fix replaces the whole start point. The address string is filled only
                // because setIsNeedAddress(true) is set in the options above.
                mStartLat = bdLocation.getLatitude();
                mStartLon = bdLocation.getLongitude();
                mStartName = bdLocation.getAddrStr();
            }
        });
        mLocationClient.requestLocation();
        mLocationClient.start();

        //点击标记时显示目的地地址
        BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //marker创建兴趣点
                final TextView textView = new TextView(LocationInfoActivity.this);
                textView.setBackgroundResource(R.drawable.shape_map_address_tip);
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setPadding(15,15,15,15);
                textView.setText(mEndName);
                //将兴趣点以屏幕坐标的形式显示在地图上
                LatLng point = marker.getPosition();
                mBaiduMap.getProjection().toScreenLocation(point);
                //将View转换为BitmapDescriptor
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(textView);
                //在marker上显示兴趣点
                InfoWindow mInfoWindow = new InfoWindow(descriptor, point, (int) DensityUtil.dp2px(LocationInfoActivity.this,-38), new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                    }
                });
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        };
        mBaiduMap.setOnMarkerClickListener(listener);
    }

    @Override
    protected void initView() {
        TitleManager.showTitle(LocationInfoActivity.this, new int[]{TitleManager.COMMON}, getString(R.string.targetMap_locationInfo), 0, 0);
        setLeftReturn();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        JsonTour.ScenicInfo scenicInfo = (JsonTour.ScenicInfo) bundle.get("ScenicInfo");
        if (scenicInfo!=null){
            mEndLat = scenicInfo.getLatitude();
            mEndLon = scenicInfo.getLongitude();
            mEndName = scenicInfo.getAddress();
        }
        mImgToNavigation = findViewById(R.id.img_toNavigation);
        mImgOffMapDown = findViewById(R.id.img_offMapDown);
        mTvLocationInfo = findViewById(R.id.tv_locationInfo);
        // Only constructed here. Its options and listener are added later in initListener, on each
        // start.
        mLocationClient = new LocationClient(getApplicationContext());
        mTvLocationInfo.setText(mEndName);

        mMapView = findViewById(R.id.bmapView);
        mSearch = GeoCoder.newInstance();
        mBaiduMap = mMapView.getMap();//获取地图对象
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//普通地图
        // The zoom is set first, and the centre change further down does not alter it, so the map
        // opens at level 13 over the destination.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));//用于设置地图的状态

        //显示标记
        //显示目的地
        LatLng point = new LatLng(mEndLat,mEndLon);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_comm_location_site);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(1);
        //在地图上添加Marker,并显示
        mBaiduMap.addOverlay(option);

        //将目的点设置成地图中心
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        //反地理编码查询结果
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));

        mImgToNavigation.setOnClickListener(this);
        mImgOffMapDown.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_offMapDown:
                startActivity(new Intent(LocationInfoActivity.this, OffMapsDownloadActivity.class));
                break;
            case R.id.img_toNavigation:
                // goToNavigate only builds and shows the dialog, so the client is stopped again
                // before any app is picked. The route then uses whatever start point the callback
                // has already stored.
                mLocationClient.start();
                goToNavigate();
                mLocationClient.stop();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationClient!=null){
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);//关闭百度定位图层
        mMapView.onDestroy();
        if (mLocationClient!=null){
            mLocationClient.stop();
        }
        mSearch.destroy();

    }

    /**
     * Adds one entry for each installed navigation app, checked by package name, with fixed ids 0,
     * 1 and 2. For example, if only the second and third apps are installed, the list holds ids 1
     * and 2 at positions 0 and 1. If no app is found, a toast is shown and no dialog opens.
     */
    private void goToNavigate(){
        final List<PlayBean.ThirdMapBean> list = new ArrayList<>();
        if (CommonUtil.isAviliable(LocationInfoActivity.this, "com.baidu.BaiduMap")) {
            PlayBean.ThirdMapBean bean = new PlayBean.ThirdMapBean();
            bean.setId(0);
            bean.setName(Util.getS(R.string.ztemp95));
            bean.setPacketName("com.baidu.BaiduMap");
            list.add(bean);
        }
        if (CommonUtil.isAviliable(LocationInfoActivity.this, "com.autonavi.minimap")) {
            PlayBean.ThirdMapBean bean = new PlayBean.ThirdMapBean();
            bean.setId(1);
            bean.setName(Util.getS(R.string.ztemp96));
            bean.setPacketName("com.autonavi.minimap");
            list.add(bean);
        }
        if (CommonUtil.isAviliable(LocationInfoActivity.this, "com.tencent.map")) {
            PlayBean.ThirdMapBean bean = new PlayBean.ThirdMapBean();
            bean.setId(2);
            bean.setName(Util.getS(R.string.ztemp97));
            bean.setPacketName("com.tencent.map");
            list.add(bean);
        }
        // 如果这三种地图都没安装
        if (list.size() <= 0) {
            showToastMsg(getString(R.string.targetLocationMap_notInstallMap));
            return;
        }

        View outerView = View.inflate(LocationInfoActivity.this, R.layout.layout_dialog_select_map, null);
        ListView list_selectMap = outerView.findViewById(R.id.lst_selectMap);
        final SelectMapAdapter adapter = new SelectMapAdapter(LocationInfoActivity.this, list, 0);
        list_selectMap.setAdapter(adapter);
        list_selectMap.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first, and then the tapped row is marked as checked.
                // Each call builds a new adapter whose checked row starts at 0, so the mark does
                // not carry over to the next dialog.
                mDialogSelectMap.dismiss();
                // 设置当前选择地址地图坐标位置
                adapter.setCheckPos(position);
                adapter.notifyDataSetChanged();
                // The branches test the chosen app's bean id, since the list holds only the
                // installed apps.
                if (list.get(position).getId() == 0) {
                    // Opens a driving route in the Baidu map app through the SDK's route helper.
                    // An exception thrown here is caught and ignored, so nothing is shown.
                    RouteParaOption routeParaOption = new RouteParaOption();
                    routeParaOption.startPoint(new LatLng(mStartLat, mStartLon));
                    routeParaOption.endPoint(new LatLng(mEndLat, mEndLon));
                    routeParaOption.startName(mStartName);
                    routeParaOption.endName(mEndName);
                    try {
                        BaiduMapRoutePlan.openBaiduMapDrivingRoute(routeParaOption, LocationInfoActivity.this);
                    } catch (Exception exception) {
                    }
                }
                if (list.get(position).getId() == 1) {
                    Intent intent = new Intent();
                    // The start and end fields are joined directly into the query string of this
                    // app's route URI. The intent carries only that data URI, with no action or
                    // package.
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=" + getString(R.string.app_name) + "&slat=" + mStartLat + "&slon=" + mStartLon + "&sname=" + mStartName + "&dlat=" + mEndLat + "&dlon=" + mEndLon + "&dname=" + mEndName + "&dev=0&m=0&t=1&showType=1"));
                    startActivity(intent);
                }
                if (list.get(position).getId() == 2) {
                    Intent intent = new Intent();
                    // Same approach for the third app. Each coordinate is written as a
                    // "latitude,longitude" pair.
                    intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=" + mStartName + "&fromcoord=" + mStartLat + "," + mStartLon + "&to=" + mEndName + "&tocoord=" + mEndLat + "," + mEndLon));
                    startActivity(intent);
                }
            }
        });
        // The dialog is assigned before it is shown, and the item click handler can only run after
        // that, so mDialogSelectMap is set whenever the handler reads it.
        mDialogSelectMap = UIManager.getActionSheet(LocationInfoActivity.this, outerView);
        mDialogSelectMap.show();
    }
}
