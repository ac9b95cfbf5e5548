package com.briteren.chaungxinmei.utils.area;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 * 滚轮回收站
 */
public class WheelRecycler {
    /** 已经使用过的 Views */
	private List<View> usedViews;
	/** 缓存的 Views */
	private List<View> cachedViews;
	
	private AreaWheel wheel;
	
	/**
	 * 构造方法
	 * Constructor
	 * @param wheel the wheel view
	 */
	public WheelRecycler(AreaWheel wheel) {
		this.wheel = wheel;
	}
	
	/**
	 * 回收滚轮条目
	 * Recycles items from specified layout.
	 * There are saved only items that the checker reports as visible.
	 * Other items are put to recycle.
	 * @param layout the layout containing items to be cached
	 * @param firstItem the number of first visible item
	 * @param itemChecker helper to check items are visible
	 * @return the new first visible item number
	 */
	public int recycleItems(LinearLayout layout, int firstItem, WheelItemChecker itemChecker) {
		// index is the adapter position of child i. removeViewAt shifts the later children down,
		// so i only advances when a child is kept. firstItem only grows while leading children are
		// removed. For example, firstItem 3 with 3 and 4 hidden and 5 visible returns 5.
		int index = firstItem;
		for (int i = 0; i < layout.getChildCount();) {
		    if (!itemChecker.isItemVisible(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				if (i == 0) { // first item
					// 第一项被移除，firstItem++
					firstItem++;	// 更新可见
				}
			} else {
		        // 可见
				i++; // go to next item
			}
			index++;
		}
		return firstItem;
	}
	
	/**
	 * Gets item view
	 * @return the cached view
	 */
	public View getItem() {
		// Returns null when nothing is cached, so callers must be ready to inflate a new view.
		return pollFirst(usedViews);
	}	

	/**
	 * Gets empty item view
	 * @return the cached empty view
	 */
	public View getEmptyItem() {
		return pollFirst(cachedViews);
	}

    /**
     * Clears all views
     */
    public void clearAll() {
		if (usedViews != null) {
			usedViews.clear();
		}
		if (cachedViews != null) {
			cachedViews.clear();
		}
	}
	
	
	/**
	 * Adds view to specified cache. Creates a cache list if it is null.
	 * @param cacheView the view to be cached
	 * @param list the cache list
	 * @return the cache list
	 */
	private List<View> addView(View cacheView, List<View> list) {
		// Both caches are created on first use, which is why clearAll and pollFirst accept null
		// lists.
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(cacheView);
		return list;
	}

	/**
	 * Adds view to cache. Determines view type (recycled or empty)
	 * automatically.
	 * @param view the view to be cached
	 * @param index the index of view
	 */
	private void recycleView(View view, int index) {
		int count = wheel.getViewAdapter().getItemsCount();
		
		// 索引超出范围且不循环时为空条目
	    if ((index < 0 || index >= count) && !wheel.isCyclic()) {
	    	// 将view缓存到 cachedViews 中 -- 复用该view
	        cachedViews = addView(view, cachedViews);
	    } else {
	    	// 循环时进行取模 -- 防止index是负数
	    	while (index < 0) {
	    		index += count; 
	    	}
	        
	        index %= count;
	        // 将view缓存到 usedViews 中 -- 复用该view
	    	usedViews = addView(view, usedViews);
	    }
	}
	
	/**
	 * Gets first view from specified cache list
	 * @param list the list to get view from
	 * @return the first view
	 */
	private View pollFirst(List<View> list) {
		View view = null;
		// 取出缓存中的第一个view
		if (list != null && list.size() > 0) {
			// Views come out in the order they were cached.
			view = list.get(0);
			list.remove(0);
		}
		return view;
	}


}
