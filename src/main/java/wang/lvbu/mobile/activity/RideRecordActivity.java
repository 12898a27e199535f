/*
 * Shows a ride history list for the id from getUserId_2, with pull-to-refresh paging over a
 * trip-history endpoint and a file cache of the first page. initView builds the list and adapter
 * over the shared mListRideHistory, then loadCacheData either fills it from the cached file or
 * starts a network load. loadData runs the request in an AsyncTask, and its post-execute step
 * either replaces the list (FIRST) or appends to it (PAGE) and advances mCurrPage, which the next
 * PAGE request sends as pageIndex. Tapping a row opens RideRecordTrackActivity with that trip's
 * ids and motor name.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;
import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.widget.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.RideRecordAdapter;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.utils.FileUtil;

/**
 * 描述:骑行记录
 */
public class RideRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private LinearLayout mLlReturn;
    private ListView mRideRecordListView;
    private PullToRefreshListView mRideRecordPullToRefresh;

    private RideRecordAdapter mRideRecordAdapter;
    /**
     * Backing list handed to the adapter by reference and only assigned in initView; loads clear
     * and refill it in place, then call notifyDataSetChanged so the adapter sees the change.
     */
    private List<JsonTrip.TripHistory> mListRideHistory;

    /**
     * Next page a pull-up will request. A non-empty first page, from the network or the cache,
     * leaves it at 2, so the first pull-up asks for page 2; each non-empty appended page adds one
     * more.
     */
    private int mCurrPage = 1;
    /**
     * Label format for the last-updated time: month-day and hour:minute, with no year.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * While false, onPreExecute in loadData shows a blocking CustomProgress dialog.
     */
    private boolean mIsPullUpOrPullDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_record);
        initView();
    }

    @Override
    protected void initView() {
        mLlReturn = (LinearLayout) findViewById(R.id.top_left_ll);

        // initPullRefresh enables pull-up loading, and this activity receives both pull callbacks.
        mRideRecordPullToRefresh = initPullRefresh(R.id.lst_rideRecord, this);
        mRideRecordListView = mRideRecordPullToRefresh.getRefreshableView();
        mListRideHistory = new ArrayList<>();
        // The adapter is given the default display's metrics, filled here from the window manager.
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mRideRecordAdapter = new RideRecordAdapter(this, mListRideHistory, metric);
        mRideRecordListView.setAdapter(mRideRecordAdapter);
        mRideRecordListView.setOnItemClickListener(this);

        // setDividerHeight takes pixels, so this 15 px gap looks smaller on denser screens.
        mRideRecordListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_f2)));
        mRideRecordListView.setDividerHeight(15);

        TitleManager.showTitle(this, new int[]{TitleManager.RIDE_RECORD}, getString(R.string.rideRecord_rideRecord), 0, 0);
        mLlReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last because the cache path and loadData's callbacks both use the adapter and pull
        // view created above.
        loadCacheData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position is used directly as an index into the same list the adapter was built on.
        JsonTrip.TripHistory tripHistory = mListRideHistory.get(position);
        bundle.putString("tripKind", RideRecordTrackActivity.TRIP_KIND_HISTORY);
        bundle.putString("tripId", tripHistory.getTripId());
        bundle.putLong("motorId", tripHistory.getMotorId());
        // Every '@' is stripped here because the track screen adds its own '@' in front of the
        // motor name when it builds its title.
        bundle.putString("motorName", tripHistory.getMotorName().replace("@", ""));
        Intent intent = new Intent(this, RideRecordTrackActivity.class);
        // All four extras travel inside one Bundle under the key 'bundle', which
        // RideRecordTrackActivity reads with getBundleExtra.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh always asks for page 1. The FIRST branch then replaces the list instead of
        // appending to it, and only a refresh that answers sets paging back to page 1.
        // Setting this flag keeps the blocking progress dialog hidden, since the pull widget
        // already shows its own indicator. The flag is never reset, so later loads also skip the
        // dialog.
        mIsPullUpOrPullDown = true;
        loadData(ELoadType.FIRST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPullUpOrPullDown = true;
        // Asks for page mCurrPage. The PAGE branch appends the results and does not write the
        // cache file.
        loadData(ELoadType.PAGE);
    }

    @Override
    public PullToRefreshListView initPullRefresh(int resId, PullToRefreshBase.OnRefreshListener<ListView> listener) {
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(resId);
        // Pull-up loading has to be enabled here, or onPullUpToRefresh would never be called.
        refreshView.setPullLoadEnabled(true);
        refreshView.setOnRefreshListener(listener);
        return refreshView;
    }

    /**
     * 加载缓存数据: 缓存过期且有网络, 或缓存为空时从网络加载, 否则从本地缓存加载
     **/
    private void loadCacheData() {
        // The network is used when the cache file counts as overdue and NetWorkUtil.NETWORK is
        // set. Otherwise the cache is read, and a missing cache also falls back to the network. So
        // when offline, an overdue cache is still shown.
        if (FileUtil.isOverdue(this, ConstantsValue.FILENAME_RIDERECORD) && NetWorkUtil.NETWORK) {
            loadData(ELoadType.FIRST);
        } else {
            if (FileUtil.getObjectFromSD(this, ConstantsValue.FILENAME_RIDERECORD) == null) {
                loadData(ELoadType.FIRST);
            } else {
                // Reads the cached object a second time and treats it as the trip list that the
                // FIRST branch of loadData saved.
                List<JsonTrip.TripHistory> list = (List<JsonTrip.TripHistory>) FileUtil.getObjectFromSD(this, ConstantsValue.FILENAME_RIDERECORD);
                mRideRecordPullToRefresh.removeTipsContent();
                // 判断是否还有更多数据
                mRideRecordPullToRefresh.setHasMoreData(true);
                try {
                    int cacheSize = list.size();
                    if (cacheSize > 0) {
                        // This matches the FIRST network branch: a non-empty cache counts as page
                        // 1 loaded, so mCurrPage goes from 1 to 2.
                        mCurrPage++;
                        mListRideHistory.clear();
                        for (int i = 0; i < cacheSize; i++) {
                            mListRideHistory.add(list.get(i));
                        }
                        mRideRecordAdapter.notifyDataSetChanged();
                        mRideRecordPullToRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
                    } else {
                        mListRideHistory.clear();
                        mRideRecordAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both load kinds share this task. loadType is final so the background and post-execute steps
     * pick the same branch.
     */
    private void loadData(final ELoadType loadType) {
        AsyncTask<String, Void, List<JsonTrip.TripHistory>> task = new AsyncTask<String, Void, List<JsonTrip.TripHistory>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!mIsPullUpOrPullDown) {
                    if (isValidContext(RideRecordActivity.this)) {
                        CustomProgress
                                .show(RideRecordActivity.this, getString(R.string.comm_dataIsLoading), false, null);
                    }
                }
            }

            @Override
            protected List<JsonTrip.TripHistory> doInBackground(String... params) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("userId", getUserId_2());
                // FIRST always sends pageIndex 1. PAGE sends mCurrPage, which is read here on the
                // background thread and written by onPostExecute on the UI thread.
                paramsMap.put("pageIndex", loadType == ELoadType.FIRST ? 1 : mCurrPage);

                String source = HttpHelp.getData("/api/trip/Get_JsonPage_TripHistroy", paramsMap, true, getContext());
                // Only a response that passes checkSource is parsed. A parse failure falls through
                // to return null, the same as a rejected response.
                if (HttpHelp.checkSource(source)) {
                    try {
                        JsonPage.TripHistory jsonPage = new Gson().fromJson(source, JsonPage.TripHistory.class);
                        return jsonPage.getList();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                } else {
                    // A rejected response equal to JsonMessage.Null shows no toast. Any other is
                    // turned into text by source2Message.
                    if (!JsonMessage.Null.equals(source)) {
                        showToastMsg(HttpHelp.source2Message(RideRecordActivity.this, source));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<JsonTrip.TripHistory> result) {
                super.onPostExecute(result);
                // The dialog is dismissed whether or not it was shown, since pull gestures skip
                // showing it.
                if (isValidContext(RideRecordActivity.this)) {
                    CustomProgress.dissMiss(RideRecordActivity.this);
                }
                switch (loadType) {
                    case FIRST:
                        mRideRecordPullToRefresh.onPullDownRefreshComplete();
                        // With a null result, rows already on screen stay as they are, and the
                        // no-data tip appears only when the list is empty.
                        if (result == null) {
                            if (mListRideHistory.size() > 0) {
                                break;
                            }
                            mRideRecordPullToRefresh.setTipsContent(getString(R.string.rideRecord_noDataTips));
                            break;
                        } else {
                            // Only a non-null first page is written to the file that loadCacheData
                            // reads, and that includes an empty list.
                            FileUtil.saveObjectToSdcard(RideRecordActivity.this, result,
                                    ConstantsValue.FILENAME_RIDERECORD);
                            mRideRecordPullToRefresh.removeTipsContent();
                            // 判断是否还有更多数据
                            mRideRecordPullToRefresh.setHasMoreData(true);
                            // Reset before the increment below, so a non-empty first page leaves
                            // mCurrPage at 2 whatever page paging had reached, while an empty page
                            // leaves it at 1.
                            mCurrPage = 1;
                            try {
                                int list_size = result.size();
                                if (list_size > 0) {
                                    mCurrPage++;
                                    mListRideHistory.clear();
                                    for (int i = 0; i < list_size; i++) {
                                        mListRideHistory.add(result.get(i));
                                    }
                                    mRideRecordAdapter.notifyDataSetChanged();
                                    mRideRecordPullToRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
                                } else {
                                    mListRideHistory.clear();
                                    mRideRecordAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    case PAGE:
                        // For PAGE, a null result (a failed request or parse) only shows a
                        // no-more-data toast and leaves mCurrPage alone, so the next pull-up asks
                        // for the same page. An empty list instead turns off further loading
                        // through setHasMoreData(false).
                        mRideRecordPullToRefresh.onPullUpRefreshComplete();
                        if (result == null) {
                            showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
                            break;
                        }
                        try {
                            int list_size = result.size();
                            if (list_size > 0) {
                                mCurrPage++;
                                for (int i = 0; i < list_size; i++) {
                                    mListRideHistory.add(result.get(i));
                                }
                                mRideRecordAdapter.notifyDataSetChanged();
                            } else {
                                mRideRecordPullToRefresh.setHasMoreData(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // No arguments are passed; the request is built from loadType and the fields.
        task.execute();
    }
}
