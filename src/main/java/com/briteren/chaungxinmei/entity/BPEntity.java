/*
 * Holds an int avatar and a String bp, both set by the constructor and changeable afterwards
 * through plain getters and setters.
 */
package com.briteren.chaungxinmei.entity;

public class BPEntity {
    int avatar;
    String bp;

    public BPEntity(int avatar, String bp) {
        this.avatar = avatar;
        this.bp = bp;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }
}
