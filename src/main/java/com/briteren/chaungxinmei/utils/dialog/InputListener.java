/*
 * Callback interface that hands a single string to its implementer.
 */
package com.briteren.chaungxinmei.utils.dialog;

public interface InputListener {
    void onInput(String string);
}
