/*
 * Callback that DialogUtils runs after a confirm button dismisses its dialog.
 */
package com.briteren.chaungxinmei.utils.dialog;

public interface ConfirmListener {
    void onConfirm();
}
