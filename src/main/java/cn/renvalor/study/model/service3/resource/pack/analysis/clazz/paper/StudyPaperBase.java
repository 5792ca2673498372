/*
 * Plain summary statistics for one exam paper, with the counts as ints and the scores, rates and
 * other measures as floats; it has no logic.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper;

public class StudyPaperBase {

    public int TotalCount;
    public int PassCount;
    public int TestCount;
    public float MinScore;
    public float MaxScore;
    public float AvgScore;
    public float PassRate;
    public float Difficulty;
    public float Discrimination;
    public float Reliability;
    public float Validity;
}
