package cn.renvalor.study.model.service3.resource.question;

import cn.renvalor.study.model.service3.mine.NoteMine;

/**
 * A question the user asked, on a resource (Question.Attachment), and its answer (may be null).
 */
public class QuestionMine {
    public NoteMine Question;
    public Answer Answer;
}
