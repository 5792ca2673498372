/*
 * Per-user exam result row; name and avatar come from the user base, the value truncates Score,
 * and the content shows it to at most two decimals.
 */
package cn.renvalor.study.model.service3.resource.pack.analysis.clazz.paper;

import cn.renvalor.study.model.service3.resource.pack.analysis.clazz.base.StudyClassMainUser;

public class StudyPaperScoreUser extends StudyClassMainUser {

    public String ExamId;
    public float Score;
    public boolean IsPass;

    @Override
    public int getValue() {
        return (int)Score;
    }

    @Override
    public String getContent() {
        return format(Score);
    }
}
