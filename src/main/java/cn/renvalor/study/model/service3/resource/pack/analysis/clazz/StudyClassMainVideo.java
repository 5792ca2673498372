/*
 * Mixture row for a video resource; its detail line uses the same studied and finished wording and
 * counts as the document row.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainMixture;

import java.util.Locale;

public class StudyClassMainVideo extends StudyClassMainMixture {

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "学习%d人，学完%d人", Count, FinishCount);
    }
}
