/*
 * Lists activities at a scenic spot, each with the organizer's avatar and nickname, gather
 * address, gather time, description and a status badge. The badge is recomputed on each bind from
 * the status code and from the gather time compared against the device clock. Taps on the avatar
 * or nickname go to the adapter's onClick and on to an optional Callback, with the row position
 * stored in the tapped view's tag. Rows are recycled through a ViewHolder kept in the view tag.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvelix.library.Util;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.widgets.CircleImageView;
import wang.lvbu.mobile.widgets.horizontallist.HorizontalAdapter;

public class ScenicSpotDetailActivityAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<JsonTour.ActivityInfo> list;
    private Map<String, HorizontalAdapter> adapterMap;
    /**
     * Set only by the three-argument constructor and null otherwise.
     */
    private Callback mCallback;

    @Override
    public void onClick(View v) {
        // An adapter built without a callback ignores a tap on an avatar or nickname.
        if (mCallback != null) {
            mCallback.click(v);
        }
    }

    public interface Callback {
        public void click(View v);
    }


    public ScenicSpotDetailActivityAdapter(Context context, List<JsonTour.ActivityInfo> list) {
        this.context = context;
        this.list = list;
        adapterMap = new HashMap<>();
    }

    public ScenicSpotDetailActivityAdapter(Context context, List<JsonTour.ActivityInfo> list, Callback mCallback) {
        this.context = context;
        this.list = list;
        adapterMap = new HashMap<>();
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_detail_activity, null);
            holder.tv_gatherTime = (TextView) convertView.findViewById(R.id.tv_gatherTime);
            holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_gatherAddress = (TextView) convertView.findViewById(R.id.tv_gatherAddress);
            holder.tv_activity_desctiption = (TextView) convertView.findViewById(R.id.tv_activity_desctiption);
            holder.img_headIcon = (CircleImageView) convertView.findViewById(R.id.img_headIcon);
            holder.tv_activityStatus = (TextView) convertView.findViewById(R.id.tv_activityStatus);
            holder.ll_activityStatus = (LinearLayout) convertView.findViewById(R.id.ll_activityStatus);
            // Both listeners are attached once, at inflation; the same adapter serves every row,
            // and the position tag set on each bind identifies the row.
            holder.img_headIcon.setOnClickListener(this);
            holder.tv_nickName.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JsonTour.ActivityInfo info = list.get(position);
        // An "FF" status shows the first label on a blue background only while the parsed gather
        // time, compared as epoch milliseconds, is later than the current clock. Any other code,
        // or a past time, gets the second label on grey. Putting the constant on the left of
        // equals sends a null status code to the else branch.
        if ("FF".equals(info.getStatusCode()) &&
                (DateUtils.formatStr(info.getGatherDate(), "yyyy-MM-dd HH:mm:ss") > System.currentTimeMillis())) {
            // Logs the milliseconds left until the gathering; the date is parsed a second time
            // here.
            L.e("GHGH = " + (DateUtils.formatStr(info.getGatherDate(), "yyyy-MM-dd HH:mm:ss")
                    - System.currentTimeMillis()));
            holder.tv_activityStatus.setText(com.velvelix.library.Util.getS(R.string.ztemp63));
            holder.ll_activityStatus.setBackgroundColor(Color.parseColor("#6cdeff"));
        } else {
            holder.tv_activityStatus.setText(com.velvelix.library.Util.getS(R.string.ztemp64));
            holder.ll_activityStatus.setBackgroundColor(Color.parseColor("#cccccc"));
        }
        // Position tags are rewritten on each bind because recycled views keep the tags of earlier
        // rows.
        holder.img_headIcon.setTag(position);
        holder.tv_nickName.setTag(position);
        // String concatenation shows a null nickname as the text "null" rather than failing.
        holder.tv_nickName.setText(info.getNickname() + "");
        holder.tv_gatherAddress.setText(info.getGatherAddress());
        // The gather date uses the same input pattern as the status check and is formatted for
        // display by DateUtils.formatStr_Type07.
        holder.tv_gatherTime.setText(DateUtils.formatStr_Type07(info.getGatherDate(), "yyyy-MM-dd HH:mm:ss"));
        holder.tv_activity_desctiption.setText(info.getParticular());

        // The avatar is loaded through ImageManager with the news-head display options.
        ImageManager.getInstance().displayImage(info.getUserFacePathS(), holder.img_headIcon, ImageManager.getNewsHeadOptions());
        return convertView;
    }

    class ViewHolder {
        CircleImageView img_headIcon;
        TextView tv_nickName;
        TextView tv_gatherAddress;
        TextView tv_gatherTime;
        TextView tv_activity_desctiption;
        LinearLayout ll_activityStatus;
        TextView tv_activityStatus;
    }
}
