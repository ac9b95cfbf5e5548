/*
 * Draws a value chart in onDraw. It first works out the plot area from the dp margins. It then
 * draws numberLine + 1 grid lines, each labelled at the left edge with a whole-number value
 * between minValue and maxValue. Next it maps each entry of value to a pixel Point stored in
 * points and writes the matching valueX label under the plot. Finally it hands over to the
 * subclass, calling drawBrokenLine and then drawPoints. Every setter calls invalidate, so new data
 * shows on the next frame.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chart on value axes: the grid of numberLine horizontal lines between minValue and maxValue,
 * the x labels, and one point per value inside the margins (dp). Subclasses draw the line and the
 * points.
 */
public abstract class BaseChartView extends View {
    /**
     * Rebuilt on every onDraw, so subclasses should read it only inside drawBrokenLine and
     * drawPoints, where it holds the current frame's positions.
     */
    protected Point[] points = new Point[0];
    private double[] value = new double[0];
    private String[] valueX = new String[0];
    private double maxValue = 1, minValue;
    /**
     * numberLine is a float and the grid loop runs while i <= numberLine, so 5 gives six lines;
     * 4.5 gives five lines and no line at maxValue.
     */
    private float numberLine = 5, borderWidth = 1;
    private float marginLeft, marginTop, marginRight, marginBottom;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint brokenLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from onDraw only when points is non-empty, after drawBrokenLine has run.
     */
    public abstract void drawPoints(Canvas canvas);

    public abstract void drawBrokenLine(Canvas canvas);

    public double[] getValue() {
        return value;
    }

    public void setValue(double[] value) {
        this.value = value;
        invalidate();
    }

    public String[] getValueX() {
        return valueX;
    }

    public void setValueX(String[] valueX) {
        this.valueX = valueX;
        invalidate();
    }

    public void setChartMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        invalidate();
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setNumberLine(float numberLine) {
        this.numberLine = numberLine;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public Paint getCirclePaint() {
        return circlePaint;
    }

    public Paint getBrokenLinePaint() {
        return brokenLinePaint;
    }

    public float getBrokenLineTop() {
        return dp(marginTop);
    }

    /**
     * Pixel height of the plot area between the top and bottom margins; onDraw uses it, and
     * subclasses can use it too.
     */
    public float getNeedDrawHeight() {
        return getHeight() - dp(marginTop) - dp(marginBottom);
    }

    /**
     * Converts dp to pixels with the display density; 10 dp at density 2 gives 20 px.
     */
    private float dp(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = dp(marginLeft), width = getWidth() - left - dp(marginRight);
        float top = getBrokenLineTop(), height = getNeedDrawHeight();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(dp(borderWidth));
        borderPaint.setTextSize(dp(9));
        for (int i = 0; i <= numberLine; i++) {
            // i = 0 is the bottom of the plot and i = numberLine the top; with top 20, height 100
            // and numberLine 5, i = 1 gives y = 100.
            float y = top + height - height * i / numberLine;
            canvas.drawLine(left, y, left + width, y, borderPaint);
            // The long cast truncates toward zero: with min 0, max 100 and numberLine 3, i = 1
            // gives 33.33, drawn as "33".
            canvas.drawText(String.valueOf((long) (minValue + (maxValue - minValue) * i / numberLine)), 0, y, borderPaint);
        }
        points = new Point[value.length];
        for (int i = 0; i < value.length; i++) {
            // A single value sits at the left edge, avoiding a division by zero; otherwise values
            // spread evenly, so three values over width 200 land at offsets 0, 100 and 200.
            float x = value.length == 1 ? left : left + width * i / (value.length - 1);
            // With min 0, max 100, top 20 and height 100, the value 25 maps to y = 120 - 25 = 95;
            // values outside the range are not clamped and fall outside the plot.
            float y = top + height - (float) ((value[i] - minValue) / (maxValue - minValue) * height);
            points[i] = new Point((int) x, (int) y);
            // valueX may be shorter than value, and missing or null labels are skipped; each label
            // starts 10 dp left of its point and 15 dp below the plot.
            if (i < valueX.length && valueX[i] != null) {
                canvas.drawText(valueX[i], x - dp(10), top + height + dp(15), borderPaint);
            }
        }
        if (points.length > 0) {
            drawBrokenLine(canvas);
            drawPoints(canvas);
        }
    }
}
