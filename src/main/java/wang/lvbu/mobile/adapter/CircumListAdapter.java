/*
 * Shows a list of map places (PoiInfo) as rows built in code, each with the place's name, its
 * address and a radio mark that is checked only on the row whose index equals checkPosition. Rows
 * are recycled through a ViewHolder kept in each row's tag. A change made with setCheckPosition
 * shows only once the list calls getView again, as after notifyDataSetChanged.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 周边地点列表: the places around the map centre in SelectLocationActivity, each with its name and
 * address; the row at the check position is marked as the chosen one.
 */
public class CircumListAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> list;
    /**
     * Index into list; a value outside 0 to size-1, such as -1, leaves every row unchecked.
     */
    private int checkPosition;

    public CircumListAdapter(Context context, List<PoiInfo> list, int checkPosition) {
        this.context = context;
        this.list = list;
        this.checkPosition = checkPosition;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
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
        // The position doubles as the id, so an id names a slot in the list, not a place, once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 10 dp turned into pixels: at density 3.0 the padding is 30 px.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(padding, padding, padding, padding);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.tv_name = new TextView(context);
            holder.tv_address = new TextView(context);
            texts.addView(holder.tv_name);
            texts.addView(holder.tv_address);
            // Width 0 with weight 1 gives the text column all the width left after the radio mark,
            // which keeps the mark at the row's right end.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The mark only shows the check position; taps go to the list's item click.
            holder.rb_checked = new RadioButton(context);
            holder.rb_checked.setClickable(false);
            holder.rb_checked.setFocusable(false);
            row.addView(holder.rb_checked);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo poiInfo = list.get(position);
        holder.tv_name.setText(poiInfo.name);
        holder.tv_address.setText(poiInfo.address);
        // Set on every bind, checked or not, because a recycled row may still carry the mark of
        // another position.
        holder.rb_checked.setChecked(position == checkPosition);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name;
        private TextView tv_address;
        private RadioButton rb_checked;
    }
}
