/*
 * Shows scanned Bluetooth devices as rows of name, address and signal strength. It can mark the
 * row whose address equals the Bluetooth address of the motor held by App. Rows are reused through
 * a ViewHolder kept in the row tag, and the constructor flag can switch the mark off for the whole
 * adapter.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.bean.BluetoothInfoBean;

public class BluetoothListAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothInfoBean> bluetoothInfoBeanList;
    /**
     * Defaults to true; only the three-argument constructor can turn the current-device mark off.
     */
    private boolean isShowFlag = true;//判断是否需要显示当前连接标识


    public BluetoothListAdapter(Context context, List<BluetoothInfoBean> bluetoothInfoBeanList) {
        this.context = context;
        this.bluetoothInfoBeanList = bluetoothInfoBeanList;
    }

    public BluetoothListAdapter(Context context, List<BluetoothInfoBean> bluetoothInfoBeanList, boolean isShowFlag) {
        this.context = context;
        this.bluetoothInfoBeanList = bluetoothInfoBeanList;
        this.isShowFlag = isShowFlag;
    }

    @Override
    public int getCount() {
        return bluetoothInfoBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return bluetoothInfoBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BluetoothInfoBean bluetoothInfo = bluetoothInfoBeanList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_UserName);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_rssi = (TextView) convertView.findViewById(R.id.tv_rssi);
            holder.img_currentBle = (ImageView) convertView.findViewById(R.id.img_currentBle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty or null name falls back to the localized unknown-name string, so the name field
        // is not left empty for a nameless device.
        if ("".equals(bluetoothInfo.getName()) || (bluetoothInfo.getName() == null)) {
            holder.tv_name.setText(context.getString(R.string.bluetoothList_unKnowName));
        } else {
            holder.tv_name.setText(bluetoothInfo.getName());
        }

        // The mark needs both the address match and the flag, so when the flag is false it stays
        // hidden even for the connected device. INVISIBLE rather than GONE keeps the row layout
        // the same in both cases.
        if (bluetoothInfo.getAddress().equals(App.getInstance().getMotorInfo().getBluetoothAddress())&&isShowFlag) {
            holder.img_currentBle.setVisibility(View.VISIBLE);
        } else {
            holder.img_currentBle.setVisibility(View.INVISIBLE);
        }
        holder.tv_address.setText(bluetoothInfo.getAddress());
        // For example, an RSSI of -60 is shown as "RSSI:-60db".
        holder.tv_rssi.setText("RSSI:" + bluetoothInfo.getRssi() + "db");
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name, tv_address, tv_rssi;
        private ImageView img_currentBle;
    }
}
