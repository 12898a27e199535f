package wang.lvbu.mobile.widgets.widget.views;

/**
 *Wheel scrolled listener interface.      滚轮滚动监听器接口<br>
 * The onScrollingStarted() and onScrollingFinished() methods are called
 * when the wheel starts and finishes scrolling
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始的时候调用的方法
     */
    public void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束的时候调用的方法
     */
    public void onScrollingFinished(WheelView wheel);
}
