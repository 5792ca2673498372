/*
 * Eight integer counts for an exam's score sections; it has no logic.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper;

public class StudyPaperScoreSection {
    public int GE90;
    public int GE80;
    public int GE70;
    public int GE60;
    public int GE50;
    public int GE40;
    public int GE30;
    public int LT30;
}
