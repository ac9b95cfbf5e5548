package com.briteren.chaungxinmei.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Amount input: digits with at most one point and two decimals, never "." alone (it does not
 * parse). A rejected edit, deletions included, leaves the text as it was.
 */
public class DecimalInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") && !result.equals(".") ? null : dest.subSequence(dstart, dend);
    }
}
