/*
 * Builds the header or footer strip shown when a list is pulled: a small spinner beside a column
 * with a hint line and an optional last-updated line. PullToRefreshBase creates one of each, sizes
 * it from getContentSize and drives it through setState while the user drags. The hint text
 * depends only on the state and on whether this strip is the header, and the spinner shows only
 * while refreshing.
 */
package com.velvelix.library.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvelix.library.utils.DensityUtil;

/**
 * 下拉刷新的头部 / 上拉加载的底部：转圈 + 提示文字（头部另有最后更新时间），文字随状态变化
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    /**
     * 是头部（下拉刷新）还是底部（上拉加载）
     */
    private final boolean mIsHeader;
    /**
     * Fixed height in pixels (60 dp). PullToRefreshBase uses it both as the strip's height and as
     * the pull distance that counts as far enough to refresh.
     */
    private final int mContentSize;
    private State mState = State.NONE;
    private ProgressBar mProgressBar;
    private TextView mTvHint;
    private TextView mTvLastUpdated;

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        mIsHeader = isHeader;
        mContentSize = (int) DensityUtil.dp2px(context, 60);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding((int) DensityUtil.dp2px(context, 10), 0, 0, 0);
        mTvHint = new TextView(context);
        texts.addView(mTvHint);
        mTvLastUpdated = new TextView(context);
        // Stays hidden until setLastUpdatedLabel is called, and nothing here hides it again.
        mTvLastUpdated.setVisibility(GONE);
        texts.addView(mTvLastUpdated);
        addView(texts);
        // Starting from RESET fills in the idle hint. Without this call the hint would stay blank
        // until the first drag, because mState begins as NONE.
        setState(State.RESET);
    }

    /**
     * 显示最后更新时间
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mTvLastUpdated.setText("最后更新时间：" + label);
        mTvLastUpdated.setVisibility(VISIBLE);
    }

    @Override
    public void setState(State state) {
        mState = state;
        mProgressBar.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case RELEASE_TO_REFRESH:
                mTvHint.setText(mIsHeader ? "松开后刷新" : "松开后加载");
                break;
            case REFRESHING:
                mTvHint.setText(mIsHeader ? "正在刷新..." : "正在加载...");
                break;
            case NO_MORE_DATA:
                mTvHint.setText("没有更多数据了");
                break;
            default:
                // Any other state, including RESET and PULL_TO_REFRESH, shows the idle prompt.
                mTvHint.setText(mIsHeader ? "下拉可以刷新" : "上拉加载更多");
                break;
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    /**
     * 提示文字只跟状态走，拉动过程中不需要额外变化
     */
    @Override
    public void onPull(float scale) {
    }

    @Override
    public int getContentSize() {
        return mContentSize;
    }
}
