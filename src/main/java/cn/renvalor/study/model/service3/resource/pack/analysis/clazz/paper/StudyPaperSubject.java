/*
 * Per-question analysis row: the name is the question summary, value and content come from
 * Accuracy, and the detail combines difficulty, discrimination and the error-prone option.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

import java.util.Locale;

public class StudyPaperSubject extends StudyClassCommonItem {

    public String Name;             //题目摘要
    public float Difficulty;        //难度
    public float Discrimination;    //区分度
    public float Accuracy;          //正确率
    public String ProneError;       //易错项

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public int getValue() {
        return (int) Accuracy;
    }

    @Override
    public String getContent() {
        return format(Accuracy);
    }

    @Override
    public String getDetail() {
        // ProneError is inserted as it is, so a null value prints "null", while the two floats are
        // formatted to at most two decimals.
        return String.format(Locale.CHINA, "难度%s，区分度%s，易错项%s", format(Difficulty), format(Discrimination), ProneError);
    }
}
