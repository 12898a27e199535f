/*
 * Lets the user build a set of up to nine photos and open a location picker before publishing a
 * scenic spot. The grid shows mListPic, which always ends with an "add" cell after the chosen
 * photo paths, while mSelectedPhotos holds only the real paths. Tapping the "add" cell opens the
 * photo picker. Tapping a photo opens a preview at that index. Both screens return their selection
 * to onActivityResult, which rebuilds the grid list from the returned paths.
 */
package wang.lvbu.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.L;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.PublishScenicSpotAdapter;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.picselect.PhotoPicker;
import wang.lvbu.mobile.picselect.PhotoPreview;

public class PublishScenicSpotsActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODEE = 100;
    private RelativeLayout mRlAddress;
    private GridView mGridViewPic;
    /**
     * Holds only real photo paths in grid order, so index i here is the photo shown at grid
     * position i; it is also passed to both picker and preview so they start from the current
     * selection.
     */
    private ArrayList<String> mSelectedPhotos;
    /**
     * Grid data: the selected paths followed by one "add" marker, so its size is always one more
     * than the photo count after each rebuild.
     */
    private List<String> mListPic;
    private PublishScenicSpotAdapter mPublishScenicSpotAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_scenic_spots);
        initView();
    }

    @Override
    protected void initView() {

        mGridViewPic = findWidget(R.id.gridView_pic);
        mRlAddress = findWidget(R.id.rl_address);
        TitleManager.showTitle(this, new int[]{TitleManager.COMMON}, getString(R.string.publishScenicSpots_publishScenicSpots), 0, 0);

        mSelectedPhotos = new ArrayList<>();
        mListPic = new ArrayList<>();
        // With no photos the grid shows only the "add" cell, at position 0.
        mListPic.add("add");
        mPublishScenicSpotAdapter = new PublishScenicSpotAdapter(this, mListPic);
        mGridViewPic.setAdapter(mPublishScenicSpotAdapter);

        mRlAddress.setOnClickListener(this);

        mGridViewPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the last cell is the "add" placeholder
                if (position == mListPic.size() - 1) {
                    // Opens the picker capped at nine photos with a camera option, starting from
                    // the current selection; with three photos the grid has four cells and
                    // position 3 lands here.
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(true)
                            .setSelected(mSelectedPhotos)
                            .start(PublishScenicSpotsActivity.this);

                } else {
                    // Grid positions before the "add" cell match indices in mSelectedPhotos, so
                    // tapping position 1 previews the second selected photo.
                    PhotoPreview.builder()
                            .setPhotos(mSelectedPhotos)
                            .setCurrentItem(position)
                            .start(PublishScenicSpotsActivity.this);
                }
            }
        });
        setLeftReturn();
    }

    /**
     * Unchecked generic cast: the caller's target type decides the view class, and a wrong type
     * fails with ClassCastException at the assignment.
     */
    public <T extends View> T findWidget(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_address) {
            // Any result from this request reaches onActivityResult, but only the photo request
            // codes are handled there.
            Intent intent = new Intent(PublishScenicSpotsActivity.this, SelectLocationActivity.class);
            intent.putExtra("bundle", new Bundle());
            startActivityForResult(intent, REQUEST_CODEE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 233: photo picker result, 666: photo preview result
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                ArrayList<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                // The previous selection is dropped before copying, so the returned list replaces
                // it instead of being appended to it.
                mSelectedPhotos.clear();

                if (photos != null) {
                    mSelectedPhotos.addAll(photos);
                    // After a pick or preview the grid list is rebuilt as the new paths plus a
                    // trailing "add" marker; the "add" cell must stay last for the click check in
                    // onItemClick.
                    if (requestCode == PhotoPicker.REQUEST_CODE) {
                        mListPic.clear();
                        mListPic.addAll(mSelectedPhotos);
                        mListPic.add("add");
                    }

                    if (requestCode == PhotoPreview.REQUEST_CODE) {
                        mListPic.clear();
                        mListPic.addAll(mSelectedPhotos);
                        mListPic.add("add");
                        L.e("main_B", "currentTime_ = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // Redraws the grid from the rebuilt list; it is reached only when a path list
                    // came back.
                    mPublishScenicSpotAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
