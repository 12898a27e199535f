package wang.lvbu.mobile.picselect.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片: an ImageView that fits its picture to the view, zooms it between 1x and 4x with two
 * fingers and pans it with one finger while zoomed. At 1x it leaves drags to its parent, so a
 * ViewPager around it can still turn pages.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private float mZoom = 1f;
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = zoom / mZoom;
                mZoom = zoom;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole picture centred at 1x. Waits for the view to have a size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mZoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Centres the picture where it is smaller than the view and keeps the view covered where it is
     * larger, then applies the matrix.
     */
    private void keepInside(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // follow a finger that stays down
                index = index == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mZoom > 1f) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInside(matrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }
}
