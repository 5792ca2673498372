package cn.renvalor.study.model.service3.group;

/**
 * A class member; MobileCode is the phone number.
 */
public class GroupMemberItem {
    public String UserId;
    public String Name;
    public String RoleName;
    public String HeadUrl;
    public String LastMsg;
    public String TeacherInfo;
    public String MobileCode;
}
