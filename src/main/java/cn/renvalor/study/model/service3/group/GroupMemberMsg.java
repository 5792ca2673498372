package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * Class messages for review, with the members and message types to filter them by.
 */
public class GroupMemberMsg {
    public List<GroupMessage> MsgList;
    public List<GroupMemberItem> MemberList;
    public List<GroupData.TypeName> MsgTypeList;
}
