/*
 * Holds one collected item: twelve string fields, mostly p_ values such as title, picture, type
 * and four prices, plus two boolean flags, isDelete and isSelected. The strings keep prices and
 * sales as text, so any arithmetic needs parsing by the caller. Because there is no constructor,
 * the booleans start false and the strings start null. Nothing in this class links the flags to
 * each other or to co_useful.
 */
package com.briteren.chaungxinmei.entity;

public class GoodCollectEntity {
    String co_id;
    String u_id;
    String p_id;
    String p_title;
    String p_list_pic;
    String p_type;
    /**
     * The four price fields are independent strings and none is derived from another here, so
     * changing one with its setter leaves the others as they were.
     */
    String p_price_coupon;
    String p_price_mei;
    String p_price_t;
    String p_price_xiao;
    String p_sales;
    String co_useful;
    /**
     * Both flags default to false and change only through setDelete and setSelected or direct
     * package access. Neither flag affects the other.
     */
    boolean isDelete;
    boolean isSelected;

    public String getCo_id() {
        return co_id;
    }

    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public String getP_list_pic() {
        return p_list_pic;
    }

    public void setP_list_pic(String p_list_pic) {
        this.p_list_pic = p_list_pic;
    }

    public String getP_type() {
        return p_type;
    }

    public void setP_type(String p_type) {
        this.p_type = p_type;
    }

    public String getP_price_coupon() {
        return p_price_coupon;
    }

    public void setP_price_coupon(String p_price_coupon) {
        this.p_price_coupon = p_price_coupon;
    }

    public String getP_price_mei() {
        return p_price_mei;
    }

    public void setP_price_mei(String p_price_mei) {
        this.p_price_mei = p_price_mei;
    }

    public String getP_price_t() {
        return p_price_t;
    }

    public void setP_price_t(String p_price_t) {
        this.p_price_t = p_price_t;
    }

    public String getP_price_xiao() {
        return p_price_xiao;
    }

    public void setP_price_xiao(String p_price_xiao) {
        this.p_price_xiao = p_price_xiao;
    }

    public String getP_sales() {
        return p_sales;
    }

    public void setP_sales(String p_sales) {
        this.p_sales = p_sales;
    }

    public String getCo_useful() {
        return co_useful;
    }

    public void setCo_useful(String co_useful) {
        this.co_useful = co_useful;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
