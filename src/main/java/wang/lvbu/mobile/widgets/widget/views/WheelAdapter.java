package wang.lvbu.mobile.widgets.widget.views;

/**
 * Wheel adapter.       Wheel adapter
 */
public interface WheelAdapter {
    /**
     * 得到条目的项目数
     */
    public int getItemsCount();
    
    /**
     * 获得条目
     * @param index the item index   条目的项目
     * @return the wheel item text
     */
    public String getItem(int index);
    
    /**
     * 获取最大的条目的长度
     * @return the maximum length of item text
     */
    public int getMaximumLength();
}
