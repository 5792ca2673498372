/*
 * One audit entry for a user: group and user ids, Name, HeadUrl, contact, class and ApplyTime.
 */
package cn.renvalor.study.model.service3.resource.pack;

public class PackAuditUser {

    public String GroupId;

    public String UserId;

    public String Name;

    public String HeadUrl;

    // 手机号
    public String MobileCode;

    // 班级名称
    public String ClassName;

    public String ApplyTime;
}
