/*
 * Binds a list of activity comments to rows that show the commenter's avatar, nickname, formatted
 * creation time and comment text. Inflated rows are reused through a ViewHolder stored in each
 * row's tag. Taps on the avatar or nickname reach this adapter's onClick, which forwards them to
 * the optional Callback. The row position travels in the tag of each tapped view.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvelix.library.utils.DateUtils;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.widgets.CircleImageView;

/**
 * Implements the click listener itself, so one listener instance serves the avatar and nickname
 * views of every row.
 */
public class ActivityCommentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<JsonTour.ActivityComment> activityCommentList;

    //带回调接口的构造函数
    public ActivityCommentAdapter(Context context, List<JsonTour.ActivityComment> activityCommentList, Callback callback) {
        this.context = context;
        this.activityCommentList = activityCommentList;
        // The two-argument constructor leaves this null, and onClick checks for that before
        // forwarding.
        mCallback = callback;
    }


    //接口
    public interface Callback {
        /**
         * Receives the tapped avatar or nickname view, whose tag holds the row position as an
         * Integer.
         */
        public void click(View v);
    }

    // 声明接口
    private Callback mCallback;

    //不带回调接口的构造函数
    public ActivityCommentAdapter(Context context, List<JsonTour.ActivityComment> activityCommentList) {
        this.context = context;
        this.activityCommentList = activityCommentList;
    }

    @Override
    public int getCount() {
        return activityCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JsonTour.ActivityComment activityComment = activityCommentList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_detail_comment, null);
            holder.img_headIcon = (CircleImageView) convertView.findViewById(R.id.img_headIcon);
            holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_bindDate);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            // Listeners are attached only when a row is first inflated; a recycled row keeps them,
            // so each bind changes only the position tags below.
            holder.img_headIcon.setOnClickListener(this);
            holder.tv_nickName.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on every bind, not only at inflate, because a recycled row may have shown
        // another position; without this a tap would report the earlier row.
        holder.img_headIcon.setTag(position);
        holder.tv_nickName.setTag(position);
        holder.tv_nickName.setText(activityComment.getNickname());
        // The raw creation date is handed to DateUtils together with the pattern string.
        holder.tv_time.setText(DateUtils.formatStr_Type05(activityComment.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        holder.tv_comment.setText(activityComment.getComment());
        //头像
        ImageManager.getInstance().displayImage(activityComment.getUserFacePathS(), holder.img_headIcon, ImageManager.getNewsHeadOptions());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped view through unchanged; the receiver reads getTag() as the Integer
        // position. An adapter built without a callback ignores the tap.
        if (mCallback != null) {
            mCallback.click(v);
        }
    }

    class ViewHolder {
        private CircleImageView img_headIcon;
        private TextView tv_nickName, tv_time, tv_comment;
    }
}
