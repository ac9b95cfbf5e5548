/*
 * Gathers several content lists in one object: banners in carousel, link entries in outer, and
 * three separate lists of GoodEntity, plus a showsale string. Each field is a plain reference that
 * stays null until its setter runs, so callers must check a list before iterating it.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class HomeEntity {

    List<BannerEntity>  carousel;
    List<HomeOutEntity>    outer;
    /**
     * upright, transverse and boutique share the GoodEntity type and differ only in the name each
     * is stored under.
     */
    List<GoodEntity>    upright;
    List<GoodEntity>    transverse;
    List<GoodEntity>    boutique;
    /**
     * showsale is held as a String rather than a boolean, so any test on its value is left to the
     * caller.
     */
    String  showsale;

    public List<BannerEntity> getCarousel() {
        return carousel;
    }

    public void setCarousel(List<BannerEntity> carousel) {
        this.carousel = carousel;
    }

    public List<HomeOutEntity> getOuter() {
        return outer;
    }

    public void setOuter(List<HomeOutEntity> outer) {
        this.outer = outer;
    }

    public List<GoodEntity> getUpright() {
        return upright;
    }

    public void setUpright(List<GoodEntity> upright) {
        this.upright = upright;
    }

    public List<GoodEntity> getTransverse() {
        return transverse;
    }

    public void setTransverse(List<GoodEntity> transverse) {
        this.transverse = transverse;
    }

    public List<GoodEntity> getBoutique() {
        return boutique;
    }

    public void setBoutique(List<GoodEntity> boutique) {
        this.boutique = boutique;
    }

    public String getShowsale() {
        return showsale;
    }

    public void setShowsale(String showsale) {
        this.showsale = showsale;
    }
}
