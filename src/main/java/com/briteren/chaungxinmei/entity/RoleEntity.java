/*
 * Holds two int values, hasSaved and roleRank, each with a getter and setter that read or assign
 * it directly; both are 0 until set.
 */
package com.briteren.chaungxinmei.entity;

public class RoleEntity {

    int hasSaved;
    int roleRank;

    public int getHasSaved() {
        return hasSaved;
    }

    public void setHasSaved(int hasSaved) {
        this.hasSaved = hasSaved;
    }

    public int getRoleRank() {
        return roleRank;
    }

    public void setRoleRank(int roleRank) {
        this.roleRank = roleRank;
    }
}
