/*
 * Pending application to join a class, with the applicant's contact details and organisation.
 */
package cn.renvalor.study.model.service4.classes;

public class ClassApply {

    /**
     * 申请id
     */
    public String Id;

    /**
     * 班级名
     */
    public String ClassName;
    /**
     * 申请人姓名
     */
    public String ApplyName;
    /**
     * 申请人手机号
     */
    public String ApplyMobile;
    /**
     * 单位名
     */
    public String OrgName;

}
