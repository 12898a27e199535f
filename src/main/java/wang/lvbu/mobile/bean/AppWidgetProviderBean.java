/*
 * Serializable holder for a raw Set of ids and two int progress values, all read and written
 * through plain getters and setters with no checks.
 */
package wang.lvbu.mobile.bean;

import java.io.Serializable;
import java.util.Set;

public class AppWidgetProviderBean implements Serializable {

    /**
     * Raw Set with untyped elements; serializing this bean works only if the stored Set and
     * everything in it are serializable too.
     */
    private Set idsSet;
    private int currentProgress;
    private int sendProgress;

    public Set getIdsSet() {
        return idsSet;
    }

    public void setIdsSet(Set idsSet) {
        this.idsSet = idsSet;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int getSendProgress() {
        return sendProgress;
    }

    public void setSendProgress(int sendProgress) {
        this.sendProgress = sendProgress;
    }
}
