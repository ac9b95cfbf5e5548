/*
 * Holds one parameter's title and its content as a pair, both set once through the constructor
 * since neither has a setter.
 */
package com.briteren.chaungxinmei.entity;

/**
 * One product parameter row.
 */
public class GoodSpecEntity {
    String title;
    String content;

    public GoodSpecEntity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
