/*
 * Draws the tracks ridden in one period on a Baidu map, with a summary line above it. initView
 * shows a progress dialog and reads the period passed by the statistics list. onCreate then queues
 * polyLine on a ThreadPool worker, which asks the server for the user's motors and coordinates in
 * that range. polyLine joins each motor's coordinates into a red polyline with start and end
 * markers, then posts a summary or an error text to the UI thread, where the dialog is dismissed.
 * The overlay lists must exist before the task runs.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.velvelix.library.Util;
import com.velvelix.library.utils.ToastUtil;
import com.velvelix.library.widget.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.utils.CommonUtil;

/**
 * @ClassName: RideStatisticsTrackActivity
 * @Description:骑行统计地图轨迹界面
 */
public class RideStatisticsTrackActivity extends BaseActivity {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Sent to the server as the query range; initView widens mDateEnd to the end of its day.
     */
    private String mDateBegin;
    private String mDateEnd;
    /**
     * Trip time and distance are only shown in the summary text, formatted by CommonUtil.
     */
    private long mTripTime;
    private long mTripDist;
    private TextView mTvMessage;

    double mTopValue;
    double mRightValue;
    double mLeftValue;
    double mBottomValue;

    /**
     * Holds the polyline options polyLine drew; they are added to the map again in one pass after
     * every motor is handled.
     */
    private List<OverlayOptions> mOverlayOptionList = null;

