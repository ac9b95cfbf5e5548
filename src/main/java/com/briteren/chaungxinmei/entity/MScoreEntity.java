package com.briteren.chaungxinmei.entity;

import java.util.List;

/**
 * Performance of user/hAchievement: the headline total and one row per day or member.
 */
public class MScoreEntity {
    String total;
    List<Score> list;

    public String getTotal() {
        return total;
    }

    public List<Score> getList() {
        return list;
    }

    public static class Score {
        String gb_day;
        String user_name;
        String tp_num;

        public String getGb_day() {
            return gb_day;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getTp_num() {
            return tp_num;
        }
    }
}
