/*
 * Plain record of one question in a student's paper: its order, title and whether it was answered
 * correctly.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

public class StudyStudentPaperSubject {
    public int SortNo;
    public String Title;
    public boolean IsCorrect;
}
