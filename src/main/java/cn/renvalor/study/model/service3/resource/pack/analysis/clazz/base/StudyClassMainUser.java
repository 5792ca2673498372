/*
 * Base for per-user rows, mapping the shared name and avatar getters onto the Name and HeadUrl
 * fields; UserId is used by no getter.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

public class StudyClassMainUser extends StudyClassCommonItem {

    public String UserId;
    public String Name;
    public String HeadUrl;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getAvatar() {
        return HeadUrl;
    }
}
