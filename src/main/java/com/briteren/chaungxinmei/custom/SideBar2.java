/*
 * Reuses SideBar's drawing and touch handling with the list minus its first entry, and sends picks
 * to its own listener type; a listener set through the base class setter is never called, because
 * notifyLetter is overridden.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * The letter index of SideBar without the "群管理" entry: A to Z and "#".
 */
public class SideBar2 extends SideBar {

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private OnLetterChangedListener listener;

    public SideBar2(Context context) {
        this(context, null);
    }

    public SideBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copies the 27 entries from A on, leaving the shared LETTERS table unchanged.
        letters = Arrays.copyOfRange(LETTERS, 1, LETTERS.length);
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the base notification, so only the SideBar2 listener is told.
     */
    @Override
    void notifyLetter(String letter) {
        if (listener != null) {
            listener.onTouchingLetterChanged(letter);
        }
    }
}
