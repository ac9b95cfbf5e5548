/*
 * Carries one group member's id, names, avatar, phone, mute flag and status, plus fields the
 * client fills for display. It is Serializable, so an instance can be placed in an Intent or
 * Bundle. Normal members are built empty and filled through setters, while manage tiles use the
 * two-argument constructor.
 */
package com.briteren.chaungxinmei.entity;

import java.io.Serializable;

/**
 * Group member. type ("member"/"manage"), avator, u_role and status are set by the client.
 */
public class GroupMemberEntity implements Serializable {
    int user_id;
    String nickname;
    String headimg;
    String user_name;
    String mobile_phone;
    String is_gag;
    String status;
    String type;
    /**
     * A drawable id with a getter but no setter, so only the two-argument constructor sets it;
     * every other instance keeps 0.
     */
    int avator;
    String u_role;

    public GroupMemberEntity() {
    }

    /**
     * A manage tile showing the icon avator.
     */
    public GroupMemberEntity(String type, int avator) {
        // Only these two fields are set, so user_id stays 0 and the text fields stay null; code
        // reading a row must check type before using member data.
        this.type = type;
        this.avator = avator;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getIs_gag() {
        return is_gag;
    }

    public void setIs_gag(String is_gag) {
        this.is_gag = is_gag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAvator() {
        return avator;
    }

    public String getU_role() {
        return u_role;
    }

    public void setU_role(String u_role) {
        this.u_role = u_role;
    }
}
