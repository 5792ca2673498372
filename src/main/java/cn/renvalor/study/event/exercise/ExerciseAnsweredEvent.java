/*
 * Bundles one answered subject of an exercise: the exercise id, the subject and card, the answer
 * given, its index, and a callback to run if submitting the answer fails. All fields are final and
 * set once by the constructor.
 */
package cn.renvalor.study.event.exercise;

import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;

/**
 * A subject of an exercise was answered.
 */
public class ExerciseAnsweredEvent {
    public final String exerciseId;
    public final Subject subject;
    public final Card card;
    public final String answer;
    public final int index;
    /**
     * Run when submitting the answer fails.
     */
    public final Runnable error;

    /**
     * No argument is checked, so null values are stored as given.
     */
    public ExerciseAnsweredEvent(String exerciseId, Subject subject, Card card, String answer, int index, Runnable error) {
        this.exerciseId = exerciseId;
        this.subject = subject;
        this.card = card;
        this.answer = answer;
        this.index = index;
        this.error = error;
    }
}
