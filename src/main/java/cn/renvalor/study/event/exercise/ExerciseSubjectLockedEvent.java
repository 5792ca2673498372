/*
 * Event reporting a locked subject; the Subject and Card are fixed at construction, while
 * exerciseId, the exercise to switch to, stays mutable.
 */
package cn.renvalor.study.event.exercise;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;

public class ExerciseSubjectLockedEvent {
    //切换到对应练习
    public String exerciseId;

    public final Subject subject;

    public final Card card;

    public ExerciseSubjectLockedEvent(String exerciseId, Subject subject, Card card) {
        this.exerciseId = exerciseId;
        this.subject = subject;
        this.card = card;
    }
}
