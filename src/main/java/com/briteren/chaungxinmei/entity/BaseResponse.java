package com.briteren.chaungxinmei.entity;

/**
 * Envelope of every API answer: code "1" is success; on failure errorCode and errorMsg say why.
 */
public class BaseResponse<T> {
    String code;
    String errorCode;
    String errorMsg;
    T data;

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
