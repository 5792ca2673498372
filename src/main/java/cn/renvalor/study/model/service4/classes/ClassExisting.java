/*
 * Class that already exists, with its size and the organisation it belongs to.
 */
package cn.renvalor.study.model.service4.classes;

public class ClassExisting {

    /**
     * 班级ID
     */
    public String Id;
    /**
     * 班级名
     */
    public String Name;
    /**
     * 人数
     */
    public int Count;
    /**
     * 单位ID
     */
    public String OrgId;
    /**
     * 单位名
     */
    public String OrgName;
}
