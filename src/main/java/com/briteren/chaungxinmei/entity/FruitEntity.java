/*
 * Holds iswin and prizeAmount as strings plus an int pos. iswin is text rather than a boolean, so
 * the caller decides which values count as a win.
 */
package com.briteren.chaungxinmei.entity;

public class FruitEntity {
    String iswin;
    String prizeAmount;
    int pos;

    public String getIswin() {
        return iswin;
    }

    public void setIswin(String iswin) {
        this.iswin = iswin;
    }

    public String getPrizeAmount() {
        return prizeAmount;
    }

    public void setPrizeAmount(String prizeAmount) {
        this.prizeAmount = prizeAmount;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
