/*
 * Snapshot of a user's score balances and limits: total, frozen, usable and released scores, two
 * ratios, a pool total, a close flag, consumption amounts, two limits and a tip. Every field is a
 * String exchanged through plain accessors, so numbers and flags must be parsed by callers before
 * comparison or arithmetic. No constructor is declared, so a fresh instance has all twelve fields
 * null.
 */
package com.briteren.chaungxinmei.entity;

public class MineScoreEntity {

    /**
     * Nothing here enforces any relation among the total, frozen and usable scores; if a caller
     * expects total to equal frozen plus usable, such as 100 = 30 + 70, it must check that itself
     * after parsing.
     */
    String total_m_score;//总积分
    String frozen_m_score;//冻结积分
    String useable_m_score;//可用积分
    String reling_m_score;//释放积分
    String total_t_score;//总提现比例(可提现的资格)
    String useable_consume_score;//有效XM比例(消费资格比例)
    String total_gold_pool;//奖池总额
    /**
     * is_m_close is a String rather than a boolean, so callers compare its text, and it is null
     * when unset.
     */
    String is_m_close;//提现通道是否关闭
    String consume;//消费额
    /**
     * The per-user limit and the daily sum limit are kept separately; nothing here picks the lower
     * one or checks consume against either.
     */
    String user_limited_consume;//用户限制消费额
    String daily_consume_sum_limit;//日限制消费额
    String tips;//提示信息

    public String getTotal_m_score() {
        return total_m_score;
    }

    public void setTotal_m_score(String total_m_score) {
        this.total_m_score = total_m_score;
    }

    public String getFrozen_m_score() {
        return frozen_m_score;
    }

    public void setFrozen_m_score(String frozen_m_score) {
        this.frozen_m_score = frozen_m_score;
    }

    public String getUseable_m_score() {
        return useable_m_score;
    }

    public void setUseable_m_score(String useable_m_score) {
        this.useable_m_score = useable_m_score;
    }

    public String getReling_m_score() {
        return reling_m_score;
    }

    public void setReling_m_score(String reling_m_score) {
        this.reling_m_score = reling_m_score;
    }

    public String getTotal_t_score() {
        return total_t_score;
    }

    public void setTotal_t_score(String total_t_score) {
        this.total_t_score = total_t_score;
    }

    public String getUseable_consume_score() {
        return useable_consume_score;
    }

    public void setUseable_consume_score(String useable_consume_score) {
        this.useable_consume_score = useable_consume_score;
    }

    public String getTotal_gold_pool() {
        return total_gold_pool;
    }

    public void setTotal_gold_pool(String total_gold_pool) {
        this.total_gold_pool = total_gold_pool;
    }

    public String getIs_m_close() {
        return is_m_close;
    }

    public void setIs_m_close(String is_m_close) {
        this.is_m_close = is_m_close;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getUser_limited_consume() {
        return user_limited_consume;
    }

    public void setUser_limited_consume(String user_limited_consume) {
        this.user_limited_consume = user_limited_consume;
    }

    public String getDaily_consume_sum_limit() {
        return daily_consume_sum_limit;
    }

    public void setDaily_consume_sum_limit(String daily_consume_sum_limit) {
        this.daily_consume_sum_limit = daily_consume_sum_limit;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
