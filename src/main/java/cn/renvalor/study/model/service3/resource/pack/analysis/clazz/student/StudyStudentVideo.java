/*
 * Student progress entry for video resources, reporting the finished count as minutes watched.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyStudentMixture;

import java.util.Locale;

public class StudyStudentVideo extends StudyStudentMixture {

    @Override
    public String getDetail() {
        // Builds a Chinese label with the formatted FinishCount as the number of minutes studied.
        return String.format(Locale.CHINA, "已学%s分钟", format(FinishCount));
    }
}
