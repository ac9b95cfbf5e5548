package com.briteren.chaungxinmei.utils.area;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for the wheel view
 */
public interface WheelViewAdapter {

    /**
     * (根据item位置加载布局) 
     * Gets a View that displays the data at the specified position in the data set.
     * @param index the item index
     * @param cacheView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getView(int index, View cacheView, ViewGroup parent);
    /**
     * 缓存空view，如果没有数据了，显示空白
     * (提前加载空view)
     * Gets a View that displays an empty wheel item placed before the first or after the last wheel item.
     * @param view the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    View getEmptyView(View view, ViewGroup parent);
    
    /**
     * 注册观察者
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    void registerObserver(DataSetObserver observer);
    
    /**
     * 移除观察者
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister
     */
    void unregisterObserver(DataSetObserver observer);
    
    /**
     * Returns the number of items in the data set held by the adapter.
     * @return the items count
     */
    int getItemsCount();
}
