/*
 * Shows or hides the soft keyboard for one EditText through InputMethodManager.
 */
package com.briteren.chaungxinmei.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /** state "open" shows the soft keyboard for the field; anything else hides it. */
    public static void toggleKeyboard(EditText editText, String state) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service, nothing happens.
        if (imm == null) return;
        if ("open".equals(state)) {
            // showSoftInput acts on the focused view, so the field takes focus first.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
