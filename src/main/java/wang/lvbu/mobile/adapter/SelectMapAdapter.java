/*
 * Lists third-party map apps for the user to pick from. Each row shows the app's installed
 * launcher icon and its name, and a check mark appears only on the row whose position equals
 * checkPos. The selection lives only in checkPos and is read on each bind, so the mark moves only
 * after the list redraws following setCheckPos.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.PlayBean;

/*
 * 选择 第三方地图 启动器
 */

public class SelectMapAdapter extends BaseAdapter {
    private Context context;
    private List<PlayBean.ThirdMapBean> list;
    /**
     * Defaults to 0 with the two-argument constructor, so the first row starts checked; a value
     * outside the list's range marks no row.
     */
    private int checkPos;

    public SelectMapAdapter(Context context, List<PlayBean.ThirdMapBean> list) {
        this.context = context;
        this.list = list;
    }

    public SelectMapAdapter(Context context, List<PlayBean.ThirdMapBean> list, int checkPos) {
        this.context = context;
        this.list = list;
        this.checkPos = checkPos;
    }

    public int getCheckPos() {
        return checkPos;
    }

    public void setCheckPos(int checkPos) {
        this.checkPos = checkPos;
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
        PlayBean.ThirdMapBean thirdMapBean = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_map, null);
            holder.img_appIcon = (ImageView) convertView.findViewById(R.id.img_appIcon);
            holder.tv_mapName = (TextView) convertView.findViewById(R.id.tv_mapName);
            holder.img_isSelected = (ImageView) convertView.findViewById(R.id.img_isSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon comes from the installed package named by the bean. If that package is not
        // installed, the exception is printed and the image view keeps whatever it held, which on
        // a recycled row is another app's icon.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(thirdMapBean.getPacketName(), 0);
            Drawable drawable = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            holder.img_appIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Visibility is set on both branches so that a recycled row loses a stale check mark.
        if (checkPos == position) {
            holder.img_isSelected.setVisibility(View.VISIBLE);
        } else {
            holder.img_isSelected.setVisibility(View.GONE);
        }
        holder.tv_mapName.setText(thirdMapBean.getName());
        return convertView;
    }

    class ViewHolder {
        private ImageView img_appIcon;
        private ImageView img_isSelected;
        private TextView tv_mapName;
    }

    /**
     * Overwritten on every getView call and read only within that same call.
     */
    PackageInfo packageInfo;
}
