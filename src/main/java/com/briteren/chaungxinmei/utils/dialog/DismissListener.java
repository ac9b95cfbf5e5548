/*
 * Callback that DialogUtils runs whenever a prompt dialog is dismissed, however it closes.
 */
package com.briteren.chaungxinmei.utils.dialog;

public interface DismissListener {
    void onDismiss();
}
