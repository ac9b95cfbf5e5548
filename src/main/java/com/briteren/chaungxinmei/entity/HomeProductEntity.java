package com.briteren.chaungxinmei.entity;

import java.util.List;

/**
 * Page of product/list: banners, goods and the showsale flag.
 */
public class HomeProductEntity {
    List<BannerEntity> carousel;
    List<GoodEntity> product;
    String showsale;

    public List<BannerEntity> getCarousel() {
        return carousel;
    }

    public List<GoodEntity> getProduct() {
        return product;
    }

    public String getShowsale() {
        return showsale;
    }
}
