/*
 * Resource row with a finish count and percent; value and content come from the percent, and the
 * detail reports participants and finishers, which the document, practice and video rows reword.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

import java.util.Locale;

public class StudyClassMainMixture extends StudyClassResource {

    public int FinishCount;         //练习或学习完成个数
    public float FinishPercent;        //百分比

    @Override
    public int getValue() {
        // Truncation means 99.99 gives 99, not 100.
        return (int) FinishPercent;
    }

    @Override
    public String getContent() {
        return format(FinishPercent);
    }

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "参与%d人，完成%d人", Count, FinishCount);
    }
}
