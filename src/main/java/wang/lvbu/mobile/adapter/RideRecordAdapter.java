/*
 * Lists past rides, and each row shows start and end time, bike name, distance and a track map
 * image sized to half the screen width. Tapping a row's click area opens a detail popup with
 * average and top speed, duration, uphill distance and energy. The popup and its text views are
 * built on the first tap and then shared by every row. Each tap only refills the texts and shows
 * the popup below the tapped area, and the scroll callbacks do nothing.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvelix.library.Util;
import com.velvelix.library.utils.DensityUtil;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class RideRecordAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private Context context;
	private List<JsonTrip.TripHistory> listTripHistory;
	/**
	 * Content of the shared popup; this view and the text view fields below stay null until the
	 * first tap fills them.
	 */
	View rideRecordView;
	MyTextViewFont_096CAI978 tv_averageSpeed = null;
	MyTextViewFont_096CAI978 tv_tripDist = null;
	MyTextViewFont_096CAI978 tv_rideDuration = null;
	MyTextViewFont_096CAI978 tv_maxSpeed = null;
	MyTextViewFont_096CAI978 tv_upHillDist = null;
	MyTextViewFont_096CAI978 tv_consumeJoule = null;
    /**
     * Screen metrics supplied by the caller, read only for the height of the track image.
     */
    private DisplayMetrics dm;

	public RideRecordAdapter(Context context, List<JsonTrip.TripHistory> listTripHistory,DisplayMetrics dm) {
		this.context = context;
		this.listTripHistory = listTripHistory;
		this.dm = dm;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listTripHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return listTripHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JsonTrip.TripHistory tripHistory = listTripHistory.get(position);
		ViewHolder holder = null;
		ButtonClickListener buttonClickListener;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ride_record, null);
			holder.tv_rideTime = (TextView) convertView.findViewById(R.id.tv_rideTime);
			holder.tv_bikeName = (TextView) convertView.findViewById(R.id.tv_bikeName);
			holder.tv_tripDist = (TextView) convertView.findViewById(R.id.tv_tripDist);
			holder.img_rideTrack = convertView.findViewById(R.id.img_rideTrack);
			holder.img_record = (ImageView) convertView.findViewById(R.id.img_record);
			holder.img_location = (ImageView) convertView.findViewById(R.id.img_location);
			holder.ll_clickRange = (RelativeLayout) convertView.findViewById(R.id.ll_clickRange);

			// One listener is created per inflated row and stored as a keyed tag on the click area
			// under the record image's id. The recycled branch must read it back with that same
			// key.
			buttonClickListener = new ButtonClickListener();
			holder.ll_clickRange.setOnClickListener(buttonClickListener);
			holder.ll_clickRange.setTag(holder.img_record.getId(), buttonClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			buttonClickListener = (ButtonClickListener) holder.ll_clickRange.getTag(holder.img_record.getId());
		}
		// Rebinding on every call points a recycled row's listener at the trip now shown, so a tap
		// opens this trip's data, anchored to this row's click area.
		buttonClickListener.init(holder.ll_clickRange, listTripHistory.get(position));

		// 骑行时间
		String startTime = tripHistory.getCreateDate().substring(0, 16);
		// Both dates must be at least 16 characters long, or substring throws. For text laid out
		// as yyyy-MM-dd HH:mm:ss, the start keeps yyyy-MM-dd HH:mm and the end, starting at index
		// 5, keeps MM-dd HH:mm.
		String overTime = tripHistory.getOverDate().substring(5,16);
		holder.tv_rideTime.setText(startTime + " ~ " + overTime);
		// 车名称
		holder.tv_bikeName.setText(tripHistory.getMotorName() + "");
		// 里程数
		holder.tv_tripDist.setText(Util.getS(R.string.ztemp69)+":"+ CommonUtil.showTripDist(tripHistory.getTripDist())+"km");
		// 骑行轨迹
        ViewGroup.LayoutParams params = holder.img_rideTrack.getLayoutParams();
        // The height is half the screen width, so a 1080 px wide screen gives 540 px, and setting
        // the params back applies the change.
        params.height = dm.widthPixels / 2;
        holder.img_rideTrack.setLayoutParams(params);
		ImageManager.getInstance().displayImage(tripHistory.getMapUrl(),
				holder.img_rideTrack, ImageManager.getMapOptions());

		return convertView;
	}

	/**
	 * 弹出Popupwindow
	 */
	private void showPopWindow(View parent, JsonTrip.TripHistory tripHistory) {
		// 一个自定义的布局，作为显示的内容
		if (popWindow == null) {
			// On the first call only, inflates the content, caches its text views in fields and
			// builds a focusable window. The window is the screen width less 30 dp wide and as
			// tall as its content.
			Log.e("main", "popWindow is null");
			rideRecordView = LayoutInflater.from(context).inflate(R.layout.layout_ride_record_data, null);
			tv_averageSpeed = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_averageSpeed);
			tv_tripDist = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_tripDist);
			tv_rideDuration = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_rideDuration);
			tv_maxSpeed = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_maxSpeed);
			tv_upHillDist = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_upHillDist);
			tv_consumeJoule = (MyTextViewFont_096CAI978) rideRecordView.findViewById(R.id.tv_consumeJoule);
			// 创建一个PopupWindow
			// 参数1：contentView 指定PopupWindow的内容
			/* 参数2：width 指定PopupWindow的窗口 */
			popWindow = new PopupWindow(rideRecordView, DensityUtil.getScreenWidth(context)-(int) DensityUtil.dp2px(context, 30), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			/* 参数3：height指定Popuwindow的窗口高度 true 设置PopupWindow可获取焦点 */
			popWindow.setOutsideTouchable(false);
			/* 设置Popuwindow的窗口外边的背景 参数指定为透明 */
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setAnimationStyle(R.style.pop);
		}
		/** 设置popWindow里控件的显示数据 */
		// 平均速度
		float averageSpeed = CommonUtil.getAverageSpeed(tripHistory.getTripDist(), tripHistory.getTripTime());
		// Every tap refills all six values, so the shared window shows only the trip tapped last.
		tv_averageSpeed.setText(CommonUtil.showSpeed(averageSpeed));
		// 里程
		tv_tripDist.setText(CommonUtil.showTripDist(tripHistory.getTripDist()));
		// 骑行时长
		tv_rideDuration.setText(CommonUtil.showTripTime(tripHistory.getTripTime()));
		// 最高速度
		tv_maxSpeed.setText(CommonUtil.showSpeed(tripHistory.getMaxSpeed()));
		// 爬坡距离
		tv_upHillDist.setText(CommonUtil.showTripDist(tripHistory.getTripDistUphill()));
		// 消耗热量
		tv_consumeJoule.setText(CommonUtil.showCalorie(tripHistory.getConsumeJoule()));

		// Shown below the anchor, shifted 2 dp right and 3 dp down after conversion to pixels.
		popWindow.showAsDropDown(parent,(int) DensityUtil.dp2px(context, 2),(int) DensityUtil.dp2px(context, 3));
	}

	/**
	 * Null until the first tap, then one instance reused for every row.
	 */
	private PopupWindow popWindow;

	/**
	 * 记录按钮点击事件
	 *
	 */
	class ButtonClickListener implements View.OnClickListener {
		/**
		 * Anchor for the popup; init sets it to the row's click area, which is the same view this
		 * listener is attached to.
		 */
		private View view;
		private JsonTrip.TripHistory tripHistory;

		public void init(View view, JsonTrip.TripHistory tHistory){
			this.view = view;
			this.tripHistory = tHistory;
		}

		@Override
		public void onClick(View v) {
			showPopWindow(view, tripHistory);
		}
	}

	class ViewHolder {
		TextView tv_rideTime;
		TextView tv_bikeName;
		TextView tv_tripDist;
		ImageView img_rideTrack;
		ImageView img_record;
		ImageView img_location;
		RelativeLayout ll_clickRange;
	}

	/**
	 * Both scroll callbacks are empty, so scrolling changes nothing that the adapter shows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
