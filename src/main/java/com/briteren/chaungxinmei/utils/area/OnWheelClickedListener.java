package com.briteren.chaungxinmei.utils.area;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * (pressed and released in place without scrolling).
 */
public interface OnWheelClickedListener {
    
	/**
     * Callback method to notify that a wheel item is clicked.
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onClicked(AreaWheel wheel, int itemIndex);
}
