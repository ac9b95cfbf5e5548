/*
 * Groups three tip objects, each an inner class: Balance with a tip, a close flag and a daily
 * limit; Active with a tip, min and max totals and a rate; Mei with only a tip. All values are
 * Strings stored through plain accessors, and the three outer fields stay null until set, so each
 * outer getter may return null.
 */
package com.briteren.chaungxinmei.entity;

public class PromptEntity {

    Balance transfer_tip;//余额贴士
    Active activate_tip;//激活贴士
    Mei   xm_tip;//消费通道内

    public Balance getTransfer_tip() {
        return transfer_tip;
    }

    public void setTransfer_tip(Balance transfer_tip) {
        this.transfer_tip = transfer_tip;
    }

    public Active getActivate_tip() {
        return activate_tip;
    }

    public void setActivate_tip(Active activate_tip) {
        this.activate_tip = activate_tip;
    }

    public Mei getXm_tip() {
        return xm_tip;
    }

    public void setXm_tip(Mei xm_tip) {
        this.xm_tip = xm_tip;
    }

    /**
     * Mei, Active and Balance are inner, non-static classes, so each instance holds a reference to
     * a PromptEntity and constructing one directly needs an outer instance.
     */
    public class Mei{

        String  tip;

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }

    public class Active{
        String tip;
        /**
         * total_min and total_max are text; nothing checks that min does not exceed max, and
         * comparing them as text misorders values, since "9" sorts after "10".
         */
        String total_min;
        String total_max;
        /**
         * Held as text, so a rate such as "0.5" must be parsed before use, and null comes back
         * when unset.
         */
        String m_consume_rate;

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getTotal_min() {
            return total_min;
        }

        public void setTotal_min(String total_min) {
            this.total_min = total_min;
        }

        public String getTotal_max() {
            return total_max;
        }

        public void setTotal_max(String total_max) {
            this.total_max = total_max;
        }

        public String getM_consume_rate() {
            return m_consume_rate;
        }

        public void setM_consume_rate(String m_consume_rate) {
            this.m_consume_rate = m_consume_rate;
        }
    }

    public class Balance{
        String  tip;
        /**
         * is_close is a String flag, not a boolean, so callers compare its text.
         */
        String  is_close;
        String  daily_limit;

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getIs_close() {
            return is_close;
        }

        public void setIs_close(String is_close) {
            this.is_close = is_close;
        }

        public String getDaily_limit() {
            return daily_limit;
        }

        public void setDaily_limit(String daily_limit) {
            this.daily_limit = daily_limit;
        }
    }
}
