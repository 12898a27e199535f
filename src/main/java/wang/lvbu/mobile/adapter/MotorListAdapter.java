/*
 * Lists the user's motors with name and online status, and highlights the row whose motor id
 * equals that of the motor currently held by App. On each bind the adapter records in a
 * position-keyed map whether the row is the current motor. It then picks background and text
 * colours from that mark and from the online flag. Rows are reused through a ViewHolder kept in
 * the row tag.
 */
package wang.lvbu.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.bean.MotorInfo;

/**
 * 车辆列表
 */
public class MotorListAdapter extends BaseAdapter {
    private List<MotorInfo> motorInfoList;
    private Context context;
    private Activity activity;
    /**
     * Keyed by list position, not by motor. Entries are overwritten as rows are bound, so the map
     * only mirrors the last mark computed for each position.
     */
    private Map<Integer, Boolean> hashMap; //利用Map来保存数据, 避免重复选择或数据错乱

    public MotorListAdapter(Context context, List<MotorInfo> motorInfoList) {
        this.motorInfoList = motorInfoList;
        this.context = context;
        hashMap = new HashMap<Integer, Boolean>();
    }

    /**
     * Same as the two-argument constructor, but it also keeps the Activity reference.
     */
    public MotorListAdapter(Activity activity, Context context, List<MotorInfo> motorInfoList) {
        this.motorInfoList = motorInfoList;
        this.context = context;
        this.activity = activity;
        hashMap = new HashMap<Integer, Boolean>();
    }

    @Override
    public int getCount() {
        return motorInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return motorInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MotorInfo motorInfo = motorInfoList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_bike_list, null);
            holder.tv_bikeName = (TextView) convertView.findViewById(R.id.tv_bikeName);
            holder.tv_bikeStatus = (TextView) convertView.findViewById(R.id.tv_bikeStatus);
            holder.rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
            //将Holder存储到ConvertView中
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_bikeName.setText(motorInfo.getMotorName());
        // The online flag alone picks which of the two status string resources is shown.
        if (motorInfo.getIsOnline()) {
            holder.tv_bikeStatus.setText(context.getString(R.string.xml_ride_onLine));
        } else {
            holder.tv_bikeStatus.setText(context.getString(R.string.xml_ride_offLine));
        }
        // 当前车辆标记为选中（用于界面判断显示）; every bind sets the position's mark afresh, so
        // only the current motor's row is highlighted.
        hashMap.put(position, motorInfo.getMotorId() == App.getInstance().getMotorInfo().getMotorId());
        // Selected row: dark grey background with white name and status text.
        if (getValue(hashMap.get(position))) {
            holder.rl_layout.setBackgroundColor(Color.parseColor("#333333"));
            holder.tv_bikeName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_bikeStatus.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Unselected rows use a white background and a dark name. The status colour then sets
            // online (blue) apart from offline (orange), which the selected style does not do.
            holder.rl_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tv_bikeName.setTextColor(Color.parseColor("#333333"));
            if (motorInfo.getIsOnline()) {
                holder.tv_bikeStatus.setTextColor(Color.parseColor("#5ab2d7"));
            } else {
                holder.tv_bikeStatus.setTextColor(Color.parseColor("#e66832"));
            }
        }
        return convertView;
    }

    /**
     * Unboxes the map value. A null Boolean throws NullPointerException on unboxing, which is
     * caught and read as false, so a missing entry counts as not selected.
     */
    private boolean getValue(Boolean resultp) {
        try {
            return resultp;
        } catch (Exception e) {
            return false;
        }
    }

    class ViewHolder {
        TextView tv_bikeName, tv_bikeStatus;
        RelativeLayout rl_layout;
    }

    /**
     * Overrides handleMessage only to call the superclass, so messages sent here get no extra
     * handling.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
