/*
 * A caller chains the builder's setters, which store the options in one Intent, and then calls
 * start. That opens PhotoPickerActivity, which reads the options back from the intent.
 */
package wang.lvbu.mobile.picselect;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import wang.lvbu.mobile.picselect.utils.PhotoPickerIntent;

/**
 * 图片选择入口: builds the request for PhotoPickerActivity and starts it for REQUEST_CODE. The
 * picked paths come back in the KEY_SELECTED_PHOTOS extra.
 */
public class PhotoPicker {

    /**
     * Callers compare this in onActivityResult. It differs from PhotoPreview's 666, so the two
     * results can be told apart.
     */
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        /**
         * One intent collects every setting, so the setters can be called in any order before
         * start.
         */
        private Intent mIntent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            PhotoPickerIntent.setPhotoCount(mIntent, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            PhotoPickerIntent.setShowCamera(mIntent, showCamera);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            PhotoPickerIntent.setSelected(mIntent, selected);
            return this;
        }

        /**
         * The target class is set only here, which lets the builder be made without an Activity.
         */
        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
