/*
 * Draws a thin bar split at the progress point: the reached part, then the percentage text in a
 * gap, then the unreached part. setProgress clamps the value, redraws and reports the clamped
 * value with the max. onMeasure makes the height fit the taller of the text and the bar.
 */
package wang.lvbu.mobile.widgets.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 数字进度条: a thin bar whose reached part is followed by the percentage text and then the
 * unreached part. Each progress change is reported to the OnProgressBarListener.
 */
public class NumberProgressBar extends View {

    private int mMax = 100;
    private int mProgress;
    private Paint mReachedPaint;
    private Paint mUnreachedPaint;
    private Paint mTextPaint;
    private float mBarHeight;
    private float mTextGap;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int reachedColor = Color.rgb(66, 145, 241);
        mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReachedPaint.setColor(reachedColor);
        mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnreachedPaint.setColor(Color.rgb(204, 204, 204));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(reachedColor);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mBarHeight = 2 * density;
        mTextGap = 3 * density;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // The clamp uses the current max, and setMax does not reclamp a stored progress. The
        // listener is called on every call, even when the value is unchanged.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(mProgress, mMax);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
        // The width is whatever the parent offers. The height is the text height or the 2 dp bar,
        // whichever is taller, plus the vertical padding.
        int height = Math.max(textHeight, (int) mBarHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The text and both gaps move along the track so that the whole group still fits at full
        // progress. With 200 px between the paddings, 30 px of text, 3 px gaps and progress 50 of
        // 100, the text starts at left + (200 - 30 - 6) * 50 / 100 = left + 82.
        float textStart = left + (right - left - textWidth - 2 * mTextGap) * mProgress / mMax;
        // At zero progress no reached part is drawn, and the text begins at the left padding.
        if (mProgress > 0) {
            canvas.drawRect(left, centerY - mBarHeight / 2, textStart, centerY + mBarHeight / 2, mReachedPaint);
        }
        canvas.drawText(text, textStart + mTextGap, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + 2 * mTextGap;
        // Near full progress there is no room left after the text, so the unreached part is
        // skipped.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
