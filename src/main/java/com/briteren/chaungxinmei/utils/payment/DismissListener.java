/*
 * Callback invoked whenever a popup closes, for any reason.
 */
package com.briteren.chaungxinmei.utils.payment;

public interface DismissListener {

    public void onDismiss();
}
