/*
 * A read-only message row with title, content, creation time, image and the type fields that
 * decide what a tap opens; none of the fields has a setter.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Message row: m_type "2" notice (m_web 2 opens the page), "5" order (o_id).
 */
public class MessageEntity {
    String m_id;
    String m_title;
    String m_content;
    String m_gmt_create;
    String m_img;
    String m_type;
    /**
     * An int, while m_type is a String, so m_web is compared with the number 2 and m_type with the
     * text "2".
     */
    int m_web;
    String o_id;

    public String getM_id() {
        return m_id;
    }

    public String getM_title() {
        return m_title;
    }

    public String getM_content() {
        return m_content;
    }

    public String getM_gmt_create() {
        return m_gmt_create;
    }

    public String getM_img() {
        return m_img;
    }

    public String getM_type() {
        return m_type;
    }

    public int getM_web() {
        return m_web;
    }

    public String getO_id() {
        return o_id;
    }
}
