/*
 * Pairs a string resource id with a time string, both set in the constructor and changeable
 * through setters.
 */
package com.briteren.chaungxinmei.entity;

import android.support.annotation.StringRes;

public class OrderInfoEntity {

    @StringRes
    int strRes;

    String time;

    public OrderInfoEntity(int strRes, String time) {
        this.strRes = strRes;
        this.time = time;
    }

    public int getStrRes() {
        return strRes;
    }

    public void setStrRes(int strRes) {
        this.strRes = strRes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