    /**
     * Holds the Overlay handles the map returns for that pass.
     */
    private List<Overlay> mOverlayList = null;
    private ImageView mImgOffMapDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_statistics_track);
        initView();
        // These lists are created before the task is queued, as polyLine uses them.
        if (null == mOverlayOptionList) {
            mOverlayOptionList = new ArrayList<OverlayOptions>();
        }
        if (null == mOverlayList) {
            mOverlayList = new ArrayList<Overlay>();
        }
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                polyLine();
            }
        });
    }

    @Override
    protected void initView() {
        mTopValue = -90.0d;
        mRightValue = -180.0d;
        mLeftValue = 180.0d;
        mBottomValue = 90.0d;
        // Dismissed on the UI thread at the end of polyLine, on both its success and failure
        // paths.
        CustomProgress.show(this, getString(R.string.comm_mapIsLoading), false, null);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        // 开始日期，结束日期，骑行时间，骑行距离参数
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (null != bundle) {
            mDateBegin = bundle.getString("dateBegin");
            // Keeps the first ten characters of dateEnd (for example a yyyy-MM-dd prefix) and
            // appends a time just before midnight, so the range covers that whole day; dateEnd
            // must have at least ten characters.
            mDateEnd = bundle.getString("dateEnd").substring(0, 10) + " 23:59:59.998";
            mTripTime = bundle.getLong("tripTime");
            mTripDist = bundle.getLong("tripDist");
        }
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 缩放地图
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13));
        // 下载离线地图
        mImgOffMapDown = (ImageView) findViewById(R.id.img_offMapDown);
        mImgOffMapDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(RideStatisticsTrackActivity.this, OffMapsDownloadActivity.class));

            }
        });
    }


    /**
     * Runs on a ThreadPool worker, so the network call stays off the UI thread; text and dialog
     * changes are posted back with runOnUiThread.
     */
    private void polyLine() {
        String url = "/api/trip/Get_TripBaseStationUser_stats";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId_2());
        params.put("dateBegin", mDateBegin);
        params.put("dateEnd", mDateEnd);
        String source = HttpHelp.getData(url, params, true, getContext());
        if (HttpHelp.checkSource(source)) {
            // 分析数据
            Gson gson = new Gson();

            JsonTrip.TripBaseStationUser tripBaseStationUser = gson.fromJson(source, JsonTrip.TripBaseStationUser.class);
            final List<JsonTrip.TripBaseStationUserMotor> tripBaseStationUserMotoList = tripBaseStationUser.getMotorList();
            final List<JsonTrip.TripBaseStationUserMotorCoord> tripBaseStationUserMotorCoordList = tripBaseStationUser
                    .getCoordList();

            // 将每个车得点转为经纬度
            boolean flag_success = false;
            // Groups coordinates by motor. For each motor the whole coordinate list is scanned and
            // matching points are kept in server order, so the work grows as motors times
            // coordinates.
            for (int i = 0, size = tripBaseStationUserMotoList.size(); i < size; i++) {
                long motorId = tripBaseStationUserMotoList.get(i).getMotorId();
                List<LatLng> tempLatLngList = new ArrayList<LatLng>();
                int tripBaseStationUserMotorCoordListSize = tripBaseStationUserMotorCoordList.size();
                for (int j = 0; j < tripBaseStationUserMotorCoordListSize; j++) {

                    if (tripBaseStationUserMotorCoordList.get(j).getMotorId() == motorId) {
                        try {
                            double longitude = Double
                                    .parseDouble(tripBaseStationUserMotorCoordList.get(j).getLongitude());
                            double latitude = Double.parseDouble(tripBaseStationUserMotorCoordList.get(j).getLatitude());
                            LatLng latLng = new LatLng(latitude, longitude);
                            tempLatLngList.add(latLng);
                        } catch (Exception ex) {
                            // A coordinate whose latitude or longitude does not parse as a double
                            // is skipped, and the rest of that motor's track is kept.
                            continue;
                        }
                    }
                }
                // 自行车轨迹至少两个点才能连接成线
                if (tempLatLngList.size() < 2) {
                    continue;
                }
                // 绘制起点、终点
                LatLng startLL = new LatLng(tempLatLngList.get(0).latitude,
                        tempLatLngList.get(0).longitude);
                LatLng endLL = new LatLng(
                        tempLatLngList.get(tempLatLngList.size() - 1).latitude,
                        tempLatLngList.get(tempLatLngList.size() - 1).longitude);

                // 设置轨迹线宽度和半透明红色
                OverlayOptions polylineOptions = new PolylineOptions().width(15).color(0xAAFF0000).points(tempLatLngList);
                try {
                    mBaiduMap.addOverlay(polylineOptions);
                    mBaiduMap.addOverlay(new MarkerOptions().position(startLL).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_comm_baidumap_start))
                            .zIndex(9));
                    mBaiduMap.addOverlay(new MarkerOptions().position(endLL).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_comm_baidumap_end))
                            .zIndex(9));
                    // Recentres on each drawn track's start, so the view ends on the start of the
                    // last motor drawn.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(startLL));
                    // 先添加缓存中
                    mOverlayOptionList.add(polylineOptions);
                    // The flag follows the last motor that reached drawing: a later failure clears
                    // an earlier success, and motors skipped for too few points leave it
                    // unchanged.
                    flag_success = true;
                } catch (Exception ex) {
                    // 绘制失败时重置成功标记
                    flag_success = false;
                    continue;
                }

            }
            // 最后集体添加到地图上
            for (OverlayOptions option : mOverlayOptionList) {
                Overlay overlay = mBaiduMap.addOverlay(option);
                // 存储覆盖物集合
                mOverlayList.add(overlay);
            }

            final String messageFinal;
            // The summary is built only when flag_success holds; otherwise the user is told there
            // is no track.
            if (flag_success == true) {
                String startDay = mDateBegin.substring(0, 10);
                // startDay keeps the first ten characters of mDateBegin, while endDay drops the
                // first five of mDateEnd, so a yyyy-MM-dd end keeps only MM-dd.
                String endDay = mDateEnd.substring(5, 10);
                messageFinal = startDay + Util.getS(R.string.ztemp72) + endDay + "，" + Util.getS(R.string.ztemp73)
                        + CommonUtil.showTripTimeWithUnit(mTripTime) + " " + Util.getS(R.string.ztemp74)
                        + CommonUtil.showTripDist(mTripDist)
                        + "km\n(" + getString(R.string.comm_mapBaseStationRangeError) + ")";
            } else {
                messageFinal = getString(R.string.toast_comm_hasNoTrackPleaseBack);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    mTvMessage.setText(messageFinal);
                    CustomProgress.dissMiss(RideStatisticsTrackActivity.this);
                }
            });
        } else {
            String message = HttpHelp.source2Message(getContext(), source);
            // A JsonMessage.Null answer is shown as the short-distance message instead of the
            // generic text from source2Message.
            if (source.equals(JsonMessage.Null)) {
                message = getString(R.string.toast_comm_distIsShortPleaseBack);
            }
            final String messageFinal = message;
            runOnUiThread(new Runnable() {
                public void run() {
                    mTvMessage.setText(messageFinal);
                    ToastUtil.showShortToast(RideStatisticsTrackActivity.this, messageFinal);
                    CustomProgress.dissMiss(RideStatisticsTrackActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();

    }

}
