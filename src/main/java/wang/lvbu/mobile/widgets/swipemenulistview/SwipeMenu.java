package wang.lvbu.mobile.widgets.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * SwipeMenu.java
 * <p/>
 * 侧滑菜单: the buttons a SwipeMenuCreator adds to one row, in the order they are added, which is
 * the index reported on a click.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
