package wang.lvbu.mobile.widgets.swipemenulistview;

/**
 * SwipeMenuCreator.java
 * <p/>
 * SwipeMenu创建器
 */
public interface SwipeMenuCreator {
    /**
     * 定制SwipeMenu
     */
    public void create(SwipeMenu menu);
}
