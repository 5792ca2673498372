/*
 * Overview totals and weekly changes for classes, students and study score.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.home;

public class StudySummaryData {

    /**
     * Each figure is held as a String, so any numeric use must parse it first.
     */
    public String ClassCount;
    public String StudentCount;
    public String WeekActiveStudentCount;
    public String WeekAddClassCount;
    public String WeekAddStudentCount;
    public String WeekAddActiveStudentCount;
    public String WeekStudyScore;
    public String WeekAddAStudyScore;
}
