/*
 * Stand-in for the Baidu map SDK's MKOfflineMap (the Baidu map SDK can't be had here).
 * The offline map manager the app creates per screen: init registers the listener, destroy
 * unregisters it. The city list, installed maps and downloads are shared by all instances (see
 * OfflineDownloads): start, update, pause and remove change them, getUpdateInfo and getAllUpdateInfo
 * read them (copies; getAllUpdateInfo is null when no map is installed or downloading).
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {

    /** Listener event type: a download's state or progress changed; state is the city id. */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        OfflineDownloads.get().addListener(listener);
        return true;
    }

    public void destroy() {
        OfflineDownloads.get().removeListener(listener);
        listener = null;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return OfflineDownloads.get().cityList();
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return OfflineDownloads.get().info(cityID);
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return OfflineDownloads.get().allInfo();
    }

    /** Starts (or resumes) a city's download; false for an unknown or finished city. */
    public boolean start(int cityID) {
        return OfflineDownloads.get().start(cityID);
    }

    /** Downloads the newer version of a finished city's map; false when it has none. */
    public boolean update(int cityID) {
        return OfflineDownloads.get().update(cityID);
    }

    public boolean pause(int cityID) {
        return OfflineDownloads.get().pause(cityID);
    }

    public boolean remove(int cityID) {
        return OfflineDownloads.get().remove(cityID);
    }
}
