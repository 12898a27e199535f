/*
 * Full-screen pager for browsing the image URLs passed in the intent. initView builds one
 * TouchImageView per URL up front and hands them to a PagerAdapter that only attaches and detaches
 * those same views. A Volley ImageLoader fetches pictures only for the starting page and for each
 * page the user selects, so unvisited pages stay empty. mCurrentIndex, mPortraitURL and mImageView
 * form the current-page state that loadImage reads, so they must be set together before each call.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.picselect.widget.TouchImageView;
import wang.lvbu.mobile.widgets.showpic.BitmapCache;

public class BrowseImagesActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * One view per URL, in the same order as mPicList; the adapter's count and positions come from
     * this list.
     */
    private List<TouchImageView> mImageViews;

    private ImageLoader mImageLoader;
    private Intent mIntent;
    private List<String> mPicList;
    private TextView mPageView;

    private int mCurrentIndex = 0;
    private TouchImageView mImageView;
    private String mPortraitURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_images);
        initView();
    }

    @Override
    protected void initView() {

        setLeftReturn();
        //显示标题
        TitleManager.showTitle(BrowseImagesActivity.this,
                new int[] { TitleManager.COMMON }, getString(R.string.imageBrowser_imageBrowser), 0, 0);

        mIntent = getIntent();
        // The picList and position extras are required: an absent list or an index outside it
        // fails at the first get below.
        mPicList =  (List<String>) mIntent.getSerializableExtra("picList");
        mCurrentIndex = mIntent.getIntExtra("position", 0);

        // BitmapCache serves as the loader's image cache, backed by the app-wide request queue.
        mImageLoader = new ImageLoader(App.getInstance().getRequestQueue(), new BitmapCache());
        mImageViews = new ArrayList<TouchImageView>();
        for (int i = 0; i < mPicList.size(); i++) {
            TouchImageView imageView = new TouchImageView(BrowseImagesActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            mImageViews.add(imageView);
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new ImageAdapter());
        mViewPager.setOnPageChangeListener(new ImageChangeListener());
        mPageView = (TextView) findViewById(R.id.tv);
        // The counter is 1-based, e.g. index 2 of 5 shows "3/5".
        mPageView.setText((mCurrentIndex + 1) + "/" + mPicList.size());

        mPortraitURL = mPicList.get(mCurrentIndex);
        mImageView = mImageViews.get(mCurrentIndex);


        loadImage();
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    public void loadImage() {
        // The same mipmap is used as both the loading placeholder and the error image.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,
                R.mipmap.ic_comm_default_unload, R.mipmap.ic_comm_default_unload);
        // The listener was bound to the view current at this call, so a later page change does not
        // redirect this request's bitmap.
        mImageLoader.get(mPortraitURL, listener);
        mPageView.setText((mCurrentIndex + 1) + "/" + mPicList.size());
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews.get(position));
            return mImageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class ImageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The state is updated before loadImage so it loads the selected URL into the selected
            // view.
            mCurrentIndex = position;
            mPortraitURL = mPicList.get(position);
            mImageView =mImageViews.get(position);
            loadImage();
        }
    }
}
