/*
 * Arranges child views left to right in rows, wrapping to a new row when the next child, with its
 * horizontal margins, would not fit in the width left after padding. onMeasure measures each child
 * and adds up the widest row and the row heights to size itself. onLayout repeats the same split
 * to fill the per-row lists, then places each row below the one before. Both passes cast child
 * params to MarginLayoutParams, which generateLayoutParams supplies for children declared in XML.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * onLayout builds the rows here. Entry k holds the children of row k, and entry k of
     * lineHeights holds that row's height including vertical margins. Both lists are cleared and
     * refilled on every layout pass.
     */
    private List<List<View>> lineViews = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Example with 300 px available after padding and child widths, margins included, of 120, 120
     * and 100: the first two fit, giving running widths of 120 and 240. The third would reach 340,
     * so it opens a second row of width 100, and the content width is 240. EXACTLY takes the given
     * size; any other mode takes the content size plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();

        int totalWidth = 0;
        int totalHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < childCount; i++) {

            View childView = getChildAt(i);

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lParams = (MarginLayoutParams) childView.getLayoutParams();

            // Margins are folded into the child's footprint here, so both the fit test and the row
            // height account for them.
            int childWidth = childView.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lParams.topMargin + lParams.bottomMargin;


            // 换行
            if (lineWidth + childWidth > parentWidth - getPaddingLeft() - getPaddingRight()) {
                // A child wider than the whole row also takes this branch when the current row is
                // empty, which adds an empty row of height zero before it.
                totalWidth = Math.max(totalWidth, lineWidth);// 对previous line width 记录
                totalHeight += lineHeight;// 中途换行
                // 结束换行后 开启新的行
                lineWidth = childWidth; // 默认已刷新
                lineHeight = childHeight; // 默认已刷新
            } else { // 不换行情况
                // 叠加值
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // No wrap ever closes the last row, so it is added to the totals here. With no
            // children the loop never runs and both totals stay zero.
            if (i == childCount - 1) {
                totalWidth = Math.max(lineWidth, totalWidth);
                totalHeight += lineHeight;
            }
        }
        // 测量前面，决定赋什么值
        setMeasuredDimension(wMode==MeasureSpec.EXACTLY ? parentWidth : totalWidth + getPaddingLeft() + getPaddingRight(),
                hMode == MeasureSpec.EXACTLY ? parentHeight : totalHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clearing first stops rows from an earlier pass from piling up, since onLayout can run
        // many times.
        lineViews.clear();
        lineHeights.clear();

        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineList = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            MarginLayoutParams lParams = (MarginLayoutParams) childView.getLayoutParams();

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // Uses the laid-out width and the same fit rule as onMeasure, so the rows match the
            // measured height.
            if (lineWidth + childWidth  + lParams.leftMargin + lParams.rightMargin > width - getPaddingLeft() - getPaddingRight()) {

                // 对当前行view进行管理
                lineHeights.add(lineHeight);
                lineViews.add(lineList);

                //重置行的信息，并重新计算当前行lineWidth,lineHeight
                lineWidth = 0;
                // The new row's height starts from the child that caused the wrap.
                lineHeight = childHeight + lParams.topMargin + lParams.bottomMargin;
                lineList = new ArrayList<>();
            }

            lineWidth += childWidth + lParams.leftMargin + lParams.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lParams.topMargin + lParams.bottomMargin);
            lineList.add(childView);
        }

        // The row still being filled when the loop ends is added here, so there is always at least
        // one row, possibly empty.
        lineHeights.add(lineHeight); // 剩余行的叠加
        lineViews.add(lineList); // 管理剩余行
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int currentLineSize = lineViews.size();
        for (int i = 0; i < currentLineSize; i++) {
            List<View> list = lineViews.get(i);
            int currentLineHeight = lineHeights.get(i);
            // 对各自行中的item进行布局和定位。
            for (int j = 0; j < list.size(); j++) {
                View view = list.get(j);
                // GONE children still took part in the row split above, but they are not placed
                // and do not advance left.
                if (view.getVisibility() == View.GONE) continue;
                MarginLayoutParams lParams = (MarginLayoutParams) view.getLayoutParams();

                int viewLeft = lParams.leftMargin + left;
                int viewTop = lParams.topMargin + top;
                int viewRight = viewLeft + view.getMeasuredWidth();
                int viewBottom = viewTop + view.getMeasuredHeight();

                view.layout(viewLeft, viewTop, viewRight, viewBottom);
                // 为下一个item, 设置left数据
                left += view.getMeasuredWidth() + lParams.leftMargin + lParams.rightMargin;
            }

            // Each row restarts at the left padding and moves down by its own height. A child
            // shorter than its row sits at the row's top.
            left = getPaddingLeft();
            top += currentLineHeight;
        }
    }

    /**
     * Supplies the MarginLayoutParams that the casts in onMeasure and onLayout depend on for
     * children inflated from XML.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
