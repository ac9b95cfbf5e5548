/*
 * Full detail of one order: ids, recipient and address fields, a list of goods, status, cancel and
 * type codes as ints, several time strings and three money amounts as strings. No constructor is
 * declared and every accessor stores or returns its field unchanged, so unset String and list
 * fields are null and unset int codes are 0. Money values are text, so any comparison among them
 * has to parse them first; nothing here computes one amount from another. Time fields keep
 * whatever text format they were set with.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class OrderDetailEntity {

    /**
     * order_id is an int while user_id is a String, so the two ids are compared and passed in
     * different ways.
     */
    int     order_id;
    String  user_id;
    String  mobile;
    String  consignee;
    String  area;
    String  address;
    /**
     * order_goods uses the same GoodEntity type as the HomeEntity lists; it may be null or empty,
     * and its size is not checked against any count.
     */
    List<GoodEntity> order_goods;
    /**
     * order_status, order_cancel and order_type are int codes, and 0 is also what they read when
     * never set, so a real 0 cannot be told apart from a missing value here.
     */
    int     order_status;//订单状态
    String  order_gmt_expire;//过期时间
    /**
     * order_auto_sure and remind_status are Strings, unlike the int codes beside them, so they are
     * compared as text.
     */
    String  order_auto_sure;//自动完成时间
    String  remind_status;//提醒状态
    String  order_sn;
    /**
     * order_money, order_discount and real_money are stored independently; setting one never
     * changes the others, so if 100.00 minus 20.00 should appear as 80.00 in real_money, whoever
     * sets the fields must supply that value.
     */
    String  order_money;
    String  order_discount;
    String  real_money;
    int     order_cancel;//取消订单
    int     order_type;//订单类型
    String  order_remarks;
    /**
     * The create, pay, send and confirm time strings and order_gmt_expire are independent; nothing
     * here orders them or checks that payment follows creation.
     */
    String  order_gmt_create;
    String  order_gmt_pay;
    String  order_gmt_send;
    String  order_gmt_sure;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<GoodEntity> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<GoodEntity> order_goods) {
        this.order_goods = order_goods;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_gmt_expire() {
        return order_gmt_expire;
    }

    public void setOrder_gmt_expire(String order_gmt_expire) {
        this.order_gmt_expire = order_gmt_expire;
    }

    public String getOrder_auto_sure() {
        return order_auto_sure;
    }

    public void setOrder_auto_sure(String order_auto_sure) {
        this.order_auto_sure = order_auto_sure;
    }

    public String getRemind_status() {
        return remind_status;
    }

    public void setRemind_status(String remind_status) {
        this.remind_status = remind_status;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getOrder_discount() {
        return order_discount;
    }

    public void setOrder_discount(String order_discount) {
        this.order_discount = order_discount;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public int getOrder_cancel() {
        return order_cancel;
    }

    public void setOrder_cancel(int order_cancel) {
        this.order_cancel = order_cancel;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public String getOrder_remarks() {
        return order_remarks;
    }

    public void setOrder_remarks(String order_remarks) {
        this.order_remarks = order_remarks;
    }

    public String getOrder_gmt_create() {
        return order_gmt_create;
    }

    public void setOrder_gmt_create(String order_gmt_create) {
        this.order_gmt_create = order_gmt_create;
    }

    public String getOrder_gmt_pay() {
        return order_gmt_pay;
    }

    public void setOrder_gmt_pay(String order_gmt_pay) {
        this.order_gmt_pay = order_gmt_pay;
    }

    public String getOrder_gmt_send() {
        return order_gmt_send;
    }

    public void setOrder_gmt_send(String order_gmt_send) {
        this.order_gmt_send = order_gmt_send;
    }

    public String getOrder_gmt_sure() {
        return order_gmt_sure;
    }

    public void setOrder_gmt_sure(String order_gmt_sure) {
        this.order_gmt_sure = order_gmt_sure;
    }

}
