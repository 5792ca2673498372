/*
 * Exam resource row built on the plain resource base rather than the mixture, so it carries a pass
 * count and pass rate instead of finish fields.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassResource;

import java.util.Locale;

public class StudyClassMainPaper extends StudyClassResource {

    public int PassCount;           //考试及格人数
    public float PassPercent;        //及格率

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "考试%d人，及格%d人", Count, PassCount);
    }

    @Override
    public int getValue() {
        // Truncates the pass rate, e.g. 59.9 gives 59 while getContent shows "59.9".
        return (int) PassPercent;
    }

    @Override
    public String getContent() {
        return format(PassPercent);
    }
}
