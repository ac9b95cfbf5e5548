/*
 * Draws the entries of letters in equal-height rows and maps touch y to a row. onTouchEvent
 * consumes every event. On down or move into a new row it sets chosen, calls notifyLetter, fills
 * the prompt and redraws. On up or cancel it clears chosen and hides the prompt. notifyLetter and
 * letters are package-visible so a subclass can change the list and where picks go.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index: "群管理", A to Z and "#". Touching or dragging over an entry reports it
 * once, highlights it and shows it in the prompt TextView, which is hidden again on release.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String s);
    }

    /**
     * Shared table; the first entry is several characters wide and is scaled down in onDraw to
     * fit.
     */
    static final String[] LETTERS = {"群管理", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    String[] letters = LETTERS;
    /**
     * -1 means no row is highlighted; comparing against it stops repeat reports while the finger
     * stays in one row.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textView;
    private OnLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    void notifyLetter(String letter) {
        if (listener != null) {
            listener.onLetterChanged(letter);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / letters.length;
        // Text is at most 80% of a row and 60% of the width; height 560 over 28 rows gives rows of
        // 20 and size 16 unless the width is under about 27.
        float textSize = Math.min(rowHeight * 0.8f, getWidth() * 0.6f);
        for (int i = 0; i < letters.length; i++) {
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(letters[i]);
            // Entries wider than the view, such as the first, are shrunk in proportion to fit.
            if (textWidth > getWidth()) {
                paint.setTextSize(textSize * getWidth() / textWidth);
            }
            paint.setColor(i == chosen ? Color.parseColor("#FF5000") : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            // ascent is negative, so this centres the glyphs vertically within row i.
            float baseline = rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Height 560, y 45: 45 / 560 * 28 = 2.25, so row 2, "B"; the int cast truncates toward
        // zero, so a touch slightly above the top still picks row 0.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (index >= 0 && index < letters.length && index != chosen) {
            chosen = index;
            notifyLetter(letters[index]);
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Always returning true keeps the move and up events coming to this view.
        return true;
    }
}
