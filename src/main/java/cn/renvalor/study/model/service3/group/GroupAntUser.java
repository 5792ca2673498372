package cn.renvalor.study.model.service3.group;

/**
 * A class member who can be @-mentioned; Index is the section letter set by the list.
 */
public class GroupAntUser {
    public String UserId;
    public String Name;
    public String HeadUrl;
    public String RoleName;
    public String Index;
}
