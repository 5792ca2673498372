/*
 * Plain data holder for one audit record, with string fields for a test, a class, a user, a name
 * and two image URLs, and no methods.
 */
package cn.renvalor.study.model.service3.auth;

public class ExamineAudit {
    public String TestId;
    public String ClassName;
    public String UserId;
    public String MobileCode;
    public String Name;
    public String TestName;
    public String CardImgUrl;
    public String SampeImgUrl;
}
