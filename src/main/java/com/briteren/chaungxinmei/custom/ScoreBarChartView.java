/*
 * Draws a smoothed line chart of scores on top of BaseChartView, filling the area under the curve
 * with a vertical red gradient and marking each point with a ring. It uses the inherited points
 * and values. A touch on a point with a positive value shows its x label and formatted value above
 * it. Each touch-down records the position and triggers a redraw, so drawPoints reads the latest
 * touch on the next pass.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.briteren.chaungxinmei.utils.PriceUtils;

public class ScoreBarChartView extends BaseChartView {
    /**
     * View-pixel coordinates of the last ACTION_DOWN; they start at 0 and persist until the next
     * press, so a shown label stays up.
     */
    private int touchX;
    private int touchY;

    public ScoreBarChartView(Context context) {
        super(context);
    }

    public ScoreBarChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawPoints(Canvas canvas) {
        double[] value = getValue();
        String[] valueX = getValueX();
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dpToFloatPx(9));
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            Paint circlePaint = getCirclePaint();
            // A red 3dp disc with a white 2dp disc on top gives a ring 1dp wide.
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, dpToFloatPx(3), circlePaint);
            circlePaint.setColor(Color.WHITE);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, dpToFloatPx(2), circlePaint);
            // Hit test is a 20dp square centred on the point; at density 2 that is 20px either
            // side.
            if (value[i] > 0 && point.x - dpToFloatPx(10) < touchX && touchX < point.x + dpToFloatPx(10) && point.y - dpToFloatPx(10) < touchY && touchY < point.y + dpToFloatPx(10)) {
                // Label offset depends on position: the first point's text starts at the point and
                // runs right, the last is shifted 45dp left and the rest 25dp left, keeping text
                // inside the edges.
                if (i == 0) {
                    canvas.drawText("" + valueX[i], point.x, point.y - dpToFloatPx(15), textPaint);
                    canvas.drawText("H积分:" + PriceUtils.formatNumber("" + value[i]), point.x, point.y - dpToFloatPx(5), textPaint);
                } else if (i == value.length - 1) {
                    canvas.drawText("" + valueX[i], point.x - dpToFloatPx(45), point.y - dpToFloatPx(15), textPaint);
                    canvas.drawText("H积分:" + PriceUtils.formatNumber("" + value[i]), point.x - dpToFloatPx(45), point.y - dpToFloatPx(5), textPaint);
                } else {
                    canvas.drawText("" + valueX[i], point.x - dpToFloatPx(25), point.y - dpToFloatPx(15), textPaint);
                    canvas.drawText("H积分:" + PriceUtils.formatNumber("" + value[i]), point.x - dpToFloatPx(25), point.y - dpToFloatPx(5), textPaint);
                }
            }
        }
    }

    @Override
    public void drawBrokenLine(Canvas canvas) {
        Path path = new Path();
        int controlX;
        for (int i = 0; i < points.length; i++) {
            Point nowP = points[i];
            if (i != points.length - 1) {
                Point nextP = points[i + 1];
                // Integer division; control points share the midpoint x but keep each end's y,
                // giving flat tangents at every point. For (0,100) to (40,60): control1 (20,100),
                // control2 (20,60).
                controlX = (nowP.x + nextP.x) / 2;
                Point control1 = new Point();
                Point control2 = new Point();
                control1.y = nowP.y;
                control1.x = controlX;
                control2.y = nextP.y;
                control2.x = controlX;
                if (i == 0) {
                    path.moveTo(nowP.x, nowP.y);
                }
                //绘制三次贝塞尔曲线
                path.cubicTo(control1.x, control1.y, control2.x, control2.y, nextP.x, nextP.y);
            }else {
                // At the last point the fill outline drops to the chart bottom (drawn height plus
                // top offset), runs back to the first x and rises to the first point, closing the
                // area under the curve.
                path.lineTo(nowP.x,  getNeedDrawHeight() + getBrokenLineTop());
                path.lineTo(points[0].x, getNeedDrawHeight() + getBrokenLineTop());
                path.lineTo(points[0].x, points[0].y);
            }
        }
        //绘制渐变
        Paint paint = getBrokenLinePaint();
        // Gradient spans 48dp to 250dp vertically; CLAMP repeats the end colours outside that
        // band.
        paint.setShader(new LinearGradient(0, dpToFloatPx(48), 0, dpToFloatPx(250), new int[]{Color.parseColor("#ff9696"), Color.parseColor("#ffadad"), Color.parseColor("#ffb9b9"), Color.parseColor("#ffc9c9"), Color.parseColor("#ffcdcd")}, null, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // The curve is rebuilt without the closing segments so the stroke outlines only the data
        // line, not the fill's bottom and sides.
        Path strokePath = new Path();
        for (int i = 0; i < points.length; i++) {
            Point nowP = points[i];
            if (i != points.length - 1) {
                Point nextP = points[i + 1];
                controlX = (nowP.x + nextP.x) / 2;
                Point control1 = new Point();
                Point control2 = new Point();
                control1.y = nowP.y;
                control1.x = controlX;
                control2.y = nextP.y;
                control2.x = controlX;
                if (i == 0) {
                    strokePath.moveTo(nowP.x, nowP.y);
                }
                //绘制三次贝塞尔曲线
                strokePath.cubicTo(control1.x, control1.y, control2.x, control2.y, nextP.x, nextP.y);
            }
        }
        //绘制曲线
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#fe8282"));
        strokePaint.setStrokeWidth(dpToFloatPx(0.7f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        canvas.drawPath(strokePath, strokePaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN updates the touch position; move and up leave it unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                break;
            default:
                break;
        }
        // Every event redraws and returns true, so the view consumes the whole gesture.
        postInvalidate();
        return true;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 9dp at density 1.5 gives 14.
     */
    private int dpToPx(float dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Unrounded conversion for drawing sizes, e.g. 9dp at density 2 gives 18.0.
     */
    private float dpToFloatPx(float dp) {
        return getContext().getResources().getDisplayMetrics().density * dp;
    }


}
