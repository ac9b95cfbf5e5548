/*
 * A read-only team summary: the member's avatar and names, then the team size and its direct and
 * indirect parts, as ints that stay 0 when unset.
 */
package com.briteren.chaungxinmei.entity;

/**
 * Team summary of teamnumber/detail.
 */
public class MineMemberEntity {
    String headimg;
    String user_name;
    String real_name;
    int team_number;
    int direct_num;
    int indirect_num;

    public String getHeadimg() {
        return headimg;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public int getTeam_number() {
        return team_number;
    }

    public int getDirect_num() {
        return direct_num;
    }

    public int getIndirect_num() {
        return indirect_num;
    }
}
