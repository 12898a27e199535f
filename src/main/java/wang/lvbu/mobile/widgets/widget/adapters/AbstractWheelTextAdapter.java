package wang.lvbu.mobile.widgets.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮文字适配器: builds each wheel row from the item layout and writes getItemText into its text
 * view (the view with itemTextResource, or the row itself when that is 0). Given sizes, the row at
 * currentItem gets maxsize text and the others minsize; every text view made is kept in
 * getTestViews so the caller can restyle the visible rows.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    private int currentItem;
    /** 0 keeps the text size of the item layout */
    private int maxsize;
    private int minsize;
    private ArrayList<View> textViews = new ArrayList<>();
    private List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
        this(context, itemResource, itemTextResource);
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * 条目的文字
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResource, parent, false);
        }
        TextView textView = getTextView(cachedView);
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        textView.setText(getItemText(index));
        if (maxsize > 0) {
            textView.setTextSize(index == currentItem ? maxsize : minsize);
        }
        return cachedView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResource, parent, false);
        }
        getTextView(cachedView).setText("");
        return cachedView;
    }

    private TextView getTextView(View view) {
        return (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * 通知数据改变
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
