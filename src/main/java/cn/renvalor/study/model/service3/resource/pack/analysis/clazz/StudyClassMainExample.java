/*
 * Mixture row for a practice resource; only the detail line differs, reporting how many people
 * practised and how many completed the practice.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainMixture;

import java.util.Locale;

public class StudyClassMainExample extends StudyClassMainMixture {

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "练习%d人，练完%d人", Count, FinishCount);
    }
}
