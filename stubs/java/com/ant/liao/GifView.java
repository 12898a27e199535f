/*
 * Stand-in for com.ant.liao.GifView (a GIF view library that can't be had here). Small working
 * replacement: a View that shows the image resource given to setGifImage. A GIF is played with
 * android.graphics.Movie where the platform can decode it; otherwise (or for a still image) the
 * first frame is decoded with BitmapFactory and drawn. Usable from XML layouts.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private Movie movie;
    private Bitmap frame;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifImage(int resId) {
        movie = null;
        frame = null;
        movieStart = 0;
        byte[] data = readResource(resId);
        if (data != null) {
            try {
                Movie m = Movie.decodeByteArray(data, 0, data.length);
                if (m != null && m.width() > 0 && m.height() > 0) movie = m;
            } catch (Throwable ignored) {
                // no native GIF decoder on this host: fall back to the first frame
            }
            if (movie == null) frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        requestLayout();
        invalidate();
    }

    private byte[] readResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private int imageWidth() {
        return movie != null ? movie.width() : frame != null ? frame.getWidth() : 0;
    }

    private int imageHeight() {
        return movie != null ? movie.height() : frame != null ? frame.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = imageWidth() + getPaddingLeft() + getPaddingRight();
        int h = imageHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int iw = imageWidth();
        int ih = imageHeight();
        if (iw <= 0 || ih <= 0) return;
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availW <= 0 || availH <= 0) return;
        float scale = Math.min(1f, Math.min((float) availW / iw, (float) availH / ih));
        int save = canvas.save();
        canvas.translate(getPaddingLeft() + (availW - iw * scale) / 2f,
                getPaddingTop() + (availH - ih * scale) / 2f);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) movieStart = now;
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
            canvas.restoreToCount(save);
            if (duration > 0 && getVisibility() == VISIBLE) postInvalidateOnAnimation();
        } else {
            canvas.drawBitmap(frame, 0, 0, null);
            canvas.restoreToCount(save);
        }
    }
}
