/*
 * Student progress entry for exercise resources, adding a correct rate to the finished question
 * count.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyStudentMixture;

import java.util.Locale;

public class StudyStudentExample extends StudyStudentMixture {
    public float CorrectPercent;

    @Override
    public String getDetail() {
        // The %% in the pattern prints a literal percent sign after the formatted CorrectPercent.
        return String.format(Locale.CHINA, "已练%s题，正确率%s%%", format(FinishCount), format(CorrectPercent));
    }
}
