/*
 * Puts each adapter row inside a SwipeRow that can shift left to reveal its menu, and shares
 * touches between the list's scrolling and a row swipe. onInterceptTouchEvent and onTouchEvent
 * both try handleSwipe first and use the list's own handling only when it returns false. mTouchRow
 * and mOpenRow carry state across events: the row under the current gesture and the row left open.
 */
package wang.lvbu.mobile.widgets.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * SwipeMenuListView.java
 * <p/>
 * 侧滑菜单列表: a ListView whose rows slide left under a horizontal drag to show the buttons the
 * SwipeMenuCreator made for them. A drag past half the menu width leaves it open; a touch on
 * another row closes it. A tap on a button closes the menu and reports the row position, its
 * menu and the button index to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private int mStartOffset;
    private SwipeRow mTouchRow;     // row under the finger
    private SwipeRow mOpenRow;      // row whose menu is open

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The creator runs only when MenuAdapter builds a new row, so setting it later affects only
     * rows built after that.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter is wrapped before the list sees it, so every adapter row is shown
        // inside a SwipeRow.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting once a swipe starts takes the rest of the gesture away from views inside
        // the row.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Follows a horizontal drag on one row; returns true while the drag belongs to the row.
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // Outside any row, pointToPosition gives -1 and the index falls out of range, so
                // getChildAt yields null. mTouchRow is also null for views that are not SwipeRows.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // A down anywhere but the open row closes its menu. The down still goes on to the
                // list.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTouchRow == null) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                // A swipe starts only when horizontal travel passes the touch slop and exceeds
                // vertical travel. Once set, it lasts until up or cancel.
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Keeping the starting offset lets a drag on an already open row continue from
                    // its open position.
                    mStartOffset = mTouchRow.mOffset;
                    // The list stops its own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // dx is negative for a leftward drag, so the offset grows. A row open at 150
                    // px that is dragged 40 px right moves to 110.
                    mTouchRow.setOffset(mStartOffset - (int) dx);
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                // The row snaps to the nearer end: with a 160 px menu, releasing at 81 px opens it
                // fully and releasing at 80 px closes it.
                boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2;
                mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
                mOpenRow = open ? mTouchRow : null;
                // Consuming the up means the list's own handler never sees it, so the end of a
                // swipe is not taken as a row click.
                return true;
        }
        return false;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * One list row: the adapter's view with the menu buttons laid out to its right, both shifted
     * left by mOffset.
     */
    private class SwipeRow extends ViewGroup {
        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mMenuWidth;
        /**
         * Distance that content and menu are shifted left. setOffset keeps it in 0..mMenuWidth.
         */
        private int mOffset;
        /**
         * Set by getView on each bind, so a click reports the row's current position rather than
         * the one it was built for.
         */
        private int mPosition;

        SwipeRow(View content, SwipeMenu menu) {
            super(content.getContext());
            mContent = content;
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOffset(0);
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // The sum of the item widths, which is how far the row can open.
                mMenuWidth += item.getWidth();
            }
            addView(mContent);
            addView(mMenuView);
        }

        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            // Children are placed directly instead of requesting a layout, so each drag event
            // moves the row at once. Before the first layout the width is 0, and onLayout repeats
            // this once the size is known.
            layoutChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContent.getLayoutParams();
            // Content is forced to the list's width and uses its own height parameter, or wrap
            // content when it has none.
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = mContent.getMeasuredHeight();
            // The menu always has the content's height and is exactly as wide as its buttons.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren();
        }

        private void layoutChildren() {
            int width = getWidth();
            int height = getHeight();
            // With a 1080 px row, a 150 px menu and offset 150, the content spans -150..930 and
            // the menu spans 930..1080, ending at the right edge.
            mContent.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
        }
    }

    /**
     * Wraps the caller's adapter so each of its views sits in a SwipeRow; everything else is the
     * caller's adapter, so its notifyDataSetChanged reaches the list.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convert view is reused only when it is a SwipeRow. Its inner content goes to the
            // caller's adapter as that adapter's own convert view.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            // When the caller returns a view other than the row's content, the old row keeps its
            // child, so the new content gets a new row and a fresh menu.
            if (row == null || row.mContent != content) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(content, menu);
            }
            // Each bind resets the position and closes the menu, so a recycled row never appears
            // open at a new position.
            row.mPosition = position;
            row.setOffset(0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types come from the caller's adapter, so the list hands back only rows built
            // for the same type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
