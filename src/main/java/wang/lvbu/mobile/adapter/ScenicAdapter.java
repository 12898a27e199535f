/*
 * Shows a list of scenic spots with name, short introduction, address, activity count, distance
 * from the current position and a picture. A tap on any row's address goes to the adapter's own
 * onClick, which forwards the tapped view to an optional Callback. The row's position is stored as
 * that view's tag, so the receiver can find the item with getItem. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvelix.library.utils.IntentUtils;

import java.text.DecimalFormat;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.LocationInfoActivity;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.utils.BaiDuMap;

public class ScenicAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<JsonTour.ScenicInfo> scenicInfoList;
    private Callback mCallback;

    @Override
    public void onClick(View v) {
        // Only the three-argument constructor sets the callback; without one an address click is
        // ignored.
        if (mCallback != null) {
            mCallback.click(v);
        }
    }

    public interface Callback {
        public void click(View v);
    }

    public ScenicAdapter(Context context, List<JsonTour.ScenicInfo> scenicInfoList) {
        this.context = context;
        this.scenicInfoList = scenicInfoList;
    }

    public ScenicAdapter(Context context, List<JsonTour.ScenicInfo> scenicInfoList, Callback mCallback) {
        this.context = context;
        this.scenicInfoList = scenicInfoList;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        return scenicInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return scenicInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Opens LocationInfoActivity with the scenic info passed as the "ScenicInfo" extra; if init
     * has not run before a click, that extra holds null.
     */
    class AddressClickListener implements View.OnClickListener {
        private JsonTour.ScenicInfo scenicInfo;

        public void init(JsonTour.ScenicInfo scenicInfo) {
            this.scenicInfo = scenicInfo;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, LocationInfoActivity.class);
            intent.putExtra("ScenicInfo", scenicInfo);
            IntentUtils.startActivity(context, intent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JsonTour.ScenicInfo scenicInfo = scenicInfoList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_play_list, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_descriptoin = (TextView) convertView.findViewById(R.id.tv_descriptoin);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_commentNum = (TextView) convertView.findViewById(R.id.tv_commentNum);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            // The listener is set only when a view is inflated, because one adapter handles every
            // row; the position tag set below tells rows apart.
            holder.tv_address.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind, because a recycled view still carries the position of the row it
        // showed before.
        holder.tv_address.setTag(position);
        holder.tv_title.setText(scenicInfo.getName());
        holder.tv_descriptoin.setText(scenicInfo.getIntroSimple());
        holder.tv_address.setText(scenicInfo.getAddress());
        // Appending an empty string turns the count into text; a bare int passed to setText would
        // select the resource-id overload instead.
        holder.tv_commentNum.setText(scenicInfo.getActivityNumber() + "");
        double myDistance = BaiDuMap.getDistance(
                scenicInfo.getLongitude(),
                scenicInfo.getLatitude(),
                scenicInfo.getNowLongitude(),
                scenicInfo.getNowLatitude());
        // A value of -999 in either current coordinate marks an unknown position; the distance
        // computed above is then discarded and shown as 0.
        if (scenicInfo.getNowLatitude() == -999d || scenicInfo.getNowLongitude() == -999d) {
            myDistance = 0;
        }
        // The pattern "0" prints no decimals, so under DecimalFormat's default half-even rounding
        // 3.6 shows as 4 and 2.5 as 2.
        DecimalFormat decimalFormat = new DecimalFormat("0");
        holder.tv_distance.setText(decimalFormat.format(myDistance) + "km");
        // Image loading is handed to ImageManager with the scenery display options.
        ImageManager.getInstance().displayImage(scenicInfo.getPicPathM(), holder.img_pic, ImageManager.getSceneryOptions());
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_descriptoin;
        TextView tv_address;
        TextView tv_commentNum;
        TextView tv_distance;
        ImageView img_pic;
    }
}
