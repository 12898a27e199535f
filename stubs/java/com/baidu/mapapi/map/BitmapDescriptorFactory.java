/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (the Baidu map SDK can't be had here).
 * Makes BitmapDescriptors from a drawable resource id or from a View.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(0, view);
    }
}
