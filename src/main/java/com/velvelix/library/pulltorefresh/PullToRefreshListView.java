/*
 * Plugs a plain ListView into PullToRefreshBase. It tells the base when the list is at either end
 * by checking the first or last visible row against the list's padding.
 */
package com.velvelix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView；列表本身不加任何头部行，行号与数据下标一致
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        // With no child views laid out there is nothing to scroll, so both directions count as
        // ready.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // The first row must be showing and its top must not be above the top padding, so a partly
        // scrolled first row fails the test.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        // The last adapter row must be showing with its bottom inside the bottom padding. For
        // example, a height of 800 with padding 0 needs a bottom of 800 or less.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
