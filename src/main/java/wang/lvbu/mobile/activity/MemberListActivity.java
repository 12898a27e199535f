/*
 * Shows a paged list of the members who joined one activity, whose id is read from the
 * "activityId" entry of the intent's "bundle" extra. On first load, pull-down and pull-up,
 * loadData runs an AsyncTask that fetches page mCurrPage in the background and parses it with
 * Gson. onPostExecute then either replaces or extends mListActivityJoin, the list the adapter was
 * built with, and calls notifyDataSetChanged. Tapping a row opens PersonalDetailActivity for that
 * member's user id.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;
import com.velvelix.library.utils.L;
import com.velvelix.library.widget.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.MemberListAdapter;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.manager.TitleManager;

public class MemberListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mMemberListPullToRefresh;
	private ListView mMemberListListView;
	private MemberListAdapter mMemberListAdapter;
	/**
	 * Only ever changed in place, by clear and add in onPostExecute, and always followed by
	 * notifyDataSetChanged. Click positions index straight into it.
	 */
	public List<JsonTour.ActivityJoin> mListActivityJoin;

	private String mActivityId;
	/**
	 * Page to request next. It starts at 1, is reset to 1 by pull-down, and grows only after a
	 * non-empty response: the first load fetches page 1 and sets it to 2, so the next pull-up asks
	 * for page 2.
	 */
	private int mCurrPage = 1;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		initView();
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView() {

		// Without the bundle, mActivityId stays null and null is sent as activityId.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			mActivityId = bundle.getString("activityId");
		}

		setLeftReturn();
		TitleManager.showTitle(this, new int[] { TitleManager.COMMON },
				getString(R.string.xml_memberListActivity_selectGatherTime),
				0, 0);

		mMemberListPullToRefresh = initPullRefresh(R.id.lst_rideRecord, this);
		mMemberListListView = mMemberListPullToRefresh.getRefreshableView();
		mListActivityJoin = new ArrayList<JsonTour.ActivityJoin>();
		mMemberListAdapter = new MemberListAdapter(this, mListActivityJoin);
		mMemberListListView.setAdapter(mMemberListAdapter);

		mMemberListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's user id goes into a nested Bundle under "bundle", the same shape this
				// activity reads its own extras from.
				long userId = mListActivityJoin.get(position).getUserId();
				Intent intent = new Intent(MemberListActivity.this,PersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", userId);
				Log.e("main_P", "userId = "+userId);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		// 首次加载
		loadData(ELoadType.FIRST);
	}

	/**
	 * Set by either pull gesture so the blocking progress dialog only appears for the first load.
	 * Nothing sets it back to false.
	 */
	private boolean mIsPullUpOrPullDown = false;

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrPage = 1;
		mIsPullUpOrPullDown = true;
		loadData(ELoadType.FIRST);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsPullUpOrPullDown = true;
		loadData(ELoadType.PAGE);
	}

	/**
	 * The type chooses what happens on completion: FIRST replaces the rows, PAGE appends them. The
	 * page number is read from mCurrPage when doInBackground runs, not when the task is created.
	 */
	private void loadData(final ELoadType type) {
		AsyncTask<String, Void, List<JsonTour.ActivityJoin>> task = new AsyncTask<String, Void, List<JsonTour.ActivityJoin>>() {

			private CustomProgress customProgress;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!mIsPullUpOrPullDown) {
					CustomProgress.show(MemberListActivity.this,
							getString(R.string.comm_dataIsLoading), false, null);
				}
			}

			@Override
			protected List<JsonTour.ActivityJoin> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("activityId", mActivityId);
				map.put("pageIndex", mCurrPage);

				String source = HttpHelp.getData(
						"api/tour/Get_JsonPage_ActivityJoin_byActivity", map,
						true, getContext());
				L.e("source = " + source);
				List<JsonTour.ActivityJoin> list = null;
				// The list stays null on a failed source check, on a parse exception, or on an IO
				// error. The FIRST and PAGE branches treat null as "nothing received".
				if (HttpHelp.checkSource(source)) {
					try {
						list = new Gson().fromJson(source,
								JsonPage.TourActivityJoin.class).getList();
					} catch (Exception e) {
						e.getLocalizedMessage();
					}
				} else if (JsonMessage.IOError.equals(source)) {
					showToastMsg(getString(R.string.toast_comm_ioError));

				} else {
					showToastMsg(HttpHelp.source2Message(
							MemberListActivity.this, source));
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<JsonTour.ActivityJoin> result) {
				super.onPostExecute(result);
				// Called for every completion, including pull gestures where no dialog was shown.
				CustomProgress.dissMiss(MemberListActivity.this);

				switch (type) {
				case FIRST:
					// ----- 完成刷新
					mMemberListPullToRefresh.onPullDownRefreshComplete();
					// A failed refresh keeps rows that are already shown. Only an empty screen
					// gets the no-members tip.
					if (result == null) {
						// 已有数据时保留列表
						if (mListActivityJoin.size() > 0)
							return;
						mMemberListPullToRefresh
								.setTipsContent(getString(R.string.xml_memberListActivity_noPeopleJoin));
						return;
					}
					mMemberListPullToRefresh.removeTipsContent();
					// Turns pull-up back on in case an earlier empty page turned it off.
					mMemberListPullToRefresh.setHasMoreData(true);
					try {
						int datalen = result.size();
						if (datalen > 0) {
							mCurrPage++;
							mListActivityJoin.clear();
							for (int i = 0; i < datalen; i++) {
								mListActivityJoin.add(result.get(i));
							}
							mMemberListAdapter.notifyDataSetChanged();
							// 设置最近一次更新更新日期
							mMemberListPullToRefresh
									.setLastUpdatedLabel(mDateFormat
											.format(new Date()));

						} else {
							// An empty first page also clears stale rows before showing the tip.
							mListActivityJoin.clear();
							mMemberListAdapter.notifyDataSetChanged();
							mMemberListPullToRefresh
									.setTipsContent(getString(R.string.xml_memberListActivity_noPeopleJoin));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PAGE:
					mMemberListPullToRefresh.onPullUpRefreshComplete();
					// mCurrPage is left unchanged here, so the next pull-up asks for the same page
					// again.
					if(result == null){
						showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
						return;
					}
					try {
						int datalen = result.size();
						if (datalen > 0) {
							mCurrPage++;
							for (int i = 0; i < datalen; i++) {
								mListActivityJoin.add(result.get(i));
							}
							mMemberListAdapter.notifyDataSetChanged();
						} else {
							// An empty page means the end of the list; pull-up stays off until a
							// pull-down succeeds.
							mMemberListPullToRefresh.setHasMoreData(false);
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
		task.execute();
	}
}
