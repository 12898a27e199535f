/*
 * Click callback that receives the view, its position and the camera-shown flag.
 */
package wang.lvbu.mobile.picselect.event;

import android.view.View;

public interface OnPhotoClickListener {
	void onClick(View view, int position, boolean showCamera);
}
