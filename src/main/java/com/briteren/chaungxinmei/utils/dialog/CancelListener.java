/*
 * Callback that DialogUtils runs after a cancel button dismisses its dialog.
 */
package com.briteren.chaungxinmei.utils.dialog;

public interface CancelListener {
    void onCancel();
}
