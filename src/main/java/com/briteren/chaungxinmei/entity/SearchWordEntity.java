/*
 * Holds two strings, sk_id and sk_title, each with a getter and setter that read or assign it
 * directly; both are null until set.
 */
package com.briteren.chaungxinmei.entity;

public class SearchWordEntity {
    String sk_id;
    String sk_title;

    public String getSk_id() {
        return sk_id;
    }

    public void setSk_id(String sk_id) {
        this.sk_id = sk_id;
    }

    public String getSk_title() {
        return sk_title;
    }

    public void setSk_title(String sk_title) {
        this.sk_title = sk_title;
    }
}
