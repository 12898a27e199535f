/*
 * A dialog with five wheel pickers for year, month, day, hour and minute, each fed from a string
 * list in arrayDataLists. Constructors build the default lists and may append caller lists after
 * them. onCreate then binds each wheel to an adapter at the position held in currentPositions,
 * which setInitData can set beforehand. Wheel changes update selectDatas and currentPositions, and
 * finishing a scroll of the year or month wheel refreshes the day list. The confirm button hands
 * both arrays to the registered OnDataListener before the dialog closes.
 */
package wang.lvbu.mobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvelix.library.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.widgets.widget.adapters.AbstractWheelTextAdapter;
import wang.lvbu.mobile.widgets.widget.views.OnWheelChangedListener;
import wang.lvbu.mobile.widgets.widget.views.OnWheelScrollListener;
import wang.lvbu.mobile.widgets.widget.views.WheelView;

//年月日时分
public class DateAndTimeDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

    private Context context;
    /**
     * Slots follow the TYPE_ constants: 0 year, 1 month, 2 day, 3 hour, 4 minute; wheelViewIds
     * gives the layout id for each slot in that order.
     */
    private WheelView[] wheelViews = new WheelView[5];
    private int[] wheelViewIds = new int[]{
            R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute
    };

    private CalendarTextAdapter[] calendarTextAdapters = new CalendarTextAdapter[5];
    /**
     * Both sizes are 14, so setTextviewSize currently gives the selected and unselected items the
     * same size.
     */
    private int maxTextSize = 14;
    private int minTextSize = 14;
    /**
     * Filled by setInitData and when the dialog is created, then by each wheel change.
     */
    private String[] selectDatas = new String[5];
    /**
     * Zero-based positions per slot. The defaults pick each list's first item: the current year,
     * month 1, day 1, hour 0 and minute 0.
     */
    private int[] currentPositions = new int[]{0, 0, 0, 0, 0};
    private TextView btnSure;
    private TextView btnCancel;

    /**
     * Lists 0 to 4 feed the wheels. Lists passed to the two-list constructors are appended after
     * index 4, and the wheels never read them.
     */
    private List<ArrayList<String>> arrayDataLists = new ArrayList<>();
    private TextView tv_title;

    private String title;

    private final int TYPE_YEAR = 0;
    private final int TYPE_MONTH = 1;
    private final int TYPE_DAY = 2;
    private final int TYPE_HOUR = 3;
    private final int TYPE_MINUTE = 4;

    /**
     * This and yearGap are field initialisers, so they are set before any constructor body calls
     * initArrayDataLists.
     */
    private int currentYear = DateUtils.getYear();

    /**
     * The year list runs from currentYear to currentYear + 50 inclusive, 51 entries; position 3 is
     * currentYear + 3.
     */
    private int yearGap = 50;

    public DateAndTimeDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        initArrayDataLists();

    }

    public DateAndTimeDialog(Context context, List<ArrayList<String>> arrayListList) {
        super(context, R.style.ShareDialog);
        this.context = context;
        initArrayDataLists();
        for (int i = 0; i < arrayListList.size(); i++) {
            arrayDataLists.add(arrayListList.get(i));
        }

    }

    public DateAndTimeDialog(Context context, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        initArrayDataLists();
    }

    public DateAndTimeDialog(Context context, List<ArrayList<String>> arrayListList, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        initArrayDataLists();
        for (int i = 0; i < arrayListList.size(); i++) {
            arrayDataLists.add(arrayListList.get(i));
        }
    }

    /**
     * Must run before onCreate and setInitData, which index lists 0 to 4. The initial day count
     * comes from DateUtils.getDayNum, not from the month first selected.
     */
    private void initArrayDataLists() {

        for (int i = 0; i < 5; i++) {
            ArrayList<String> calendarArrayData = new ArrayList<>();
            arrayDataLists.add(calendarArrayData);
        }

        for (int i = currentYear; i <= currentYear + yearGap; i++) {
            arrayDataLists.get(0).add(i + "");
        }

        for (int i = 1; i <= 12; i++) {
            arrayDataLists.get(1).add(i + "");
        }
        for (int i = 1; i <= DateUtils.getDayNum(); i++) {
            arrayDataLists.get(2).add(i + "");
        }
        for (int i = 0; i < 24; i++) {
            arrayDataLists.get(3).add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            arrayDataLists.get(4).add(i + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date_and_time);

        // Each wheel is given its adapter, starting index and listeners.
        for (int i = 0; i < wheelViews.length; i++) {
            wheelViews[i] = (WheelView) findViewById(wheelViewIds[i]);
            // setInitPosition(i) only returns currentPositions[i], so the adapter and wheel start
            // where setInitData left them.
            calendarTextAdapters[i] = new CalendarTextAdapter(context, arrayDataLists.get(i), setInitPosition(i), maxTextSize, minTextSize);
            wheelViews[i].setVisibleItems(3);
            wheelViews[i].setViewAdapter(calendarTextAdapters[i]);
            wheelViews[i].setCurrentItem(setInitPosition(i));
            // Seeds the selection text so a confirm without any scrolling still reports values. A
            // stored position outside its list throws IndexOutOfBoundsException here.
            selectDatas[i] = arrayDataLists.get(i).get(setInitPosition(i));
            wheelViews[i].addChangingListener(this);
            wheelViews[i].addScrollingListener(this);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // For a null or empty title the layout's own title text stays.
        if (title != null && !"".equals(title))
            tv_title.setText(title);
    }

    /**
     * Serves one list's strings to a wheel. It keeps the same list object that onScrollingFinished
     * passes to DateUtils.setDayDataList, so notifyDataChangedEvent lets the day wheel pick up
     * what that call leaves in the list.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_dialog, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }
    }

    /**
     * Each case reads the text at the wheel's current position from the matching adapter, then
     * stores the text and index into that type's slot. The String cast holds because getItemText
     * builds a String. Ids other than the five are ignored.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.wv_year:
                String currentText = (String) calendarTextAdapters[TYPE_YEAR].getItemText(wheel.getCurrentItem());
                selectDatas[TYPE_YEAR] = currentText;
                currentPositions[TYPE_YEAR] = wheel.getCurrentItem();
                setTextviewSize(currentText, calendarTextAdapters[TYPE_YEAR]);
                break;
            case R.id.wv_month:
                String currentText1 = (String) calendarTextAdapters[TYPE_MONTH].getItemText(wheel.getCurrentItem());
                selectDatas[TYPE_MONTH] = currentText1;
                currentPositions[TYPE_MONTH] = wheel.getCurrentItem();
                setTextviewSize(currentText1, calendarTextAdapters[TYPE_MONTH]);
                break;
            case R.id.wv_day:
                String currentText2 = (String) calendarTextAdapters[TYPE_DAY].getItemText(wheel.getCurrentItem());
                selectDatas[TYPE_DAY] = currentText2;
                currentPositions[TYPE_DAY] = wheel.getCurrentItem();
                setTextviewSize(currentText2, calendarTextAdapters[TYPE_DAY]);
                break;
            case R.id.wv_hour:
                String currentText3 = (String) calendarTextAdapters[TYPE_HOUR].getItemText(wheel.getCurrentItem());
                selectDatas[TYPE_HOUR] = currentText3;
                currentPositions[TYPE_HOUR] = wheel.getCurrentItem();
                setTextviewSize(currentText3, calendarTextAdapters[TYPE_HOUR]);
                break;
            case R.id.wv_minute:
                String currentText4 = (String) calendarTextAdapters[TYPE_MINUTE].getItemText(wheel.getCurrentItem());
                selectDatas[TYPE_MINUTE] = currentText4;
                currentPositions[TYPE_MINUTE] = wheel.getCurrentItem();
                setTextviewSize(currentText4, calendarTextAdapters[TYPE_MINUTE]);
                break;
        }

    }


    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    /**
     * Only the year and month cases touch another wheel: they refresh the day list for the
     * selected year and month, then move the day wheel.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
        switch (wheel.getId()) {
            case R.id.wv_year:
                setTextviewSize((String) calendarTextAdapters[TYPE_YEAR].getItemText(wheel.getCurrentItem()), calendarTextAdapters[TYPE_YEAR]);
                // Both year and month are in selectDatas from the dialog's creation on.
                DateUtils.setDayDataList(arrayDataLists.get(TYPE_DAY), Integer.valueOf(selectDatas[TYPE_YEAR]), Integer.valueOf(selectDatas[TYPE_MONTH]));
                // Without this notify the day wheel would keep showing the previous month's item
                // count.
                calendarTextAdapters[TYPE_DAY].notifyDataChangedEvent();
                // After a year or month change the day resets to today's day of month, not the
                // previous selection, or to the month's last day when it is shorter.
                wheelViews[TYPE_DAY].setCurrentItem(Math.min(DateUtils.getDay(), arrayDataLists.get(TYPE_DAY).size()) - 1);
                break;
            case R.id.wv_month:
                setTextviewSize((String) calendarTextAdapters[TYPE_MONTH].getItemText(wheel.getCurrentItem()), calendarTextAdapters[TYPE_MONTH]);
                DateUtils.setDayDataList(arrayDataLists.get(TYPE_DAY), Integer.valueOf(selectDatas[TYPE_YEAR]), Integer.valueOf(selectDatas[TYPE_MONTH]));
                calendarTextAdapters[TYPE_DAY].notifyDataChangedEvent();
                // Same as the year case. If today is the 31st and the day list now holds 30
                // entries, min(31, 30) - 1 gives index 29, the 30th.
                wheelViews[TYPE_DAY].setCurrentItem(Math.min(DateUtils.getDay(), arrayDataLists.get(TYPE_DAY).size()) - 1);
                break;
            case R.id.wv_day:
                setTextviewSize((String) calendarTextAdapters[TYPE_DAY].getItemText(wheel.getCurrentItem()), calendarTextAdapters[TYPE_DAY]);
                break;
            case R.id.wv_hour:
                setTextviewSize((String) calendarTextAdapters[TYPE_HOUR].getItemText(wheel.getCurrentItem()), calendarTextAdapters[TYPE_HOUR]);
                break;
            case R.id.wv_minute:
                setTextviewSize((String) calendarTextAdapters[TYPE_MINUTE].getItemText(wheel.getCurrentItem()), calendarTextAdapters[TYPE_MINUTE]);
                break;
        }
    }

    /**
     * Receives the dialog's own selectDatas and currentPositions arrays, not copies, with values
     * as strings and zero-based indexes.
     */
    public interface OnDataListener {
        void onClick(String[] selectDatas, int[] currentPositions);
    }

    private OnDataListener OnDataListener;

    /**
     * 设置回调
     *
     * @param onDataListener
     */
    public void setDataListener(OnDataListener onDataListener) {
        OnDataListener = onDataListener;
    }

    /**
     * Confirm calls the listener first. Every path then reaches dismiss, so a click on either
     * registered button closes the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (OnDataListener != null) {
                OnDataListener.onClick(selectDatas, currentPositions);//向外提供onclick
            }
        } else if (v != btnCancel) {
            dismiss();
        }
        dismiss();
    }


    /**
     * Walks the adapter's item views, casting each to TextView. The view whose text equals the
     * given text gets maxTextSize and the rest get minTextSize. Matching is by text, so every
     * visible view showing that string is sized the same.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textView.setTextSize(maxTextSize);
            } else {
                textView.setTextSize(minTextSize);
            }
        }
    }


    /**
     * Call before the dialog is first shown, since only onCreate turns currentPositions into wheel
     * positions. The input needs at least five entries, each inside its list: {2, 0, 0, 8, 30}
     * picks currentYear + 2, month 1, day 1, hour 8, minute 30.
     */
    public void setInitData(int[] currentPositions) {
        for (int i = 0; i < this.currentPositions.length; i++) {
            this.currentPositions[i] = currentPositions[i];
            selectDatas[i] = arrayDataLists.get(i).get(currentPositions[i]);
        }
    }

    /**
     * Only reads state: it maps slots 0 to 4 to the stored position, and any other tag returns 0.
     */
    public int setInitPosition(int tag) {
        int currentPostition = 0;
        switch (tag) {
            case 0:
                currentPostition = currentPositions[TYPE_YEAR];
                break;
            case 1:
                currentPostition = currentPositions[TYPE_MONTH];
                break;
            case 2:
                currentPostition = currentPositions[TYPE_DAY];
                break;
            case 3:
                currentPostition = currentPositions[TYPE_HOUR];
                break;
            case 4:
                currentPostition = currentPositions[TYPE_MINUTE];
                break;
        }
        return currentPostition;
    }
}
