/*
 * Read-only holder of one ledger row; the amount and the time are kept as text, so callers parse
 * them when they need numbers or dates.
 */
package com.briteren.chaungxinmei.entity;

/**
 * One ledger row of transaction/detailLog.
 */
public class BPDetailEntity {
    String create_at;
    String cases;
    String amount;
    String notes;

    public String getCreate_at() {
        return create_at;
    }

    public String getCases() {
        return cases;
    }

    public String getAmount() {
        return amount;
    }

    public String getNotes() {
        return notes;
    }
}
