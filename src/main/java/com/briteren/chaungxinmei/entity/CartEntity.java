/*
 * Groups one ShopEntity with the GoodEntity list shown under it, read through getters only.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

/**
 * Cart rows of one shop.
 */
public class CartEntity {
    ShopEntity shop;
    List<GoodEntity> products;

    public ShopEntity getShop() {
        return shop;
    }

    public List<GoodEntity> getProducts() {
        return products;
    }
}
