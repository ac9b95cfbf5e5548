/*
 * Holds one member's id, user name, real name, mobile number and three count fields, all as
 * Strings behind plain accessors.
 */
package com.briteren.chaungxinmei.entity;

public class MemberTuiEntity {

    /**
     * No constructor is declared, so all seven fields start null.
     */
    String  m_id;
    String  user_name;
    String  real_name;
    String  m_mobile;//手机号
    /**
     * The direct, indirect and team counts are separate strings; nothing keeps team_number tied to
     * the other two, and arithmetic needs parsing, since Integer.parseInt("3") +
     * Integer.parseInt("5") gives 8 while "3" + "5" gives "35".
     */
    String  direct_num;//直推人数
    String  m_jiantui;//间推人数
    String  team_number;//团队人数

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getM_mobile() {
        return m_mobile;
    }

    public void setM_mobile(String m_mobile) {
        this.m_mobile = m_mobile;
    }

    public String getDirect_num() {
        return direct_num;
    }

    public void setDirect_num(String direct_num) {
        this.direct_num = direct_num;
    }

    public String getM_jiantui() {
        return m_jiantui;
    }

    public void setM_jiantui(String m_jiantui) {
        this.m_jiantui = m_jiantui;
    }

    public String getTeam_number() {
        return team_number;
    }

    public void setTeam_number(String team_number) {
        this.team_number = team_number;
    }
}
