/*
 * Binds the members who joined an activity to rows with avatar, nickname, signature, a sex
 * indicator and trip distance. Rows are reused through a ViewHolder kept in the row tag. The sex
 * value is mapped to a boy or girl icon, and a text view is shown instead when the value is empty.
 * The stored distance is divided by 1000 and labelled in km with one decimal.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.utils.UserHelper;
import wang.lvbu.mobile.widgets.CircleImageView;

public class MemberListAdapter extends BaseAdapter {
    private Context context;
    private List<JsonTour.ActivityJoin> activityJoinList;

    public MemberListAdapter(Context context, List<JsonTour.ActivityJoin> activityJoinList) {
        this.context = context;
        this.activityJoinList = activityJoinList;
    }

    @Override
    public int getCount() {
        return activityJoinList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityJoinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JsonTour.ActivityJoin activityJoin = activityJoinList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list, null);
            holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
            holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            holder.tv_tripDist = (TextView) convertView.findViewById(R.id.tv_tripDist);
            holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
            holder.img_headIcon = (CircleImageView) convertView.findViewById(R.id.img_headIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_nickName.setText(activityJoin.getNickname());
        // The raw signature passes through UserHelper.showSignature before it is displayed.
        holder.tv_signature.setText(UserHelper.showSignature(activityJoin.getSignature()));
        String sex = activityJoin.getSex();
        // An empty string shows the text view and hides the icon. A null sex does not match here,
        // so it goes to the icon branch and ends with no drawable.
        if ("".equals(sex)) {
            holder.tv_sex.setVisibility(View.VISIBLE);
            holder.img_sex.setVisibility(View.GONE);
        } else {
            holder.tv_sex.setVisibility(View.GONE);
            holder.img_sex.setVisibility(View.VISIBLE);
            // Each sex accepts several spellings: the Chinese character, an English word or a
            // digit, with "1" for the boy icon and "0" for the girl icon.
            if ("男".equals(sex)||"man".equals(sex)||"1".equals(sex)) {
                holder.img_sex.setImageResource(R.mipmap.ic_comm_sex_boy);
            } else if ("女".equals(sex) || "girl".equals(sex)||"0".equals(sex)) {
                holder.img_sex.setImageResource(R.mipmap.ic_comm_sex_girl);
            } else {
                // Clears the drawable so that, for an unrecognised value, a recycled row does not
                // keep the previous member's icon.
                holder.img_sex.setImageDrawable(null);
            }
        }
        // Worked example: a tripDist of 12345 becomes 12.345, which "0.0" formats as "12.3" and
        // shows as "12.3km"; 0 gives "0.0km".
        DecimalFormat df = new DecimalFormat("0.0");
        double tripDistComp = activityJoin.getTripDist()/1000.0;
        holder.tv_tripDist.setText(df.format((float) tripDistComp)+ "km");
        //头像
        ImageManager.getInstance().displayImage(activityJoin.getUserFacePathS(), holder.img_headIcon, ImageManager.getNewsHeadOptions());
        return convertView;
    }

    class ViewHolder {
        private CircleImageView img_headIcon;
        private ImageView img_sex;
        private TextView tv_nickName, tv_signature, tv_sex, tv_tripDist;
    }
}
