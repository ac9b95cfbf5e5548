/*
 * Holds one record: two int ids, three string values that are never parsed here, and a position
 * int declared apart from the others. With no constructor, ints start at 0 and strings at null
 * until set.
 */
package com.briteren.chaungxinmei.entity;

public class FruitBpRecordEntity {
    int ll_id;
    int user_id;
    String ll_cost_money;
    String ll_reward_money;
    String ll_gmt_create;

    public int getLl_id() {
        return ll_id;
    }

    public void setLl_id(int ll_id) {
        this.ll_id = ll_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLl_cost_money() {
        return ll_cost_money;
    }

    public void setLl_cost_money(String ll_cost_money) {
        this.ll_cost_money = ll_cost_money;
    }

    public String getLl_reward_money() {
        return ll_reward_money;
    }

    public void setLl_reward_money(String ll_reward_money) {
        this.ll_reward_money = ll_reward_money;
    }

    public String getLl_gmt_create() {
        return ll_gmt_create;
    }

    public void setLl_gmt_create(String ll_gmt_create) {
        this.ll_gmt_create = ll_gmt_create;
    }

    /**
     * position sits after the other accessors and starts at 0, so a caller that relies on it must
     * set it for each record.
     */
    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
