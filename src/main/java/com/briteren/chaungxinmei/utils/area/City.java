/*
 * Mutable holder for an id, a name and a parentId, each with its own getter and setter.
 */
package com.briteren.chaungxinmei.utils.area;

public class City {
    private int id;
    private String name;

    /**
     * Like id, this stays 0 until setParentId is called.
     */
    private int parentId;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
