/*
 * Serializable data holder for one group: a Base part with the group's id, master id, picture,
 * title and notice text, a list of members, a member count and the current user's role. All values
 * are stored and returned unchanged by plain getters and setters with no checks. Nothing keeps
 * total equal to the size of users, so each holds whatever it was given.
 */
package com.briteren.chaungxinmei.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so every field it holds must serialize too; the nested Base is declared
 * Serializable as well.
 */
public class GroupEntity implements Serializable{

    Base base;

    List<GroupMemberEntity> users;

    int total;//成员数

    int role;//用户角色

    public Base getBase() {
        return base;
    }

    public void setBase(Base base) {
        this.base = base;
    }

    public List<GroupMemberEntity> getUsers() {
        return users;
    }

    public void setUsers(List<GroupMemberEntity> users) {
        this.users = users;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Base is an inner, non-static class, so each instance holds a hidden reference to its
     * enclosing GroupEntity, which is serialized along with it. Creating one directly needs an
     * outer instance, as in group.new Base().
     */
    public class Base implements Serializable{

        String gc_id;

        /**
         * master_id is an int, so an unset value reads as 0, while the String fields beside it
         * read as null.
         */
        int master_id;

        String gc_pic;

        String gc_title;

        String notice;

        public void setGc_id(String gc_id) {
            this.gc_id = gc_id;
        }

        public String getGc_id() {
            return gc_id;
        }

        public int getMaster_id() {
            return master_id;
        }

        public void setMaster_id(int master_id) {
            this.master_id = master_id;
        }

        public String getGc_pic() {
            return gc_pic;
        }

        public void setGc_pic(String gc_pic) {
            this.gc_pic = gc_pic;
        }

        public String getGc_title() {
            return gc_title;
        }

        public void setGc_title(String gc_title) {
            this.gc_title = gc_title;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }
    }
}
