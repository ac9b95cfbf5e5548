/*
 * Describes one payment option with a name, remaining balance text, an enough flag held as text
 * and a selection flag. The shorter constructor leaves yue_remain and is_enough null. Selection is
 * a plain per-object field, so keeping only one option selected across a list is left to the code
 * that holds the list.
 */
package com.briteren.chaungxinmei.entity;

public class PayWayEntity {

    String way;
    String yue_remain;
    String is_enough;
    boolean isSelected;

    public PayWayEntity(String way, boolean isSelected) {
        this.way = way;
        this.isSelected = isSelected;
    }

    public PayWayEntity(String way, String yue_remain, String is_enough, boolean isSelected) {
        this.way = way;
        this.yue_remain = yue_remain;
        this.is_enough = is_enough;
        this.isSelected = isSelected;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getYue_remain() {
        return yue_remain;
    }

    public void setYue_remain(String yue_remain) {
        this.yue_remain = yue_remain;
    }

    public String getIs_enough() {
        return is_enough;
    }

    public void setIs_enough(String is_enough) {
        this.is_enough = is_enough;
    }

    /**
     * The getter isSelected and setter setSelected follow the JavaBeans boolean form, so
     * bean-style tools see a property named selected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
