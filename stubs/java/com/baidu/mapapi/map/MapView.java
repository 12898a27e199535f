/*
 * Stand-in for the Baidu map SDK's MapView (the Baidu map SDK can't be had here).
 * A real FrameLayout (so layouts can inflate it) that shows its BaiduMap plainly, with no map
 * tiles: a status line (centre, zoom, marker and line counts), the polylines, the markers (their
 * icons, or dots), the location layer as a blue dot, "+"/"-" zoom buttons, and the info window as
 * a child view above its point (the app's own view when it has no parent, else its picture).
 * Touch: a tap on a marker reaches the marker click listener; a drag moves the centre and reports
 * start, change and finish to the status change listener; a tap on the info window calls its
 * click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private static final int DOT_RADIUS = 12;

    private final BaiduMap map;
    private final TextView statusLine;
    private final LinearLayout zoomControls;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final Handler main = new Handler(Looper.getMainLooper());
    private InfoWindow shownInfo;
    private View infoView;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);

        statusLine = new TextView(context);
        statusLine.setTextSize(10);
        statusLine.setTextColor(Color.DKGRAY);
        statusLine.setPadding(8, 4, 8, 4);
        addView(statusLine, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "-", -1f));
        addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        refresh();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        refresh();
    }

    /**
     * The body is empty, so pausing changes nothing here, whereas the SDK's MapView pauses its map
     * rendering in onPause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.destroy();
        refresh();
    }

    public void showZoomControls(boolean show) {
        runOnMain(() -> zoomControls.setVisibility(show ? VISIBLE : GONE));
    }

    // ---- drawing ----

    /** Redraws from the map's state; safe from any thread. */
    void refresh() {
        runOnMain(() -> {
            statusLine.setText(destroyed ? "map destroyed" : map.describe());
            syncInfoWindow();
            requestLayout();
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed) {
            return;
        }
        Projection projection = map.getProjection();
        for (Overlay overlay : map.overlaysInZOrder()) {
            if (overlay instanceof Polyline) {
                drawPolyline(canvas, projection, (Polyline) overlay);
            } else if (overlay instanceof Marker) {
                drawMarker(canvas, projection, (Marker) overlay);
            }
        }
        MyLocationData me = map.shownLocation();
        if (me != null) {
            Point p = projection.toScreenLocation(new LatLng(me.latitude, me.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x332196F3);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS * 3, paint);
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
        }
    }

    private void drawPolyline(Canvas canvas, Projection projection, Polyline line) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.width);
        paint.setColor(line.color);
        Point previous = null;
        for (LatLng point : line.points) {
            Point p = projection.toScreenLocation(point);
            if (previous != null) {
                canvas.drawLine(previous.x, previous.y, p.x, p.y, paint);
            }
            previous = p;
        }
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.icon != null ? marker.icon.getBitmap(getContext()) : null;
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y - DOT_RADIUS, DOT_RADIUS, paint);
        }
    }

    /** Where a marker is drawn (its icon's box, bottom centre on the point), with some slack. */
    Rect markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.icon != null ? marker.icon.getBitmap(getContext()) : null;
        int w = icon != null ? icon.getWidth() : DOT_RADIUS * 2;
        int h = icon != null ? icon.getHeight() : DOT_RADIUS * 2;
        int slack = touchSlop;
        return new Rect(p.x - w / 2 - slack, p.y - h - slack, p.x + w / 2 + slack, p.y + slack);
    }

    // ---- info window ----

    private void syncInfoWindow() {
        InfoWindow wanted = destroyed ? null : map.infoWindow();
        if (wanted == shownInfo) {
            return;
        }
        if (infoView != null) {
            removeView(infoView);
            infoView = null;
        }
        shownInfo = wanted;
        if (wanted == null) {
            return;
        }
        View v = null;
        if (wanted.descriptor != null && wanted.descriptor.view != null && wanted.descriptor.view.getParent() == null) {
            v = wanted.descriptor.view;
        } else if (wanted.descriptor != null) {
            ImageView image = new ImageView(getContext());
            Bitmap b = wanted.descriptor.getBitmap(getContext());
            if (b != null) {
                image.setImageBitmap(b);
            } else if (wanted.descriptor.resId != 0) {
                image.setImageResource(wanted.descriptor.resId);
            }
            v = image;
        }
        if (v == null) {
            return;
        }
        final InfoWindow window = wanted;
        v.setOnClickListener(view -> {
            if (window.listener != null) {
                window.listener.onInfoWindowClick();
            }
        });
        infoView = v;
        addView(v, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && shownInfo != null && shownInfo.position != null) {
            Point p = map.getProjection().toScreenLocation(shownInfo.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int bottomY = p.y + shownInfo.yOffset;
            infoView.layout(p.x - w / 2, bottomY - h, p.x - w / 2 + w, bottomY);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    map.gestureStart();
                }
                if (dragging) {
                    map.gestureMove(lastX, lastY, event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.gestureFinish();
                } else if (!map.tap(event.getX(), event.getY())) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.gestureFinish();
                }
                return true;
            // Events such as a second finger going down land here and are ignored, so this stub
            // has only one-finger drags: no pinch zoom or two-finger rotation, unlike the SDK's
            // MapView with its default gestures.
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Button zoomButton(Context context, String text, float step) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(v -> map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + step)));
        return b;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
