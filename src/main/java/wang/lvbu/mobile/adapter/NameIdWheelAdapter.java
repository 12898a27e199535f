/*
 * Feeds area dictionary entries to a wheel widget, showing each entry's name as the item text and
 * exposing its code as a numeric id.
 */
package wang.lvbu.mobile.adapter;

import android.content.Context;

import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonSystem;
import wang.lvbu.mobile.widgets.widget.adapters.AbstractWheelTextAdapter;

public class NameIdWheelAdapter extends AbstractWheelTextAdapter {
    private  List<JsonSystem.AreaDict> list;

    public NameIdWheelAdapter(Context context, List<JsonSystem.AreaDict> list) {
        // Uses the city wheel layout and its text view as the defaults.
        this(context, R.layout.city_holo_layout, R.id.city_name, list);
    }

    public NameIdWheelAdapter(Context context, int itemResource, int itemTextResource, List<JsonSystem.AreaDict> list) {
        super(context, itemResource, itemTextResource);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return list.get(index).getName();
    }

    public JsonSystem.AreaDict getItem(int index) {
        return list.get(index);
    }

    public int getItemId(int index) {
        JsonSystem.AreaDict areaDict = getItem(index);
        // The code string must parse as a decimal int, or Integer.valueOf throws
        // NumberFormatException; for example, code "110000" yields 110000.
        return Integer.valueOf(areaDict.getCode());
    }
}
