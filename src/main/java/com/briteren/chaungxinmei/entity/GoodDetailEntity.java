/*
 * Holds a detail record that is generic in the type of its comment field, so the caller picks the
 * comment shape. It sits alongside int ids and counts, string scores and a list of ShopEntity. The
 * int fields p_id, shop_id, p_type, p_sold_num and is_size start at 0, and the remaining fields
 * start null. is_collected and showsale are strings rather than booleans.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class GoodDetailEntity<T> {
    int p_id;
    int shop_id;  //商铺的ID
    int p_type;
    String p_list_pic;
    /**
     * p_detail_pic is a list of strings here, while GoodEntity keeps p_detail_pic as a single
     * string, so values cannot be copied between the two directly.
     */
    List<String> p_detail_pic;
    String p_title;
    int p_sold_num;
    String p_t_score;
    String p_ticket_score;
    int is_size;
    String is_collected;
    String showsale;
    /**
     * shop holds a list even though shop_id is a single int, and nothing here checks that the list
     * entries match shop_id.
     */
    List<ShopEntity> shop;
    /**
     * Typed by T. With a raw GoodDetailEntity the getter returns Object and the caller must cast
     * it.
     */
    T comment;

    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getP_type() {
        return p_type;
    }

    public void setP_type(int p_type) {
        this.p_type = p_type;
    }


    public String getP_list_pic() {
        return p_list_pic;
    }

    public void setP_list_pic(String p_list_pic) {
        this.p_list_pic = p_list_pic;
    }

    public List<String> getP_detail_pic() {
        return p_detail_pic;
    }

    public void setP_detail_pic(List<String> p_detail_pic) {
        this.p_detail_pic = p_detail_pic;
    }

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public int getP_sold_num() {
        return p_sold_num;
    }

    public void setP_sold_num(int p_sold_num) {
        this.p_sold_num = p_sold_num;
    }

    public String getP_t_score() {
        return p_t_score;
    }

    public String getP_ticket_score() {
        return p_ticket_score;
    }

    public void setP_ticket_score(String p_ticket_score) {
        this.p_ticket_score = p_ticket_score;
    }

    public int getIs_size() {
        return is_size;
    }

    public void setIs_size(int is_size) {
        this.is_size = is_size;
    }

    /**
     * This setter sits apart from getP_t_score but writes the same field.
     */
    public void setP_t_score(String p_t_score) {
        this.p_t_score = p_t_score;
    }

    public String getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(String is_collected) {
        this.is_collected = is_collected;
    }

    public String getShowsale() {
        return showsale;
    }

    public void setShowsale(String showsale) {
        this.showsale = showsale;
    }

    public List<ShopEntity> getShop() {
        return shop;
    }

    public void setShop(List<ShopEntity> shop) {
        this.shop = shop;
    }


    public T getComment() {
        return comment;
    }

    public void setComment(T comment) {
        this.comment = comment;
    }
}
