/*
 * Measures five 16 dp stars with 4 dp gaps plus padding. Each star is drawn as a ten-point path,
 * filled grey, then orange clipped to the part covered by starMark. setStarMark and touch both go
 * through clamp, which rounds up in integer mode and limits the mark to 0..5. Touch is handled
 * only when isTouch is set, and reports only when the mark actually changes.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars filled up to the mark (0 to 5). With touch on, a tap or drag sets the mark
 * and reports it; marks set in code are not reported.
 */
public class StarBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float star);
    }

    private static final int STAR_COUNT = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float starSize;
    private final float spacing;

    private float starMark = 0;
    /**
     * Read only inside clamp, so switching it does not re-round a mark already set.
     */
    private boolean integerMark = false;
    private boolean isTouch = false;
    private OnStarChangeListener onStarChangeListener;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = 16 * density;
        spacing = 4 * density;
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fullPaint.setColor(Color.parseColor("#FFB400"));
    }

    public void setIsTouch(boolean touch) {
        isTouch = touch;
    }

    /**
     * With integer marks on, a fractional mark is rounded up to the next whole star.
     */
    public void setIntegerMark(boolean integer) {
        integerMark = integer;
    }

    /**
     * Clamps and redraws but does not call the listener.
     */
    public void setStarMark(float mark) {
        starMark = clamp(mark);
        invalidate();
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    /**
     * With integer marks on, 2.1 becomes 3; any mark above 5 becomes 5 and below 0 becomes 0.
     */
    private float clamp(float mark) {
        if (integerMark) {
            mark = (float) Math.ceil(mark);
        }
        return Math.max(0, Math.min(STAR_COUNT, mark));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 5 * 16 + 4 * 4 = 96 dp, 192 px at density 2, plus padding; resolveSize lets the parent's
        // spec cap or override it.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row of stars vertically inside the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            buildStar(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // For mark 2.5, stars 0 and 1 get fill 1, star 2 gets 0.5 and is half filled, and
            // stars 3 and 4 go negative and stay grey.
            float fill = Math.min(1, starMark - i);
            if (fill > 0) {
                int count = canvas.save();
                // Clips to the left fill fraction of the star's box so the orange path shows only
                // there.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fullPaint);
                canvas.restoreToCount(count);
            }
        }
    }

    private void buildStar(float left, float top) {
        // Ten vertices 36 degrees apart, starting straight up, alternating the outer radius with
        // 0.4 of it for the inner points.
        float r = starSize / 2, cx = left + r, cy = top + r;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            float radius = i % 2 == 0 ? r : r * 0.4f;
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            // With touch off, the View default handling applies.
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The spacing offset makes the right edge of star k map to exactly k: in dp, x = 20k -
            // 4 gives (20k - 4 + 4) / 20 = k, and the left edge of the first star gives 0.2.
            float mark = clamp((event.getX() - getPaddingLeft() + spacing) / (starSize + spacing));
            if (mark != starMark) {
                starMark = mark;
                invalidate();
                if (onStarChangeListener != null) {
                    onStarChangeListener.onStarChange(starMark);
                }
            }
        }
        // All events are consumed while touch is on; ACTION_CANCEL changes nothing.
        return true;
    }
}
