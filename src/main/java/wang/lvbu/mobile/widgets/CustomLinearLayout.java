package wang.lvbu.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 滑动监听布局: a LinearLayout that watches every touch on it and its children and reports the
 * press, each move as a slide in its main direction, and the release. Children keep their own
 * touches; a child that claims the drag (a SeekBar) stops the reports until the finger lifts.
 */
public class CustomLinearLayout extends LinearLayout {

    private setOnSlideListener mSetOnSlideListener;
    private float mDownX, mDownY;
    private float mLastX, mLastY;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmSetOnSlideListener(setOnSlideListener listener) {
        mSetOnSlideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        report(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The press was already reported by onInterceptTouchEvent, which every press passes.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            report(ev);
        }
        return true;
    }

    private void report(MotionEvent ev) {
        if (mSetOnSlideListener == null) {
            return;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mSetOnSlideListener.onActionDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                // The larger part of this step decides its direction; distance is measured from the
                // press, moveDistance is this step alone.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    if (dx > 0) {
                        mSetOnSlideListener.onLeftToRightSlide(mDownX, mDownY, Math.abs(x - mDownX), dx);
                    } else if (dx < 0) {
                        mSetOnSlideListener.onRightToLeftSlide(mDownX, mDownY, Math.abs(x - mDownX), -dx);
                    }
                } else if (dy > 0) {
                    mSetOnSlideListener.onTopToBottomSlide(mDownX, mDownY, Math.abs(y - mDownY), dy);
                } else {
                    mSetOnSlideListener.onBottomToTopSlide(mDownX, mDownY, Math.abs(y - mDownY), -dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSetOnSlideListener.onActionUp(mDownX, mDownY);
                break;
        }
    }

    public interface setOnSlideListener {
        void onLeftToRightSlide(float e1x, float e1y, float distance, float moveDistance);

        void onRightToLeftSlide(float e1x, float e1y, float distance, float moveDistance);

        void onTopToBottomSlide(float e1x, float e1y, float distance, float moveDistance);

        void onBottomToTopSlide(float e1x, float e1y, float distance, float moveDistance);

        void onActionUp(float e1x, float e1y);

        void onActionDown(float e1x, float e1y);
    }
}
