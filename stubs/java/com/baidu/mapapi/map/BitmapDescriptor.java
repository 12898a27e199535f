/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the Baidu map SDK can't be had here).
 * An image for a marker or an info window: a drawable resource or a View. The bitmap is made
 * when MapView first draws it (with the MapView's context) and then kept.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptor {

    final int resId;
    final View view;
    private Bitmap bitmap;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }

    /** The image as a bitmap, or null when it can't be made. */
    synchronized Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            try {
                if (view != null) {
                    bitmap = render(view);
                } else if (resId != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                }
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    private static Bitmap render(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec, spec);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
