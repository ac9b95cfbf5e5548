/*
 * A flat row for the member management lists, holding m_-prefixed copies of a member's id, avatar,
 * name and role, plus mute status and a selection flag. Every field has a getter and a setter, so
 * a row is filled field by field and can be changed in place.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Row of the member manage lists, built from a GroupMemberEntity. managers is set on the first manager row only.
 */
public class GroupMemberModel {
    /**
     * A String, unlike the int user_id of GroupMemberEntity, so copying from a member needs a
     * conversion such as String.valueOf.
     */
    String m_id;
    String m_headimg;
    String m_name;
    String m_role;
    String firstName;
    String type;
    String shut_status;
    /**
     * Null on every row except the first manager row, so readers treat null as "not that row".
     */
    String managers;
    /**
     * Starts false on each new row; read through isSelected and written through setSelected.
     */
    boolean isSelected;

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getM_headimg() {
        return m_headimg;
    }

    public void setM_headimg(String m_headimg) {
        this.m_headimg = m_headimg;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public String getM_role() {
        return m_role;
    }

    public void setM_role(String m_role) {
        this.m_role = m_role;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShut_status() {
        return shut_status;
    }

    public void setShut_status(String shut_status) {
        this.shut_status = shut_status;
    }

    public String getManagers() {
        return managers;
    }

    public void setManagers(String managers) {
        this.managers = managers;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
