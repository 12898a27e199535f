package wang.lvbu.mobile.widgets.widget.views;

/**
 * Wheel item click listener interface
 * 点击Wheel Item的监听器接口
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 点击条目的回调方法
     * @param wheel the wheel view    wheel View
     * @param itemIndex the index of clicked item    点击内容的索引数
     */
    public void onItemClicked(WheelView wheel, int itemIndex);
}
