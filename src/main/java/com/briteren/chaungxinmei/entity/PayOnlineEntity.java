/*
 * A read-only payment answer: a return code and message, then the values a payment SDK call needs.
 * All of them are Strings and none has a setter.
 */
package com.briteren.chaungxinmei.entity;

/**
 * order/onlinePay answer: WeChat prepay fields, or the Alipay order string in sign.
 */
public class PayOnlineEntity {
    String return_code;
    String return_msg;
    String appid;
    String mch_id;
    String prepay_id;
    String nonce_str;
    String timestamp;
    /**
     * Used by both channels: the request signature for WeChat and the complete order string for
     * Alipay.
     */
    String sign;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
