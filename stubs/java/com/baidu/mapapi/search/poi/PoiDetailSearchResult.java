/*
 * Stand-in for the Baidu search SDK's PoiDetailSearchResult (the Baidu map SDK can't be had here).
 * Named by the app's OnGetPoiSearchResultListener; the stand-in PoiSearch never produces one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
