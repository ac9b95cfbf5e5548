/*
 * Carries a list of Param pairs, each a direct_num string with a percent string, together with a
 * take_count int, a money amount, a message and tips text, all exchanged through plain accessors.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class MineGroupEntity {

    List<Param> param;
    /**
     * Kept as an int, so it reads as 0 until set.
     */
    int take_count;//是否提取
    String money;
    String msg;
    String tips;

    public List<Param> getParam() {
        return param;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setParam(List<Param> param) {
        this.param = param;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getTake_count() {
        return take_count;
    }

    public void setTake_count(int take_count) {
        this.take_count = take_count;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Param is an inner class, so each instance carries a hidden reference to a MineGroupEntity
     * and building one directly needs an outer instance. Values are kept as given; nothing here
     * links direct_num to percent or orders the list.
     */
    public class Param{

        String direct_num;

        String percent;

        public String getDirect_num() {
            return direct_num;
        }

        public void setDirect_num(String direct_num) {
            this.direct_num = direct_num;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }
    }
}
