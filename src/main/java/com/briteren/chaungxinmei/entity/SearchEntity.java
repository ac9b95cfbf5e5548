/*
 * A search result page: the matching goods and the showsale flag text, both read-only.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

/**
 * Page of home/doSearch.
 */
public class SearchEntity {
    List<GoodEntity> product;
    String showsale;

    public List<GoodEntity> getProduct() {
        return product;
    }

    public String getShowsale() {
        return showsale;
    }
}
