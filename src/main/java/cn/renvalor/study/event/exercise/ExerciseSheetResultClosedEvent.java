package cn.renvalor.study.event.exercise;

/**
 * The answer sheet or result page of an exercise closed.
 */
public class ExerciseSheetResultClosedEvent {
    public final String exerciseId;

    public ExerciseSheetResultClosedEvent(String exerciseId) {
        this.exerciseId = exerciseId;
    }
}
