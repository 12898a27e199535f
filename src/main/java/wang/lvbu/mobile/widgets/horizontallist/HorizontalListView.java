/*
 * Lays adapter rows side by side and scrolls them by rebuilding the layout on each drag. The touch
 * handlers only change mOffsetX and request a layout. onLayout clamps that offset, moves every
 * child into the recycle queue, and adds back just the rows that cover the width from the first
 * visible position. The same queue supplies convert views to getView in both onMeasure and
 * onLayout. A data set change likewise only requests a layout.
 */
package wang.lvbu.mobile.widgets.horizontallist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * 横向列表: an AdapterView that lays its adapter's rows (HorizontalAdapter's heads) side by side
 * and scrolls them with a horizontal drag. Every row is taken to be as wide as the first one; rows
 * that leave the view are handed back to the adapter as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mOffsetX;               // how far the row is scrolled to the left
    private float mDownX, mLastX;
    private int mTouchSlop;
    /**
     * Holds views taken off in onLayout or measured in onMeasure, which are offered back to the
     * adapter as convert views. Only setAdapter clears it.
     */
    private LinkedList<View> mRecycled = new LinkedList<>();

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // A new adapter starts scrolled fully left. The old rows and the queue are dropped so none
        // of them reaches the new adapter as a convert view.
        mOffsetX = 0;
        removeAllViewsInLayout();
        mRecycled.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Without an exact height the view is as tall as its first row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Row 0 is built only to read its height. It goes back into the queue so the following
            // layout can reuse it.
            View child = mAdapter.getView(0, mRecycled.poll(), this);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mRecycled.add(child);
            setMeasuredDimension(getMeasuredWidth(), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass starts with no children, and every old row becomes a candidate convert
        // view.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int itemWidth = 0;
        int position = 0;
        int x = 0;
        while (position < mAdapter.getCount()) {
            // The loop starts at position 0 so the first row can be measured. Once that row's
            // width is known, position jumps to the first visible row.
            View child = mAdapter.getView(position, mRecycled.poll(), this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (itemWidth == 0) {
                // The first row fixes the width of all rows, which clamps the scroll and picks
                // the first visible position.
                itemWidth = Math.max(child.getMeasuredWidth(), 1);
                // With 10 rows 100 px wide in a 350 px view, the offset is held in 0..650, and an
                // offset of 230 makes row 2 the first one, drawn at x = -30. When all rows
                // together are narrower than the view, the bound is negative and the offset
                // becomes 0.
                mOffsetX = Math.max(0, Math.min(mOffsetX, mAdapter.getCount() * itemWidth - width));
                position = mOffsetX / itemWidth;
                x = position * itemWidth - mOffsetX;
                // Row 0 is then off screen, so it is recycled and the loop continues at the
                // computed position without incrementing.
                if (position > 0) {
                    removeViewInLayout(child);
                    mRecycled.add(child);
                    continue;
                }
            }
            child.layout(x, 0, x + itemWidth, height);
            x += itemWidth;
            position++;
            // Rows stop once they reach the right edge, so only visible rows exist as views.
            if (x >= width) {
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel past the touch slop takes the gesture. The parent is then
                // told not to intercept for the rest of it.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A leftward drag lowers x, so the offset grows and the rows move left. onLayout
                // clamps any overshoot.
                mOffsetX += (int) (mLastX - ev.getX());
                mLastX = ev.getX();
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always returning true keeps the rest of the gesture coming here, even when no row
        // consumed the down.
        return true;
    }
}
