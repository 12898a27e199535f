/*
 * Lists offline-map city entries with a status icon, a size in megabytes, download progress and an
 * optional check mark per row for batch selection. getView binds each row from the shared element
 * list and reads the position-keyed check map. Each row's reusable click listener flips one entry
 * in that map and reports through AllSelectedCallBack whether every row is now checked.
 * setAllSelected and setEditState change adapter-wide state and force a full rebind, and callers
 * read the selection through getCheckboxMap.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.widgets.MyProgress;

/**
 * 离线地图管理页面的adapter
 */
public class OffMapManagerAdapter extends BaseAdapter {
    private Context context;
    private List<MKOLUpdateElement> lstAllUpdate;
    /**
     * Check state is keyed by list position, not by city. A position with no entry counts as
     * unchecked, so a new adapter starts with nothing checked.
     */
    private Map<Integer, Boolean> checkboxMap;
    private boolean isEditState = false;
    private AllSelectedCallBack allSelectedCallBack;
    /**
     * setAllSelected flips this flag, and each check-mark click overwrites it with whether every
     * row is checked.
     */
    private boolean isAllSelected = false;
    DecimalFormat df = new DecimalFormat("#0.0");

    public OffMapManagerAdapter(Context context, List<MKOLUpdateElement> lstAllUpdate, AllSelectedCallBack allSelectedCallBack){
        this.context = context;
        this.lstAllUpdate = lstAllUpdate;
        this.allSelectedCallBack = allSelectedCallBack;
        this.checkboxMap = new HashMap<Integer, Boolean>();
    }

    @Override
    public int getCount() {
        return lstAllUpdate.size();
    }

    @Override
    public Object getItem(int position) {
        return lstAllUpdate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //地图状态； 0:未下载，1:正在下载，2:等待中，3:暂停，4:完成
        ViewHolderCity viewHolderCity;
        // The listener is created once per inflated row and stored as a keyed tag on the check
        // image, under the image's own id. A recycled row therefore gets the same listener back
        // instead of creating a new one.
        CheckBoxClickListener checkBoxClickListener;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_off_map_down_manage, null);
            viewHolderCity = new ViewHolderCity();

            viewHolderCity.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolderCity.tv_mapSize = (TextView) convertView.findViewById(R.id.tv_mapSize);
            viewHolderCity.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            viewHolderCity.img_checkBox = (ImageView) convertView.findViewById(R.id.img_check);
            viewHolderCity.pb_downProgress = (MyProgress) convertView.findViewById(R.id.pb_downProgress);

            checkBoxClickListener = new CheckBoxClickListener();
            viewHolderCity.img_checkBox.setOnClickListener(checkBoxClickListener);
            viewHolderCity.img_checkBox.setTag(viewHolderCity.img_checkBox.getId(), checkBoxClickListener);

