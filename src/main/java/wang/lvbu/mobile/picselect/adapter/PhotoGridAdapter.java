/*
 * Turns a list of Photo objects into recycled grid cells and keeps the selection as a list of file
 * paths that the adapter edits in place, so the list the caller passed in sees every toggle and
 * clear. Grid positions shift by one when the camera cell is on. Each bind re-reads the selection
 * and re-installs the click handlers. A click asks the check listener before changing the list,
 * then redraws the grid.
 */
package wang.lvbu.mobile.picselect.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.picselect.entity.Photo;
import wang.lvbu.mobile.picselect.event.OnItemCheckListener;
import wang.lvbu.mobile.picselect.event.OnPhotoClickListener;
import wang.lvbu.mobile.picselect.event.Selectable;

/**
 * 图片网格适配器: square cells of the gallery's photos, each with a check box, after a camera cell
 * when showCamera is set. Ticking a box or tapping a photo asks the OnItemCheckListener and, if it
 * agrees, toggles the selection; a tap on the camera cell goes to the OnPhotoClickListener.
 */
public class PhotoGridAdapter extends BaseAdapter implements Selectable {

    private Context context;
    /**
     * Backing list for photo cells; grid position p maps to index p - 1 when the camera cell
     * leads, otherwise to p.
     */
    private List<Photo> photos;
    /**
     * Held by reference, not copied, so toggleSelection and clearSelection change the caller's
     * list; it is keyed by path, so two Photo objects with the same path share one selection
     * state.
     */
    private ArrayList<String> selectedPaths;
    private boolean showCamera;
    /**
     * Height in pixels given to every cell; the width follows the grid column.
     */
    private int cellSize;
    private OnItemCheckListener onItemCheckListener;
    private OnPhotoClickListener onPhotoClickListener;

    public PhotoGridAdapter(Context context, List<Photo> photos, ArrayList<String> selectedPaths, boolean showCamera, int cellSize) {
        this.context = context;
        this.photos = photos;
        this.selectedPaths = selectedPaths;
        this.showCamera = showCamera;
        this.cellSize = cellSize;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    /**
     * Returns a copy, so callers can keep or change it without touching the adapter's selection.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        return new ArrayList<>(selectedPaths);
    }

    private boolean isCamera(int position) {
        return showCamera && position == 0;
    }

    @Override
    public int getCount() {
        // Example: 5 photos with the camera cell gives 6 positions, 0 being the camera.
        return photos.size() + (showCamera ? 1 : 0);
    }

    @Override
    public Photo getItem(int position) {
        // Position 3 with the camera cell reads photos.get(2); the camera position returns null,
        // which getView uses to pick the camera layout.
        return isCamera(position) ? null : photos.get(showCamera ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells are built in code: a full-size image with a check box pinned top right, their
        // views kept in a ViewHolder tag so recycled cells need no lookup.
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            holder = new ViewHolder();
            holder.imgPhoto = new ImageView(context);
            cell.addView(holder.imgPhoto, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            holder.chkSelected = new CheckBox(context);
            cell.addView(holder.chkSelected, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything below runs on every bind, new or recycled, because a recycled cell still
        // carries the previous position's image, check state, visibility and listeners.
        final Photo photo = getItem(position);
        if (photo == null) {
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER);
            ImageManager.getInstance().cancelDisplayTask(holder.imgPhoto);
            holder.imgPhoto.setImageResource(android.R.drawable.ic_menu_camera);
            holder.chkSelected.setVisibility(View.GONE);
            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoClickListener != null) {
                        onPhotoClickListener.onClick(v, position, showCamera);
                    }
                }
            });
        } else {
            holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The path is turned into a file URI for the image loader.
            ImageManager.getInstance().displayImage("file://" + photo.getPath(), holder.imgPhoto);
            holder.chkSelected.setVisibility(View.VISIBLE);
            // Set from selectedPaths rather than left from the old cell, so scrolling cannot show
            // another photo's tick.
            holder.chkSelected.setChecked(isSelected(photo));
            View.OnClickListener checkClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = isSelected(photo);
                    // The listener sees the state and count from before the toggle and can refuse
                    // it, for example to cap how many are picked; with no listener every click
                    // toggles.
                    if (onItemCheckListener == null || onItemCheckListener.OnItemCheck(position, photo, selected, getSelectedItemCount())) {
                        toggleSelection(photo);
                    }
                    // the box shows the selection, whatever the click did to it
                    notifyDataSetChanged();
                }
            };
            holder.chkSelected.setOnClickListener(checkClick);
            // The box and the picture share one handler, so tapping either one toggles the same
            // photo.
            holder.imgPhoto.setOnClickListener(checkClick);
        }
        return convertView;
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPaths.size();
    }

    @Override
    public void toggleSelection(Photo photo) {
        // remove reports whether the path was there: present means unselect, absent means add it
        // to the end.
        if (!selectedPaths.remove(photo.getPath())) {
            selectedPaths.add(photo.getPath());
        }
    }

    @Override
    public void clearSelection() {
        selectedPaths.clear();
    }

    @Override
    public boolean isSelected(Photo photo) {
        return selectedPaths.contains(photo.getPath());
    }

    class ViewHolder {
        private ImageView imgPhoto;
        private CheckBox chkSelected;
    }
}
