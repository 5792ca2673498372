/*
 * Mixture row for a document resource whose detail line reports how many people studied it and how
 * many finished it.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainMixture;

import java.util.Locale;

public class StudyClassMainDocument extends StudyClassMainMixture {

    @Override
    public String getDetail() {
        return String.format(Locale.CHINA, "学习%d人，学完%d人", Count, FinishCount);
    }
}
