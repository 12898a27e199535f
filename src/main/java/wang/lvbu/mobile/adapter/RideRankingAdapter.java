/*
 * Fills ranking rows from a list of trip-ranking entries: rank, nickname, sex marker, distance,
 * ride time, an average speed derived from distance and time, and an avatar. The avatar is loaded
 * through ImageManager from a URI that UserHelper builds from the face file name. Rows reuse their
 * cached child views through ViewHolder.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class RideRankingAdapter extends BaseAdapter {
	private Context context;
	private List<JsonTrip.TripRanking> listRideRanking;

	public RideRankingAdapter(Context context, List<JsonTrip.TripRanking> listRideRanking) {
		this.context = context;
		this.listRideRanking = listRideRanking;
	}

	@Override
	public int getCount() {
		return listRideRanking.size();
	}

	@Override
	public Object getItem(int position) {
		return listRideRanking.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout parameters on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ride_ranking, null);
			// The ranking, distance, time and speed views are cast to the custom font text view,
			// so the layout must use that type for these ids or the cast fails.
			holder.tv_rankingNo = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_rankingNo);
			holder.tv_name = convertView.findViewById(R.id.tv_UserName);
			holder.img_sex = convertView.findViewById(R.id.img_sex);
			holder.tv_sexMystery = convertView.findViewById(R.id.tv_sexMystery);
			holder.tv_tripDist = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_tripDist);
			holder.tv_time = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_bindDate);
			holder.tv_averageSpeed = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_averageSpeed);
			holder.img_user_icon = (CircleImageView) convertView.findViewById(R.id.img_user_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JsonTrip.TripRanking rideRanking = listRideRanking.get(position);

		String sex = rideRanking.getSex();
		// Only an empty string counts as unknown. A null sex fails this test and every test below,
		// so the image stays visible with no drawable.
		if("".equals(sex)){
			holder.tv_sexMystery.setVisibility(View.VISIBLE);
			holder.img_sex.setVisibility(View.GONE);
		}else{
			holder.tv_sexMystery.setVisibility(View.GONE);
			holder.img_sex.setVisibility(View.VISIBLE);
			// Both Chinese and English words, as well as "1" and "0", are accepted. Any other
			// value shows no image.
			if("男".equals(sex) || "man".equals(sex) || "1".equals(sex)){
				holder.img_sex.setImageResource(R.mipmap.ic_comm_sex_boy);
			}else if("女".equals(sex) || "girl".equals(sex) || "0".equals(sex)){
				holder.img_sex.setImageResource(R.mipmap.ic_comm_sex_girl);
			}else{
				// The drawable is cleared rather than left as it was, so a recycled row does not
				// keep the icon of its earlier entry.
				holder.img_sex.setImageDrawable(null);
			}
		}

		// 排名
		holder.tv_rankingNo.setText(rideRanking.getRanking() + "");
		// 姓名
		holder.tv_name.setText(rideRanking.getNickname() + "");
		// 行程
		holder.tv_tripDist.setText(CommonUtil.showTripDist(rideRanking.getTripDist()));
		// 用时
		holder.tv_time.setText(CommonUtil.showTripTime(rideRanking.getTripTime()));
		// 平均速度
		float averageSpeed = CommonUtil.getAverageSpeed(rideRanking.getTripDist(),rideRanking.getTripTime());
		// The speed is not read from the entry; CommonUtil derives it from the same distance and
		// time that this row shows.
		holder.tv_averageSpeed.setText(CommonUtil.showSpeed(averageSpeed));
		// 头像
		ImageManager.getInstance().displayImage(
				UserHelper
						.getFaceImageUri(rideRanking.getUserFaceFileName()),
				holder.img_user_icon, ImageManager.getNewsHeadOptions());

		return convertView;
	}

	/**
	 * Public fields, one per bound child view, filled once when the row is inflated.
	 */
	public class ViewHolder {
		public MyTextViewFont_096CAI978 tv_rankingNo;
		public TextView tv_name;
		public MyTextViewFont_096CAI978 tv_tripDist;
		public MyTextViewFont_096CAI978 tv_time;
		public MyTextViewFont_096CAI978 tv_averageSpeed;
		public CircleImageView img_user_icon;
		public TextView tv_sexMystery;
		public ImageView img_sex;
	}
}
