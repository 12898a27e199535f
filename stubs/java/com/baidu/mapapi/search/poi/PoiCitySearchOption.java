/*
 * Stand-in for the Baidu search SDK's PoiCitySearchOption (the Baidu map SDK can't be had here).
 * The city and keyword PoiSearch.searchInCity looks for.
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String city;
    String keyword;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
