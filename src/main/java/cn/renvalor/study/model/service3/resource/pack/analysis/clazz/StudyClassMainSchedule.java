/*
 * Per-user overall progress row holding the total percent alongside the per-category figures; only
 * TotalPercent feeds the shared value and content getters, and the other fields are exposed only
 * as public fields.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;

public class StudyClassMainSchedule extends StudyClassMainUser {

    public float TotalPercent;           //总进度
    public boolean IsActive;            //是否活跃
    public float ExamStudyCount;         //练习完成个数
    public float ExamStudyCorrectRate;   //练习正确率
    public float ExamStudyPercent;       //练习完成率
    public float ExamCount;              //练习个数
    public float ExamPercent;            //练习总数百分比
    public float StudyHour;              //学时
    public float StudyHourPercent;       //学时百分比

    /**
     * No getter reads the page count; it is reached only as a public field.
     */
    public float DocStudyPage;
    public float DocStudyPercent;        //文档完成百分比

    public float VideoStudyLen;          //视频学习时长
    public float VideoStudyPercent;      //视频完成百分比


    @Override
    public int getValue() {
        // e.g. a TotalPercent of 72.5 gives 72 here and "72.5" from getContent.
        return (int) TotalPercent;
    }

    @Override
    public String getContent() {
        return format(TotalPercent);
    }
}
