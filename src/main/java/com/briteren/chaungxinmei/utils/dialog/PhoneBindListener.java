/*
 * Receives the parent phone, phone and captcha entered in the bind-phone dialog.
 */
package com.briteren.chaungxinmei.utils.dialog;

public interface PhoneBindListener {
    void onSubmit(String phone_parent, String phone, String captcha);
}
