package wang.lvbu.mobile.bean;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import wang.lvbu.mobile.constants.ConstantsValue;

/**
 * One row of the offline map download list: the map SDK's city record plus its download status
 * (ConstantsValue.MAP_*) and progress in percent. mkolSearchRecord and status are public because
 * the download screen reads and writes them directly.
 */
public class MKOLSearchRecord1 {
    public MKOLSearchRecord mkolSearchRecord;
    /**
     * Stays MAP_UNSTART until the offline map manager reports update info for the city.
     */
    public int status = ConstantsValue.MAP_UNSTART;
    private int progress;

    public MKOLSearchRecord getMkolSearchRecord() {
        return mkolSearchRecord;
    }

    public void setMkolSearchRecord(MKOLSearchRecord mkolSearchRecord) {
        this.mkolSearchRecord = mkolSearchRecord;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
