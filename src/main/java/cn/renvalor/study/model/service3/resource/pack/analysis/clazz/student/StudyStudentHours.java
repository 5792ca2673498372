/*
 * Student progress entry for class-hour resources, reporting the finished count as study hours.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyStudentMixture;

import java.util.Locale;

public class StudyStudentHours extends StudyStudentMixture {

    @Override
    public String getDetail() {
        // Builds a Chinese label with the formatted FinishCount as the number of class hours
        // studied.
        return String.format(Locale.CHINA, "已学%s学时", format(FinishCount));
    }
}
