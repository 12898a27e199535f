/*
 * Selection contract used to count, toggle, clear and query the selection state of photos.
 */
package wang.lvbu.mobile.picselect.event;

import wang.lvbu.mobile.picselect.entity.Photo;

public interface Selectable {
	int getSelectedItemCount();

	void toggleSelection(Photo photo);

	void clearSelection();

	boolean isSelected(Photo photo);
}
