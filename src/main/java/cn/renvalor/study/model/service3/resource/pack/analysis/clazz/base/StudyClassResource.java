/*
 * Base for per-resource rows; only getName is mapped, to Name, while subclasses use Count in their
 * detail text and ResId is used by no getter.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

public class StudyClassResource extends StudyClassCommonItem {

    public String ResId;            //资源Id
    public String Name;             //名称
    public int Count;               //参与人数

    @Override
    public String getName() {
        return Name;
    }
}
