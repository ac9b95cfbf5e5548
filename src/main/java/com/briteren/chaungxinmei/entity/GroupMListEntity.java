/*
 * Holds a group's member listing split into managers and ordinary users, plus a Shut part with the
 * group id, master id and a status code; every field is stored and returned unchanged by plain
 * accessors.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class GroupMListEntity {

    Shut base;

    /**
     * managers and users share the GroupMemberEntity element type; nothing here stops one member
     * appearing in both lists or either list being null.
     */
    List<GroupMemberEntity> managers;

    List<GroupMemberEntity> users;

    public Shut getBase() {
        return base;
    }

    public void setBase(Shut base) {
        this.base = base;
    }

    public List<GroupMemberEntity> getManagers() {
        return managers;
    }

    public void setManagers(List<GroupMemberEntity> managers) {
        this.managers = managers;
    }

    public List<GroupMemberEntity> getUsers() {
        return users;
    }

    public void setUsers(List<GroupMemberEntity> users) {
        this.users = users;
    }

    /**
     * Shut is an inner class, and unlike GroupEntity.Base neither it nor this class implements
     * Serializable; building one directly needs an outer instance.
     */
    public class Shut{

        String gc_id;

        int master_id;

        /**
         * gc_status is an int, so when never set it reads as 0.
         */
        int gc_status;

        public String getGc_id() {
            return gc_id;
        }

        public void setGc_id(String gc_id) {
            this.gc_id = gc_id;
        }

        public int getMaster_id() {
            return master_id;
        }

        public void setMaster_id(int master_id) {
            this.master_id = master_id;
        }

        public int getGc_status() {
            return gc_status;
        }

        public void setGc_status(int gc_status) {
            this.gc_status = gc_status;
        }
    }
}
