/*
 * getItemOffsets reserves height pixels below every row except the last, and onDraw paints a
 * rectangle of that height into each gap. The rectangle runs from the list's left padding plus
 * marginLeft to its right edge minus the right padding and marginRight. Builder turns dimen
 * resources into pixels with the Context it was given, and build passes them to the private
 * constructor. Several Builder methods are aliases of color, height or margin. Any value not set
 * stays 0, which means no gap, or a fully transparent colour.
 */
package com.briteren.chaungxinmei.utils.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured line under every row of a vertical list but the last, inset by left/right margins.
 * Sizes are given as dimen resources.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int marginLeft;
    private final int marginRight;

    private DividerDecoration(int color, int height, int marginLeft, int marginRight) {
        paint.setColor(color);
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter every row counts as the last, so nothing is reserved or drawn.
        return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the gap under row N is what separates it from row N+1.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        // For example, a list 1080px wide with no padding and margins of 32px on each side draws
        // from 32 to 1048.
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            // The bar starts just below the child's bottom margin and adds translationY, so it
            // moves with the row while the row is translated.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int height;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder setColor(int color) {
            return color(color);
        }

        public Builder height(int dimenRes) {
            // getDimensionPixelSize rounds the dimen to whole pixels, and a non-zero size gives at
            // least 1px.
            height = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setHeight(int dimenRes) {
            return height(dimenRes);
        }

        /**
         * Same as height.
         */
        public Builder size(int dimenRes) {
            return height(dimenRes);
        }

        public Builder sizeResId(int dimenRes) {
            return height(dimenRes);
        }

        public Builder mainSize(int dimenRes) {
            return height(dimenRes);
        }

        public Builder margin(int leftDimenRes, int rightDimenRes) {
            marginLeft = context.getResources().getDimensionPixelSize(leftDimenRes);
            marginRight = context.getResources().getDimensionPixelSize(rightDimenRes);
            return this;
        }

        /**
         * Same as margin.
         */
        public Builder setMargins(int leftDimenRes, int rightDimenRes) {
            return margin(leftDimenRes, rightDimenRes);
        }

        public Builder marginResId(int leftDimenRes, int rightDimenRes) {
            return margin(leftDimenRes, rightDimenRes);
        }

        public Builder side(int leftDimenRes, int rightDimenRes) {
            return margin(leftDimenRes, rightDimenRes);
        }

        /**
         * Later setter calls overwrite earlier ones, and each build makes a new decoration from
         * the current values.
         */
        public DividerDecoration build() {
            return new DividerDecoration(color, height, marginLeft, marginRight);
        }
    }

    /**
     * Adds nothing to Builder.
     */
    public static class DividerBuilder extends Builder {
        public DividerBuilder(Context context) {
            super(context);
        }
    }
}
