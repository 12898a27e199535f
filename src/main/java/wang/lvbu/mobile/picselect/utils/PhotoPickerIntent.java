/*
 * Static helpers that store photo-picker options as Intent extras under fixed keys: maximum count,
 * camera and GIF flags, column count and selected paths. Readers must use these exact key strings.
 */
package wang.lvbu.mobile.picselect.utils;

import android.content.Intent;

import java.util.ArrayList;

@Deprecated
public class PhotoPickerIntent {
	public static void setPhotoCount(Intent intent, int count) {
		intent.putExtra("MAX_COUNT", count);
	}
	
	public static void setShowCamera(Intent intent, boolean show) {
		intent.putExtra("SHOW_CAMERA", show);
	}
	
	public static void setShowGif(Intent intent, boolean show) {
		intent.putExtra("SHOW_GIF", show);
	}
	
	public static void setColumn(Intent intent, int column) {
		intent.putExtra("column", column);
	}
	
	public static void setSelected(Intent intent, ArrayList<String> selectedPath) {
		intent.putExtra("ORIGINAL_PHOTOS", selectedPath);
	}
}
