/*
 * Adds pending join applications to the organisation and class lists it inherits.
 */
package cn.renvalor.study.model.service4.classes;

import java.util.List;

public class ClassManageData extends ClassOrganList {
    public List<ClassApply> ApplyList;
}
