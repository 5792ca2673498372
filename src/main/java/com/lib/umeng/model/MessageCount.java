package com.lib.umeng.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counters of one user, kept by UmengApp, cached under userId and shown on the launcher
 * badge.
 */
public class MessageCount {

    public String userId;
    public int MyNewMsgCount;
    public int NewsMsgCount;
    public int NewGroupCount;
    public int NewRankCount;
    public List<GroupMsgCount> MyGroupMsgCount;

    public static class GroupMsgCount {
        public String GroupId;
        public int MsgCount;
    }

    /** Sum of the unread messages over all groups. */
    public int getGroupMsgCount() {
        int sum = 0;
        if (MyGroupMsgCount != null) {
            for (GroupMsgCount count : MyGroupMsgCount) {
                sum += count.MsgCount;
            }
        }
        return sum;
    }

    /** Adds count unread messages to the group's entry, creating it when missing. */
    public void addGroupMessage(String groupId, int count) {
        if (MyGroupMsgCount == null) {
            MyGroupMsgCount = new ArrayList<>();
        }
        for (GroupMsgCount item : MyGroupMsgCount) {
            if (groupId == null ? item.GroupId == null : groupId.equals(item.GroupId)) {
                item.MsgCount += count;
                return;
            }
        }
        GroupMsgCount item = new GroupMsgCount();
        item.GroupId = groupId;
        item.MsgCount = count;
        MyGroupMsgCount.add(item);
    }

    /** Everything unread, for the launcher badge. */
    public int getTotalCount() {
        return MyNewMsgCount + NewsMsgCount + NewGroupCount + NewRankCount + getGroupMsgCount();
    }
}
