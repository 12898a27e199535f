/*
 * Wraps a scrollable view between a pull-down header and a pull-up footer, and turns vertical
 * drags at the content's edges into refresh requests. A subclass supplies the view and says when
 * it sits at its top or bottom. The touch handlers use that to start a drag; pull scrolls the
 * container by a damped offset and moves the strip to PULL_TO_REFRESH or RELEASE_TO_REFRESH;
 * release either snaps back or parks the strip in REFRESHING and calls the listener. The strip
 * stays open, and new drags are refused, until the caller reports completion through
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.velvelix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部、内容（可刷新的 View 加一层提示）、底部竖排，
 * 头部和底部用负的内边距藏在可见区域外，拉动时滚动整个容器把它们露出来
 *
 * @param <T> 可刷新的 View，例如 ListView、ScrollView
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新回调
     */
    public interface OnRefreshListener<V extends View> {
        /**
         * 下拉松手后刷新
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * 上拉松手后加载更多
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 阻尼：手指移动的距离除以它才是容器拉开的距离
     */
    private static final float OFFSET_RADIO = 2.5f;

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private T mRefreshableView;
    private TextView mTvTips;
    private OnRefreshListener<T> mRefreshListener;
    /**
     * Off by default, so upward drags never start a pull unless this is enabled.
     */
    private boolean mPullLoadEnabled = false;
    /**
     * When false, the footer keeps NO_MORE_DATA during a pull up, so release finds no
     * RELEASE_TO_REFRESH and only snaps back.
     */
    private boolean mHasMoreData = true;
    private int mTouchSlop;
    /**
     * Y of the last event that was used. It is reset on each down and when a drag starts, so the
     * offset counts only movement after the slop.
     */
    private float mLastMotionY;
    private boolean mIsBeingDragged;
    /**
     * 当前拖的是头部（true）还是底部
     */
    private boolean mPullingDown;
    /**
     * 已拉开的距离，头部为正，底部为负
     */
    private float mPullOffset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Minimum travel in pixels before a move is treated as a drag rather than a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context);

        FrameLayout content = new FrameLayout(context);
        content.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTvTips = new TextView(context);
        mTvTips.setGravity(Gravity.CENTER);
        mTvTips.setVisibility(GONE);
        content.addView(mTvTips, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int headerSize = mHeaderLayout.getContentSize();
        int footerSize = mFooterLayout.getContentSize();
        addView(mHeaderLayout, LayoutParams.MATCH_PARENT, headerSize);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, LayoutParams.MATCH_PARENT, footerSize);
        // Negative top and bottom padding equal to the strip heights puts the header just above
        // and the footer just below the visible area, while the weighted content fills the
        // container's height.
        setPadding(0, -headerSize, 0, -footerSize);
    }

    /**
     * 创建可刷新的 View
     */
    protected abstract T createRefreshableView(Context context);

    /**
     * 内容是否已在最顶上，可以开始下拉
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 内容是否已到最底下，可以开始上拉
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 是否允许上拉加载更多，默认不允许
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * 下拉刷新结束，收起头部
     */
    public void onPullDownRefreshComplete() {
        if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mHeaderLayout.setState(ILoadingLayout.State.RESET);
            // Scrolling back to 0 hides the parked header again. A call made while the header is
            // not REFRESHING does nothing.
            scrollTo(0, 0);
        }
    }

    /**
     * 上拉加载结束，收起底部
     */
    public void onPullUpRefreshComplete() {
        if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mFooterLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    /**
     * 没有更多数据时上拉只显示提示，不再加载
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // Setting the footer state here makes the footer show its idle or no-more-data text right
        // away.
        mFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
    }

    /**
     * 头部显示的最后更新时间
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    /**
     * 在内容上显示一段提示文字（例如没有数据）
     */
    public void setTipsContent(CharSequence tips) {
        // Clears any picture left by setTipsContnet so only the text shows. The tips view covers
        // the whole content area.
        mTvTips.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTvTips.setText(tips);
        mTvTips.setVisibility(VISIBLE);
    }

    /**
     * 在内容上显示一张提示图片
     */
    public void setTipsContnet(int resId) {
        // Empties the text so only the drawable, placed above the text slot, shows.
        mTvTips.setText("");
        mTvTips.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        mTvTips.setVisibility(VISIBLE);
    }

    /**
     * 去掉提示
     */
    public void removeTipsContent() {
        mTvTips.setVisibility(GONE);
    }

    private boolean isRefreshing() {
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
                || mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    /**
     * 手指移动超过 touchSlop 且内容在顶部（往下拉）或底部（往上拉）时开始拖动
     */
    private void checkStartDrag(float y) {
        float deltaY = y - mLastMotionY;
        // No new drag may start during a refresh, and moves within the slop are ignored. deltaY is
        // measured from the down point or from the last recorded y.
        if (isRefreshing() || Math.abs(deltaY) <= mTouchSlop) {
            return;
        }
        if (deltaY > 0 && isReadyForPullDown()) {
            mPullingDown = true;
        } else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
            mPullingDown = false;
        } else {
            return;
        }
        mIsBeingDragged = true;
        // The offset restarts at 0 and y is taken from here, so the slop already travelled does
        // not jump the strip open.
        mPullOffset = 0;
        mLastMotionY = y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev.getY());
                }
                break;
        }
        // Returning true once a drag has started takes the rest of the gesture away from the
        // content view; until then the content scrolls as usual.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 内容没有接住按下事件时由这里接住，后续的移动才会送到这里
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev.getY());
                } else {
                    // Finger travel is divided by 2.5, so moving 300 px adds 120 px of pull.
                    mPullOffset += (ev.getY() - mLastMotionY) / OFFSET_RADIO;
                    mLastMotionY = ev.getY();
                    pull();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    release();
                }
                return true;
        }
        return false;
    }

    /**
     * 按拉开的距离滚动容器并更新头部或底部的状态
     */
    private void pull() {
        LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
        // Clamps the offset so a down-drag that reverses cannot go negative and open the footer,
        // and the other way round. The drag stays on one strip until release.
        mPullOffset = mPullingDown ? Math.max(mPullOffset, 0) : Math.min(mPullOffset, 0);
        // Scroll y is the negated offset: a header pull of 120 scrolls to -120, which brings the
        // header into view above the content.
        scrollTo(0, -(int) mPullOffset);
        // Scale is the pull divided by the strip height. With a 180 px header (60 dp at density
        // 3), a 200 px pull gives about 1.11, which passes 1 and shows RELEASE_TO_REFRESH, while a
        // 180 px pull gives exactly 1 and stays PULL_TO_REFRESH.
        float scale = Math.abs(mPullOffset) / layout.getContentSize();
        layout.onPull(scale);
        if (mPullingDown || mHasMoreData) {
            layout.setState(scale > 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    /**
     * 松手：拉够了就刷新，头部或底部停在露出的位置直到刷新结束；否则收回
     */
    private void release() {
        LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
        // Releasing short of the threshold resets PULL_TO_REFRESH but leaves other states, such as
        // NO_MORE_DATA, as they are. Either way the container scrolls back.
        if (layout.getState() != ILoadingLayout.State.RELEASE_TO_REFRESH) {
            if (layout.getState() == ILoadingLayout.State.PULL_TO_REFRESH) {
                layout.setState(ILoadingLayout.State.RESET);
            }
            scrollTo(0, 0);
            return;
        }
        // The state is set before the listener runs, so a completion call made inside the callback
        // finds REFRESHING and closes the strip.
        layout.setState(ILoadingLayout.State.REFRESHING);
        if (mPullingDown) {
            // Parks the header fully visible at exactly one strip height, whatever distance was
            // pulled.
            scrollTo(0, -layout.getContentSize());
            if (mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            // A positive scroll of one strip height leaves the footer fully visible below the
            // content.
            scrollTo(0, layout.getContentSize());
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
