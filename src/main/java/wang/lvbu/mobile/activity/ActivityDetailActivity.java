/*
 * Shows one activity passed in the intent: a header view with the organizer, description, times,
 * meeting place and phone, followed by a paged list of comments. initView reads the intent record
 * and wires up the views. initData then starts background requests through ThreadPool or an
 * AsyncTask for the organizer face, nickname, joined avatars, join status and the first comment
 * page, and each hands its result back to the UI thread. pageIndex and isNeedAddMore are shared
 * between loadData and the scroll listener. The join button's visible text is the state that
 * joinOrQuit reads to decide between joining and quitting.
 */
package wang.lvbu.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.IntentUtils;
import com.velvelix.library.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.ActivityCommentAdapter;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonPage;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.impl.ELoadType;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.MyListView;
import wang.lvbu.mobile.widgets.horizontallist.HorizontalAdapter;
import wang.lvbu.mobile.widgets.horizontallist.HorizontalListView;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, ActivityCommentAdapter.Callback
{

	private MyListView lst_comment; // 评论lst
	ActivityCommentAdapter activityCommentAdapter; // 评论适配器
	private CircleImageView img_headIcon; // 头像
	private TextView tv_nickName; // 昵称
	private TextView tv_particular; // 活动详情
	private LinearLayout ll_showorhiden; // 展开收起栏
	private TextView tv_showorhide; // 展开收起
	private ImageView img_arrows; // 箭头
	private TextView tv_activityTime; // 活动时间
	private TextView tv_gatherAddress; // 集合地点
	private TextView tv_gatherTime; // 集合时间
	private TextView tv_obligateTel; // 联系电话
	private RelativeLayout rl_gatherAddress; // 地址
	private RelativeLayout rl_obligateTel; // 电话
	private TextView tv_memberList; // 成员列表

	private Button btn_joinIn; // 加入
	private EditText et_comment; // 评论内容
	private Button btn_addComment; // 评论按钮

	/**
	 * Next comment page to request. It starts at 1, rises by one only when a load returns at least
	 * one row, and goes back to 1 before a full reload.
	 */
	private int pageIndex = 1;
	/**
	 * Updated in loadData from the server's paging values, and only when the reply parses.
	 * Example: page 2 with page size 10 and 20 rows gives 20 >= 20, so no further page is
	 * requested.
	 */
	private boolean isNeedAddMore = true;
	InputMethodManager imm;
	/**
	 * Read from the intent in initView; initView checks it for null, but initData and the click
	 * handlers use it directly.
	 */
	JsonTour.ActivityInfo activityInfo;
	/**
	 * Stays "" until initView copies the record's id. It is sent as the activity parameter in
	 * every tour request here.
	 */
	private String activityId = "";// 活动ID
	/**
	 * True unless the status code is "FF" and the gather time is still in the future; while true,
	 * the join button only shows a toast.
	 */
	private boolean activityIsOverDue = false; // 活动是否过期

	private HorizontalListView horizontalList; // 头像list
	/**
	 * The same list instance is given to horizontalAdapter, so getJoinPeopleIcon refills it in
	 * place instead of replacing it.
	 */
	private List<String> userHeadList; // 头像路径列表
	private HorizontalAdapter horizontalAdapter; // horizontalListView适配器

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		initView();
		initData();
	}

	@Override
	protected void initView()
	{
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The caller must put a JsonTour.ActivityInfo under the key "activityInfo"; the cast fails
		// for any other type.
		activityInfo = (JsonTour.ActivityInfo) getIntent().getExtras().get("activityInfo");
		if (activityInfo != null)
		{
			activityId = activityInfo.getActivityId() + "";
			// The gather date is parsed with the given pattern and compared to
			// System.currentTimeMillis(). Any other status, or a gather time at or before now,
			// marks the activity as overdue.
			if ("FF".equals(activityInfo.getStatusCode()) && DateUtils.formatStr(activityInfo.getGatherDate(), "yyyy-MM-dd HH:mm:ss") > System.currentTimeMillis())
			{
				activityIsOverDue = false;
			}
			else
			{
				activityIsOverDue = true;
			}
		}
		// 其他初始化
		setLeftReturn();
		int[] include = { TitleManager.COMMON };
		TitleManager.showTitle(this, include, getString(R.string.xml_activityDetail_activityDetail), 0, 0);
		lst_comment = (MyListView) findViewById(R.id.lst_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_addComment = (Button) findViewById(R.id.btn_addComment);

		userHeadList = new ArrayList<>(); // 头像路径列表初始化

		// Created before the adapter so the adapter and loadData work on this one list.
		activityCommentList = new ArrayList<>();
		// Inflated with no parent; it holds most detail views and the join button, and scrolls
		// with the comments as a list header.
		headView = LayoutInflater.from(this).inflate(R.layout.layout_activity_detail_head, null);

		img_headIcon = (CircleImageView) headView.findViewById(R.id.img_headIcon);
		tv_nickName = (TextView) headView.findViewById(R.id.tv_nickName);

		tv_particular = (TextView) headView.findViewById(R.id.tv_particular);
		ll_showorhiden = (LinearLayout) headView.findViewById(R.id.ll_showorhiden);
		tv_showorhide = (TextView) headView.findViewById(R.id.tv_showorhide);
		img_arrows = (ImageView) headView.findViewById(R.id.img_arrows);

		tv_activityTime = (TextView) headView.findViewById(R.id.tv_activityTime);
		tv_gatherAddress = (TextView) headView.findViewById(R.id.tv_gatherAddress);
		tv_gatherTime = (TextView) headView.findViewById(R.id.tv_gatherTime);
		tv_obligateTel = (TextView) headView.findViewById(R.id.tv_obligateTel);
		tv_obligateTel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		tv_memberList = (TextView) headView.findViewById(R.id.tv_memberList);

		// The header is added before setAdapter, which older ListView versions require.
		lst_comment.addHeaderView(headView);

		activityCommentAdapter = new ActivityCommentAdapter(this, activityCommentList, this);
		lst_comment.setAdapter(activityCommentAdapter);

		btn_joinIn = (Button) headView.findViewById(R.id.btn_joinIn);
		rl_obligateTel = (RelativeLayout) headView.findViewById(R.id.rl_obligateTel);
		rl_gatherAddress = (RelativeLayout) headView.findViewById(R.id.rl_gatherAddress);

		horizontalList = (HorizontalListView) headView.findViewById(R.id.horizontalList);
		horizontalAdapter = new HorizontalAdapter(userHeadList, this);
		horizontalList.setAdapter(horizontalAdapter);

		btn_addComment.setTextColor(Color.parseColor("#FFFFFF"));

		img_headIcon.setOnClickListener(this);
		tv_nickName.setOnClickListener(this);
		rl_obligateTel.setOnClickListener(this);
		rl_gatherAddress.setOnClickListener(this);
		btn_joinIn.setOnClickListener(this);
		btn_addComment.setOnClickListener(this);
		// Stays disabled until afterTextChanged sees non-blank text.
		btn_addComment.setEnabled(false); // 设置发布评论按钮在默认情况下为false
		et_comment.addTextChangedListener(this); // 设置评论内容框的监听
		lst_comment.setOnScrollListener(this); // 设置滚动监听
		tv_memberList.setOnClickListener(this);
	}

	/**
	 * Must run after initView, because it fills views and reads activityInfo set there.
	 */
	private void initData()
	{
		// 初始化动画
		animation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Both rotations turn the arrow about its own center, 0 to 180 degrees and back; fillAfter
		// keeps the final angle after the animation ends.
		animation.setFillAfter(true);
		animation_ = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation_.setFillAfter(true);
		// 其他初始化
		showContent(activityInfo.getParticular());
		L.e("main_J", activityInfo.getDateBegin());
		tv_activityTime.setText(DateUtils.formatStr_Type06(activityInfo.getDateBegin(), "yyyy-MM-dd HH:mm:ss") + "~"
		        + DateUtils.formatStr_Type06(activityInfo.getDateEnd(), "yyyy-MM-dd HH:mm:ss"));
		tv_gatherAddress.setText(activityInfo.getGatherAddress());
		tv_gatherTime.setText(DateUtils.formatStr_Type07(activityInfo.getGatherDate(), "yyyy-MM-dd HH:mm:ss"));
		tv_obligateTel.setText(activityInfo.getPhone());
		// 获得发起人头像
		ThreadPool.getInstance().addTask(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<>();
				map.put("userId", activityInfo.getUserId());
				String source = HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId", map, true, ActivityDetailActivity.this);
				if (HttpHelp.checkSource(source))
				{
					final JsonUser.UserFace userFace = new Gson().fromJson(source, JsonUser.UserFace.class);
					ActivityDetailActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()), img_headIcon, ImageManager.getNewsHeadOptions());
						}
					});
				}
			}
		});
		// 获得发起人昵称
		ThreadPool.getInstance().addTask(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<>();
				map.put("userId", activityInfo.getUserId());
				String source = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", map, true, ActivityDetailActivity.this);
				if (HttpHelp.checkSource(source))
				{
					final JsonUser.UserInfo userInfo = new Gson().fromJson(source, JsonUser.UserInfo.class);
					ActivityDetailActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							tv_nickName.setText(userInfo.getNickname());
						}
					});
				}
			}
		});

		getJoinPeopleIcon();
		loadData(ELoadType.FIRST);

		// 获得已经加入
		ThreadPool.getInstance().addTask(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<>();
				map.put("activityId", activityId);
				map.put("userId", getUserId_2());
				String source = HttpHelp.getData("api/tour/Get_ActivityJoin_Status", map, true, ActivityDetailActivity.this);
				L.e("sourceStatus = " + source);
				ActivityDetailActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if ("true".equals(source))
						{
							btn_joinIn.setText(getString(R.string.xml_activityDetail_quit));
						}
						else if ("false".equals(source))
						{
							btn_joinIn.setText(getString(R.string.xml_activityDetail_join));
						}
					}
				});
			}
		});
	}

	/**
	 * 获取TextView显示文本长度
	 */
	public static int getTextViewLength(TextView view, String text)
	{
		// Width in pixels of the text laid out as one line with the view's paint, cut down to an
		// int; wrapping is ignored.
		TextPaint paint = view.getPaint();
		return (int) paint.measureText(text);
	}

	/**
	 * 显示活动详情，文本超过三行宽度时显示“展开/收起”
	 */
	private void showContent(String text)
	{
		tv_particular.setText(text); // 把text设置到TextView上
		// Three line widths of screen width minus 25dp. Example: a 1080px screen at density 3
		// gives (1080 - 75) * 3 = 3015px, and a longer single-line width shows the toggle.
		availableTextWidth = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 25)) * 3);
		/**
		 * 如果得到的字段的长度大于当前TextView的长度 那就说明需要显示“展开”收起
		 */
		if (availableTextWidth < getTextViewLength(tv_particular, text))
		{
			tv_showorhide.setVisibility(View.VISIBLE);
			// With the field's initial true value, the first display is collapsed to three lines
			// with an ellipsis.
			if (isInvestDetailDescShow)
			{
				tv_showorhide.setText(getString(R.string.xml_scenicSpotDetail_all));
				tv_particular.setEllipsize(TextUtils.TruncateAt.END);
				tv_particular.setMaxLines(3);
			}
			else
			{
				tv_particular.setMaxLines(1024);
				tv_showorhide.setText(getString(R.string.xml_scenicSpotDetail_pickUp));
			}
			tv_showorhide.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The current state is read from the label text, not from the flag.
					if (tv_showorhide.getText().equals(getString(R.string.xml_scenicSpotDetail_all)))
					{
						tv_particular.setMaxLines(1024);
						tv_showorhide.setText(getString(R.string.xml_scenicSpotDetail_pickUp));
						isInvestDetailDescShow = true;
						img_arrows.setAnimation(animation);
					}
					else
					{
						tv_showorhide.setText(getString(R.string.xml_scenicSpotDetail_all));
						tv_particular.setEllipsize(TextUtils.TruncateAt.END);
						tv_particular.setMaxLines(3);
						isInvestDetailDescShow = false;
						img_arrows.setAnimation(animation_);
					}
				}
			});
		}
		else
		{
			// Short text hides the whole toggle bar, arrow included.
			ll_showorhiden.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得报名头像
	 */
	private void getJoinPeopleIcon()
	{

		L.e("---------------------------------------------------------------------------------");
		ThreadPool.getInstance().addTask(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<>();
				map.put("activityId", activityId);
				// Always asks for page 1, so the member count shown below is the size of that
				// page's list.
				map.put("pageIndex", "1");
				String source = HttpHelp.getData("api/tour/Get_JsonPage_ActivityJoin_byActivity", map, true, ActivityDetailActivity.this);
				if (HttpHelp.checkSource(source))
				{
					try
					{
						final JsonPage.TourActivityJoin tourActivityJoin = new Gson().fromJson(source, JsonPage.TourActivityJoin.class);
						ActivityDetailActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Cleared and set to "0" first, so a reply with a null list shows
								// no avatars and a count of zero.
								userHeadList.clear();
								tv_memberList.setText("0");
								if(tourActivityJoin != null && tourActivityJoin.getList() != null)
								{
									for (int i = 0; i < tourActivityJoin.getList().size(); i++)
									{
										userHeadList.add(tourActivityJoin.getList().get(i).getUserFacePathS());
									}
									tv_memberList.setText(tourActivityJoin.getList().size() +"");
								}
								horizontalAdapter.notifyDataSetChanged();
							}
						});
					}
					catch(Exception e)
					{
						L.e("error-----------------------------------------------" + e.getLocalizedMessage());
					}
				}
				else if(!JsonMessage.Null.equals(source))
				{
					// A JsonMessage.Null reply is passed over silently; other failures show the
					// server's message.
					showToastMsg(HttpHelp.source2Message(ActivityDetailActivity.this, source));
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// 跳转个人主页
			case R.id.img_headIcon: // 发起人头像
			// Both views fall through to the same profile jump.
			case R.id.tv_nickName: // 发起人昵称
				long userId = activityInfo.getUserId();
				Intent intent = new Intent(this, PersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId", userId);
				Log.e("main_P", "userId = " + userId);
				// The target activity receives the user id inside a nested bundle under the key
				// "bundle".
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				break;
			// 跳转地图
			case R.id.rl_gatherAddress: // 集合地址
				Intent intent2 = new Intent(this, LocationInfoActivity.class);
				JsonTour.ScenicInfo scenicInfo = new JsonTour.ScenicInfo();
				scenicInfo.setAddress(activityInfo.getGatherAddress());
				scenicInfo.setLatitude(activityInfo.getGatherLatitude());
				scenicInfo.setLongitude(activityInfo.getGatherLongitude());
				intent2.putExtra("ScenicInfo", scenicInfo);
				IntentUtils.startActivity(this, intent2);
				break;
			// 拨打电话
			case R.id.rl_obligateTel: // 联系人电话
				// Hyphens are removed before dialing, e.g. "010-1234" becomes "tel:0101234".
				// ACTION_DIAL only opens the dialer.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tv_obligateTel.getText().toString().replaceAll("-", ""))));
				break;

			case R.id.btn_addComment: // 发送评论按钮
				// Text that is blank after trimming gets a toast instead of a request.
				if(!"".equals(et_comment.getText().toString().trim()))
				{
					addComment();
				}
				else
				{
					showToastMsg(getString(R.string.toast_activityDetail_plInputComment));
				}
				break;
			case R.id.btn_joinIn: // 加入按钮
				// 活动过期
				if(activityIsOverDue)
				{
					showToastMsg(getString(R.string.toast_activityDetail_activityOverTime));
					// Returns before joinOrQuit, so no request is sent for an overdue activity.
					return;
				}
				joinOrQuit();
				break;

			// 成员列表
			case R.id.tv_memberList: 
				Intent intent1 = new Intent(this, MemberListActivity.class);
				Bundle bundle1 = new Bundle();
				// Member list receives the activity id in the same nested "bundle" layout.
				bundle1.putString("activityId", activityId);
				intent1.putExtra("bundle", bundle1);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}

	// 发送评论
	private void addComment()
	{
		// The comment text is read on the worker thread when the task runs, not at the time of the
		// click.
		ThreadPool.getInstance().addTask(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<>();
				map.put("activityId", activityId);
				map.put("userId", getUserId_2());
				map.put("comment", et_comment.getText().toString().trim());
				String source = HttpHelp.getData("api/tour/Set_ActivityComment_insert", map, true, ActivityDetailActivity.this);
				L.e("source_comment = " + source);
				if (JsonMessage.SuccessString.equals(source))
				{ // 发送成功
					showToastMsg(getString(R.string.toast_activityDetail_addSuccess));
					// 将光标移动到第一个条目
					ActivityDetailActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							et_comment.setText("");
							imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
							lst_comment.setSelection(0);
							// The page index is reset before the FIRST reload so the new comment
							// list starts again from page 1. The FIRST branch replaces the list
							// instead of appending to it. Both run on the UI thread, as the page
							// loads do.
							pageIndex = 1;// 重置页码
							loadData(ELoadType.FIRST);
						}
					});
				}
				else
				{
					// The failure toast appends the raw server reply.
					showToastMsg(getString(R.string.toast_activityDetail_addFail) + source);
				}
			}
		});
	}

	// 加入或退出
	private void joinOrQuit()
	{
		// The branch is picked by comparing the button text with the join and quit strings. On
		// success the text is switched, so the next click does the opposite, and the avatar row is
		// fetched again.
		if(getString(R.string.xml_activityDetail_join).equals(btn_joinIn.getText()))
		{
			ThreadPool.getInstance().addTask(new Runnable()
			{
				@Override
				public void run()
				{
					Map<String, Object> map = new HashMap<>();
					map.put("activityId", activityId);
					map.put("userId", getUserId_2());
					String source = HttpHelp.getData("api/tour/Set_ActivityJoin_Join", map, true, ActivityDetailActivity.this);
					L.e("加入source = " + source);
					ActivityDetailActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (JsonMessage.SuccessString.equals(source)) // 加入成功
							{
								btn_joinIn.setText(getString(R.string.xml_activityDetail_quit));

								showToastMsg(getString(R.string.toast_activityDetail_joinSuccess));
								// 刷新头像列表
								getJoinPeopleIcon();
							}
							else
							{
								showToastMsg(getString(R.string.toast_activityDetail_joinFail));
							}
						}
					});
				}
			});
		}
		else if(getString(R.string.xml_activityDetail_quit).equals(btn_joinIn.getText()))
		{
			ThreadPool.getInstance().addTask(new Runnable()
			{
				@Override
				public void run()
				{
					Map<String, Object> map = new HashMap<>();
					map.put("activityId", activityId);
					map.put("userId", getUserId_2());
					String source = HttpHelp.getData("api/tour/Set_ActivityJoin_Quit", map, true, ActivityDetailActivity.this);
					L.e("退出source = " + source);
					ActivityDetailActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (JsonMessage.SuccessString.equals(source)) // 退出成功
							{
								btn_joinIn.setText(getString(R.string.xml_activityDetail_join));
								showToastMsg(getString(R.string.toast_activityDetail_quitSuccess));
								// 刷新头像列表
								getJoinPeopleIcon();
							}
							else
							{
								showToastMsg(getString(R.string.toast_activityDetail_quitFail));
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * 当评论内容不空时，“发布评论”按钮可点击
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// The button turns on only for non-blank text; turning it off also resets the text color
		// to white.
		if(!"".equals(et_comment.getText().toString().trim()) && (et_comment.getText().toString().trim() != null))
		{
			btn_addComment.setEnabled(true);
		}
		else
		{
			btn_addComment.setEnabled(false);
			btn_addComment.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Fires when scrolling stops with the last row visible, counting the header, and the
		// server reported more rows.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && isNeedAddMore)
		{
			// pageIndex is still 1 only when no first page has loaded rows, so paging waits until
			// the FIRST load has succeeded.
			if(pageIndex != 1)
			{
				loadData(ELoadType.PAGE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * 加载数据
	 * 
	 * @param loadType 刷新类型
	 */
	private void loadData(final ELoadType loadType)
	{
		// Each call makes and runs a new AsyncTask. The network part runs in doInBackground, and
		// the list is changed only in onPostExecute on the UI thread.
		AsyncTask<String, Void, List<JsonTour.ActivityComment>> task = new AsyncTask<String, Void, List<JsonTour.ActivityComment>>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected List<JsonTour.ActivityComment> doInBackground(String... params)
			{
				List<JsonTour.ActivityComment> dataList = null;
				L.e("当前页码 = " + pageIndex);
				Map<String, Object> map = new HashMap<>();
				map.put("activityId", activityId);
				// pageIndex is read here on the background thread; it changes only later, in
				// onPostExecute.
				map.put("pageIndex", pageIndex);
				String source = HttpHelp.getData("api/tour/Get_JsonPage_ActivityComment_byActivity", map, true, ActivityDetailActivity.this);
				L.e("source = " + source);
				if (HttpHelp.checkSource(source))
				{
					try
					{
						JsonPage.TourActivityComment tourActivityCommen = new Gson().fromJson(source, JsonPage.TourActivityComment.class);
						// No more pages once pageIndex * pageSize reaches rowCount; e.g. page 1,
						// size 10, rowCount 7 gives 10 >= 7, false.
						isNeedAddMore = (tourActivityCommen.getParam().getPageIndex() * tourActivityCommen.getParam().getPageSize()) >= tourActivityCommen.getParam().getRowCount() ? false : true;
						dataList = tourActivityCommen.getList();
					}
					catch (Exception e)
					{
						// A parse failure leaves dataList null, which the FIRST branch ignores and
						// the PAGE branch reports as no more data.
						e.getLocalizedMessage();
					}

				}
				else if(JsonMessage.IOError.equals(source))
				{ // 网络不稳定
					// Network errors and other server errors get different toasts; both return
					// null.
					showToastMsg(getString(R.string.toast_comm_ioError));
				}
				else
				{ // 提示错误
					showToastMsg(HttpHelp.source2Message(ActivityDetailActivity.this, source));
				}
				return dataList;
			}

			@Override
			protected void onPostExecute(List<JsonTour.ActivityComment> result)
			{
				super.onPostExecute(result);
				switch(loadType)
				{
					case FIRST:
						// FIRST replaces the whole list; a null result keeps the current rows.
						if (result != null)
						{
							try
							{
								int size = result.size();
								if (size > 0)
								{
									// After the first page loads, pageIndex becomes 2, so the next
									// PAGE load asks for page 2.
									pageIndex++;
									activityCommentList.clear();
									for(int i = 0; i < size; i++)
									{
										activityCommentList.add(result.get(i));
									}
									activityCommentAdapter.notifyDataSetChanged();
								}
								else
								{
									// An empty first page clears the list and leaves pageIndex
									// unchanged.
									activityCommentList.clear();
									activityCommentAdapter.notifyDataSetChanged();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						break;
					case PAGE:
						L.e("page = " + pageIndex);
						if (result == null)
						{ // 没有加载到数据
							// Null also comes from a failed request, so that case shows the same
							// no-more-data toast.
							showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
							return;
						}
						try
						{
							int size = result.size();
							if (size > 0)
							{
								// PAGE appends to the existing rows; an empty page changes
								// nothing.
								pageIndex++;
								for(int i = 0; i < size; i++)
								{
									activityCommentList.add(result.get(i));
								}
								activityCommentAdapter.notifyDataSetChanged();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
				}
			}
		};
		task.execute();
	}

	private Animation animation;
	private Animation animation_;
	private View headView;
	private List<JsonTour.ActivityComment> activityCommentList;
	/**
	 * Set in showContent to the three-line width limit for the description.
	 */
	private int availableTextWidth;
	/**
	 * Starts true, so showContent first shows the collapsed form.
	 */
	private boolean isInvestDetailDescShow = true;

	/**
	 * Adapter callback. The view's tag holds the row position in activityCommentList, parsed from
	 * its string form, and the commenter's profile opens with the same nested-bundle layout.
	 */
	@Override
	public void click(View v)
	{
		long userId = activityCommentList.get(Integer.parseInt(v.getTag().toString())).getUserId();
		Intent intent = new Intent(this, PersonalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("userId", userId);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

}
