/*
 * Mutable holder for one record with no logic of its own. Each field has a getter and a setter
 * that read or assign it directly, with no checks, defaults or conversion. A fresh instance
 * therefore has 0 in each int field and null in each String and in the list.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class RPDetailEntity {
    /**
     * Fields are package-private, so other classes in this package can read or write them without
     * going through the accessors.
     */
    int master_user_id;
    String master_nickname;
    String master_headimg;
    int rp_id;
    int rp_type;
    String rp_notes;
    /**
     * rp_money and takenMoney are kept as strings while rp_num and takenNum are ints. Any sum or
     * comparison of the amounts needs parsing by the caller, since nothing here does it.
     */
    String rp_money;
    int rp_num;
    int rp_status;
    int takenNum;
    String takenMoney;
    List<RPGrabEntity> lists;

    public int getMaster_user_id() {
        return master_user_id;
    }

    public void setMaster_user_id(int master_user_id) {
        this.master_user_id = master_user_id;
    }

    public String getMaster_nickname() {
        return master_nickname;
    }

    public void setMaster_nickname(String master_nickname) {
        this.master_nickname = master_nickname;
    }

    public String getMaster_headimg() {
        return master_headimg;
    }

    public void setMaster_headimg(String master_headimg) {
        this.master_headimg = master_headimg;
    }

    public int getRp_id() {
        return rp_id;
    }

    public void setRp_id(int rp_id) {
        this.rp_id = rp_id;
    }

    public int getRp_type() {
        return rp_type;
    }

    public void setRp_type(int rp_type) {
        this.rp_type = rp_type;
    }

    public String getRp_notes() {
        return rp_notes;
    }

    public void setRp_notes(String rp_notes) {
        this.rp_notes = rp_notes;
    }

    public String getRp_money() {
        return rp_money;
    }

    public void setRp_money(String rp_money) {
        this.rp_money = rp_money;
    }

    public int getRp_num() {
        return rp_num;
    }

    public void setRp_num(int rp_num) {
        this.rp_num = rp_num;
    }

    public int getRp_status() {
        return rp_status;
    }

    public void setRp_status(int rp_status) {
        this.rp_status = rp_status;
    }

    public int getTakenNum() {
        return takenNum;
    }

    public void setTakenNum(int takenNum) {
        this.takenNum = takenNum;
    }

    public String getTakenMoney() {
        return takenMoney;
    }

    public void setTakenMoney(String takenMoney) {
        this.takenMoney = takenMoney;
    }

    public List<RPGrabEntity> getLists() {
        return lists;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getLists.
     */
    public void setLists(List<RPGrabEntity> lists) {
        this.lists = lists;
    }

}
