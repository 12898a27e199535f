/*
 * Lists the cities whose offline maps are held by the map SDK and lets the user pause or resume a
 * download by tapping its row, delete or update it from a left-swipe menu, or, in edit mode,
 * delete, pause or start every checked row at once. onResume builds a new MKOfflineMap, the data
 * list and the adapter on each resume, and onPause destroys that map instance. Both the adapter
 * and onGetOfflineMapState work on the same mLstData list, so a change to it followed by
 * notifyDataSetChanged redraws the rows. The adapter keeps checkbox state in a map keyed by row
 * position, so every removal of a row must also shift or drop those keys.
 */
package wang.lvbu.mobile.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.velvelix.library.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.OffMapManagerAdapter;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.widgets.swipemenulistview.SwipeMenu;
import wang.lvbu.mobile.widgets.swipemenulistview.SwipeMenuCreator;
import wang.lvbu.mobile.widgets.swipemenulistview.SwipeMenuItem;
import wang.lvbu.mobile.widgets.swipemenulistview.SwipeMenuListView;

/**
 * 离线地图管理
 *
 * 左滑可删除,更新
 */
public class OffMapsManagerActivity extends BaseActivity implements MKOfflineMapListener, View.OnClickListener, OffMapManagerAdapter.AllSelectedCallBack{

