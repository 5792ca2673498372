/*
 * Per-resource progress row for one student: the name comes from Name, and a truncated integer
 * value and a two-decimal content string both come from FinishPercent.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base;

public class StudyStudentMixture extends StudyClassCommonItem {

    public float FinishPercent;
    /**
     * A float here, unlike the int finish count on the class-level mixture.
     */
    public float FinishCount;
    public String ResId;
    public String Name;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public int getValue() {
        return (int)FinishPercent;
    }

    @Override
    public String getContent() {
        return format(FinishPercent);
    }
}