            convertView.setTag(viewHolderCity);
        }else{
            viewHolderCity = (ViewHolderCity) convertView.getTag();
            checkBoxClickListener = (CheckBoxClickListener) viewHolderCity.img_checkBox.getTag(viewHolderCity.img_checkBox.getId());
        }
        // Points the listener at the position now being bound; without this, a click on a recycled
        // row would toggle the row it showed before.
        checkBoxClickListener.setPosition(position);

        MKOLUpdateElement update = lstAllUpdate.get(position);
        // Any exception while setting the texts is swallowed, so text not yet set keeps what the
        // recycled row showed. Size is bytes divided by 1024 twice: 5767168 bytes gives 5.5, shown
        // as "5.5M".
        try {
            viewHolderCity.tv_city.setText(update.cityName);
            viewHolderCity.tv_mapSize.setText(df.format((double)update.size / 1024 / 1024) + "M");
        } catch (Exception e) {
        }

        viewHolderCity.img_status.setVisibility(View.VISIBLE);
        switch (update.status){
            //无效状态(-999)与默认情况相同
            case ConstantsValue.MAP_UNDEFINED:
                viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_undownload_icon);
                viewHolderCity.pb_downProgress.setVisibility(View.GONE);
                break;
            case ConstantsValue.MAP_WAITING:
                viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_waiting_icon);
                viewHolderCity.pb_downProgress.setVisibility(View.GONE);
                break;
            case ConstantsValue.MAP_DOWNLOADING:
                viewHolderCity.pb_downProgress.setVisibility(View.VISIBLE);
                // A downloading entry with ratio 0 still shows the waiting icon. The progress bar
                // is shown either way and set to the ratio.
                if (update.ratio == 0) {
                    viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_waiting_icon);
                } else {
                    viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_download_icon);
                }
                viewHolderCity.pb_downProgress.setProgress(update.ratio);
                viewHolderCity.tv_mapSize.setText(df.format((double) update.size / 1024 / 1024) + "M");
                Log.e("OFFMAPProgress", "ratio = " + update.ratio + " size = " + update.size);
                break;
            // A paused entry keeps the bar visible at the last ratio reached.
            case ConstantsValue.MAP_SUSPENDED:
                viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_pause_icon);
                viewHolderCity.pb_downProgress.setVisibility(View.VISIBLE);
                viewHolderCity.pb_downProgress.setProgress(update.ratio);
                break;
            case ConstantsValue.MAP_FINISHED:
                // A finished entry whose update flag is set shows the update icon instead of the
                // finished one.
                if (update.update) {
                    viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_update_icon);
                } else {
                    viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_finished_icon);
                }
                viewHolderCity.pb_downProgress.setVisibility(View.GONE);
                break;
            default:
                viewHolderCity.img_status.setImageResource(R.mipmap.ic_offmaps_undownload_icon);
                viewHolderCity.pb_downProgress.setVisibility(View.GONE);
                break;
        }

        // A missing entry reads as false. Writing the value back gives every bound position an
        // explicit true or false, so an unseen position 4 becomes false after its first bind.
        if(getValue(checkboxMap.get(position))){
            viewHolderCity.img_checkBox.setImageResource(R.mipmap.ic_off_map_checked);
            checkboxMap.put(position, true);
        }else{
            viewHolderCity.img_checkBox.setImageResource(R.mipmap.ic_off_map_unchecked);
            checkboxMap.put(position, false);
        }

        if(isEditState){
            viewHolderCity.img_checkBox.setVisibility(View.VISIBLE);
        }else{
            viewHolderCity.img_checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Unboxing a null Boolean throws NullPointerException, which is caught here, so null yields
     * false while true and false pass through.
     */
    private boolean getValue(Boolean isCheck){
        boolean result = false;
        try {
            result = isCheck;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Each call inverts the flag, writes it to every position from 0 to size-1 and invalidates so
     * that visible rows redraw. With three rows and the flag false, the map becomes
     * {0:true,1:true,2:true}, and a second call sets all three back to false.
     */
    public void setAllSelected(){
        isAllSelected = !isAllSelected;
        for (int i=0; i<lstAllUpdate.size(); i++){
            checkboxMap.put(i, isAllSelected);
            Log.e("OFFMAP", "-------------------- i = " + i + " value = " + isAllSelected);
        }
        notifyDataSetInvalidated();
    }

    public boolean isAllSelected(){
        return isAllSelected;
    }

    public void setEditState(boolean isEdit){
        this.isEditState = isEdit;
        notifyDataSetInvalidated();
    }

    /**
     * Returns the adapter's own map rather than a copy, so the caller sees later toggles, and its
     * own changes show at the next rebind.
     */
    public Map<Integer, Boolean> getCheckboxMap() {
        return checkboxMap;
    }

    class CheckBoxClickListener implements View.OnClickListener {
        /**
         * getView sets this on every bind of the row that owns this listener.
         */
        private int position;

        public void setPosition(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            boolean isAll = true;
            // Toggles this row, then walks every row of the list; a row with no entry counts as
            // unchecked, so the result is true only if every row is checked.
            checkboxMap.put(position, !getValue(checkboxMap.get(position)));
            notifyDataSetInvalidated();
            for (int i=0; i<lstAllUpdate.size(); i++){
                if(!getValue(checkboxMap.get(i))){
                    isAll = false;
                    Log.e("OFFMAPU", "-------------------- position = " + position + " isAllSelected = " + isAllSelected);
                    break;
                }else{
                    Log.e("OFFMAP", "-------------------- position = " + position + " isAllSelected = " + isAllSelected);
                }
            }
            // With two rows and row 0 checked, clicking row 1 makes both true, so the flag and the
            // callback get true. Clicking row 0 then stops the walk at row 0 and reports false.
            isAllSelected = isAll;
            allSelectedCallBack.onAllSelected(isAll);
        }
    }

    class ViewHolderCity {
        TextView tv_city;
        TextView tv_mapSize;
        ImageView img_checkBox;
        ImageView img_status;
        MyProgress pb_downProgress;
    }

    /**
     * Called after each check-mark click with whether every row is now checked; setAllSelected
     * does not call it.
     */
    public interface AllSelectedCallBack{
        void onAllSelected(boolean isAllSelected);
    }

}
