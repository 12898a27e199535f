package wang.lvbu.mobile.widgets.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * SwipeMenuItem.java
 * <p/>
 * 侧滑菜单项: one button of a SwipeMenu with its background, width in px, title, title size in sp
 * and title colour.
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;

    /** The context is not needed by the item; the row that shows it supplies its own. */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
