/*
 * Describes one link entry with id, title, image, url, sort and status text, plus an int avator.
 * The two constructors fill different subsets: one pairs the title with an int avator and an image
 * string, the other with image and url strings. Any field a constructor leaves unset stays null,
 * or 0 for the int, until a setter runs.
 */
package com.briteren.chaungxinmei.entity;

public class HomeOutEntity {

    String  outer_id;//外链ID
    String  outer_title;//外链名称
    String  outer_img;//外链图片
    String  outer_url;//外链地址
    /**
     * outer_sort is a String, so ordering by it compares text unless callers parse it; as text
     * "10" sorts before "9".
     */
    String  outer_sort;//外链排序
    String  status;//显示状态
    /**
     * Int kept alongside the String outer_img; the first constructor sets both, the second sets
     * only outer_img and leaves this at 0.
     */
    int avator;//外链图片
    /**
     * Argument order is (String, int, String); a call with three Strings resolves to the other
     * constructor instead.
     */
    public HomeOutEntity(String outer_title, int avator, String outer_img) {
        this.outer_title = outer_title;
        this.avator = avator;
        this.outer_img = outer_img;
    }

    public HomeOutEntity(String outer_title, String outer_img, String outer_url) {
        this.outer_title = outer_title;
        this.outer_img = outer_img;
        this.outer_url = outer_url;
    }

    public String getOuter_id() {
        return outer_id;
    }

    public void setOuter_id(String outer_id) {
        this.outer_id = outer_id;
    }

    public String getOuter_title() {
        return outer_title;
    }

    public void setOuter_title(String outer_title) {
        this.outer_title = outer_title;
    }

    public String getOuter_img() {
        return outer_img;
    }

    public void setOuter_img(String outer_img) {
        this.outer_img = outer_img;
    }

    public String getOuter_url() {
        return outer_url;
    }

    public void setOuter_url(String outer_url) {
        this.outer_url = outer_url;
    }

    public String getOuter_sort() {
        return outer_sort;
    }

    public void setOuter_sort(String outer_sort) {
        this.outer_sort = outer_sort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAvator() {
        return avator;
    }

    public void setAvator(int avator) {
        this.avator = avator;
    }
}
