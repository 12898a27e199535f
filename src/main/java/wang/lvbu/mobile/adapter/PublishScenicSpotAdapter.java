/*
 * Shows thumbnails for a list of picture paths, and the last entry is always drawn as an
 * add-picture button whatever string it holds. When that button sits at position 9, so that nine
 * pictures come before it, the button is hidden.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.utils.BitmapUtils;

public class PublishScenicSpotAdapter extends BaseAdapter {
    private Context context;
    private List<String> listPic;
    private LayoutInflater inflater;
    private int selectedPosition = -1;// 选中的位置
    private boolean shape;

    public PublishScenicSpotAdapter( Context context,   List<String> listPic){
        this.context = context;
        this.listPic = listPic;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return listPic.size();
    }

    @Override
    public Object getItem(int position) {
        return listPic.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position gets the same id, the list size plus one.
        return listPic.size()+1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the item layout's own layout
            // parameters apply.
            convertView = inflater.inflate(R.layout.item_scenicspot, parent,
                    false);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.img_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled view may have been the hidden add button.
        holder.img.setVisibility(View.VISIBLE);
        if (position == listPic.size()-1) {// 最后一个是图片加号
            // The button image is decoded from the resource again on every bind.
            Bitmap bitma = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_publish_scenic_spot_add_pic);
            holder.img .setImageBitmap(bitma);
            if (position == 9) {
            	holder.img.setVisibility(View.GONE);
            }
        }else{
        	Bitmap bitma = null;
			try {
				// Decodes the picture from its path; on IOException the row shows no picture.
				bitma = BitmapUtils.revitionImageSize(listPic.get(position));
				holder.img.setImageBitmap(bitma);
			} catch (IOException e) {
				e.printStackTrace();
				holder.img.setImageBitmap(null);
			}
        }

        return convertView;
    }

    /**
     * Holds a row's single image view so that recycled rows skip the lookup.
     */
    public class ViewHolder {
        private ImageView img;
    }

}
