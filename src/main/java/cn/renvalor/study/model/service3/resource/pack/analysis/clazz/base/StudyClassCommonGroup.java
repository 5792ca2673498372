/*
 * Named group header in item lists; getName returns its name, and the other getters keep the base
 * defaults of 0 and null.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

public class StudyClassCommonGroup extends StudyClassCommonItem {

    public int Type;                    //类型
    public String Name;                 //group作为名称

    public StudyClassCommonGroup(int type, String name) {
        Type = type;
        Name = name;
    }

    /**
     * Leaves Type at its default of 0.
     */
    public StudyClassCommonGroup(String name) {
        Name = name;
    }

    @Override
    public String getName() {
        return Name;
    }
}
