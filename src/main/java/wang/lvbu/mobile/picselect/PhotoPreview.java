/*
 * The builder collects the paths and the start page in one Intent, and start opens
 * PhotoPagerActivity, which reads them back using these keys.
 */
package wang.lvbu.mobile.picselect;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 图片预览入口: starts PhotoPagerActivity for REQUEST_CODE on the given paths at the given page.
 * The paths left after deleting come back in PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPreview {

    /**
     * Differs from PhotoPicker.REQUEST_CODE, so a caller can tell the two results apart even
     * though both use the same result key.
     */
    public static final int REQUEST_CODE = 666;
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_CURRENT_ITEM = "current_item";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private Intent mIntent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /**
         * setPhotos must be called before this, because PhotoPagerActivity copies EXTRA_PHOTOS as
         * soon as it opens.
         */
        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPagerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
