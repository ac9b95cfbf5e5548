package com.briteren.chaungxinmei.entity;

/**
 * One rating row of the comment form; star is the rating as text.
 */
public class EvaluateStarEntity {
    String describe;
    String star;

    public EvaluateStarEntity(String describe, String star) {
        this.describe = describe;
        this.star = star;
    }

    public String getDescribe() {
        return describe;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