	private SwipeMenuListView mSwipeMenuListView;
	/**
	 * The same list object is handed to the adapter, so it is both the displayed data and the
	 * source of city IDs for every SDK call.
	 */
	private List<MKOLUpdateElement> mLstData;
	private MKOfflineMap mMkOfflineMap = null;
	private OffMapManagerAdapter mOffMapManagerAdapter;
	/**
	 * Is true at start and again after any city reaches 100 percent; while true, the next progress
	 * callback shows a ratio of 0 instead of the reported one. The flag is shared by all cities.
	 */
	private boolean mIsLastDownLoad = true;
	private ImageView img_checkBox;
	private RelativeLayout rl_edit;
	private LinearLayout ll_allSelected;
	private TextView tv_delete,tv_pause,tv_start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because initView looks up views inside it.
		setContentView(R.layout.activity_offmaps_manager);
		initView();
	}

	@Override
	protected void initView() {
		setLeftReturn();
		TitleManager.showTitle(this, new int[]{TitleManager.OFF_MAP_MANAGE}, getString(R.string.xml_offMapManageActivity_offMapDownActivity), 0, 0);
		findViewById(R.id.top_right_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextView tv_edit = (TextView) findViewById(R.id.top_right_tv);
				if (getString(R.string.comm_edit).equals(tv_edit.getText())) {
					tv_edit.setText(getString(R.string.comm_cancel));
					mOffMapManagerAdapter.setEditState(true);
					rl_edit.setVisibility(View.VISIBLE);
				} else {
					tv_edit.setText(getString(R.string.comm_edit));
					mOffMapManagerAdapter.setEditState(false);
					rl_edit.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new list and map instance are made on each resume because onPause destroys the
		// previous instance. If getAllUpdateInfo returns null, the empty list stays, so the
		// adapter never gets null.
		mLstData = new ArrayList<>();
		mMkOfflineMap = new MKOfflineMap();
		mMkOfflineMap.init(this);//初始化offlinemap实例
		if (mMkOfflineMap.getAllUpdateInfo() != null){
			mLstData =mMkOfflineMap.getAllUpdateInfo();
		}

		Log.e("OFFMAP","mLstData.Size = " +mLstData.size());
		mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.lst_downManager);
		img_checkBox = (ImageView) findViewById(R.id.img_checkBox);
		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
		ll_allSelected = (LinearLayout) findViewById(R.id.ll_allSelected);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_pause = (TextView) findViewById(R.id.tv_pause);
		tv_start = (TextView) findViewById(R.id.tv_start);
		ll_allSelected.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_pause.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		// The activity is passed as the AllSelectedCallBack, so the adapter reports select-all
		// changes through onAllSelected.
		mOffMapManagerAdapter = new OffMapManagerAdapter(this, mLstData,this);
		mSwipeMenuListView.setAdapter(mOffMapManagerAdapter);
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row's status picks the action. Downloading becomes suspended and is paused.
				// Suspended, not started or any unlisted status becomes downloading and is
				// started. Waiting, undefined and finished are ignored. The local status is set
				// before the SDK call so the row redraws at once.
				int state = mLstData.get(position).status;
				switch (state){
					case ConstantsValue.MAP_DOWNLOADING:
						mLstData.get(position).status = ConstantsValue.MAP_SUSPENDED;
						mOffMapManagerAdapter.notifyDataSetChanged();
						mMkOfflineMap.pause(mLstData.get(position).cityID);
						break;
					case ConstantsValue.MAP_WAITING:
						// nothing to do
						break;
					case ConstantsValue.MAP_SUSPENDED:
						mLstData.get(position).status = ConstantsValue.MAP_DOWNLOADING;
						mOffMapManagerAdapter.notifyDataSetChanged();
						mMkOfflineMap.start(mLstData.get(position).cityID);
						break;
					case ConstantsValue.MAP_UNSTART:
						mLstData.get(position).status = ConstantsValue.MAP_DOWNLOADING;
						mOffMapManagerAdapter.notifyDataSetChanged();
						mMkOfflineMap.start(mLstData.get(position).cityID);
						break;
					case ConstantsValue.MAP_UNDEFINED:
					case ConstantsValue.MAP_FINISHED:
						// nothing to do
						break;
					default:
						mLstData.get(position).status = ConstantsValue.MAP_DOWNLOADING;
						mOffMapManagerAdapter.notifyDataSetChanged();
						mMkOfflineMap.start(mLstData.get(position).cityID);
						break;
				}

			}
		});
		initMenuListView();
	}

	private void initMenuListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Items are added in order, delete first and then update, which gives the indexes 0
			// and 1 that onMenuItemClick switches on.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x6D,
						0x6D)));
				// set item width
				deleteItem.setWidth((int) DensityUtil.dp2px(OffMapsManagerActivity.this, 60));
				// set item title
				deleteItem.setTitle(getString(R.string.xml_comm_delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

				// create "update" item
				SwipeMenuItem updateItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				updateItem.setBackground(new ColorDrawable(Color.rgb(90, 197,
						215)));
				// set item width
				updateItem.setWidth((int) DensityUtil.dp2px(OffMapsManagerActivity.this, 60));
				// set item title
				updateItem.setTitle(getString(R.string.xml_comm_update));
				updateItem.setTitleSize(18);
				updateItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(updateItem);
			}
		};
		// set creator
		mSwipeMenuListView.setMenuCreator(creator);

		//step 2. listener item click event
		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// The map entry is removed before the list entry because the cityID is
						// read from the list. The checks below the row move up with their rows.
						mMkOfflineMap.remove(mLstData.get(position).cityID);
						mLstData.remove(position);
						Map<Integer, Boolean> checkboxMap = mOffMapManagerAdapter.getCheckboxMap();
						// Example with rows 0 to 3 and position 1 deleted: the list now has 3
						// rows, the loop copies key 2 to 1 and key 3 to 2, and key 3 is then
						// dropped. A missing key is copied as false through getValue.
						for (int i = position; i < mLstData.size(); i++) {
							checkboxMap.put(i, getValue(checkboxMap.get(i + 1)));
						}
						checkboxMap.remove(mLstData.size());
						mOffMapManagerAdapter.notifyDataSetChanged();
						break;
					case 1:
						// Update downloads the newer map only when the element reports an update;
						// otherwise the tap does nothing.
						if (mLstData.get(position).update){
							mMkOfflineMap.update(mLstData.get(position).cityID);
						}
						break;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the new instance made in onResume; the field still points to the destroyed
		// object until the next resume.
		mMkOfflineMap.destroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
			case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
				MKOLUpdateElement mkolUpdateElement = mMkOfflineMap.getUpdateInfo(state);
				if (mkolUpdateElement != null){
					for (int j = 0; j < mLstData.size(); j++) {
						if (mLstData.get(j).cityID == mkolUpdateElement.cityID){
							mLstData.get(j).status = mkolUpdateElement.status;
							if(mIsLastDownLoad){
								mLstData.get(j).ratio = 0;
							}else{
								mLstData.get(j).ratio = mkolUpdateElement.ratio;
								mLstData.get(j).size = mkolUpdateElement.size;
							}
							mIsLastDownLoad = false;
							if(mkolUpdateElement.ratio == 100){
								mLstData.get(j).status = ConstantsValue.MAP_FINISHED;
								mIsLastDownLoad = true;
							}
							mOffMapManagerAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ll_allSelected:
				// After the adapter's setAllSelected, the header icon follows whatever
				// isAllSelected then reports.
				mOffMapManagerAdapter.setAllSelected();
				if(mOffMapManagerAdapter.isAllSelected()){
					img_checkBox.setImageResource(R.mipmap.ic_off_map_checked);
				}else{
					img_checkBox.setImageResource(R.mipmap.ic_off_map_unchecked);
				}
				break;
			case R.id.tv_delete:
				Map<Integer, Boolean> checkboxMap = mOffMapManagerAdapter.getCheckboxMap();
				// Runs from the last index down, so removing row i does not move the rows below it
				// that are still to be checked. A missing checkbox key counts as unchecked.
				for (int i = mLstData.size()-1; i >=0; i--) {
					Log.e("OFFMAP","result = " +getValue(checkboxMap.get(i)) + " dataSize = " +mLstData.size());
					if(getValue(checkboxMap.get(i))){
						mMkOfflineMap.remove(mLstData.get(i).cityID);
						checkboxMap.remove(i);
						mLstData.remove(i);
						mOffMapManagerAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.tv_pause:
				Map<Integer, Boolean> checkboxMap1 = mOffMapManagerAdapter.getCheckboxMap();
				// Pause and start only call the SDK for the checked rows. Unlike a row tap, they
				// change no local status and do not redraw.
				for (int i = 0; i < mLstData.size(); i++) {
					if(getValue(checkboxMap1.get(i))){
						mMkOfflineMap.pause(mLstData.get(i).cityID);
					}
				}
				break;
			case R.id.tv_start:
				Map<Integer, Boolean> checkboxMap2 = mOffMapManagerAdapter.getCheckboxMap();
				for (int i = 0; i < mLstData.size(); i++) {
					if(getValue(checkboxMap2.get(i))){
						mMkOfflineMap.start(mLstData.get(i).cityID);
					}
				}
				break;
		}
	}

	/**
	 * 我们把map集合中的值赋值给要判断的布尔变量valuebool，如果这个值不存在则把valuebool的初始值赋值为false吧
	 */
	private boolean getValue(Boolean valuebool) {
		// Unboxing a null Boolean throws NullPointerException, which is caught here, so a position
		// with no map entry reads as false.
		boolean result = false;
		try {
			result = valuebool;
		} catch (Exception e) {
		}
		return result;
	}
	@Override
	public void onAllSelected(boolean allSelected) {
		if(allSelected){
			img_checkBox.setImageResource(R.mipmap.ic_off_map_checked);
		}else{
			img_checkBox.setImageResource(R.mipmap.ic_off_map_unchecked);
		}
	}
}
