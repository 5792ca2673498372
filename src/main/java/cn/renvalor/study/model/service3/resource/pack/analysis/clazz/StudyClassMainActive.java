/*
 * Exposes one user's activity value through the shared item getters: a truncated integer for the
 * value and a two-decimal string for the content.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;

public class StudyClassMainActive extends StudyClassMainUser {

    public float ActiveValue;
    public boolean IsActive;

    @Override
    public int getValue() {
        return (int) ActiveValue;
    }

    @Override
    public String getContent() {
        return format(ActiveValue);
    }
}
