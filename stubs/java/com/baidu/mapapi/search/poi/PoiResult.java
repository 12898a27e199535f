/*
 * Stand-in for the Baidu search SDK's PoiResult (the Baidu map SDK can't be had here).
 * The places PoiSearch.searchInCity found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        this.error = error;
        this.pois = pois;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPoiNum() {
        return pois == null ? 0 : pois.size();
    }
}
