package cn.renvalor.study.event.exercise;

/**
 * The exercise is to be done again.
 */
public class ExerciseAgainEvent {
    public final String exerciseId;

    public ExerciseAgainEvent(String exerciseId) {
        this.exerciseId = exerciseId;
    }
}
