/*
 * Holds parallel lists of organisations and existing classes.
 */
package cn.renvalor.study.model.service4.classes;

import java.util.List;

/**
 * 单位列表与班级列表
 */

public class ClassOrganList {
    public List<OrganItem> OrgList;
    public List<ClassExisting> ClassList;

    public static class OrganItem {
        public String Id;
        public String Name;
    }
}
