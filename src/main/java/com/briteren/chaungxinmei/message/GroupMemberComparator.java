/*
 * Orders group members by their first-name key: "@" entries sort ahead of all others, "#" entries
 * sort after all others, and every other key uses plain String order.
 */
package com.briteren.chaungxinmei.message;

import com.briteren.chaungxinmei.entity.GroupMemberModel;

import java.util.Comparator;

/**
 * 比较器：首字母
 */
public class GroupMemberComparator implements Comparator<GroupMemberModel> {

    @Override
    public int compare(GroupMemberModel o1, GroupMemberModel o2) {
        return compareByFirstName(o1,o2);
    }

    //首字母
    public int compareByFirstName(GroupMemberModel m1, GroupMemberModel m2) {
        if (m1.getFirstName().equals(m2.getFirstName())) {  // 首字母相同视为相等
            return 0;
        }
        // For example, "@" against "B" gives -1 and "B" against "#" gives -1. So "@" sorts first
        // and "#" sorts last, whichever side of the call they are on.
        if (m1.getFirstName().equals("@") || m2.getFirstName().equals("#")) {  // @ 开头返回 -1
            return -1;
        } else if (m1.getFirstName().equals("#") || m2.getFirstName().equals("@")) {  // # 开头返回 1
            return 1;
        }
        return m1.getFirstName().compareTo(m2.getFirstName());
    }
}
