/*
 * Bundles an exam paper's summary, score sections, per-user scores and per-subject rows into one
 * object.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper;

import java.util.List;

public class StudyPaperDetail {
    public StudyPaperBase BaseData;
    public StudyPaperScoreSection ScoreSection;
    public List<StudyPaperScoreUser> ScoreList;
    public List<StudyPaperSubject> Subjects;
}
