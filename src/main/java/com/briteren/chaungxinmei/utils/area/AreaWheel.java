/*
 * Draws a vertical picker that shows visibleItems rows of adapter views, with the current item
 * centred between two lines. Touches go to WheelScroller, which calls back onScroll with pixel
 * deltas. doScroll adds these to scrollingOffset and turns each full itemHeight into a change of
 * currentItem, so setCurrentItem fires the changed listeners. onJustify, called by the scroller,
 * hands it the leftover offset so the nearest row settles in the centre. Row views live in an
 * off-screen LinearLayout that buildItems fills around currentItem, with WheelRecycler reusing
 * rows that leave that window.
 */
package com.briteren.chaungxinmei.utils.area;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the current item sits in the middle between two lines, a drag or fling moves
 * the items and the wheel settles on the nearest one. Items come from a WheelViewAdapter.
 */
public class AreaWheel extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    /**
     * Pixel shift of the rows from rest; a positive value moves them down toward earlier items.
     * doScroll keeps it under one itemHeight.
     */
    private int scrollingOffset;
    private boolean cyclic;
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout. It may be negative or past the end, because
     * blank rows pad the edges; onDraw uses it to locate the current row.
     */
    private int firstItem;
    private final WheelRecycler recycler = new WheelRecycler(this);
    private final WheelScroller scroller;
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();

    private final WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onScroll(int delta) {
            doScroll(delta);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onJustify() {
            // distance is reduced by a whole row once more than half a row has been dragged, so
            // the nearer row wins: with itemHeight 60, offset 40 gives -20 and offset 20 gives 20.
            int h = itemHeight;
            if (h == 0 || scrollingOffset == 0) return;
            int distance = scrollingOffset;
            if (scrollingOffset > h / 2) distance = scrollingOffset - h;
            else if (scrollingOffset < -h / 2) distance = scrollingOffset + h;
            scroller.startScroll(distance, 0);
        }
    };

    public AreaWheel(Context context) {
        this(context, null);
    }

    public AreaWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new WheelScroller(context, scrollListener);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /** A new adapter starts at its first item. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old views came from the previous adapter, so the recycler and the layout are both
        // emptied; resetting currentItem directly fires no changed listener.
        viewAdapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        scroller.stopScrolling();
        recycler.clearAll();
        if (itemsLayout != null) itemsLayout.removeAllViews();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemCount();
        // With no items the current index is left unchanged.
        if (count == 0) return;
        if (cyclic) {
            // Cyclic wheels wrap, so with 12 items -1 becomes 11 and 13 becomes 1; other wheels
            // clamp to 0..count-1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners fire only on a real change, so setting the same index again does nothing.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changedListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    /**
     * Also sets the measured height in onMeasure: itemHeight times this count.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    private int itemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void doScroll(int delta) {
        if (itemHeight == 0 || itemCount() == 0) return;
        scrollingOffset += delta;
        // Whole rows in the offset move the item. With itemHeight 60, currentItem 5 and offset
        // 130, steps is 2, target is 3 and 10px remain. Non-cyclic with currentItem 1: steps is
        // clamped to 1, target to 0, and the 70px left over are dropped at the edge check below.
        int steps = scrollingOffset / itemHeight;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
            } else if (target >= itemCount()) {
                steps = currentItem - itemCount() + 1;
                target = itemCount() - 1;
            }
        }
        scrollingOffset -= steps * itemHeight;
        // At either end of a non-cyclic list, any offset that would pull past the edge is
        // discarded, so the wheel cannot be dragged beyond it.
        if (!cyclic && ((target == 0 && scrollingOffset > 0) || (target == itemCount() - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        setCurrentItem(target);
        invalidate();
    }

    /**
     * Indexes outside a non-cyclic range get a blank row, so the first and last items can still
     * reach the centre; cyclic indexes wrap into range.
     */
    private View itemView(int index) {
        int count = itemCount();
        if (count == 0) return null;
        if (!cyclic && (index < 0 || index >= count)) {
            return viewAdapter.getEmptyView(recycler.getEmptyItem(), itemsLayout);
        }
        index = ((index % count) + count) % count;
        return viewAdapter.getView(index, recycler.getItem(), itemsLayout);
    }

    /** Keeps views for the visible items plus one on each side in itemsLayout. */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // With 5 visible and currentItem 10, the window is 7..13: two rows on each side of the
        // centre plus one spare row each way for the row sliding in.
        final int from = currentItem - visibleItems / 2 - 1;
        final int to = currentItem + visibleItems / 2 + 1;
        if (itemsLayout.getChildCount() > 0) {
            // recycleItems takes rows outside from..to out of the layout, and its result becomes
            // the index of the first remaining child.
            firstItem = recycler.recycleItems(itemsLayout, firstItem, new WheelItemChecker() {
                @Override
                public boolean isItemVisible(int index) {
                    return index >= from && index <= to;
                }
            });
        }
        // An empty layout starts at from; the loop then prepends rows above firstItem until the
        // window's top is covered.
        if (itemsLayout.getChildCount() == 0) firstItem = from;
        while (firstItem > from) {
            View view = itemView(firstItem - 1);
            if (view == null) break;
            itemsLayout.addView(view, 0);
            firstItem--;
        }
        // Appending starts after the last existing child, so rows that were kept are not added
        // twice.
        for (int i = firstItem + itemsLayout.getChildCount(); i <= to; i++) {
            View view = itemView(i);
            if (view == null) break;
            itemsLayout.addView(view);
        }
    }

    private void measureItems(int width) {
        buildItems();
        // A width of 0 lets rows take their natural width; the height is unbounded so each row
        // reports its full height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            // The first row's height is used for every row in the scroll, measure and draw
            // arithmetic.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back below to the widest row's measured width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        measureItems(width);
        if (width == 0) width = itemsLayout.getMeasuredWidth();
        // For example, 5 visible rows of 60px ask for 300px of height.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemCount() == 0) return;
        // Rebuilt on each draw so the window follows currentItem after scrolling.
        measureItems(getWidth());
        int center = getHeight() / 2;
        // Puts the current row's centre at the view's centre. With firstItem 7, currentItem 10,
        // itemHeight 60 and height 300: top = 180 + 30 - 150 = 60, so translating by -60 moves
        // that row's centre from 210 to 150.
        int top = (currentItem - firstItem) * itemHeight + itemHeight / 2 - center;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        // These two lines frame the centre row.
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when ignoring the touch, so the gesture is still consumed here.
        if (!isEnabled() || itemCount() == 0) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from intercepting the rest of the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }
}
