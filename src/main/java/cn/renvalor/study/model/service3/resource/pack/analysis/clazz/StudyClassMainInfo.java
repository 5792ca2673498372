/*
 * Weekly class summary carrying paired required and finished counts for each category, plus the
 * list of rows behind each progress bar; it has no logic of its own.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import java.util.List;

public class StudyClassMainInfo {
    /**
     * Each total and finish pair is independent, and nothing here checks that a finished count
     * stays within its total.
     */
    public int TestTotalCount;           //本周考试资源总数
    public int TestFinishCount;          //本周考试资源完成数
    public int HourTotalCount;           //学时要求
    public int HourFinishCount;          //学时完成数量
    public int AllTotalCount;            //总计Item个数要求
    public int AllFinishCount;           //总计Item完成个数
    /**
     * Pairs with ActiveUserCount below rather than with a field named like the other finish
     * counts.
     */
    public int ActiveTotalCount;            //总计活跃个数要求
    public int ActiveUserCount;          //总计活跃个数
    public int DocTotalCount;            //文档个数要求
    public int DocFinishCount;           //文档完成个数
    public int VideoTotalCount;          //视频个数要求
    public int VideoFinishCount;         //视频完成个数
    public int ExamTotalCount;              //练习要求
    public int ExamFinishCount;             //练习完成个数
    public String WeekStartDate;             //本周开始时间

    //总体进度条
    public List<StudyClassMainSchedule> AllData;
    //学时进度条
    public List<StudyClassMainHours> HourData;
    //活跃度进度条
    public List<StudyClassMainActive> ActiveData;
    //考试进度条
    public List<StudyClassMainPaper> PaperData;
    //文档进度条
    public List<StudyClassMainDocument> DocData;
    //视频进度条
    public List<StudyClassMainVideo> VideoData;
    //题库进度条
    public List<StudyClassMainExample> ExamData;
}
