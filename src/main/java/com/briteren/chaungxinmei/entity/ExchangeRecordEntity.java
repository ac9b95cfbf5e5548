/*
 * Record of one cash-out. Server fields such as amount and percent have getters only. create_at,
 * status and the three local fields also have setters, so they can be changed after parsing. All
 * values are text, so compare status with equals against "1" or "3".
 */
package com.briteren.chaungxinmei.entity;

/**
 * M cash-out record; status "1" open, "3" cancelled. money, poundage and review are only filled locally.
 */
public class ExchangeRecordEntity {
    String wid;
    String create_at;
    String amount;
    String amount_sur;
    String percent;
    String status;
    String money;
    String poundage;
    String review;

    public String getWid() {
        return wid;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_sur() {
        return amount_sur;
    }

    public String getPercent() {
        return percent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPoundage() {
        return poundage;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
