/*
 * Shows a paged ride ranking that can be filtered by sex, by period (day, week or month) and by
 * area (city, province or country), along with the user's nickname, sex and own rank. Filter
 * buttons, the area spinner and the pull gestures all update the shared filter and paging fields,
 * then call getUserAndRanking. That method fetches the user's area on a pool thread, then runs
 * getRankingList on the UI thread. getRankingList fills the spinner labels, picks the range code,
 * starts the paged list load in loadData and sends a separate request for the rank number.
 * mIsARequestEnd lets only one list load run at a time, and mELoadType decides whether a result
 * replaces the list or is appended to it.
 */
package wang.lvbu.mobile.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.Gson;
import com.velvelix.library.Util;
import com.velvelix.library.pulltorefresh.PullToRefreshBase;
import com.velvelix.library.pulltorefresh.PullToRefreshListView;
import com.velvelix.library.widget.CustomProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.RideRankingAdapter;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.utils.UserHelper;

/**
 * 骑行排行Activity
 */
public class RideRankingActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/** 性别按钮 **/
	private Button[] mBtnSex = new Button[3];
	/** 时间周期 **/
	private Button[] mBtnDate = new Button[3];

	/** 性别按钮id **/
	private int[] mBtnSexId = new int[] { R.id.btn_allRanking,
			R.id.btn_manRanking, R.id.btn_womanRanking };

	/** 时间周期按钮id **/
	private int[] mBtnDateId = new int[] { R.id.btn_dayRanking,
			R.id.btn_weekRanking, R.id.btn_monthRanking };

	/**
	 * Back arrow in the top bar; a click on it finishes the activity.
	 */
	private ImageView mImgReturn;

	/** 用户信息:昵称,性别 **/
	private TextView mTvUserName, mTvSexMystery;
	/** 性别 **/
	private ImageView mImgSex;

	/**
	 * Inner list taken from the pull-to-refresh wrapper; mRideRankingAdapter and the divider are
	 * set on it.
	 */
	private ListView mRideRankingListView;
	/**
	 * 时间周期:day 一天；week 一周；month 一月
	 */
	private String mDateKind;
	/**
	 * 地区范围界定类型: ‘city’县/市级地区；‘province’省/直辖市级地区；‘country’全国
	 */
	private String mRangeKind;
	/**
	 * 地区代码 : 当 mRangeKind 为 ‘city’ 时为 areaCodeC 当 mRangeKind 为 ‘province’
	 * 时为 areaCodeP。当 mRangeKind 为 ‘country’ 时为空
	 */
	private String mRangeCode;
	/**
	 * 用户性别 : 空 或 ’’ 表示所有； ‘男’ 或者 1 表示男性用户； ‘女’ 或者 0 表示女性用户。
	 */
	private String mSex;

	/** 加载类型 **/
	private ELoadType mELoadType;
	/** 排行榜数据 **/
	public List<JsonTrip.TripRanking> mListRideRanking;

	/**
	 * Adapter bound to mListRideRanking, so each change to that list needs a notify call to appear
	 * on screen.
	 */
	private RideRankingAdapter mRideRankingAdapter;

	/** 下拉刷新 **/
	private PullToRefreshListView mRideRankingPullToRefresh;

	/** 排名 **/
	private TextView mTvRankingNo;

	/** 地区Spinner **/
	private AppCompatSpinner mSpinnerArea;
	/** 地区数据 **/
	private ArrayAdapter<String> mAreaAdapter;

	/** 用户所在地区的三个范围 **/
	private JsonUser.UserArea mUserArea;

	/** 当前请求页码 **/
	private int mCurrPage = 1;

	/** 时间格式化类 **/
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 日期数组
	 */
	private String[] mDatesArr = { "day", "week", "month" };

	/**
	 * 范围数组
	 */
	private String[] mRangesArr = { "city", "province", "country" };

	/**
	 * 性别数组
	 */
	private String[] mSexArr = { "", Util.getS(R.string.ztemp81),
			Util.getS(R.string.ztemp82) };

	/**
	 * 用户三个范围
	 */
	private String[] mAreaArr = { "", "", "" };

	/**
	 * 是否上拉或下拉
	 */
	private boolean mIsPullUpOrPullDown = false;

	/** 上一次排行请求是否已结束 **/
	private boolean mIsARequestEnd = true;

	/**
	 * Only inflates the layout and wires the views. The first ranking load starts when the spinner
	 * reports its initial selection, not from here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_ranking);
		initView();

	}

	/**
	 * Adds nothing to the base behaviour; data is not reloaded on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void initView() {
		// Button i is bound to mBtnSexId[i], so the order of the ids must match the order of the
		// values in mSexArr.
		for (int i = 0; i < mBtnSex.length; i++) {
			mBtnSex[i] = findWidget(mBtnSexId[i]);
			mBtnSex[i].setOnClickListener(this);
		}

		for (int i = 0; i < mBtnDate.length; i++) {
			mBtnDate[i] = findWidget(mBtnDateId[i]);
			mBtnDate[i].setOnClickListener(this);
		}
		mSpinnerArea = findWidget(R.id.spinnerArea);
		mTvRankingNo = findWidget(R.id.tv_rankingNo);
		mTvUserName = findWidget(R.id.tv_UserName);
		mTvSexMystery = findWidget(R.id.tv_sexMystery);
		mImgSex = findWidget(R.id.img_sex);
		mImgReturn = findWidget(R.id.top_left_iv_return);

		mRideRankingPullToRefresh = initPullRefresh(R.id.lst_rideRanking, this);
		mRideRankingListView = mRideRankingPullToRefresh.getRefreshableView();
		// The defaults are day, city and all sexes. The "all" sex value is the empty string, index
		// 0 of mSexArr.
		mDateKind = mDatesArr[0];
		mRangeKind = mRangesArr[0];
		mRangeCode = "";
		mSex = "";
		mELoadType = ELoadType.FIRST;

		mListRideRanking = new ArrayList<>();
		// The adapter is built on the mAreaArr array itself, so getRankingList can change its
		// entries in place and then call notifyDataSetChanged. Spinner positions 0, 1 and 2 line
		// up with mRangesArr.
		mAreaAdapter = new ArrayAdapter<>(RideRankingActivity.this, R.layout.item_spinner_style, mAreaArr);
		mRideRankingAdapter = new RideRankingAdapter(RideRankingActivity.this,
				mListRideRanking);
		mSpinnerArea.setAdapter(mAreaAdapter);
		mRideRankingListView.setAdapter(mRideRankingAdapter);
		mRideRankingListView.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.color_f2)));
		// The divider height is given in pixels, not dp.
		mRideRankingListView.setDividerHeight(15);

		mImgReturn.setOnClickListener(this);
		mSpinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Changing the area starts a new first-page load, which replaces the whole list.
				mCurrPage = 1;
				mELoadType = ELoadType.FIRST;
				// Each position picks the range of the same index in mRangesArr. The matching
				// range code is chosen later, once the user's area has been fetched.
				switch (position) {
					case 0:
						mRangeKind = mRangesArr[0];
						getUserAndRanking();
						break;
					case 1:
						mRangeKind = mRangesArr[1];
						getUserAndRanking();
						break;
					case 2:
						mRangeKind = mRangesArr[2];
						getUserAndRanking();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Opens the tapped rider's detail page. The user id goes inside a Bundle stored under the
		// extra "bundle", not as a top-level extra.
		mRideRankingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(RideRankingActivity.this,
						PersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", mListRideRanking.get(position)
						.getUserId());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		// 获取用户信息,昵称,性别
		getUserInfo();
	}

	@Override
	public void onClick(View v) {
		// A button tap is not a pull, so the coming load shows the blocking progress dialog
		// instead of the pull indicator.
		mIsPullUpOrPullDown = false;
		switch (v.getId()) {
			case R.id.btn_allRanking:
				mSex = mSexArr[0];
				setSexBtnStyle(R.id.btn_allRanking);
				break;
			case R.id.btn_dayRanking:
				mDateKind = mDatesArr[0];
				setDateBtnStyle(R.id.btn_dayRanking);
				break;
			case R.id.btn_manRanking:
				mSex = mSexArr[1];
				setSexBtnStyle(R.id.btn_manRanking);
				break;
			case R.id.btn_monthRanking:
				mDateKind = mDatesArr[2];
				setDateBtnStyle(R.id.btn_monthRanking);
				break;
			case R.id.btn_weekRanking:
				mDateKind = mDatesArr[1];
				setDateBtnStyle(R.id.btn_weekRanking);
				break;
			case R.id.btn_womanRanking:
				mSex = mSexArr[2];
				setSexBtnStyle(R.id.btn_womanRanking);
				break;
			// The back arrow shares this listener and only closes the screen; it triggers no
			// reload.
			case R.id.top_left_iv_return:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// A pull-down goes back to page 1 and replaces the list. The flag stops the progress
		// dialog from showing on top of the pull indicator.
		mCurrPage = 1;
		mELoadType = ELoadType.FIRST;
		mIsPullUpOrPullDown = true;
		getUserAndRanking();
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// A pull-up keeps mCurrPage, which was already moved past the last page received, so the
		// next page is asked for and appended.
		mELoadType = ELoadType.PAGE;
		mIsPullUpOrPullDown = true;
		getUserAndRanking();
	}

	/**
	 * 
	 * @Title: getRankingList
	 * @Description: 设置地区数据，加载排行榜和用户排名
	 */
	private void getRankingList() {
		// Nothing is loaded until getUserAndRanking has stored a parsed area, since the range code
		// comes from it.
		if (mUserArea == null)
			return;

		mAreaArr[0] = mUserArea.getAreaNameC();
		mAreaArr[1] = mUserArea.getAreaNameP();
		// The third label is a fixed string for the whole country, which has no area code.
		mAreaArr[2] = Util.getS(R.string.ztemp83);
		mAreaAdapter.notifyDataSetChanged();

		if (mRangeKind.equals(mRangesArr[0])) {// 城市
			mRangeCode = mUserArea.getAreaCodeC();
		}

		if (mRangeKind.equals(mRangesArr[1])) {// 省份
			mRangeCode = mUserArea.getAreaCodeP();
		}

		// For the country range the code is empty, so the server gets no area filter.
		if (mRangeKind.equals(mRangesArr[2])) {// 国家
			mRangeCode = "";
		}
		loadData();
		// The rank-number request runs next to loadData and is not held back by mIsARequestEnd.
		// Its response text is put into mTvRankingNo exactly as it arrives.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", getUserId_2());
				map.put("dateKind", mDateKind);
				map.put("rangeKind", mRangeKind);
				map.put("rangeCode", mRangeCode);
				map.put("sex", mSex);
				final String source = HttpHelp.getData("/api/trip/Get_tripRanking_Ranking_byUserId", map,
						true, getContext());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTvRankingNo.setText(source);

					}
				});

			}
		});

	}

	/**
	 * 获得用户信息，昵称,性别
	 */
	private void getUserInfo() {

		// Runs once, from initView. A failed request or an id mismatch shows a toast and leaves
		// the name and sex views unchanged.
		ThreadPool.getInstance().addTask(new TimerTask() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<>();
				map.put("userId", getUserId_2());
				String data = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", map,
						true, RideRankingActivity.this);
				if (!HttpHelp.checkSource(data)) {
					showToastMsg(HttpHelp.source2Message(RideRankingActivity.this, data));
					return;
				}
				JsonUser.UserInfo mUserInfo = new Gson().fromJson(data, JsonUser.UserInfo.class);

				// The returned record is checked against the current user id before its nickname
				// or sex is shown.
				if (mUserInfo.getUserId() != getUserId_2()) {
					showToastMsg(getString(R.string.toast_comm_userNotExist));
					return;
				}
				final String nickname = mUserInfo.getNickname();
				final String sex = mUserInfo.getSex();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 昵称
						mTvUserName.setText(UserHelper
								.showNickname(nickname));
						// 性别
						if ("".equals(sex)) {
							// An empty sex string shows the text placeholder and hides the icon.
							mTvSexMystery.setVisibility(View.VISIBLE);
							mImgSex.setVisibility(View.GONE);
						} else {
							mTvSexMystery.setVisibility(View.GONE);
							mImgSex.setVisibility(View.VISIBLE);

							// Several spellings are accepted for each sex. A value that matches
							// neither group leaves the icon visible with whatever image it already
							// had.
							if ("男".equals(sex) || "man".equals(sex) || "1".equals(sex)) {
								mImgSex.setImageResource(R.mipmap.ic_comm_sex_boy);
							} else if ("女".equals(sex) || "girl".equals(sex) || "0".equals(sex)) {
								mImgSex.setImageResource(R.mipmap.ic_comm_sex_girl);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 
	 * @Title: getUserAndRanking
	 * @Description: 获取用户信息三个范围之后再加载数据
	 */
	private void getUserAndRanking() {
		// Fetches the area again on every filter change or pull, so getRankingList always works
		// from the server's current area.
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", getUserId_2());
				String data = HttpHelp.getData(
						"/api/user/Get_JsonUser_UserArea_byUserId", map, true,
						RideRankingActivity.this.getContext());

				// On failure the pull-down and pull-up indicators still have to be closed, or they
				// would stay spinning. The no-data tip is shown only when nothing is already listed.
				if (!HttpHelp.checkSource(data)) {
					showToastMsg(HttpHelp.source2Message(RideRankingActivity.this, data));
					// Holds the pool thread for 500 ms after the toast before the refresh
					// indicators are reset on the UI thread.
					sleep(500);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mListRideRanking.size() <= 0) {
								mRideRankingPullToRefresh.setTipsContent(getString(R.string.rideRanking_noDataTips));
							}
							// 下拉刷新完毕
							mRideRankingPullToRefresh
									.onPullDownRefreshComplete();
							mRideRankingPullToRefresh.onPullUpRefreshComplete();
						}
					});
					return;
				}
				// Written on the pool thread and read in getRankingList, which is posted to the UI
				// thread right after.
				mUserArea = new Gson().fromJson(data,
						JsonUser.UserArea.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getRankingList();
					}
				});

			}
		});
	}

	/**
	 * Description:加载数据
	 */
	private void loadData() {
		// If a list load is still running, this call returns at once and loads nothing. The filter
		// fields have already changed, though, and the running load may have read either the old
		// or the new values.
		if (!mIsARequestEnd)
			return;
		mIsARequestEnd = false;
		new AsyncTask<String, Void, List<JsonTrip.TripRanking>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress dialog is shown only for button- or spinner-driven loads, and only
				// while the activity context is still valid.
				if (!mIsPullUpOrPullDown && isValidContext(RideRankingActivity.this)) {
					CustomProgress.show(RideRankingActivity.this,
							getString(R.string.comm_dataIsLoading), false, null);
				}
			}

			@Override
			protected List<JsonTrip.TripRanking> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("dateKind", mDateKind);
				map.put("rangeKind", mRangeKind);
				map.put("rangeCode", mRangeCode);
				map.put("sex", mSex);
				// The server pages from 1. mCurrPage is raised only after a non-empty page
				// arrives.
				map.put("pageIndex", mCurrPage);
				String data = HttpHelp.getData("/api/trip/Get_JsonPage_TripRanking",
						map,
						true, getContext());
				// Both a rejected response and a parse failure return null. onPostExecute treats
				// null as "no data" for FIRST and as "no more data" for PAGE.
				if (!HttpHelp.checkSource(data)) {
					return null;
				}
				List<JsonTrip.TripRanking> list = null;
				try {
					list = new Gson().fromJson(data,
							JsonPage.TripRanking.class).getList();
				} catch (Exception e) {
					e.getLocalizedMessage();
					if (isValidContext(RideRankingActivity.this)) {
						CustomProgress.dissMiss(RideRankingActivity.this);
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<JsonTrip.TripRanking> list) {
				super.onPostExecute(list);
				if (isValidContext(RideRankingActivity.this)) {
					CustomProgress.dissMiss(RideRankingActivity.this);
				}
				// The guard is cleared before the switch, so the early returns below cannot leave
				// later loads blocked.
				mIsARequestEnd = true;
				switch (mELoadType) {
					// 当为首次进入时，会先重置list列表
					case FIRST:
						// 下拉刷新完毕
						mRideRankingPullToRefresh.onPullDownRefreshComplete();
						// When a first load fails, the old rows are dropped and the no-data tip is
						// shown, so results from a previous filter never stay on screen.
						if (list == null) {
							mListRideRanking.clear();
							mRideRankingAdapter.notifyDataSetChanged();
							mRideRankingPullToRefresh
									.setTipsContent(getString(R.string.rideRanking_noDataTips));
							return;
						}
						mRideRankingPullToRefresh.removeTipsContent();
						// A fresh first page turns paging back on, even if an earlier pull-up had
						// switched it off.
						mRideRankingPullToRefresh.setHasMoreData(true);
						try {
							int size = list.size();
							if (size > 0) {
								// Example: page 1 returns 20 rows, mCurrPage becomes 2 and the
								// next pull-up asks for page 2.
								mCurrPage++;
								mListRideRanking.clear();
								mRideRankingAdapter.notifyDataSetChanged();
								for (int i = 0; i < size; i++) {
									mListRideRanking.add(list.get(i));
								}
								mRideRankingAdapter.notifyDataSetChanged();
								// The last-updated label uses the MM-dd HH:mm format and is
								// refreshed only when the first page has rows.
								mRideRankingPullToRefresh
										.setLastUpdatedLabel(mDateFormat
												.format(new Date()));
							} else {
								mListRideRanking.clear();
								mRideRankingAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// 上拉刷新
					case PAGE:
						// A null result on a pull-up is reported as "no more data", even when the
						// cause was a failed request.
						mRideRankingPullToRefresh.onPullUpRefreshComplete();
						if (list == null) {
							showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
							return;
						}
						try {
							int size = list.size();
							if (size > 0) {
								mCurrPage++;
								for (int i = 0; i < size; i++) {
									mListRideRanking.add(list.get(i));
								}
								mRideRankingAdapter.notifyDataSetChanged();
							} else {
								// 上拉刷新没有数据，则显示没有更多数据
								mRideRankingPullToRefresh.setHasMoreData(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}

			}

		}.execute();
	}

	/**
	 * 
	 * @Title: setSexBtnStyle
	 * @Description: 设置性别按钮样式
	 * @param btnId
	 *            按钮id
	 */
	private void setSexBtnStyle(int btnId) {
		// The list is cleared at once, before the request, so the rows for the old filter vanish
		// while the new ones load.
		mCurrPage = 1;
		mListRideRanking.clear();
		mRideRankingAdapter.notifyDataSetChanged();
		for (int i = 0; i < mBtnSex.length; i++) {
			if (btnId == mBtnSexId[i]) {
				mBtnSex[i].setTextColor(getResources().getColor(R.color.white));
				mBtnSex[i].setBackgroundResource(R.drawable.btn_blue_shape);
			} else {
				mBtnSex[i].setTextColor(getResources().getColor(
						R.color.blu_btn_bg));
				mBtnSex[i]
						.setBackgroundResource(R.drawable.btn_shape_blue_rectangle);
			}
		}
		// The load type must be set before getUserAndRanking, since onPostExecute reads it later
		// to choose between replacing and appending.
		mELoadType = ELoadType.FIRST;
		getUserAndRanking();
	}

	/**
	 * 
	 * @Title: setDateBtnStyle
	 * @Description: 设置排行榜时间周期按钮样式
	 * @param btnId
	 *            按钮id
	 */
	private void setDateBtnStyle(int btnId) {
		// Does the same reset as setSexBtnStyle, but for the period buttons. The old rows are
		// dropped by invalidating the adapter.
		mCurrPage = 1;
		mListRideRanking.clear();
		mRideRankingAdapter.notifyDataSetInvalidated();
		for (int i = 0; i < mBtnDate.length; i++) {
			if (btnId == mBtnDateId[i]) {
				mBtnDate[i].setTextColor(getResources().getColor(R.color.white));
				mBtnDate[i].setBackgroundResource(R.drawable.btn_blue_shape);
			} else {
				mBtnDate[i].setTextColor(getResources().getColor(
						R.color.blu_btn_bg));
				mBtnDate[i]
						.setBackgroundResource(R.drawable.btn_shape_blue_rectangle);
			}
		}
		mELoadType = ELoadType.FIRST;
		getUserAndRanking();
	}

	/**
	 * The cast is unchecked. A resource id whose view is not of the expected type fails with
	 * ClassCastException where the result is assigned.
	 */
	public <T extends View> T findWidget(int resId) {
		return (T) findViewById(resId);
	}
}
