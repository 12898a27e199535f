/*
 * Keeps a window of row views in an unattached LinearLayout and paints it onto the wheel's own
 * canvas, shifted so the current row lands between the two lines. Every change of mCurrentItem or
 * mScrollOffset ends in rebuild, which refills that window once the view has a width and then
 * redraws. onMeasure builds the rows first, so the row height is known before the wheel sizes
 * itself. Touch input feeds scroll while dragging and setCurrentItem on release or tap, and
 * changeCurrentItem is where the index is clamped and the changing listeners are called.
 */
package wang.lvbu.mobile.widgets.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.widgets.widget.adapters.WheelViewAdapter;

/**
 * 滚轮: shows visibleItems rows of its WheelViewAdapter with the current item in the middle between
 * two lines. Dragging moves the rows and changes the current item row by row; on release it snaps
 * to the nearest row. A tap on a row above or below the middle moves to that row. Changes of the
 * current item go to the changing listeners, the start and end of each move to the scrolling
 * listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter mAdapter;
    /**
     * Adapter index of the row shown in the middle; it starts at 0 and changeCurrentItem keeps it
     * within 0 to count - 1.
     */
    private int mCurrentItem;
    private int mVisibleItems = 5;
    /**
     * Height of one row, taken from the first built row; onDraw, scroll and the tap handling all
     * multiply or divide by it.
     */
    private int mItemHeight;
    /** how far the rows are dragged down from rest, less than one row */
    private int mScrollOffset;
    /** the rows drawn, from mFirstItem to two past the visible ones, off the view tree */
    private LinearLayout mItemsLayout;
    /**
     * Adapter index of the first row in mItemsLayout, mCurrentItem minus half; it may be negative,
     * and such rows are built empty.
     */
    private int mFirstItem;
    /**
     * Row views from the last build, handed back to the adapter as cachedView so rows are not
     * inflated again.
     */
    private List<View> mRecycled = new ArrayList<>();

    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    /**
     * mDownY tests the slop against the touch-down point; mLastY gives each move its own delta.
     */
    private float mDownY, mLastY;
    /**
     * True from the move that passes the slop until up or cancel; on release it decides between
     * snapping and a tap.
     */
    private boolean mScrolling;
    private int mTouchSlop;
    private Paint mLinePaint;

    /**
     * Any change the adapter reports refills the rows around the current index.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.LTGRAY);
        // Lines are one density-independent pixel thick.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        // Only remeasures; the number of rows built follows from it on the next buildItems.
        mVisibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        // Old rows and recycled views are dropped so views from the previous adapter are never
        // handed to the new one as cachedView.
        mItemsLayout.removeAllViews();
        mRecycled.clear();
        mScrollOffset = 0;
        requestLayout();
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // A jump leaves no drag offset; the index is clamped, so setCurrentItem(-3) with items
        // present lands on 0.
        mScrollOffset = 0;
        changeCurrentItem(index);
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        // With no adapter or no items the call does nothing; otherwise, with 10 items, index 12
        // becomes 9, and the listeners hear only a real change, with the old and the new index.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void rebuild() {
        // Before the first layout the width is 0, so only a redraw is asked for and onMeasure
        // builds the rows later.
        if (getWidth() > 0) {
            buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        }
        invalidate();
    }

    /**
     * Fills mItemsLayout with the rows around the current item, reusing the previous row views.
     */
    private void buildItems(int widthSpec) {
        // Old rows go to the recycle list first; each row built below takes one from its front.
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            mRecycled.add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // One more row than shown is built on each side so a row slid in by mScrollOffset is
        // already there. With 5 visible and current 7: half 3, rows 4 to 10, seven in all,
        // mFirstItem 4.
        int half = mVisibleItems / 2 + 1;
        mFirstItem = mCurrentItem - half;
        for (int i = mFirstItem; i <= mCurrentItem + half; i++) {
            View cached = mRecycled.isEmpty() ? null : mRecycled.remove(0);
            // Indices before 0 or past the last item get an empty row, so the first and last items
            // can still sit in the middle.
            View row = i >= 0 && i < mAdapter.getItemsCount()
                    ? mAdapter.getItem(i, cached, mItemsLayout)
                    : mAdapter.getEmptyItem(cached, mItemsLayout);
            mItemsLayout.addView(row);
        }
        // An unspecified height lets the rows take their natural heights; measure and layout are
        // called by hand because mItemsLayout is never attached.
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
        // The first row's height is used as the height of every row.
        mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
        if (mItemHeight == 0) {
            // rows without any height still need one, or the wheel could not be dragged
            mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems(widthMeasureSpec);
        // Wants mVisibleItems rows of height, e.g. 5 rows of 40 px ask for 200, which resolveSize
        // may cut to the parent's limit.
        setMeasuredDimension(resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are built again with the final width as an exact spec.
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        // Top of the middle slot.
        int centerTop = (getHeight() - mItemHeight) / 2;
        canvas.save();
        // Row index half in the layout is the current item; moving up by half rows puts it at
        // centerTop, then the drag offset moves it down. Height 200, row 40, half 3: centerTop 80,
        // shift 80 - 120 = -40 plus the offset.
        canvas.translate(0, centerTop + mScrollOffset - (mCurrentItem - mFirstItem) * mItemHeight);
        mItemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return true;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the slop are not a drag, so a tap stays a tap.
                if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    notifyScrollingStarted();
                }
                if (mScrolling) {
                    scroll((int) (y - mLastY));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    // snap to the nearest row
                    int step = Math.abs(mScrollOffset) > mItemHeight / 2 ? (mScrollOffset > 0 ? -1 : 1) : 0;
                    // More than half a row dragged down goes to the row before, up to the row
                    // after: with rows of 40, offset 25 gives step -1 and offset -15 gives 0;
                    // setCurrentItem clears the offset.
                    setCurrentItem(mCurrentItem + step);
                    notifyScrollingFinished();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Rounding the distance from the center by the row height gives the tapped
                    // row: height 200, row 40, y 170 gives 70 / 40 = 1.75, so 2 rows down.
                    float fromCenter = y - getHeight() / 2f;
                    int rows = Math.round(fromCenter / mItemHeight);
                    // A tap on the middle row fires no scroll events.
                    if (rows != 0) {
                        notifyScrollingStarted();
                        setCurrentItem(mCurrentItem + rows);
                        notifyScrollingFinished();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Moves the rows by dy; every whole row passed changes the current item.
     */
    private void scroll(int dy) {
        // Dragging down makes the offset positive and brings earlier items to the middle, so each
        // whole row passed lowers the index. Row 40, offset 30 plus dy 25 is 55: rows 1, current 7
        // becomes 6, offset 15.
        mScrollOffset += dy;
        int rows = mScrollOffset / mItemHeight;
        if (rows != 0) {
            int old = mCurrentItem;
            changeCurrentItem(mCurrentItem - rows);
            // Subtracts only the rows actually moved, so at an end, where the clamped index does
            // not change, the whole offset stays and the check below clears it.
            mScrollOffset -= (old - mCurrentItem) * mItemHeight;
        }
        // no pulling past the first or the last item
        if ((mCurrentItem == 0 && mScrollOffset > 0)
                || (mCurrentItem == mAdapter.getItemsCount() - 1 && mScrollOffset < 0)) {
            mScrollOffset = 0;
        }
        rebuild();
    }

    private void notifyScrollingStarted() {
        // Called around both drags and taps.
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
