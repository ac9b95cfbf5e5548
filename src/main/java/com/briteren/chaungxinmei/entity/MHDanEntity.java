/*
 * Flat record of one entry with an order id and number, a product id, list picture and title,
 * three price strings, apply and deadline times, a contact name and phone, and a status. Every
 * field is a String with a plain getter and setter, so prices and times arrive and leave as text
 * and any parsing or comparison is up to the caller. No constructor is declared, so a new instance
 * starts with every field null.
 */
package com.briteren.chaungxinmei.entity;

public class MHDanEntity {

    String o_id;
    String o_number;
    String p_id;
    String p_list_pic;
    String p_title;
    /**
     * The three price fields are independent Strings and none is derived from another here;
     * arithmetic needs parsing first, since "12.50" and "2.50" joined as text give "12.502.50",
     * not a sum.
     */
    String p_price_mei;
    String p_price_xiao;
    String p_price;
    /**
     * time_apply and time_deadline keep whatever text they were set with; nothing here checks
     * their format or that the deadline falls after the apply time.
     */
    String time_apply;
    String time_deadline;
    String o_contact;
    String o_phone;
    /**
     * status is text rather than an int code, so it must be compared with equals, not ==.
     */
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public String getO_number() {
        return o_number;
    }

    public void setO_number(String o_number) {
        this.o_number = o_number;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_list_pic() {
        return p_list_pic;
    }

    public void setP_list_pic(String p_list_pic) {
        this.p_list_pic = p_list_pic;
    }

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public String getP_price_mei() {
        return p_price_mei;
    }

    public void setP_price_mei(String p_price_mei) {
        this.p_price_mei = p_price_mei;
    }

    public String getP_price_xiao() {
        return p_price_xiao;
    }

    public void setP_price_xiao(String p_price_xiao) {
        this.p_price_xiao = p_price_xiao;
    }

    public String getP_price() {
        return p_price;
    }

    public void setP_price(String p_price) {
        this.p_price = p_price;
    }

    public String getTime_apply() {
        return time_apply;
    }

    public void setTime_apply(String time_apply) {
        this.time_apply = time_apply;
    }

    public String getTime_deadline() {
        return time_deadline;
    }

    public void setTime_deadline(String time_deadline) {
        this.time_deadline = time_deadline;
    }

    public String getO_contact() {
        return o_contact;
    }

    public void setO_contact(String o_contact) {
        this.o_contact = o_contact;
    }

    public String getO_phone() {
        return o_phone;
    }

    public void setO_phone(String o_phone) {
        this.o_phone = o_phone;
    }
}
