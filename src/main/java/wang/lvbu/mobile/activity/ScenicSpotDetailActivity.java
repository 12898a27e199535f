/*
 * Shows one scenic spot's detail screen. A list header holds the description, publish time,
 * address, picture grid and the creator's avatar and nickname, and below it is a paged list of
 * activities held at the spot. onCreate copies the ScenicInfo extra into fields, and initView
 * builds the header and list and then calls initScenicDetailInfo. That method queues pool tasks
 * for the user info, the page-view count and the pictures, and runs loadData for page one.
 * mPageIndex and mIsNeedAddMore are shared by loadData, the scroll listener and onActivityResult,
 * which sends a join request and reloads from page one after a RESULT_OK return from the sponsor
 * screen.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvelix.library.Util;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.IntentUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.ScenicSpotDetailActivityAdapter;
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
import wang.lvbu.mobile.widgets.showpic.NineGridlayout;

/**
 * 旅游-景区详情页面
 *
 */
public class ScenicSpotDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, ScenicSpotDetailActivityAdapter.Callback {
    /**
     * 跳转到发起活动页面
     */
    public static final int TO_SPONSOR_ACTIVITY = 100;
    /**
     * 活动列表适配器
     */
    ScenicSpotDetailActivityAdapter mScenicSpotDetailActivityAdapter;
    /**
     * 活动列表
     */
    private List<JsonTour.ActivityInfo> mActivityInfoList;
    /**
     * 是否需要加载更多
     */
    private boolean mIsNeedAddMore = true;
    /**
     * 第几页
     */
    private int mPageIndex = 1;
    /**
     * 增加listview头部
     */
    private View mHeadView;
    /**
     * 景区图片
     */
    private NineGridlayout mNglPicList;
    /**
     * 右箭头图片需要旋转
     */
    private ImageView mImgArrows;
    /**
     * 展开或隐藏布局
     */
    private LinearLayout mLlShowOrHide;
    /**
     * 展开或隐藏文字
     */
    private TextView mTvShowOrHide;
    /**
     * 展开或收起状态
     */
    private boolean mIsShowOrHide = true;
    /**
     * 景区的描述
     */
    private TextView mTvDescription;
    /**
     * 描述文字的最大长度
     */
    private int mAvailableTextWidth;
    /**
     * 右箭头旋转1
     */
    private Animation mAnimation1;
    /**
     * 右箭头旋转2
     */
    private Animation mAnimation2;

