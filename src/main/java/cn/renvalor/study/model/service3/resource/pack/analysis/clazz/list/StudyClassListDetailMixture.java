/*
 * Per-user row whose detail text depends on Type, reading FinishCount as minutes, pages or
 * answered questions; value and content come from FinishPercent.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.list;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;

import java.util.Locale;

public class StudyClassListDetailMixture extends StudyClassMainUser {

    public float FinishPercent;
    public float FinishCount;
    public float CorrectPercent;
    public int Type;

    @Override
    public int getValue() {
        return (int)FinishPercent;
    }

    @Override
    public String getContent() {
        return format(FinishPercent);
    }

    @Override
    public String getDetail() {
        if (Type == 1) { //video
            return String.format(Locale.CHINA,"已学%s分钟", format(FinishCount));
        } else if (Type == 2) { //doc
            return String.format(Locale.CHINA,"已学%s页面", format(FinishCount));
        } else if (Type == 3) { //example
            // %% prints a literal percent sign, e.g. FinishCount 20 and CorrectPercent 85.5 give
            // "已练20题，正确率85.5%".
            return String.format(Locale.CHINA, "已练%s题，正确率%s%%", format(FinishCount), format(CorrectPercent));
        } else {
            // Any other Type, including the default 0, falls through to the base getter, which
            // returns null.
            return super.getDetail();
        }
    }
}
