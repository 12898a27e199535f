package wang.lvbu.mobile.widgets.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface   Wheel view适配器接口
 */
public interface WheelViewAdapter {

    /**
     * 获取条目的数量
     * @return items count    条目数
     */
    public int getItemsCount();

    /**
     * 获取一个view对象
     * @param index the item index   索引数表示布局的
     * @param cachedView a view that can be used     缓存view能被使用<br/>
     * 可能就是重用view
     * @param parent the parent View     父布局视图
     * @return the wheel item View    wheel视图每一行的view
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空条目的View
     * @param cachedView a view that can be used       缓存view能被使用
     * @param parent the parent View 父布局View
     * @return empty View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册数据的观察者
     * @param observer the data set observer object    数据的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer previously registered with the {@link #registerDataSetObserver
     * registerDataSetObserver} method
     * @param observer the data set observer object to be unregistered
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
