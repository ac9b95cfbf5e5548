/*
 * One transfer or recharge record held as ready-to-show text: time, sender, receiver, amount,
 * type, review time, review message and status. Every field except type has a setter, so a record
 * can also be built field by field.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Transfer record row (display strings). jifen_mei, jifen_xiao and recharge_type are only filled locally.
 */
public class TransferRecordEntity {
    /**
     * Display text, not a parsed date, so sorting by it compares characters rather than times.
     */
    String create_at;
    String from_name;
    String to_name;
    String amount;
    /**
     * Has only a getter, so it keeps whatever value it was filled with.
     */
    String type;
    String check_time;
    String admin_msg;
    String status;
    /**
     * These three stay null unless a caller sets them, so readers must allow null.
     */
    String jifen_mei;
    String jifen_xiao;
    String recharge_type;

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public String getAdmin_msg() {
        return admin_msg;
    }

    public void setAdmin_msg(String admin_msg) {
        this.admin_msg = admin_msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJifen_mei() {
        return jifen_mei;
    }

    public void setJifen_mei(String jifen_mei) {
        this.jifen_mei = jifen_mei;
    }

    public String getJifen_xiao() {
        return jifen_xiao;
    }

    public void setJifen_xiao(String jifen_xiao) {
        this.jifen_xiao = jifen_xiao;
    }

    public String getRecharge_type() {
        return recharge_type;
    }

    public void setRecharge_type(String recharge_type) {
        this.recharge_type = recharge_type;
    }
}
