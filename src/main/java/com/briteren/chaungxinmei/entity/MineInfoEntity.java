/*
 * A read-only snapshot of the current user's profile, inviter, level, order counters and balances.
 * Balances and scores are Strings, so any arithmetic on them needs parsing first. The flags and
 * counters are ints that stay 0 when unset.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Profile, order counts and balances of user/info. sex 0/1/2; has_invite 1 shows invite_name.
 */
public class MineInfoEntity {
    String headimg;
    String nickname;
    String user_name;
    String mobile_phone;
    String birthday;
    /**
     * Stays 0 when unset, so an unset value looks the same as the code 0.
     */
    int sex;
    int has_invite;
    String invite_name;
    String degree;
    /**
     * A nested object that is null when it was never filled, so callers check it before reading
     * any counter.
     */
    OrderCounts order_counts;
    /**
     * Scores and balances are kept as text; compare them only after parsing, because a text
     * comparison puts "10" before "9".
     */
    String total_t_score;
    String total_m_score;
    String useable_consume_score;
    String useable_coupon_score;
    String gold_pool;
    String tp_num;

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public int getHas_invite() {
        return has_invite;
    }

    public String getInvite_name() {
        return invite_name;
    }

    public String getDegree() {
        return degree;
    }

    public OrderCounts getOrder_counts() {
        return order_counts;
    }

    public String getTotal_t_score() {
        return total_t_score;
    }

    public String getTotal_m_score() {
        return total_m_score;
    }

    public String getUseable_consume_score() {
        return useable_consume_score;
    }

    public String getUseable_coupon_score() {
        return useable_coupon_score;
    }

    public String getGold_pool() {
        return gold_pool;
    }

    public String getTp_num() {
        return tp_num;
    }

    /**
     * Four per-state order counts, each an int that stays 0 when not set.
     */
    public static class OrderCounts {
        int waitPay_num;
        int waitSend_num;
        int waitSure_num;
        int waitComment_num;

        public int getWaitPay_num() {
            return waitPay_num;
        }

        public int getWaitSend_num() {
            return waitSend_num;
        }

        public int getWaitSure_num() {
            return waitSure_num;
        }

        public int getWaitComment_num() {
            return waitComment_num;
        }
    }
}
