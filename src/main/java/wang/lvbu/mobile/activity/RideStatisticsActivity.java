/*
 * Shows a user's ride statistics in a pull-to-refresh list, with a day, week or month tab and one
 * row per period. Each tab first shows its SD cache if the cache exists and either is still fresh
 * or there is no network; otherwise it fetches page 1 from the server. A pull down fetches page 1
 * again and rewrites that tab's cache, and a pull up appends the next page. The tab handler, the
 * cache loader and the background task's completion all share mKind, mCurrPage and
 * mListRideStatics. Tapping a row opens the track screen with that period's range, time and
 * distance.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import wang.lvbu.mobile.adapter.RideStaticsAdapter;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.utils.FileUtil;

/**
 * @ClassName: RideStatisticsActivity
 * @Description:骑行统计界面
 */
public class RideStatisticsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageView mImgReturn;                // 返回
    /**
     * Filled in initView in the same order as mBtnDateId, so index i of both arrays names the same
     * tab; setBtnStyle depends on that pairing.
     */
    private Button[] mBtnDate = new Button[3];     // 3个时间按钮
    private PullToRefreshListView mRideStaticsPullToRefresh;        // 下拉刷新控件
    private RideStaticsAdapter mRideStaticsAdapter; // 骑行统计适配器
    /**
     * The list instance given to the adapter; each change to it is followed by
     * notifyDataSetChanged so the rows follow it, and row clicks index into it by position.
     */
    public List<JsonTrip.TripStats> mListRideStatics;  // 骑行统计数据列表
    private ListView mRideStaticsListView;      // 骑行统计listview
    /**
     * The page the next pull-up requests. It is set to 1 when a tab is chosen or page 1 answers,
     * then raised by one for each non-empty page shown: after page 1 it is 2, after page 2 it is
     * 3.
     */
    private int mCurrPage = 1;                     // 加载更多数据页码
    /**
     * Selects both the request path suffix and the cache file; loadData captures it at call time
     * to detect a tab change before the answer arrives.
     */
    private String mKind = "day";      // day:天,week:周,month:月

    private int[] mBtnDateId = {R.id.btn_dayStatistics, R.id.btn_weekStatistics, R.id.btn_monthStatistics};
    /**
     * Formats the list's last-updated label as month-day hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * When true, onPreExecute skips the blocking progress dialog for the load.
     */
    private boolean mIsPullUpOrPullDown = false; // 是否由上拉或下拉触发加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initView();
    }

    @Override
    protected void initView() {
        for (int i = 0; i < mBtnDate.length; i++) {
            mBtnDate[i] = (Button) findViewById(mBtnDateId[i]);
            mBtnDate[i].setOnClickListener(this);
        }
        mImgReturn = (ImageView) findViewById(R.id.top_left_iv_return);
        // This activity is passed as the refresh listener, so pulls arrive at onPullDownToRefresh
        // and onPullUpToRefresh.
        mRideStaticsPullToRefresh = initPullRefresh(R.id.lst_rideStatistics, this);
        mRideStaticsListView = mRideStaticsPullToRefresh.getRefreshableView();
        mListRideStatics = new ArrayList<JsonTrip.TripStats>();
        mRideStaticsAdapter = new RideStaticsAdapter(this, mListRideStatics);
        mRideStaticsListView.setAdapter(mRideStaticsAdapter);
        mRideStaticsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_f2)));
        mRideStaticsListView.setDividerHeight(15);
        mImgReturn.setOnClickListener(this);

        mRideStaticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击跳转到轨迹查看
                JsonTrip.TripStats tripStats = mListRideStatics.get(position);
                // Packs the row's period into a Bundle stored under the key "bundle";
                // RideStatisticsTrackActivity.initView reads these four keys back by the same
                // names.
                Bundle bundle = new Bundle();
                Intent intentRideStatisticsMap = new Intent(RideStatisticsActivity.this,
                        RideStatisticsTrackActivity.class);
                bundle.putString("dateBegin", tripStats.getDateBegin());
                bundle.putString("dateEnd", tripStats.getDateEnd());
                bundle.putLong("tripTime", tripStats.getTripTime());
                bundle.putLong("tripDist", tripStats.getTripDist());
                intentRideStatisticsMap.putExtra("bundle", bundle);
                startActivity(intentRideStatisticsMap);
            }
        });
        // 加载本地缓存
        loadCacheData(ConstantsValue.FILENAME_STATISTICS_DAY);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_dayStatistics: // 当天统计
                mKind = "day";
                setBtnStyle(R.id.btn_dayStatistics);
                loadCacheData(ConstantsValue.FILENAME_STATISTICS_DAY);
                break;
            case R.id.btn_weekStatistics: // 周统计
                mKind = "week";
                setBtnStyle(R.id.btn_weekStatistics);
                loadCacheData(ConstantsValue.FILENAME_STATISTICS_WEEK);
                break;
            case R.id.btn_monthStatistics:// 月统计
                mKind = "month";
                setBtnStyle(R.id.btn_monthStatistics);
                loadCacheData(ConstantsValue.FILENAME_STATISTICS_MONTH);
                break;
            case R.id.top_left_iv_return:
                this.finish();
                break;
            default:
                break;
        }

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh restarts paging, so the request asks for page 1 again; only a refresh that
        // answers sets paging back to page 1.
        mIsPullUpOrPullDown = true;
        loadData(ELoadType.FIRST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsPullUpOrPullDown = true;
        // Pull-up requests mCurrPage, the page after the last one shown.
        loadData(ELoadType.PAGE);
    }

    /**
     * Example: an overdue cache with network goes to the server, and an overdue cache while
     * offline is still shown if it exists.
     */
    private void loadCacheData(String cacheName) {

        // 先查找缓存是否过期，如果过期且有网络则加载网络数据
        if (FileUtil.isOverdue(this, cacheName) && NetWorkUtil.NETWORK) {
            // 加载网络数据
            loadData(ELoadType.FIRST);
        } else {
            // A missing cache falls back to a network load even when offline; a failed request is
            // then handled in loadData's completion.
            if (FileUtil.getObjectFromSD(this, cacheName) == null) {
                // 加载网络数据
                loadData(ELoadType.FIRST);
                return;
            }
            // 加载缓存
            List<JsonTrip.TripStats> tempList = (List<JsonTrip.TripStats>) FileUtil.getObjectFromSD(this, cacheName);
            mRideStaticsPullToRefresh.removeTipsContent();
            mRideStaticsPullToRefresh.setHasMoreData(true);
            try {
                int size = tempList.size();
                if (size > 0) // 1 如果当前页上。历史记录大于0，更新页
                {
                    // The cache stands for page 1, so the next pull-up asks for page 2;
                    // setBtnStyle has already set the page back to 1 before a tab's cache is
                    // loaded.
                    mCurrPage++;
                    mListRideStatics.clear();
                    for (int i = 0; i < size; i++) {
                        mListRideStatics.add(tempList.get(i));

                    }
                    mRideStaticsAdapter.notifyDataSetChanged();
                    mRideStaticsPullToRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
                } else // 2 不加载
                {
                    // An empty cached list empties the screen.
                    mListRideStatics.clear();
                    mRideStaticsAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches one page for the current mKind and mCurrPage. FIRST replaces the list and rewrites
     * the cache. PAGE appends to the list. Both are dropped when another tab was chosen meanwhile.
     */
    private void loadData(final ELoadType loadType) {
        // Captured now so the completion can tell whether the tab shown is still the one that was
        // requested.
        final String kind = mKind;
        new AsyncTask<String, Void, List<JsonTrip.TripStats>>() {
            protected void onPreExecute() {
                super.onPreExecute();
                if (!mIsPullUpOrPullDown) {
                    CustomProgress.show(RideStatisticsActivity.this,
                            getString(R.string.comm_dataIsLoading), false, null);
                }
            }

            ;

            @Override
            protected List<JsonTrip.TripStats> doInBackground(String... params0) {

                // The tab decides the endpoint: for example, kind "week" requests
                // /api/trip/Get_JsonPage_TripStats_week.
                String url = "/api/trip/Get_JsonPage_TripStats_" + kind;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", getUserId_2());
                // FIRST always asks for page 1; PAGE asks for mCurrPage, as read on the worker
                // thread when the task runs.
                params.put("pageIndex", loadType == ELoadType.FIRST ? 1 : mCurrPage);
                String result = HttpHelp.getData(url, params, true, getContext());
                // Only a response that passes checkSource is parsed; a parse failure falls through
                // to return null, the same as a failed request.
                if (HttpHelp.checkSource(result)) {
                    try {
                        Gson gson = new Gson();
                        return gson.fromJson(result, JsonPage.TripStats.class).getList();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                } else {
                    // A JsonMessage.Null answer produces no toast; other failures are turned into
                    // a message.
                    if (!JsonMessage.Null.equals(result)) {
                        showToastMsg(HttpHelp.source2Message(RideStatisticsActivity.this, result));

                    }
                }
                return null;
            }

            protected void onPostExecute(List<JsonTrip.TripStats> tempList) {
                // Runs on every completion, including when no dialog was shown because the load
                // came from a pull.
                CustomProgress.dissMiss(RideStatisticsActivity.this);
                switch (loadType) {
                    case FIRST: // 下拉
                        // The pull indicator is stopped before the tab check, so it ends even when
                        // the answer is dropped.
                        mRideStaticsPullToRefresh.onPullDownRefreshComplete();
                        // A page of a tab left meanwhile is dropped: the tab shown now loads its own.
                        if (!kind.equals(mKind)) {
                            break;
                        }
                        if (tempList == null) {
                            // 服务器错误，或者网络问题，暂时不处理
                            if (mListRideStatics.size() > 0) {
                                return;
                            }
                            mRideStaticsPullToRefresh
                                    .setTipsContent(getString(R.string.rideStatistics_noDataTips));
                        } else {

                            // 保存数据到缓存

                            if (mKind.equals("day")) {
                                // Each tab has its own file, and this is what loadCacheData reads
                                // for it next time.
                                FileUtil.saveObjectToSdcard(RideStatisticsActivity.this, tempList,
                                        ConstantsValue.FILENAME_STATISTICS_DAY);
                            }
                            if (mKind.equals("week")) {
                                FileUtil.saveObjectToSdcard(RideStatisticsActivity.this, tempList,
                                        ConstantsValue.FILENAME_STATISTICS_WEEK);
                            }
                            if (mKind.equals("month")) {
                                FileUtil.saveObjectToSdcard(RideStatisticsActivity.this, tempList,
                                        ConstantsValue.FILENAME_STATISTICS_MONTH);
                            }
                            mRideStaticsPullToRefresh.removeTipsContent();
                            mRideStaticsPullToRefresh.setHasMoreData(true);
                            // Paging restarts here: page 1 has answered, so a non-empty page
                            // leaves mCurrPage at 2.
                            mCurrPage = 1;
                            try {
                                int size = tempList.size();
                                if (size > 0) // 1 如果当前页上。历史记录大于0，更新页
                                {
                                    mCurrPage++;
                                    mListRideStatics.clear();
                                    mRideStaticsAdapter.notifyDataSetChanged();
                                    for (int i = 0; i < size; i++) {
                                        mListRideStatics.add(tempList.get(i));

                                    }
                                    mRideStaticsAdapter.notifyDataSetChanged();
                                    mRideStaticsPullToRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
                                } else // 2 不加载
                                {
                                    // An empty page 1 clears the list; the cache above has still
                                    // been rewritten with the empty list.
                                    mListRideStatics.clear();
                                    mRideStaticsAdapter.notifyDataSetChanged();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PAGE:// 上拉
                        mRideStaticsPullToRefresh.onPullUpRefreshComplete();
                        if (!kind.equals(mKind)) {
                            break;
                        }
                        // A failed pull-up shows the no-more-data toast and leaves both the list
                        // and the page unchanged.
                        if (tempList == null) {
                            showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
                        } else {

                            try {
                                int size = tempList.size();
                                if (size > 0) {
                                    mCurrPage++;
                                    for (int i = 0; i < size; i++) {
                                        mListRideStatics.add(tempList.get(i));

                                    }
                                    mRideStaticsAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page ends paging: the control is told there is no
                                    // more data, and mCurrPage stays where it was.
                                    mRideStaticsPullToRefresh.setHasMoreData(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.onPostExecute(tempList);
            }
        }.execute();
    }

    /**
     * Switching tabs clears the list and restarts paging, then highlights the button whose id is btnId
     * and resets the other two.
     */
    private void setBtnStyle(int btnId) {
        mCurrPage = 1;
        mListRideStatics.clear();
        mRideStaticsAdapter.notifyDataSetChanged();
        for (int i = 0; i < mBtnDateId.length; i++) {
            if (btnId == mBtnDateId[i]) {
                mBtnDate[i].setTextColor(getResources().getColor(R.color.white));
                mBtnDate[i].setBackgroundResource(R.drawable.btn_blue_shape);
            } else {
                mBtnDate[i].setTextColor(getResources().getColor(R.color.blu_btn_bg));
                mBtnDate[i].setBackgroundResource(R.drawable.btn_shape_blue_rectangle);
            }
        }
    }
}
