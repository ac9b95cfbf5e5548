/*
 * Callback that receives the value a popup produced, such as a date, a password or an option
 * constant.
 */
package com.briteren.chaungxinmei.utils.payment;

public interface SelectListener {

    public void onSelected(String value);
}
