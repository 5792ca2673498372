/*
 * Per-week activity record, holding the active count and four separate score figures.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.home;

public class StudyMainActive {
    public String WeekStartDate;
    public int ActiveCount;
    public float ScoreDoc;
    public float ScoreVideo;
    public float ScoreExer;
    public float ScoreAct;
}
