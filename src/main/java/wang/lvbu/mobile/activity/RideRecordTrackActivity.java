/*
 * Draws one trip's route on a Baidu map with start and end markers, plus a text summary of its
 * times, duration and distance. initView reads the trip kind, ids and motor name from the 'bundle'
 * extra, prepares the map and a loading dialog, then hands polyLine to ThreadPool. polyLine runs
 * off the UI thread: it looks up trip details, either a live trip by motor id or a past trip by
 * trip id, then fetches the trip's base-station points and posts every view change through
 * runOnUiThread. setZoomRatio then fits the map to the points' bounding box in another pooled
 * task.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvelix.library.Util;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.widget.CustomProgress;

import java.util.ArrayList;
import java.util.Date;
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
 * 描述:骑行轨迹
 */
public class RideRecordTrackActivity extends BaseActivity {

    /**
     * Values of the 'tripKind' extra. NOW looks up the current trip by motor id, HISTORY looks up
     * a stored trip by trip id, and polyLine treats a missing kind as NOW.
     */
    public static final String TRIP_KIND_NOW = "tripNow";
    public static final String TRIP_KIND_HISTORY = "tripHistory";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TextView mTvMessage;
    private ImageView mImgOffMapDown;
    private String mTripKind;
    private String mTripId;
    private String mMotorName;
    /**
     * Stays 0 when the bundle has no motorId, because Bundle.getLong returns 0 for a missing key.
     */
    private long mMotorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_record_track);
        initView();
    }

    @Override
    protected void initView() {
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            showToastMsg(getString(R.string.toast_comm_ioError));
            finish();
        }
        // Without the 'bundle' extra, all four trip fields keep their null or zero defaults.
        Bundle bundleTemp = this.getIntent().getBundleExtra("bundle");
        if (bundleTemp != null) {
            mTripKind = bundleTemp.getString("tripKind");
            mTripId = bundleTemp.getString("tripId");
            mMotorName = bundleTemp.getString("motorName");
            mMotorId = bundleTemp.getLong("motorId");
        }
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mImgOffMapDown = (ImageView) findViewById(R.id.img_offMapDown);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starting zoom before any data arrives. polyLine later centres on the start point and
        // setZoomRatio replaces the view with the trip bounds.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mImgOffMapDown.setOnClickListener((v) -> startActivity(new Intent(RideRecordTrackActivity.this, OffMapsDownloadActivity.class)));
        // The dialog stays up until polyLine dismisses it on one of its exit paths.
        CustomProgress.show(this, getString(R.string.comm_mapIsLoading), false, null);
        // polyLine makes blocking network calls, so it runs on the pool thread and changes views
        // only through runOnUiThread.
        ThreadPool.getInstance().addTask(() -> polyLine());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation is set after finish so the screen leaves with the move-right
        // transition.
        overridePendingTransition(R.anim.move_left_in, R.anim.move_right_out);
    }

    private void polyLine() {
        if (mTripKind == null) {
            mTripKind = TRIP_KIND_NOW;
        }
        Date createDate = null;
        Date overDate = null;
        // The dates stay null and these totals stay 0 when the looked-up trip does not match, and
        // the title then shows no dates and zero totals.
        long tripTime = 0;
        long tripDist = 0;
        // 进行时
        if (mTripKind.equals(TRIP_KIND_NOW)) {
            Map<String, Object> params = new HashMap<>();
            params.put("motorId", mMotorId);

            String source = HttpHelp.getData("/api/trip/Get_JsonTrip_TripNow_byMotorId", params, true, getContext());
            if (HttpHelp.checkSource(source)) {
                JsonTrip.TripNow tripNow = new Gson().fromJson(source, JsonTrip.TripNow.class);
                // A live trip without an id only raises a toast here; execution still goes on to
                // the motor id check.
                if (tripNow.getTripId() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastMsg(getString(R.string.toast_comm_distIsShortPleaseBack));
                        }
                    });
                }
                // Data is taken only when the reply is for the requested motor. A live trip has no
                // end yet, so the current time is used as overDate.
                if (tripNow.getMotorId() == mMotorId) {
                    mTripId = tripNow.getTripId();
                    createDate = CommonUtil.String2Date(tripNow.getCreateDate());
                    overDate = new Date();
                    tripTime = tripNow.getTripTime();
                    tripDist = tripNow.getTripDist();
                }
            }
        }
        // 历史
        if (mTripKind.equals(TRIP_KIND_HISTORY)) {
            // A history trip can't be looked up without an id, so the dialog is closed and nothing
            // is drawn.
            if (mTripId == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.dissMiss(RideRecordTrackActivity.this);
                    }
                });
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("tripId", mTripId);

            String source = HttpHelp.getData("/api/trip/Get_JsonTrip_TripHistory_byTripId", params, true, getContext());
            if (HttpHelp.checkSource(source)) {
                JsonTrip.TripHistory tripHistory = new Gson().fromJson(source, JsonTrip.TripHistory.class);
                // The reply counts only if it names the requested trip. Otherwise dates and totals
                // keep their defaults, but the route is still fetched.
                if (tripHistory.getTripId().equals(mTripId)) {
                    createDate = CommonUtil.String2Date(tripHistory.getCreateDate());
                    overDate = CommonUtil.String2Date(tripHistory.getOverDate());
                    tripTime = tripHistory.getTripTime();
                    tripDist = tripHistory.getTripDist();
                }
            }
        }

        // For a NOW trip, mTripId is null when the bundle had none and the lookup did not supply
        // one, and without it the route can't be requested.
        if (mTripId == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomProgress.dissMiss(RideRecordTrackActivity.this);
                }
            });
            return;
        }

        // 构建轨迹
        List<LatLng> points = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("tripId", mTripId);
        String source = HttpHelp.getData("/api/trip/Get_List_JsonTrip_TripBaseStation_byTripId", params, true,
                getContext());
        // A reply equal to JsonMessage.Empty is skipped, as is one that fails checkSource.
        if (HttpHelp.checkSource(source) && !source.equals(JsonMessage.Empty)) {
            List<JsonTrip.TripBaseStation> list = new Gson().fromJson(source,
                    new TypeToken<List<JsonTrip.TripBaseStation>>() {
                    }.getType());
            for (int i = 0; i < list.size(); i++) {
                double longitude;
                double latitude;
                // A station whose coordinates don't parse as doubles is dropped and the rest are
                // kept; for example, 5 stations with one bad latitude give 4 points.
                try {
                    longitude = Double.parseDouble(list.get(i).getLongitude());
                    latitude = Double.parseDouble(list.get(i).getLatitude());
                } catch (Exception e) {
                    continue;
                }
                // LatLng takes latitude first, the reverse of the order the strings are parsed
                // above.
                points.add(new LatLng(latitude, longitude));
            }
        }

        // A polyline needs two points, so 0 or 1 usable stations end here with a message instead
        // of a route.
        if (points.size() < 2) {
            String message = getString(R.string.toast_comm_distIsShortPleaseBack);
            // An IOError reply swaps the short-distance text for the I/O error text, and the
            // chosen text is passed through source2Message for the toast.
            if (source.equals(JsonMessage.IOError)) {
                message = getString(R.string.toast_comm_ioError);
            }
            final String message_final = message;
            runOnUiThread(() -> {
                mTvMessage.setText(message_final);
                showToastMsg(HttpHelp.source2Message(RideRecordTrackActivity.this, message_final));
                CustomProgress.dissMiss(RideRecordTrackActivity.this);
            });
            return;
        }

        // Start and end are copied from the first and last points here on the pool thread, before
        // the UI runnables use them.
        LatLng startPoint = new LatLng(points.get(0).latitude, points.get(0).longitude);
        LatLng endPoint = new LatLng(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);

        runOnUiThread(() -> {
            // In 0xAAFF0000 the alpha is 0xAA (170 of 255), so the red line is about two-thirds
            // opaque.
            OverlayOptions polylineOptions = new PolylineOptions().width(15).color(0xAAFF0000).points(points);
            mBaiduMap.addOverlay(polylineOptions);
            // Both markers use zIndex 9 so they draw above overlays with a lower index.
            OverlayOptions startOptions = new MarkerOptions().position(startPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_comm_baidumap_start)).zIndex(9);
            mBaiduMap.addOverlay(startOptions);
            OverlayOptions endOptions = new MarkerOptions().position(endPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_comm_baidumap_end)).zIndex(9);
            mBaiduMap.addOverlay(endOptions);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(startPoint);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        });

        // Called after the runnable that centres on the start point is posted, so the bounds
        // update runs after the centring.
        setZoomRatio(points);

        // The title is built as '@' plus the motor name, then on a new line the start date-time
        // and end time when both dates exist, then the duration and the distance in km, and last a
        // bracketed base-station range note from resources.
        String title = "";
        title += "@" + mMotorName;
        // substring(0,16) and substring(5,16) assume Date2String yields at least 16 characters.
        // A trip whose id did not match supplies no dates, so its title has none.
        if (createDate != null && overDate != null) {
            title += "\n" + CommonUtil.Date2String(createDate).substring(0, 16) + " " + Util.getS(R.string.ztemp75) + " "
                    + CommonUtil.Date2String(overDate).substring(5, 16);
        }
        // The full-width comma joins this part whether or not the date line was added.
        title += "，" + Util.getS(R.string.ztemp73) + CommonUtil.showTripTimeWithUnit(tripTime) + " "
                + Util.getS(R.string.ztemp74) + CommonUtil.showTripDist(tripDist) + " km";
        title += "\n(" + getString(R.string.toast_comm_mapBaseStationRangeError) + ")";
        final String title_final = title;

        // Setting the summary and dismissing the dialog happen together, so the dialog stays up
        // until the title is ready.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvMessage.setText(title_final);
                CustomProgress.dissMiss(RideRecordTrackActivity.this);
            }
        });
    }

    // 获取极值
    double mTopValue = -90;
    /**
     * The extremes start at the opposite ends of the valid ranges (top -90, bottom 90, right -180,
     * left 180), so the first point sets all four.
     */
    double mRightValue = -180;
    double mLeftValue = 180;
    double mBottomValue = 90;

    /**
     * Scans the points on a pooled thread for the lowest and highest latitude and longitude. For
     * example, points (30.1, 120.2) and (30.3, 120.0) give top 30.3, bottom 30.1, right 120.2 and
     * left 120.0, so the box corners are (30.3, 120.2) and (30.1, 120.0).
     */
    private void setZoomRatio(final List<LatLng> points) {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).longitude > mRightValue) {
                        mRightValue = points.get(i).longitude;
                    }
                    if (points.get(i).latitude > mTopValue) {
                        mTopValue = points.get(i).latitude;
                    }
                    if (points.get(i).longitude < mLeftValue) {
                        mLeftValue = points.get(i).longitude;
                    }
                    if (points.get(i).latitude < mBottomValue) {
                        mBottomValue = points.get(i).latitude;
                    }
                }
                LatLng llRight = new LatLng(mTopValue, mRightValue);
                LatLng llLeft = new LatLng(mBottomValue, mLeftValue);
                LatLngBounds bounds = new LatLngBounds.Builder().include(llRight).include(llLeft).build();
                // Fits the box into an area the size of the whole screen in pixels.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds,
                        DensityUtil.getScreenWidth(RideRecordTrackActivity.this),
                        DensityUtil.getScreenHeight(RideRecordTrackActivity.this));
                // The map status is set on the UI thread, after the centre-on-start update, so it
                // replaces that update when it runs.
                runOnUiThread(() -> mBaiduMap.setMapStatus(mapStatusUpdate));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // MapView needs this lifecycle call so the map releases its resources. It uses the map
        // fields set in initView.
        mMapView.onDestroy();
    }
}
