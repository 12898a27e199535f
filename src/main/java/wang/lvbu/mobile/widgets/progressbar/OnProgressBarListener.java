package wang.lvbu.mobile.widgets.progressbar;

/**
 * Reports progress together with its maximum, so listeners can compute the ratio.
 */
public interface OnProgressBarListener {

    /**
     * 进度改变事件
     * @param progress 当前进度
     * @param max 最大进度
     */
    public void onProgressChange(int progress, int max);
}
