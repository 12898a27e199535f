/*
 * onCreate reads the options from the intent, loads the gallery list and hands it to
 * PhotoGridAdapter along with the starting selection. The adapter keeps the selection. Two
 * listeners hook it up: the check listener enforces mMaxCount and updates the Done label, and the
 * photo click listener starts the camera flow. That flow goes permission check, then takePhoto,
 * which makes the gallery entry in mCaptureUri, then onActivityResult, which adds the new photo to
 * the front of mPhotos and ticks it if there is room.
 */
package wang.lvbu.mobile.picselect;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.picselect.adapter.PhotoGridAdapter;
import wang.lvbu.mobile.picselect.entity.Photo;
import wang.lvbu.mobile.picselect.event.OnItemCheckListener;
import wang.lvbu.mobile.picselect.event.OnPhotoClickListener;

/**
 * 图片选择: a grid of the gallery's pictures, newest first, where up to MAX_COUNT can be ticked,
 * starting from ORIGINAL_PHOTOS. The camera cell takes a new picture and ticks it. Done returns
 * RESULT_OK with the ticked paths in PhotoPicker.KEY_SELECTED_PHOTOS; back returns nothing.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * Request codes that tell the camera result apart from the permission answer.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private int mMaxCount;
    private List<Photo> mPhotos;
    private PhotoGridAdapter mAdapter;
    private Button mBtnDone;
    /**
     * The gallery entry made before the camera starts. It is kept until the result comes back, so
     * that handler can read the entry or delete it.
     */
    private Uri mCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults when an extra is missing: at most 9 photos, camera cell shown and 3 columns.
        mMaxCount = intent.getIntExtra("MAX_COUNT", 9);
        boolean showCamera = intent.getBooleanExtra("SHOW_CAMERA", true);
        int column = intent.getIntExtra("column", 3);
        ArrayList<String> selected = new ArrayList<>();
        ArrayList<String> original = intent.getStringArrayListExtra("ORIGINAL_PHOTOS");
        if (original != null) {
            selected.addAll(original);
        }
        mPhotos = loadPhotos(intent.getBooleanExtra("SHOW_GIF", false));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(R.string.f_picker_title);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mBtnDone = new Button(this);
        bar.addView(mBtnDone);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(column);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Cells are square and fill the width, so a 1080 px wide screen with 3 columns gives 360
        // px cells.
        int cellSize = getResources().getDisplayMetrics().widthPixels / column;
        mAdapter = new PhotoGridAdapter(this, mPhotos, selected, showCamera, cellSize);
        mAdapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean OnItemCheck(int position, Photo photo, boolean isSelected, int selectedItemCount) {
                // isSelected and selectedItemCount describe the state before this tap. With
                // mMaxCount 9 and 9 ticked, ticking another is refused with a toast and false.
                // Unticking is always allowed.
                if (!isSelected && selectedItemCount >= mMaxCount) {
                    Toast.makeText(PhotoPickerActivity.this, getString(R.string.f_picker_max, mMaxCount), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The label shows the count after the tap, so unticking one of 3 shows 2.
                updateDone(selectedItemCount + (isSelected ? -1 : 1));
                return true;
            }
        });
        mAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onClick(View view, int position, boolean showCamera) {
                // Without the camera permission it is requested first, and takePhoto then runs
                // from onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(PhotoPickerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(PhotoPickerActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        grid.setAdapter(mAdapter);
        // Shows the count of the ORIGINAL_PHOTOS already ticked before any tap.
        updateDone(mAdapter.getSelectedItemCount());
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mAdapter.getSelectedPhotoPaths());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void updateDone(int count) {
        mBtnDone.setText(getString(R.string.f_picker_done, count, mMaxCount));
    }

    /**
     * The gallery's pictures, newest first; GIFs only when showGif.
     */
    private List<Photo> loadPhotos(boolean showGif) {
        List<Photo> photos = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                showGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is the id and column 1 the file path, in the order of the projection.
                photos.add(new Photo(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return photos;
    }

    /**
     * Asks the camera app for a picture stored in a new gallery entry.
     */
    private void takePhoto() {
        // Inserting empty values creates the gallery entry, and the camera app writes the picture
        // into it through EXTRA_OUTPUT.
        mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera's result is handled here, and only while an entry exists for it.
        if (requestCode != REQUEST_TAKE_PHOTO || mCaptureUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // When the capture did not finish, the empty entry is deleted so no blank item is left
            // in the gallery.
            getContentResolver().delete(mCaptureUri, null, null);
            return;
        }
        Cursor cursor = getContentResolver().query(mCaptureUri,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Photo photo = new Photo(cursor.getInt(0), cursor.getString(1));
            // The new photo goes first so the list stays newest first.
            mPhotos.add(0, photo);
            // The photo is ticked only when there is room: with 9 of 9 ticked it still appears,
            // but unticked.
            if (mAdapter.getSelectedItemCount() < mMaxCount) {
                mAdapter.toggleSelection(photo);
                updateDone(mAdapter.getSelectedItemCount());
            }
            // Redraws the grid after both the list and the selection have changed.
            mAdapter.notifyDataSetChanged();
        }
        // The cursor is closed even when moveToFirst found no row.
        if (cursor != null) {
            cursor.close();
        }
    }
}
