/*
 * Describes one row for a multi-type list. getItemType returns the public type field, and that
 * value is matched against EVALUATE_TEXT, EVALUATE_IMAGE or EVALUATE_ALBUM to pick a row style.
 * type is never derived from cmt_imgs here, so whoever fills the list must set it before the list
 * is shown. Left unset, it stays 0, which matches none of the three constants.
 */
package com.briteren.chaungxinmei.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EvaluateGoodEntity implements MultiItemEntity {
    String user_id;
    String headimg;
    String user_name;
    String cmt_score;
    String cmt_size;
    String cmt_content;
    String cmt_gmt_create;
    /**
     * 文件路径
     */
    List<String> cmt_imgs;

    /**
     * Public and mutable, so it can be assigned directly as well as through setType. getItemType
     * reads this same field, so either route changes the style chosen.
     */
    public int type;
    /**
     * 三种item样式 1、仅仅文字的评论 2、一张图片的评论 3、多张的图片评论
     */
    public static final int EVALUATE_TEXT = 1;
    public static final int EVALUATE_IMAGE = 2;
    public static final int EVALUATE_ALBUM = 3;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The three static getters only return the constants, so callers may use the getter or the
     * constant interchangeably.
     */
    public static int getEvaluateText() {
        return EVALUATE_TEXT;
    }

    public static int getEvaluateImage() {
        return EVALUATE_IMAGE;
    }

    public static int getEvaluateAlbum() {
        return EVALUATE_ALBUM;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCmt_score() {
        return cmt_score;
    }

    public void setCmt_score(String cmt_score) {
        this.cmt_score = cmt_score;
    }

    public String getCmt_size() {
        return cmt_size;
    }

    public void setCmt_size(String cmt_size) {
        this.cmt_size = cmt_size;
    }

    public String getCmt_content() {
        return cmt_content;
    }

    public void setCmt_content(String cmt_content) {
        this.cmt_content = cmt_content;
    }

    public String getCmt_gmt_create() {
        return cmt_gmt_create;
    }

    public void setCmt_gmt_create(String cmt_gmt_create) {
        this.cmt_gmt_create = cmt_gmt_create;
    }

    public List<String> getCmt_imgs() {
        return cmt_imgs;
    }

    public void setCmt_imgs(List<String> cmt_imgs) {
        this.cmt_imgs = cmt_imgs;
    }

    /**
     * Returns type unchanged. A value outside 1 to 3, including the default 0, has no matching
     * constant in this class.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
