/*
 * Stand-in for the Baidu map SDK's MKOfflineMapListener (the Baidu map SDK can't be had here).
 * Called on the main looper with (MKOfflineMap.TYPE_DOWNLOAD_UPDATE, cityID) whenever a
 * download's state or progress changes.
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
