/*
 * Supplies a list of circular head images, one per path string in the list. Each row's view holder
 * and click listener are stored as tags on first inflation and fetched again when Android hands
 * back a recycled view. getView re-points the listener at the current path and posts a message
 * carrying the holder and path to a Handler. The Handler's callback then loads the image into the
 * holder through ImageManager.
 */
package wang.lvbu.mobile.widgets.horizontallist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.widgets.CircleImageView;

/**
 * 这里是图片的适配器
 * @ClassName: HorizontalAdapter
 */
public class HorizontalAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each entry is an image path; the list's size is the item count, and a position indexes
	 * straight into it.
	 */
	private List<String> userHeadList;

	public HorizontalAdapter(List<String> userHeadList, Context context) {
		this.userHeadList = userHeadList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userHeadList.size();
	}

	@Override
	public Object getItem(int position) {
		return userHeadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ImgClickListener imgClickListener;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_item, null);
			imgClickListener = new ImgClickListener();
			holder = new ViewHolder();
			holder.imgPic = (CircleImageView)convertView.findViewById(R.id.img);
			holder.imgPic.setOnClickListener(imgClickListener);
			// The listener is keyed by the image view's own id, so a recycled row gets the same
			// listener back instead of a new one.
			holder.imgPic.setTag(holder.imgPic.getId(), imgClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			imgClickListener = (ImgClickListener)holder.imgPic.getTag(holder.imgPic.getId());
		}
		
		sendMessage(holder, userHeadList.get(position));
		// The path is reset on every bind so a reused row reports its current item, not the one it
		// was first built for.
		imgClickListener.setPhotoPath(userHeadList.get(position));
		return convertView;
	}
	
	
	class ViewHolder {
		private CircleImageView imgPic;
	}
	
	
	/**
	 * 图片点击的监听
	 * @ClassName: ImgClickListener 
	 */
	class ImgClickListener implements View.OnClickListener {
		private String photoPath;
		
		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		@Override
		public void onClick(View v) {
		}
		
	}
	
	
	/** 图片加载的Handler **/
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle data = msg.getData();
			String photoPath = data.getString("photoPath");
			ViewHolder holder = (ViewHolder)msg.obj;
			ImageManager.getInstance().displayImage(photoPath, holder.imgPic, ImageManager.getNewsHeadOptions());
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	
	/**
	 * 发送图片加载的消息
	 * @Title: sendMessage 
	 */
	private void sendMessage(ViewHolder holder, String photoPath) {
		Message message = Message.obtain();
		message.obj = holder;
		Bundle data = new Bundle();
		// The key must match the one read back in handleMessage, or the path arrives as null.
		data.putString("photoPath", photoPath);
		message.setData(data);
		handler.sendMessage(message);
	}
}
