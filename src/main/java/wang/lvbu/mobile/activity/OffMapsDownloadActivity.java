/*
 * Lists the offline map regions from the Baidu map SDK as an expandable list of provinces with
 * their cities, and starts or pauses a download when an entry is tapped. onResume rebuilds both
 * lists from a new MKOfflineMap, attaching the SDK status and progress to each record. onPause
 * destroys that instance, so the two calls must stay paired. The SDK reports progress through
 * onGetOfflineMapState, which updates the matching records in mChildCities and redraws the list
 * through the adapter.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.adapter.OffMapDownAdapter;
import wang.lvbu.mobile.bean.MKOLSearchRecord1;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.manager.TitleManager;

/**
 * 名称：下载的，需要进行全部判断，对于城市展示，暂停，重新下载或者更新，等待。<br>
 * 说明：Activity<br>
 */
public class OffMapsDownloadActivity extends BaseActivity implements MKOfflineMapListener {

	private OffMapDownAdapter mAdapter;
	private ExpandableListView mExpandableListView;
	private ArrayList<MKOLSearchRecord1> mGroupProvinces; 	//省份列表
	/**
	 * Parallel to mGroupProvinces: index i holds the entries of province i, with the province's
	 * own record first.
	 */
	private List<List<MKOLSearchRecord1>> mChildCities;		//城市列表
	private MKOfflineMap mMkOfflineMap = null;
	/**
	 * Shared by all cities. When true, the next progress event is treated as the first of a new
	 * download and is shown as 0.
	 */
	private boolean mIsLastDownLoad = true;					//用于保存上一次的下载状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offmaps_download);
		initView();
	}

	/**
	 * 初始化字段值、控件
	 */
	@Override
	protected void initView() {
		// 初始化标题
		setLeftReturn();
		TitleManager.showTitle(this, new int[] { TitleManager.OFF_MAP_DOWN }, getString(R.string.xml_offMapDownActivity_offMapDownActivity), 0, 0);
		
		//控件获取
		mExpandableListView = (ExpandableListView) findViewById(R.id.eList_offMapDown);
		//设置点击事件
		findViewById(R.id.top_right_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OffMapsDownloadActivity.this, OffMapsManagerActivity.class));
			}
		});
		
		//初始化List
		mGroupProvinces = new ArrayList<MKOLSearchRecord1>();
		mChildCities = new ArrayList<List<MKOLSearchRecord1>>();
	}

	/**
	 * 进入界面页需要进行的操作
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//初始化列表项
		mGroupProvinces.clear();
		mChildCities.clear();
		
		// 初始化离线地图
		mMkOfflineMap = new MKOfflineMap();
		mMkOfflineMap.init(this);
		
		// 获取本地支持离线地图的城市
		ArrayList<MKOLSearchRecord> offlineCityList = mMkOfflineMap.getOfflineCityList();
		for (int i = 0; i < offlineCityList.size(); i++) {
			try {
				MKOLSearchRecord1 s = new MKOLSearchRecord1();
				s.setMkolSearchRecord(offlineCityList.get(i));
				// Group records get only the status and never the progress; regions without update
				// info keep the record's default status.
				if (mMkOfflineMap.getUpdateInfo(offlineCityList.get(i).cityID) != null) {
					s.setStatus(mMkOfflineMap.getUpdateInfo(offlineCityList.get(i).cityID).status);
				}
				mGroupProvinces.add(s);
			} catch (Exception e) {
			}
		}
		
		// 遍历，得到城市的所有子城市
		for (int i = 0; i < offlineCityList.size(); i++) {
			ArrayList<MKOLSearchRecord> tempCites = new ArrayList<MKOLSearchRecord>();
			ArrayList<MKOLSearchRecord1> s1 = new ArrayList<MKOLSearchRecord1>();
			// A region with no child list yields a list that holds only its own entry.
			if (offlineCityList.get(i).childCities != null) {
				tempCites = offlineCityList.get(i).childCities;
			}
			try {
				for (int j = 0; j < tempCites.size(); j++) {
					MKOLSearchRecord1 s = new MKOLSearchRecord1();
					s.setMkolSearchRecord(tempCites.get(j));
					if (mMkOfflineMap.getUpdateInfo(tempCites.get(j).cityID) != null) {
						MKOLUpdateElement mkolUpdateElement = mMkOfflineMap.getUpdateInfo(tempCites.get(j).cityID);
						s.setProgress(mkolUpdateElement.ratio);
						s.setStatus(mkolUpdateElement.status);
					}
					s1.add(s);
				}
			} catch (Exception e) {
			}

			// 省份本身放在子列表的第一项
			try {
				MKOLSearchRecord1 s = new MKOLSearchRecord1();
				s.setMkolSearchRecord(offlineCityList.get(i));
				if (mMkOfflineMap.getUpdateInfo(offlineCityList.get(i).cityID) != null) {
					MKOLUpdateElement mkolUpdateElement = mMkOfflineMap.getUpdateInfo(offlineCityList.get(i).cityID);
					s.setProgress(mkolUpdateElement.ratio);
					s.setStatus(mkolUpdateElement.status);
				}
				// Inserting at 0 shifts the cities by one, so child j+1 is childCities[j]; tapping
				// child 0 downloads the province itself.
				s1.add(0, s);
			} catch (Exception e) {
			}
			mChildCities.add(s1);
		}
		
		// 下载按钮点击事件
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				switch (mChildCities.get(groupPosition).get(childPosition).getStatus()) {
					case ConstantsValue.MAP_UNDEFINED:
					case ConstantsValue.MAP_WAITING:
					case ConstantsValue.MAP_FINISHED:
						// 未定义、等待中或已完成的，不做处理
						break;
					case ConstantsValue.MAP_DOWNLOADING:
						// 点击正在下载的，进行暂停
						mChildCities.get(groupPosition).get(childPosition).status = ConstantsValue.MAP_SUSPENDED;
						mAdapter.notifyDataSetChanged();
						mMkOfflineMap.pause(mChildCities.get(groupPosition).get(childPosition).mkolSearchRecord.cityID);
						break;
					case ConstantsValue.MAP_SUSPENDED:
						// 点击暂停的，进行继续下载
					case ConstantsValue.MAP_UNSTART:
						// 点击未下载的，进行下载
					default:
						// This branch covers 3, -999 and every code not listed above.
						mChildCities.get(groupPosition).get(childPosition).status = ConstantsValue.MAP_DOWNLOADING;
						mAdapter.notifyDataSetChanged();
						mMkOfflineMap.start(mChildCities.get(groupPosition).get(childPosition).mkolSearchRecord.cityID);
						break;
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		// 设置适配器等
		mAdapter = new OffMapDownAdapter(this, mGroupProvinces, mChildCities);
		mExpandableListView.setAdapter(mAdapter);
	}	

	@Override
	public void onGetOfflineMapState(int type, int state) {
		
		// Only type 0 is handled, and for it state carries the city id; other types are ignored.
		switch (type) {
			case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
				// 下载进度更新
				MKOLUpdateElement update = mMkOfflineMap.getUpdateInfo(state);
				
				if (update != null) {
					for (int i = 0; i < mChildCities.size(); i++) {
					for (int j = 0; j < mChildCities.get(i).size(); j++) {
					
						// Every record with this cityID is updated, including the province entry
						// at child index 0.
						if (mChildCities.get(i).get(j).mkolSearchRecord.cityID == update.cityID) {
							mChildCities.get(i).get(j).status = update.status;
							// Example: with the flag true, a ratio-30 event shows 0 and clears the
							// flag; the next ratio-45 event shows 45. Ratio 100 forces status 4
							// and sets the flag again for the next download.
							if (mIsLastDownLoad) {
								mChildCities.get(i).get(j).setProgress(0);
							} else {
								mChildCities.get(i).get(j).setProgress(update.ratio);
							}
							mIsLastDownLoad = false;
							if (update.ratio == 100) {
								mChildCities.get(i).get(j).setStatus(ConstantsValue.MAP_FINISHED);
								mIsLastDownLoad = true;
							}
							mAdapter.notifyDataSetChanged();
						}
					}}
				}
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with init in onResume; no state callbacks are expected until the next resume
		// creates a new instance.
		mMkOfflineMap.destroy();
	}
	
}
