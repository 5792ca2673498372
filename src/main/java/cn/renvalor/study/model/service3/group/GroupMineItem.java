package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * One of the user's classes; NewMsgCount comes from push counts, not the server list.
 */
public class GroupMineItem {
    public String Id;
    public String Name;
    public String GroupTypeName;
    public String Manager;
    public int MemberCount;
    public String DoingName;
    public List<String> HeadUrls;
    public int NewMsgCount;
}
