/*
 * Plugs a ScrollView into PullToRefreshBase. The top test is a zero scroll position, and the
 * bottom test compares the scroll position with how far the first child can scroll.
 */
package com.velvelix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView，内容由调用方放进 getRefreshableView()
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // The bottom is reached when scrollY is at least the child height minus the view height: a
        // 1500 px child in a 600 px view is ready from 900. A child shorter than the view, or no
        // child, is always ready.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
