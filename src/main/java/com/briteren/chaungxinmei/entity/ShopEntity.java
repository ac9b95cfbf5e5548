/*
 * A shop row whose id, title, image, score and summary are Strings with setters, plus is_shop,
 * which can only be read. isDelete and isSelected follow bean naming for booleans, so isDelete()
 * and isSelected() are their getters.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Shop. isDelete and isSelected are client-only (edit mode).
 */
public class ShopEntity {
    String shop_id;
    String shop_title;
    String shop_img;
    String shop_score;
    String shop_summary;
    String is_shop;
    /**
     * Both flags start false on every new instance, so a row starts outside edit mode and
     * unselected until a setter changes it.
     */
    boolean isDelete;
    boolean isSelected;

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_title() {
        return shop_title;
    }

    public void setShop_title(String shop_title) {
        this.shop_title = shop_title;
    }

    public String getShop_img() {
        return shop_img;
    }

    public void setShop_img(String shop_img) {
        this.shop_img = shop_img;
    }

    public String getShop_score() {
        return shop_score;
    }

    public void setShop_score(String shop_score) {
        this.shop_score = shop_score;
    }

    public String getShop_summary() {
        return shop_summary;
    }

    public void setShop_summary(String shop_summary) {
        this.shop_summary = shop_summary;
    }

    public String getIs_shop() {
        return is_shop;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
