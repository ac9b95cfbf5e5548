/*
 * Callback for a user cancelling a popup without making a choice.
 */
package com.briteren.chaungxinmei.utils.payment;

public interface CancelListener {

    public void onCancel();
}
