/*
 * Shows on a Baidu map where a bike is and where the phone is. onCreate reads the device code from
 * the intent, asks the server for the bike's coordinates on a pool thread, and starts a one-shot
 * phone location fix. Each result drops a marker and stores its coordinates in fields. Whichever
 * result arrives second centres the map on the midpoint of the two points, at a zoom chosen from
 * their distance. The bike point is also reverse-geocoded, and that address fills the message line
 * and the bike marker's popup. Coordinates of 0.0 mean "not known yet", and calculateZoomLevel
 * leaves the distance in a field that the marker popup reads.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.velvelix.library.Util;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.ToastUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.utils.GeoHash;
import wang.lvbu.mobile.utils.GpsLocalCovUtil;

/**
 * 车辆实时GPS定位
 */
public class BikeCurrentLocationActivity extends BaseActivity {

    private MapView mMapView = null;
    /**
     * Reverse geocoder; its results go to the listener field declared at the end of the class,
     * which initView registers.
     */
    private GeoCoder mSearch = null;
    private TextView mTvMessage;    //显示信息
    BaiduMap mBaiduMap;

    private LocationClient mLocationClient;

    /**
     * Device code read from the intent bundle in initView; it is sent to the server and passed to
     * GpsLocalCovUtil.cov, and stays null when the intent carries no bundle.
     */
    private String answerContent;  //唯一设备码
    /**
     * Position source returned by the server; "01" selects the R.string.ztemp112 label in the
     * message, and any other value shows GPS.
     */
    private String kind = "00";    //定位标识
    /**
     * Written on the pool thread in getHttpLoc and read on the UI thread; 0.0 means no bike fix
     * yet, so the phone callback skips the midpoint step.
     */
    private double bikeLatitude = 0.0;//车辆纬度
    private double bikeLongitude = 0.0;//车辆经度
    /**
     * Set by the location callback; 0.0 until the first fix, which is what the bike path tests
     * before centring on both points.
     */
    private double phoneLatitude = 0.0;//手机定位纬度
    private double phoneLongitude = 0.0;//手机定位经度
    /**
     * Filled by the reverse geocode result and shown in the bike marker's popup.
     */
    private String bikeAddressName;//根据坐标转换的地址名称
    /**
     * Distance from the last calculateZoomLevel call, treated as kilometres: it is multiplied by
     * 1000 for metres and compared with 1 for the m/km switch. It stays 0.0 until both points are
     * known, so the phone popup then reads "0 m".
     */
    private double locationDistance;//定位距离
    private ImageView mImgOffMapDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_current_location);
        // initView must run first: it reads answerContent and creates mBaiduMap and mSearch, which
        // getHttpLoc and the location callback both use.
        initView();
        getHttpLoc();
        setTextClickListener();
        initListener();
    }

    //根据设备唯一标识请求后台 拿到定位经纬度
    private void getHttpLoc() {
        // Runs on a pool thread; the dialog and the map are changed through runOnUiThread.
        ThreadPool.getInstance().addTask(() -> {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("answerContent", answerContent);
                String source = HttpHelp.getData("/api/motor/Get_JsonTrip_LongitudeLatitude_byGPSAnswerContent", map, true, getContext());
                // On a rejected response, the server's message is shown both as a toast and on the
                // message line, and the progress dialog opened in initView is closed.
                if (!HttpHelp.checkSource(source)) {
                    runOnUiThread(() -> {
                        String message = HttpHelp.source2Message(getContext(), source);
                        ToastUtil.showShortToast(this, message);
                        mTvMessage.setText(message);
                        CustomProgress.dissMiss(this);
                    });
                } else {
                    // The dialog closes as soon as a valid response is in; parsing and the map
                    // update follow.
                    runOnUiThread(() -> CustomProgress.dissMiss(this));
                    Gson gson = new Gson();
                    // A parse failure throws into the catch below and shows the fixed failure
                    // text.
                    JsonTrip.LongitudeLatitude longitudeLatitude = gson.fromJson(source, JsonTrip.LongitudeLatitude.class);
                    kind = longitudeLatitude.getKind();
                    double longitude = longitudeLatitude.getLongitude();
                    double latitude = longitudeLatitude.getLatitude();
                    // The server coordinates go through GpsLocalCovUtil.cov with the device code.
                    // The returned point is both the marker position and the stored bike
                    // coordinates, so the marker click test later compares equal values.
                    LatLng sourceLatLng = GpsLocalCovUtil.cov(answerContent, latitude, longitude);
                    // The fields are assigned before the UI runnable is posted, so that block and
                    // the phone callback see the bike position.
                    bikeLatitude = sourceLatLng.latitude;
                    bikeLongitude = sourceLatLng.longitude;

                    runOnUiThread(() -> {
                        //用于显示车辆位置的小图标
                        BitmapDescriptor markerDes = BitmapDescriptorFactory.fromResource(R.mipmap.ic_bike_current_location_bike);
                        MarkerOptions markerOption = new MarkerOptions().position(sourceLatLng).icon(markerDes).zIndex(1);
                        //添加车辆位置图层到地图上
                        mBaiduMap.addOverlay(markerOption);

                        // 将地图的中心点改为小车位置
                        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(sourceLatLng);
                        // Centre first, then zoom 18; both are overridden below when the phone
                        // position is already known.
                        mBaiduMap.setMapStatus(update);

                        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
                        mBaiduMap.setMapStatus(msu);
                        // Runs asynchronously; the result sets bikeAddressName and the message
                        // line through the listener.
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(sourceLatLng));

                        //手机定位成功后 地图自动布点显示中心 两点定位中中心坐标
                        if (phoneLatitude != 0 && phoneLongitude != 0) {

                            // The midpoint is a plain average, e.g. bike (30.000, 120.000) and
                            // phone (30.002, 120.004) give (30.001, 120.002).
                            LatLng centerLatlng = new LatLng((bikeLatitude + phoneLatitude) / 2, (bikeLongitude + phoneLongitude) / 2);
                            //定义地图状态

                            MapStatus mMapStatus = new MapStatus.Builder()
                                    .target(centerLatlng)
                                    .zoom(calculateZoomLevel(bikeLatitude, bikeLongitude, phoneLatitude, phoneLongitude))
                                    .build();
                            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                            // 改变地图状态
                            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                            mBaiduMap.setMapStatus(mMapStatusUpdate);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception from the request, parsing or conversion is logged and reported
                // with a fixed string instead of server text.
                L.z(e.getMessage() + "----");
                runOnUiThread(() -> {
                    String message = getString(R.string.toast_bikeLocation_getCoordinateFail);
                    ToastUtil.showShortToast(this, message);
                    mTvMessage.setText(message);
                });
            }
        });
    }

    //获取本地定位经纬度
    private void initListener() {

        //定位初始化
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on; address info is requested too, though the callback reads
        // only latitude and longitude.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        // bd09ll is Baidu's latitude/longitude type, so the phone point goes onto the map without
        // conversion.
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setIsNeedAddress(true);
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);//设置定位参数

        // Stores the phone fix and places the person marker; the client is stopped inside the
        // callback, so only one fix is used.
        mLocationClient.registerLocationListener(location -> {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            phoneLatitude = latitude;
            phoneLongitude = longitude;
            LatLng sourceLatLng = new LatLng(latitude, longitude);
            //用于显示人的位置的小图标
            BitmapDescriptor markerDes = BitmapDescriptorFactory.fromResource(R.mipmap.ic_bike_current_locaion_people);
            MarkerOptions markerOption = new MarkerOptions().position(sourceLatLng).icon(markerDes).zIndex(1);
            //添加人的位置图层到地图上
            mBaiduMap.addOverlay(markerOption);
            // 将地图的中心点改为人的位置
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(sourceLatLng);
            mBaiduMap.setMapStatus(update);
            mLocationClient.stop();

            //手机定位成功后 地图自动布点显示中心 两点定位中中心坐标
            if (bikeLatitude != 0 && bikeLongitude != 0) {
                LatLng centerLatlng = new LatLng((bikeLatitude + phoneLatitude) / 2, (bikeLongitude + phoneLongitude) / 2);
                //定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(centerLatlng)
                        .zoom(calculateZoomLevel(bikeLatitude, bikeLongitude, phoneLatitude, phoneLongitude))
                        .build();
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                // 改变地图状态
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }
            mLocationClient.stop();
        });
        mLocationClient.requestLocation();
        mLocationClient.start();
    }

    //覆盖物 文本信息
    private void setTextClickListener() {

        //监听小车或者人标识的点击事件
        BaiduMap.OnMarkerClickListener listener = marker -> {
            // Default text when the tapped marker matches neither stored point.
            String mapAddress = getString(R.string.bikeLocation_getLocationFail);
            LatLng markerLatLng = marker.getPosition();
            // The marker is identified by exact equality with the stored coordinates, which holds
            // because each marker was placed at the very values saved in the fields.
            if (markerLatLng.latitude == bikeLatitude && markerLatLng.longitude == bikeLongitude) {
                mapAddress = Util.getS(R.string.ztemp113) + "\n" + bikeAddressName;
            }
            // Checked after the bike test, so if both points coincide the phone text wins.
            if (markerLatLng.latitude == phoneLatitude && markerLatLng.longitude == phoneLongitude) {
                // "0.#" keeps at most one decimal: 0.3456 km becomes "345.6 m", and 2.34 km
                // becomes "2.3 km".
                DecimalFormat df = new DecimalFormat("0.#");
                String distance = "";
                try {
                    if (locationDistance < 1) {// 小于1000米
                        distance = df.format(locationDistance * 1000);
                        distance += " m";
                        mapAddress = getString(R.string.bikeLocation_myLocation1) + distance;
                    } else {
                        distance = df.format(locationDistance);
                        distance += " km";
                        mapAddress = getString(R.string.bikeLocation_myLocation1) + distance;
                    }
                } catch (Exception e) {
                    mapAddress = getString(R.string.bikeLocation_myLocation);
                }
            }
            // The popup is a TextView turned into a bitmap by fromView.
            TextView locationAddressTV = new TextView(BikeCurrentLocationActivity.this);
            locationAddressTV.setGravity(Gravity.CENTER);
            locationAddressTV.setBackgroundResource(R.drawable.shape_map_address_tip);
            locationAddressTV.setTextColor(Color.parseColor("#FFFFFF"));
            locationAddressTV.setPadding(15, 15, 15, 15);
            locationAddressTV.setText(mapAddress);
            LatLng mapTextLatLng = marker.getPosition();//经纬度
            mBaiduMap.getProjection().toScreenLocation(mapTextLatLng);
            BitmapDescriptor mapDescriptor = BitmapDescriptorFactory.fromView(locationAddressTV);
            // The -38dp offset lifts the popup above the marker, and tapping the popup hides it.
            InfoWindow mInfoWindow = new InfoWindow(mapDescriptor, mapTextLatLng, (int) DensityUtil.dp2px(this, -38f), new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    mBaiduMap.hideInfoWindow();
                }
            });
            mBaiduMap.showInfoWindow(mInfoWindow);
            // Returning true marks the click as handled.
            return true;
        };
        mBaiduMap.setOnMarkerClickListener(listener);


    }

    /**
     * 根据两点间距离计算地图缩放级别，距离越近级别越高
     **/
    private int calculateZoomLevel(double bikeLatitude, double bikeLongitude, double phoneLatitude, double phoneLongitude) {
        // Side effect: stores the distance in locationDistance for the phone marker popup.
        locationDistance = GeoHash.GetDistance(bikeLatitude, bikeLongitude, phoneLatitude, phoneLongitude);
        double distance = locationDistance * 1000;
        // Radii in metres. The first radius larger than the distance at index i gives zoom 21 - i.
        // For 300 m, the entries 50, 100 and 200 are not larger, but 500 at index 3 is, giving 18.
        // 30 m gives 21, and 1,500,000 m gives 21 - 15 = 6.
        long[] id_rangeLevel = new long[]{50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};  //存的是范围半径（米）
        for (int i = 0; i < id_rangeLevel.length; i++) {
            // Strictly greater, so exactly 500 m falls to the 1000 entry at index 4, giving zoom
            // 17.
            if (id_rangeLevel[i] - distance > 0) {
                return 18 - i + 3;
            }
        }
        // Reached only for 2,000,000 m or more.
        return 13;   //距离超出全部范围时返回13级地图
    }

    @Override
    protected void initView() {
        // The progress dialog shown here is closed in getHttpLoc's callbacks.
        CustomProgress.show(this, getString(R.string.comm_mapIsLocation), false, null);
        //空值校验
        Bundle bundleObject = getIntent().getBundleExtra("bundle");
        // Without the bundle, answerContent stays null and is sent as such.
        if (bundleObject != null) {
            answerContent = bundleObject.getString("answerContent");
        }
        //获取地图控件引用
        mMapView = findViewById(R.id.bmapView);
        mTvMessage = findViewById(R.id.tv_message);
        mSearch = GeoCoder.newInstance();
        // The listener field is initialized during construction, before onCreate, so it is already
        // set here.
        mSearch.setOnGetGeoCodeResultListener(listener);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Initial zoom 18 before either point is known.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        mImgOffMapDown = findViewById(R.id.img_offMapDown);
        mImgOffMapDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BikeCurrentLocationActivity.this, OffMapsDownloadActivity.class));
            }
        });
    }

    @Override
    protected void onPause() {
        // MapView is driven by the activity lifecycle as the Baidu SDK requires.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            // Stops any location request still pending when the screen leaves the foreground.
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Releases the geocoder after the map view is destroyed.
        mSearch.destroy();
        super.onDestroy();
    }

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null) {
                SearchResult.ERRORNO error = result.error;
                if (error == SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On success, the address is shown as a toast, saved for the bike popup, and written
            // to the message line with a note naming the position source.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                showToastMsg(result.getAddress());
                bikeAddressName = result.getAddress();
                //kind 定位标识
                String kindName = "";
                if (kind.equals("01")) {
                    kindName = Util.getS(R.string.ztemp112);
                } else {
                    kindName = "GPS";
                }
                String locationMsg = result.getAddress() + "\r\n";
                // The format string receives kindName, either the R.string.ztemp112 text or "GPS",
                // as its one argument.
                String tips = String.format(getString(R.string.toast_comm_mapBaseStationRangeError1), kindName);
                String address = locationMsg + "(" + tips + ")";
                mTvMessage.setText(address);
            } else {
                // A null or failed result shows a fixed failure string in both the toast and the
                // message line.
                String address = getString(R.string.toast_bikeLocation_getResultFail);
                showToastMsg(address);
                mTvMessage.setText(address);
            }
        }
    };

}
