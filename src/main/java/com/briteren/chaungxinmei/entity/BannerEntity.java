package com.briteren.chaungxinmei.entity;

/**
 * Banner: type "goods" (itemid is a p_id), "link" (itemid is a URL) or "fruit_game".
 */
public class BannerEntity {
    String img;
    String type;
    String itemid;

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    public String getItemid() {
        return itemid;
    }
}
