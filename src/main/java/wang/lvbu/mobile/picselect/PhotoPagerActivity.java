/*
 * Callers reach this screen through PhotoPreview, which puts the paths and the start page into the
 * intent. onCreate copies the paths into mPhotos, builds the layout in code and binds
 * PhotoPagerAdapter to them. Deleting changes mPhotos and then tells the adapter, and the
 * indicator is redrawn after each page change or delete. Both exits go through finishWithResult,
 * so the caller always gets RESULT_OK.
 */
package wang.lvbu.mobile.picselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.picselect.widget.TouchImageView;

/**
 * 图片预览: pages through the given photos, each zoomable, showing "page/count". Delete drops the
 * shown photo; back, or deleting the last one, returns RESULT_OK with the photos left in
 * PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPagerActivity extends Activity {

    private ArrayList<String> mPhotos;
    private ViewPager mViewPager;
    private TextView mTvIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXTRA_PHOTOS must be set. Copying it means deletions change only this activity's list.
        mPhotos = new ArrayList<>(getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        mTvIndicator = new TextView(this);
        bar.addView(mTvIndicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btnDelete = new Button(this);
        btnDelete.setText(R.string.f_preview_delete);
        bar.addView(btnDelete);
        root.addView(bar);
        mViewPager = new ViewPager(this);
        // A view without an id does not get its state saved and restored by the framework.
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mViewPager.setAdapter(new PhotoPagerAdapter());
        // This runs after setAdapter so the page exists. It also runs before the listener is
        // added, so this first selection is not reported to it.
        mViewPager.setCurrentItem(getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // Draws the first label, because the initial setCurrentItem was not seen by the listener.
        updateIndicator();

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the photo on the shown page. With three photos on page 2, the photo at
                // index 1 goes and the old third photo becomes page 2, which reads "2/2".
                mPhotos.remove(mViewPager.getCurrentItem());
                // With nothing left, the screen closes at once instead of showing an empty pager.
                if (mPhotos.isEmpty()) {
                    finishWithResult();
                    return;
                }
                // Because getItemPosition returns POSITION_NONE, every page is rebuilt from the
                // shortened list.
                mViewPager.getAdapter().notifyDataSetChanged();
                updateIndicator();
            }
        });
    }

    private void updateIndicator() {
        // Pages are counted from 1, so index 0 of 4 photos shows "1/4".
        mTvIndicator.setText((mViewPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(mPhotos));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; finishWithResult does the finishing, so back also returns
        // RESULT_OK.
        finishWithResult();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(PhotoPagerActivity.this);
            ImageManager.getInstance().displayImage("file://" + mPhotos.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt after a delete, since every later page moved down by one
            return POSITION_NONE;
        }
    }
}
