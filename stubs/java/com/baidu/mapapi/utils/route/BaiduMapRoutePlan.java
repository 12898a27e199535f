/*
 * Stand-in for the Baidu map SDK's BaiduMapRoutePlan (the Baidu map SDK can't be had here).
 * openBaiduMapDrivingRoute hands the route to the Baidu map app (package com.baidu.BaiduMap) as
 * an ACTION_VIEW intent on its documented "baidumap://map/direction" URI: origin and destination
 * as "latlng:lat,lng|name:name", mode=driving, coord_type=bd09ll, src=the calling package.
 * With no end point it throws IllegalArgumentException; with no Baidu map app installed the
 * start fails with ActivityNotFoundException.
 */
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option == null || context == null || option.endPoint == null) {
            throw new IllegalArgumentException("route end point is missing");
        }
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (option.startPoint != null) {
            uri.append("origin=").append(place(option.startPoint, option.startName)).append('&');
        }
        uri.append("destination=").append(place(option.endPoint, option.endName))
                .append("&mode=driving&coord_type=bd09ll&src=").append(Uri.encode(context.getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static String place(LatLng point, String name) {
        String s = "latlng:" + point.latitude + "," + point.longitude;
        if (name != null && !name.isEmpty()) {
            s += "|name:" + name;
        }
        return Uri.encode(s, ":,|");
    }
}
