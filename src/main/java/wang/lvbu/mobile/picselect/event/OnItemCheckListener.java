/*
 * Callback that receives a photo's position, its selection state and the current selected count.
 */
package wang.lvbu.mobile.picselect.event;

import wang.lvbu.mobile.picselect.entity.Photo;

public interface OnItemCheckListener {
        boolean OnItemCheck(int position, Photo photo, boolean isSelected, int selectedItemCount);
}
