package com.briteren.chaungxinmei.entity;

/**
 * Fruit bet slot: fruit is a drawable id, num the count shown.
 */
public class FruitSelectEntity {
    int fruit;
    String num;

    public int getFruit() {
        return fruit;
    }

    public String getNum() {
        return num;
    }
}
