/*
 * Stand-in for the Baidu map SDK's MKOLSearchRecord (the Baidu map SDK can't be had here).
 * One region of the offline city list (stubs/data/baidu_offline_cities.json): id, name, map size
 * in bytes and, for a province, its cities (null for a city).
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public long size;
    public ArrayList<MKOLSearchRecord> childCities;
}
