/*
 * ViewPager whose swipe paging can be turned off with setEnableTouchScroll. When it is off, the
 * pager intercepts every touch, so children stop receiving it, yet does not consume it, so the
 * event goes back to the parent. When it is on, the normal ViewPager handling runs, except that an
 * IllegalArgumentException thrown while intercepting is caught. setAdapterAndPosition sets the
 * adapter and jumps to a page without animation.
 */
package com.briteren.chaungxinmei.utils.imgbrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {
    private boolean touchScrollEnabled = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean flag = true;
        // When disabled, flag stays true, so the gesture is taken from the child views.
        if(touchScrollEnabled) {
            flag = false;
            try {
                flag = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // The exception is treated as no interception, so the event goes on to the child
                // instead of crashing.
                flag = false;
            }
        }

        return flag;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag;
        if(touchScrollEnabled) {
            flag = super.onTouchEvent(ev);
        } else {
            // Returning false leaves the event unconsumed when paging is disabled.
            flag = false;
        }
        return flag;
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setAdapterAndPosition(PagerAdapter adapter, int index) {
        super.setAdapter(adapter);
        // Passing false jumps straight to the index without a smooth scroll.
        setCurrentItem(index, false);
    }

    public void setEnableTouchScroll(boolean enabled) {
        touchScrollEnabled = enabled;
    }
}
