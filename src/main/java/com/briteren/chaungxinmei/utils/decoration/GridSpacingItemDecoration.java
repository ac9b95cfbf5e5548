/*
 * getItemOffsets shares horizontal pixels of gap between each pair of neighbouring columns across
 * the two cells, and adds vertical pixels above every row but the first. onDraw then fills the
 * whole decorated area around each child with the paint colour. Column, span and row come from
 * GridLayoutManager's layout params and span-group lookup when present; otherwise they come from
 * position and spanCount. Instances are made through Builder, where unset values stay 0.
 */
package com.briteren.chaungxinmei.utils.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid (none on the outer edges), painted in a colour. Spacings
 * are in pixels.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontal;
    private final int vertical;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    private GridSpacingItemDecoration(int spanCount, int horizontal, int vertical, int color) {
        this.spanCount = spanCount;
        this.horizontal = horizontal;
        this.vertical = vertical;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Fallback for other layout managers: plain positions wrap every spanCount items.
        int column = position % spanCount;
        int span = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = lp.getSpanIndex();
            span = lp.getSpanSize();
        }
        // Items as wide as the grid get no offsets at all, not even the top gap.
        if (span >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Each cell gives up part of the gap on each side. With 3 columns and horizontal 30,
        // column 0 gets left 0 and right 20, column 1 gets 10 and 10, and column 2 gets 20 and 0,
        // so neighbours are always 30 apart and the outer edges get none.
        outRect.left = column * horizontal / spanCount;
        outRect.right = horizontal - (column + span) * horizontal / spanCount;
        int row = position / spanCount;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Span groups count real rows even when items span several columns, unlike position /
            // spanCount.
            row = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        // The top gap starts from the second row; the bottom is never offset.
        outRect.top = row > 0 ? vertical : 0;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // These bounds include the offsets and margins, so the four rectangles below cover
            // exactly the space around the child.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
            c.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), bounds.bottom, paint);
        }
    }

    public static class Builder {
        private final int spanCount;
        private int horizontal;
        private int vertical;
        private int color;

        public Builder(Context context, int spanCount) {
            this.spanCount = spanCount;
        }

        public Builder setHorizontalSpacing(int px) {
            horizontal = px;
            return this;
        }

        public Builder horizontalSpacing(int px) {
            return setHorizontalSpacing(px);
        }

        public Builder setHorizontalSpace(int px) {
            return setHorizontalSpacing(px);
        }

        public Builder setVerticalSpacing(int px) {
            vertical = px;
            return this;
        }

        public Builder verticalSpacing(int px) {
            return setVerticalSpacing(px);
        }

        public Builder setVerticalSpace(int px) {
            return setVerticalSpacing(px);
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder color(int color) {
            return setColor(color);
        }

        /**
         * Later setter calls overwrite earlier ones, and each build makes a new decoration.
         */
        public GridSpacingItemDecoration build() {
            return new GridSpacingItemDecoration(spanCount, horizontal, vertical, color);
        }
    }
}
