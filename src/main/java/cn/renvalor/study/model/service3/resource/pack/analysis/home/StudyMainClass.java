/*
 * Per-class record for the overview page, with active and total counts.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.home;

public class StudyMainClass {
    public String GroupId;
    public int ActiveCount;
    public String ClassName;
    public String TeacherNames;
    public int Count;
}
