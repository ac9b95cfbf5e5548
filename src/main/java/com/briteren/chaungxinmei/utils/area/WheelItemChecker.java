package com.briteren.chaungxinmei.utils.area;

/**
 * Tells WheelRecycler which item indexes the wheel still shows.
 */
public interface WheelItemChecker {
    boolean isItemVisible(int index);
}
