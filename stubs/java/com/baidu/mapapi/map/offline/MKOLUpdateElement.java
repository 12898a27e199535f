/*
 * Stand-in for the Baidu map SDK's MKOLUpdateElement (the Baidu map SDK can't be had here).
 * The download state of one offline map: status (the constants below), ratio (percent done),
 * size (bytes downloaded), serversize (bytes in all) and update (a newer version is on the
 * server). MKOfflineMap hands out copies, so the app may change them freely.
 */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

    public static final int UNDEFINED = 0;
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int status;
    public int ratio;
    public long size;
    public long serversize;
    public boolean update;

    MKOLUpdateElement copy() {
        MKOLUpdateElement c = new MKOLUpdateElement();
        c.cityID = cityID;
        c.cityName = cityName;
        c.status = status;
        c.ratio = ratio;
        c.size = size;
        c.serversize = serversize;
        c.update = update;
        return c;
    }
}
