/*
 * Minimal class record with only a name and a member count.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.manager;

public class StudyClass {
    public String ClassName;
    public int Count;
}
