/*
 * Describes one list item by a background color int, an image resource int, a string resource id
 * and a count string.
 */
package com.briteren.chaungxinmei.entity;

import android.support.annotation.StringRes;

public class MineManageEntity {

    int bg_color;//背景色

    int avatar;//动漫图片

    @StringRes
    int resId;//条目名称

    String num;

    public MineManageEntity(int bg_color, int avatar, int resId, String num) {
        this.bg_color = bg_color;
        this.avatar = avatar;
        this.resId = resId;
        this.num = num;
    }

    /**
     * The short constructor leaves bg_color at 0 and num null, so code reading an instance built
     * this way must handle both.
     */
    public MineManageEntity(int avatar, int resId) {
        this.avatar = avatar;
        this.resId = resId;
    }

    public int getBg_color() {
        return bg_color;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
