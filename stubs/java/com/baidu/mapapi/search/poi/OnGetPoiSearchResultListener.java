/*
 * Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener (the Baidu map SDK can't be had
 * here). PoiSearch calls onGetPoiResult on the main looper; the other callbacks are declared
 * because the app implements them.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