    /**
     * 发布时间
     */
    private TextView mTvPublishTime;
    /**
     * 发起活动布局栏
     */
    private LinearLayout mLlSponsorActivity;
    /**
     * 景区所在位置
     */
    private LinearLayout mLlLocation;
    /**
     * 大图路径
     */
    private List<String> mListBigPic;
    /**
     * 小图路径
     */
    private List<String> mListSmallPic;
    /**
     * 景区信息
     */
    private JsonTour.ScenicInfo mScenicInfo;
    /**
     * 景区简介
     */
    private String mDescription;
    /**
     * 景区的地址
     */
    private String mAddress;
    /**
     * 景区的id
     */
    private String mScenicId;
    /**
     * 活动列表ListView
     */
    private ListView mLstActivity;
    /**
     * 发布时间
     */
    private String mPublishTime;
    /**
     * 标题
     */
    private String mTitle = "";
    /**
     * 头像
     */
    private ImageView mImgHeadIcon;
    /**
     * 昵称
     */
    private TextView mTvNickName;
    /**
     * 地址
     */
    private TextView mTvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sccenic_spot_detail);
        // If the extra is absent, mScenicInfo stays null, the string fields stay null and mTitle
        // keeps its "" default. The id is turned into text by concatenation, so 12 becomes "12".
        mScenicInfo = (JsonTour.ScenicInfo) this.getIntent().getExtras().get("ScenicInfo");
        if (null != mScenicInfo) {
            mTitle = mScenicInfo.getName();
            mScenicId = mScenicInfo.getScenicId() + "";
            mDescription = mScenicInfo.getIntroParticular();
            mPublishTime = mScenicInfo.getCreateDate();
            mAddress = mScenicInfo.getAddress();
        }
        // initView reads mTitle, mDescription, mPublishTime and mAddress directly, so it must run
        // after they are filled.
        initView();
    }

    @Override
    protected void initView() {
        setLeftReturn();
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, mTitle, 0, 0);

        // The lists are created before any background task is queued, because those tasks and the
        // adapter write to and read these same instances.
        mListBigPic = new ArrayList<String>();
        mListSmallPic = new ArrayList<String>();
        mActivityInfoList = new ArrayList<JsonTour.ActivityInfo>();
        // Both rotations pivot on the arrow's centre: 0 to 180 degrees marks expanding and 180 to
        // 0 marks collapsing. setFillAfter keeps the end angle after the animation finishes.
        mAnimation1 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mAnimation1.setFillAfter(true);
        mAnimation2 = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mAnimation2.setFillAfter(true);

        // The header is inflated without a parent, so every header view below is looked up in
        // mHeadView, while the ListView comes from the activity layout.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_scenic_spot_detail_head, null);
        mNglPicList = (NineGridlayout) (mHeadView.findViewById(R.id.ngl_picList));
        mLlShowOrHide = (LinearLayout) (mHeadView.findViewById(R.id.ll_showorhiden));
        mTvShowOrHide = (TextView) (mHeadView.findViewById(R.id.tv_showorhide));
        mTvDescription = (TextView) (mHeadView.findViewById(R.id.tv_description));
        mTvPublishTime = (TextView) (mHeadView.findViewById(R.id.tv_publishTime));
        mTvNickName = (TextView) (mHeadView.findViewById(R.id.tv_nickName));
        mImgHeadIcon = (ImageView) (mHeadView.findViewById(R.id.img_headIcon));
        mTvAddress = (TextView) (mHeadView.findViewById(R.id.tv_address));
        mLstActivity = (ListView) findViewById(R.id.lst_activity);
        mLlSponsorActivity = (LinearLayout) (mHeadView.findViewById(R.id.ll_sponsorActivity));
        mLlLocation = (LinearLayout) (mHeadView.findViewById(R.id.ll_location));
        mImgArrows = (ImageView) (mHeadView.findViewById(R.id.img_arrows));

        // The adapter keeps mActivityInfoList, and loadData later clears and fills that list in
        // place, so notifyDataSetChanged is enough and no new adapter is needed.
        mScenicSpotDetailActivityAdapter = new ScenicSpotDetailActivityAdapter(this, mActivityInfoList, this);
        // showContent uses mTvDescription, mTvShowOrHide, mLlShowOrHide and mImgArrows, so it must
        // follow their lookups.
        showContent(mDescription);
        // The label text, a colon and mPublishTime are joined, with the time passed to DateUtils
        // together with the "yyyy-MM-dd HH:mm:ss" pattern.
        mTvPublishTime.setText(Util.getS(R.string.ztemp71) + ":" + DateUtils.formatStr_Type05(mPublishTime, "yyyy-MM-dd HH:mm:ss"));
        mTvAddress.setText(mAddress);

        // The header is added as non-selectable before setAdapter, and it takes list position 0.
        // Every row position is therefore one greater than its index in mActivityInfoList.
        mLstActivity.addHeaderView(mHeadView, null, false);
        mLstActivity.setAdapter(mScenicSpotDetailActivityAdapter);
        mLlSponsorActivity.setOnClickListener(this);
        mLlLocation.setOnClickListener(this);
        mLstActivity.setOnScrollListener(this);

        mLstActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScenicSpotDetailActivity.this, ActivityDetailActivity.class);

                // 列表带有头部，位置需减1
                intent.putExtra("activityInfo", ScenicSpotDetailActivity.this.mActivityInfoList.get(position - 1));
                IntentUtils.startActivity(ScenicSpotDetailActivity.this, intent);
            }
        });

        // Network loading starts only here, after every view it will write to has been looked up.
        initScenicDetailInfo();

    }

    /**
     * 添加景区详情信息
     */
    private void initScenicDetailInfo() {

        // 添加头像、昵称
        ThreadPool.getInstance().addTask(new Runnable() {

            @Override
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();
                // The user id is read straight from mScenicInfo, so this task relies on the
                // ScenicInfo extra having been present.
                params.put("userId", mScenicInfo.getUserId());

                String source = HttpHelp.getData("api/user/Get_JsonUser_UserInfo_byUserId", params, true, ScenicSpotDetailActivity.this);
                // If checkSource rejects the response, nothing is shown and the avatar and
                // nickname keep their layout defaults.
                if (HttpHelp.checkSource(source)) {
                    JsonUser.UserInfo userInfo = new Gson().fromJson(source, JsonUser.UserInfo.class);

                    // The avatar is fetched with a second request for the same userId only when
                    // the nickname is non-empty. The nickname is set either way.
                    if (!"".equals(userInfo.getNickname()) && null != userInfo.getNickname()) {
                        HashMap<String, Object> params2 = new HashMap<String, Object>();
                        params2.put("userId", mScenicInfo.getUserId());

                        String source2 = HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId", params2, true, ScenicSpotDetailActivity.this);

                        if (HttpHelp.checkSource(source2)) {
                            final JsonUser.UserFace userFace = new Gson().fromJson(source2, JsonUser.UserFace.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The face file name is turned into a URI by UserHelper, and
                                    // ImageManager loads it into the header icon with the
                                    // news-head display options.
                                    ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()), mImgHeadIcon, ImageManager.getNewsHeadOptions());
                                }
                            });
                        }
                    }
                    // 设置昵称
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This task runs on a pool thread, so the text is set through
                            // runOnUiThread, with the parsed userInfo captured by the Runnable.
                            mTvNickName.setText(userInfo.getNickname());

                        }
                    });

                }
            }
        });

        // 给浏览量累加1
        ThreadPool.getInstance().addTask(new Runnable() {

            @Override
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("scenicId", mScenicId);

                // This request only adds one to the spot's view count, so its response is ignored.
                HttpHelp.getData("api/tour/Set_scenicInfo_pageView_add", params, true, ScenicSpotDetailActivity.this);

            }
        });

        // 获取景区的图片集
        ThreadPool.getInstance().addTask(new Runnable() {

            @Override
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("scenicId", mScenicId);

                String source = HttpHelp.getData("api/tour/Get_list_JsonTour_ScenicPic_selectByScenicId", params, true, ScenicSpotDetailActivity.this);
                // A TypeToken is used because Gson cannot read the generic element type from a
                // plain class literal, and without it the items would not be ScenicPic objects.
                Type type = new TypeToken<LinkedList<JsonTour.ScenicPic>>() {
                }.getType();
                Gson gson = new Gson();
                // Any failure here, including a null result when the response has no list, ends in
                // the empty catch and leaves the grid without images.
                try {
                    LinkedList<JsonTour.ScenicPic> picList = gson.fromJson(source, type);

                    // Big and small paths are added in the same pass, so index i in both lists
                    // refers to the same picture.
                    for (int i = 0; i < picList.size(); i++) {
                        mListBigPic.add(picList.get(i).getPicPathB());
                        mListSmallPic.add(picList.get(i).getPicPathS());
                    }

                    // 设置内容
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the small paths are passed to the grid. The activity is also
                            // passed as the grid's second argument.
                            mNglPicList.setImagesData(mListSmallPic, ScenicSpotDetailActivity.this);
                        }
                    });

                } catch (Exception e) {}

            }
        });

        // 获取相关活动
        loadData(ELoadType.FIRST);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_SPONSOR_ACTIVITY && resultCode == RESULT_OK) {

            // Only a created activity comes back with RESULT_OK; backing out sends no join and
            // does not reload. A result without data would give the id -99.
            final int finalActivityId = data != null ? data.getIntExtra("activityId", -99) : -99;
            // 添加活动栏目
            ThreadPool.getInstance().addTask(new Runnable() {

                @Override
                public void run() {

                    Map<String, Object> params = new HashMap<String, Object>();
                    // The id is sent as text, so 57 becomes "57", and the -99 default would be
                    // sent the same way.
                    params.put("activityId", finalActivityId + "");
                    params.put("userId", getUserId_2());

                    HttpHelp.getData("api/tour/Set_ActivityJoin_Join", params, true, ScenicSpotDetailActivity.this);
                }
            });

            // 刷新页面
            mPageIndex = 1;
            // mPageIndex is reset before the call because doInBackground reads it when building
            // the request. A FIRST load then replaces the list rather than appending to it.
            loadData(ELoadType.FIRST);
        }
    }

    /**
     * 显示内容
     *
     * @param description 要显示内容
     */
    @SuppressWarnings("deprecation")
    private void showContent(String description) {
        mTvDescription.setText(description);
        // Three lines' worth of width: (screen width minus 20dp in px) times 3. For example, a
        // 1080px screen at 3x density loses 60px, giving (1080 - 60) * 3 = 3060px, which is
        // compared with the description's width measured as a single line.
        mAvailableTextWidth = (int) ((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 20)) * 3);
        if (mAvailableTextWidth < getTextViewLength(mTvDescription, description)) {
            // 说明字数超过3行，需要显示全部
            mTvShowOrHide.setVisibility(View.VISIBLE);
            // mIsShowOrHide starts true, so on the first call the description opens collapsed to
            // three ellipsized lines with the "all" label.
            if (mIsShowOrHide) {
                mTvShowOrHide.setText(getString(R.string.xml_scenicSpotDetail_all));
                mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
                mTvDescription.setMaxLines(3);
            } else {
                // A limit of 1024 lines serves as an unbounded height for the expanded state.
                mTvDescription.setMaxLines(1024);
                mTvShowOrHide.setText(getString(R.string.xml_scenicSpotDetail_pickUp));
            }

            mTvShowOrHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read from the label text, not from mIsShowOrHide. Each
                    // branch then switches the label, the line limit, the flag and the arrow
                    // rotation together.
                    if (mTvShowOrHide.getText().equals(getString(R.string.xml_scenicSpotDetail_all))) {
                        mTvDescription.setMaxLines(1024);
                        mTvShowOrHide.setText(getString(R.string.xml_scenicSpotDetail_pickUp));
                        mIsShowOrHide = true;
                        mImgArrows.setAnimation(mAnimation1);
                    } else {
                        mTvShowOrHide.setText(getString(R.string.xml_scenicSpotDetail_all));
                        mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
                        mTvDescription.setMaxLines(3);
                        mIsShowOrHide = false;
                        mImgArrows.setAnimation(mAnimation2);
                    }
                }
            });

        } else {
            // When the text fits within three lines, the whole toggle row is hidden and no click
            // listener is set.
            mLlShowOrHide.setVisibility(View.GONE);
        }
    }

    /**
     * 根据 View(主要是TextView)和 其显示的String获取String的长度
     */
    public static int getTextViewLength(TextView textView, String str) {
        // The view's own paint carries its font size and typeface, so the width in pixels matches
        // how the text draws. The float result is truncated to an int.
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上str的时候,的长度.
        float textLength = paint.measureText(str);
        return (int) textLength;
    }

    @Override
    public void onClick(View v) {
        // Only the sponsor row and the location row register this listener in initView, so any
        // other id falls to default.
        switch (v.getId()) {
            case R.id.ll_sponsorActivity:
                // 发起活动
                Intent intent = new Intent(ScenicSpotDetailActivity.this, SponsorActivityActivity.class);
                // scenicId goes inside a nested Bundle under the key "bundle". TO_SPONSOR_ACTIVITY
                // lets onActivityResult recognise the return.
                Bundle bundle = new Bundle();
                bundle.putString("scenicId", mScenicId);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, TO_SPONSOR_ACTIVITY);

                break;

            case R.id.ll_location:
                // 跳转到地图页面
                gotToMap();
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到地图页面
     */
    private void gotToMap() {
        // This simply delegates to startNavi.
        startNavi();
    }

    /**
     * 到location页面
     */
    public void startNavi() {
        Intent intent = new Intent(this, LocationInfoActivity.class);
        // The whole ScenicInfo is passed on under the same "ScenicInfo" key that onCreate reads.
        intent.putExtra("ScenicInfo", mScenicInfo);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Paging is driven only by onScrollStateChanged, so this callback does nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("mainScrollSecnick", "scrollState= " + scrollState);
        // getCount includes the header, so count - 1 is the last activity row. A page is requested
        // only once scrolling has stopped with that row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            // mPageIndex stays 1 until a FIRST load returns items. mIsNeedAddMore turns false once
            // the server reports the last page.
            if (mIsNeedAddMore && mPageIndex != 1) {
                loadData(ELoadType.PAGE);
            }

        }

    }

    @Override
    public void click(View v) {
        // The tag is parsed as an index straight into mActivityInfoList, with no header offset.
        // For example, the tag "3" opens the profile of the fourth activity's user.
        long userId = mActivityInfoList.get(Integer.parseInt(v.getTag().toString())).getUserId();
        Intent intent = new Intent(this, PersonalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        intent.putExtra("bundle", bundle);
        startActivity(intent);

    }

    /**
     * 获取相应的数据
     *
     * @param loadType 查询的方式
     */
    private void loadData(final ELoadType loadType) {

        // Each call creates and executes a new task, so a FIRST reload and a PAGE load can
        // overlap.
        new AsyncTask<String, Void, List<JsonTour.ActivityInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<JsonTour.ActivityInfo> doInBackground(String... params) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("scenicId", mScenicId);
                // mPageIndex is read at request time on the background thread. onPostExecute
                // increments it only after a page is accepted.
                param.put("pageIndex", mPageIndex);
                String source = HttpHelp.getData("api/tour/Get_JsonPage_ActivityInfo_byScenic", param, true, ScenicSpotDetailActivity.this);
                if (HttpHelp.checkSource(source)) {
                    try {
                        JsonPage.TourActivityInfo jsonPage = new Gson().fromJson(source, JsonPage.TourActivityInfo.class);
                        // More pages remain while pageIndex * pageSize < rowCount. With size 10
                        // and 25 rows, page 2 gives 20 < 25, so true, and page 3 gives 30 >= 25,
                        // so false.
                        mIsNeedAddMore = (jsonPage.getParam().getPageIndex() * jsonPage.getParam().getPageSize()) >= jsonPage.getParam().getRowCount() ? false : true;
                        return jsonPage.getList();
                    } catch (Exception e) {
                        // A parse failure falls through to the null return below.
                        e.getLocalizedMessage();
                    }
                } else {
                    // A JsonMessage.Null response gives no toast. Any other failed response is
                    // turned into a message by source2Message.
                    if (!JsonMessage.Null.equals(source)) {
                        showToastMsg(HttpHelp.source2Message(ScenicSpotDetailActivity.this, source));
                    }
                }
                // null marks failure, and each load type in onPostExecute handles it in its own
                // way.
                return null;
            }

            @Override
            protected void onPostExecute(List<JsonTour.ActivityInfo> result) {
                super.onPostExecute(result);
                switch (loadType) {
                    // A non-empty result replaces the list and moves mPageIndex to the next page.
                    // An empty result clears the list but leaves mPageIndex at 1, so scroll paging
                    // stays off. A null result changes nothing.
                    case FIRST:
                        if (null != result) {
                            try {
                                int size = result.size();
                                if (size > 0) {
                                    mPageIndex++;
                                    mActivityInfoList.clear();
                                    for (int i = 0; i < size; i++) {
                                        mActivityInfoList.add(result.get(i));
                                    }
                                    mScenicSpotDetailActivityAdapter.notifyDataSetChanged();
                                } else {
                                    mActivityInfoList.clear();
                                    mScenicSpotDetailActivityAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PAGE:
                        if (null != result) {
                            try {
                                int size = result.size();
                                if (size > 0) {
                                    // 判断ID
                                    if (mActivityInfoList.get(mActivityInfoList.size() - 1).getActivityId() == result.get(result.size() - 1).getActivityId()) {
                                        return;
                                    }
                                    mPageIndex++;
                                    for (int i = 0; i < size; i++) {
                                        mActivityInfoList.add(result.get(i));
                                    }
                                    mScenicSpotDetailActivityAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null result, from a failed request or a parse error, shows the
                            // no-more-data toast. An empty non-null result adds nothing and shows
                            // no toast.
                            showToastMsg(getString(R.string.toast_comm_pullUpNoMoreData));
                        }
                        break;
                }

            }

        }.execute();
    }

}
