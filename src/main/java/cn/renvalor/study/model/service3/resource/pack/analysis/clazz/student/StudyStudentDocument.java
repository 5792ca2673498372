/*
 * Student progress entry for document resources, reporting the finished count as a page total.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyStudentMixture;

import java.util.Locale;

public class StudyStudentDocument extends StudyStudentMixture {

    @Override
    public String getDetail() {
        // Builds a Chinese label with the formatted FinishCount as the number of pages studied.
        return String.format(Locale.CHINA, "已学%s页面", format(FinishCount));
    }
}
