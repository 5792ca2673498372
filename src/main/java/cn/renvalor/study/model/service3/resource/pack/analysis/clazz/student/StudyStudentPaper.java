/*
 * Exam paper result for a student, shown through the common item accessors as a name, a numeric
 * value and a text score.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.student;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassCommonItem;

public class StudyStudentPaper extends StudyClassCommonItem {
    public String Name;
    public float Score;
    public String ExamId;
    public boolean IsPass;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public int getValue() {
        // The cast truncates toward zero, so a score of 89.7 yields 89.
        return (int)Score;
    }

    @Override
    public String getContent() {
        return format(Score);
    }
}
