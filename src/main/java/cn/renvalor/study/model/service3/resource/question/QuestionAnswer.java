package cn.renvalor.study.model.service3.resource.question;

/**
 * A question about a resource and its answer (null while unanswered).
 */
public class QuestionAnswer {
    public Question Question;
    public Answer Answer;

    /**
     * Position is where in the video it was asked, in seconds; PositionStr its display text.
     */
    public static class Question extends Answer {
        public int Position;
        public String PositionStr;
    }
}
