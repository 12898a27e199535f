/*
 * Draws a horizontal progress bar with its whole-number percentage in white text at its centre.
 * The constructor builds the paint once and every draw reuses it.
 */
package wang.lvbu.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条: a horizontal ProgressBar that writes its percentage in its middle.
 */
public class MyProgress extends ProgressBar {

    private Paint mPaint;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic truncates, so progress 37 of max 120 gives 3700 / 120 = 30, shown as
        // "30%".
        String text = getProgress() * 100 / getMax() + "%";
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on the view's middle.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, mPaint);
    }
}
