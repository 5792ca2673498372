/*
 * Groups the overview page data: one summary plus lists of weekly activity and class entries.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.home;

import java.util.List;

public class StudyMainInfo {
    public StudySummaryData SummaryData;
    public List<StudyMainActive> ActiveData;
    public List<StudyMainClass> ClassData;
}
