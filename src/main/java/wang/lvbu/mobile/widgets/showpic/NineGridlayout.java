/*
 * Shows up to nine picture URLs as square image views and opens a browser activity when one is
 * tapped. setImagesData keeps the first nine URLs, chooses two columns for exactly four pictures
 * and three otherwise, and adds one image view per URL. onMeasure sizes every cell from the
 * available width. onLayout places the children in row-major order using their measured width.
 */
package wang.lvbu.mobile.widgets.showpic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.activity.BrowseImagesActivity;
import wang.lvbu.mobile.manager.ImageManager;

/**
 * 九宫格图片: shows up to nine pictures in a grid of three columns (one picture alone takes two
 * thirds of the width, four take two columns). Tapping a picture opens BrowseImagesActivity on the
 * whole list at that picture.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private int mGap;
    private int mColumns = 3;
    private List<String> mUrls = new ArrayList<>();

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setImagesData(List<String> urls, final Context context) {
        // The URLs are copied into a new list, so later changes to the caller's list leave the
        // grid unchanged.
        mUrls = new ArrayList<>(urls.subList(0, Math.min(urls.size(), MAX_COUNT)));
        mColumns = mUrls.size() == 4 ? 2 : 3;
        removeAllViews();
        for (int i = 0; i < mUrls.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrowseImagesActivity.class);
                    // A fresh copy of the list and the tapped index go out under the extras
                    // "picList" and "position".
                    intent.putExtra("picList", new ArrayList<>(mUrls));
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            addView(imageView);
            ImageManager.getInstance().displayImage(mUrls.get(i), imageView, ImageManager.getSceneryOptions());
        }
    }

    private int cellSize(int width) {
        if (mUrls.size() == 1) {
            // A lone picture gets a larger cell: 200 px square in 300 px of width. Any other count
            // gets (300 - 8) / 3 = 97 px when the 4 dp gap is 8 px.
            return width * 2 / 3;
        }
        // The cell is still a third of the width with two columns, so four pictures leave the
        // third column empty.
        return (width - 2 * mGap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width - getPaddingLeft() - getPaddingRight());
        // This rounds up: 5 pictures in 3 columns make 2 rows, and 4 pictures in 2 columns make 2
        // rows.
        int rows = (mUrls.size() + mColumns - 1) / mColumns;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // With no pictures the content height is zero and only the padding remains.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child was measured to the same square, so its width gives the step between
            // columns and between rows.
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % mColumns) * (cell + mGap);
            int top = getPaddingTop() + (i / mColumns) * (cell + mGap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
