/*
 * Pulls the resultStatus entry out of an Alipay result map.
 */
package com.briteren.chaungxinmei.utils;

import java.util.Map;

/**
 * The map Alipay's PayTask.payV2 returns; resultStatus "9000" means paid.
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Must run before getResultStatus, which returns null until then; a null map also yields null.
     */
    public void parseResult() {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
