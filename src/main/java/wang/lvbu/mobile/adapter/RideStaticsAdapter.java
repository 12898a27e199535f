/*
 * Binds ride statistics rows, one per day, week or month, into list rows. Each call to getView
 * turns the row's distance, time, energy and average speed into text, then picks a date label by
 * the row's kind. Views are inflated once per recycled row, and their lookups are cached in a
 * ViewHolder stored as the view's tag.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvelix.library.Util;

import java.text.DecimalFormat;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.widgets.MyTextViewFont_096CAI978;

public class RideStaticsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, and read directly by getCount and getView, so changes to the
     * list show once the list view redraws.
     */
    private List<JsonTrip.TripStats> listRideStatis;

    public RideStaticsAdapter(Context context, List<JsonTrip.TripStats> rideStatistics) {
        this.context = context;
        listRideStatis = rideStatistics;
    }

    @Override
    public int getCount() {
        return listRideStatis.size();
    }

    @Override
    public Object getItem(int position) {
        return listRideStatis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("all")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final JsonTrip.TripStats rideStatistics = listRideStatis.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ride_statistics, null);
            holder.tv_date = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_date );
            holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week );
            holder.tv_average = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_average );
            holder.tv_tripDist = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_tripDist);
            holder.tv_time = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_bindDate);
            holder.tv_consume = (MyTextViewFont_096CAI978) convertView.findViewById(R.id.tv_consume);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Distance is divided by 1000 and printed with one decimal: 12345 becomes 12.345, shown as
        // 12.3.
        DecimalFormat df = new DecimalFormat("0.0");
        double middle = rideStatistics.getTripDist();
        double result = middle/1000.0;
        holder.tv_tripDist.setText(df.format(result));
        // Integer division by 60 happens before Math.abs. A value under 60 gets a "0:" prefix;
        // larger values split into hours and remainder, so 7500 gives 125, shown as 2:5 with no
        // zero padding on the minute.
        long time=Math.abs(rideStatistics.getTripTime()/60);
        if (time<60){
            holder.tv_time.setText("0:" + time);
        }else{
            long hour=(int)Math.floor(time/60);
            long minute=time%60;
            holder.tv_time.setText(hour+":" +minute);
        }
        // The absolute energy value goes through CommonUtil.getCalorie, and the result is divided
        // by 1000 and shown with one decimal.
        holder.tv_consume.setText(new DecimalFormat("0.0").format((double)CommonUtil.getCalorie(Math.abs(rideStatistics.getConsumeJoule()))/1000.0));
        // The kind string is matched case-sensitively through equals on it, so a null kind throws.
        // A kind other than day, week or month sets neither date view, leaving whatever a recycled
        // row last held.
        if (rideStatistics.getStatsKind().equals("day")){
            String week = "(" + CommonUtil.Date2Week(CommonUtil.String2Date(rideStatistics.getStatsDWM())) + ")";
            // Takes the first ten characters of the begin date; a shorter string throws
            // StringIndexOutOfBoundsException.
            holder.tv_date.setText(rideStatistics.getDateBegin().substring(0, 7 + 3));
            holder.tv_week.setText(week);
        }
        if (rideStatistics.getStatsKind().equals("week")) {
            // Characters 5 and 6 of the DWM string sit between two string resources. The date view
            // joins the begin date's first ten characters to characters 5 through 9 of the end
            // date with a literal separator.
            String week = "(" + Util.getS(R.string.ztemp66) + rideStatistics.getStatsDWM().substring(5, 7) + Util.getS(R.string.ztemp67) + ")";
            holder.tv_date.setText(rideStatistics.getDateBegin().substring(0, 7 + 3) +"至"+ rideStatistics.getDateEnd().substring(5,7 + 3));
            holder.tv_week.setText(week);
        }
        if (rideStatistics.getStatsKind().equals("month")){
            // Month rows keep only the first seven characters and clear the week view, so a
            // recycled day or week label does not stay visible.
            holder.tv_date.setText(rideStatistics.getDateBegin().substring(0,7));
            holder.tv_week.setText("");
        }
        // Speed is computed from the raw distance and time values, not from the converted text
        // above.
        float averageSpeed = CommonUtil.getAverageSpeed(rideStatistics.getTripDist(), rideStatistics.getTripTime());
        holder.tv_average.setText(CommonUtil.showSpeed(averageSpeed) + "km/h");
        return convertView;
    }

    class ViewHolder {
        MyTextViewFont_096CAI978 tv_date;
        TextView tv_week;
        MyTextViewFont_096CAI978 tv_average;
        MyTextViewFont_096CAI978 tv_tripDist;
        MyTextViewFont_096CAI978 tv_consume;
        MyTextViewFont_096CAI978 tv_time;
    }
}
