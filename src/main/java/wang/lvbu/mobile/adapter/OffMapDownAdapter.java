/*
 * Drives a two-level expandable list of offline map records. Each group row shows a name and size,
 * and each child row shows name, size and, for most rows, a download status icon with an optional
 * progress bar. Groups come from one list and children from a parallel list of lists, so index i
 * of the child list must belong to group i. Sizes are divided by 1024 twice and labelled "M", and
 * the status codes from ConstantsValue decide the icon and whether the progress bar shows.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvelix.library.utils.L;

import java.text.DecimalFormat;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.MKOLSearchRecord1;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.widgets.MyProgress;

public class OffMapDownAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<MKOLSearchRecord1> group;
	/**
	 * Parallel to group: child.get(i) holds the children of group i, and getChildrenCount relies
	 * on a list existing at every group index.
	 */
	private List<List<MKOLSearchRecord1>> child;
	/**
	 * Shared by both row kinds. "#0.0" always prints one decimal and at least one integer digit.
	 */
	DecimalFormat df = new DecimalFormat("#0.0");
	public OffMapDownAdapter(Context context, List<MKOLSearchRecord1> group,
			List<List<MKOLSearchRecord1>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within a group, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderProvince viewHolderProvince;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_off_map_down_province,null);
			viewHolderProvince = new ViewHolderProvince();
			viewHolderProvince.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			viewHolderProvince.tv_mapSize = (TextView) convertView.findViewById(R.id.tv_mapSize);
			convertView.setTag(viewHolderProvince);
		} else {
			viewHolderProvince = (ViewHolderProvince) convertView.getTag();
		}

		viewHolderProvince.tv_city.setText(group.get(groupPosition).mkolSearchRecord.cityName);
		// Worked example: a size of 5242880 divides to 5.0 and is shown as "5.0M", and 1572864
		// gives "1.5M".
		viewHolderProvince.tv_mapSize.setText(df.format((double) group.get(groupPosition).mkolSearchRecord.size / 1024 / 1024) + "M");
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderCity viewHolderCity;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_off_map_down,null);
			viewHolderCity = new ViewHolderCity();
			viewHolderCity.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			viewHolderCity.tv_mapSize = (TextView) convertView.findViewById(R.id.tv_mapSize);
			viewHolderCity.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			viewHolderCity.pb_downProgress = (MyProgress) convertView.findViewById(R.id.pb_downProgress);
			convertView.setTag(viewHolderCity);
		} else {
			viewHolderCity = (ViewHolderCity) convertView.getTag();
		}
		// Name and size are set inside a try block that discards its exception, so if it fails a
		// recycled row keeps the text it showed before.
		try{
			viewHolderCity.tv_city.setText(child.get(groupPosition).get(childPosition).mkolSearchRecord.cityName);
			viewHolderCity.tv_mapSize.setText(df.format((double) child.get(groupPosition).get(childPosition).mkolSearchRecord.size / 1024/ 1024) + "M");
		}catch (Exception e){}
		
		// Logs the city name and status through L.e on every bind of a child row.
		L.e("main_B", "city = "+child.get(groupPosition).get(childPosition).getMkolSearchRecord().cityName);
		L.e("main_B", "city Status = "+child.get(groupPosition).get(childPosition).getStatus());
		
		// The status icon appears when the group has a single child or the row is not the group's
		// first child. Example: in a group of three, rows 1 and 2 show status and row 0 shows
		// neither icon nor progress bar.
		if(child.get(groupPosition).size() == 1 || childPosition != 0 ){
			//显示状态图标
			viewHolderCity.img_status.setVisibility(View.VISIBLE);
			
			// The cases set both the icon and the progress bar visibility, because a recycled row
			// may still carry the previous row's state.
			switch (child.get(groupPosition).get(childPosition).getStatus()) {
			case ConstantsValue.MAP_UNDEFINED:	//初始状态
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_undownload_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.GONE);
				break;
			case ConstantsValue.MAP_DOWNLOADING:	//下载中
				viewHolderCity.pb_downProgress.setVisibility(View.VISIBLE);
				// A downloading record whose progress is still 0 shows the waiting icon, and it
				// switches to the download icon once progress is nonzero.
				if(child.get(groupPosition).get(childPosition).getProgress() == 0){
					viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_waiting_icon);
				}else{
					viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_download_icon);
				}
				// MyProgress receives the raw progress value of the record.
				viewHolderCity.pb_downProgress.setProgress(child.get(groupPosition).get(childPosition).getProgress());
				break;
			case ConstantsValue.MAP_SUSPENDED:	//已暂停
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_pause_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.VISIBLE);
				viewHolderCity.pb_downProgress.setProgress(child.get(groupPosition).get(childPosition).getProgress());
				break;
			case ConstantsValue.MAP_WAITING:	//等待中
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_waiting_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.GONE);
				break;
			case ConstantsValue.MAP_FINISHED:	//已完成
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_finished_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.GONE);
				break;
			case ConstantsValue.MAP_UNSTART:	//未下载
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_undownload_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.GONE);
			default:
				viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_undownload_icon);
				viewHolderCity.pb_downProgress.setVisibility(View.GONE);
				break;
			}
		}else{
			//隐藏状态图标
			viewHolderCity.img_status.setVisibility(View.INVISIBLE);
			// The icon is made INVISIBLE rather than GONE, so it keeps its space and the text
			// lines up with rows that do show an icon.
			viewHolderCity.pb_downProgress.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports as selectable, so taps on child rows reach the list's child
		// click handling.
		return true;
	}
	
	class ViewHolderProvince {
		TextView tv_city,tv_mapSize;
	}
	
	class ViewHolderCity {
		TextView tv_city,tv_mapSize;
		ImageView img_status;				//状态图标
		MyProgress pb_downProgress;       //进度条
	}

}
