/*
 * A read-only record of one grab: who grabbed, the amount as text, when, and the is_max int flag.
 * rp_status is the only field a caller can change.
 */
package com.briteren.chaungxinmei.entity;

/**
 * One grab of a red packet. rp_status is copied from the packet by the client.
 */
public class RPGrabEntity {
    int user_id;
    String nickname;
    String headimg;
    String rd_amount;
    String rd_gmt_create;
    int is_max;
    String rp_status;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRd_amount() {
        return rd_amount;
    }

    public String getRd_gmt_create() {
        return rd_gmt_create;
    }

    public int getIs_max() {
        return is_max;
    }

    public String getRp_status() {
        return rp_status;
    }

    /**
     * Stays null until a caller copies the packet's status in, so readers must allow null.
     */
    public void setRp_status(String rp_status) {
        this.rp_status = rp_status;
    }
}
