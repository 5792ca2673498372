/*
 * Event asking to switch to the exercise with the given id.
 */
package cn.renvalor.study.event.exercise;

//切换到某题
public class ExerciseNextEvent {

    public String exerciseId;

    public ExerciseNextEvent(String exerciseId) {
        this.exerciseId = exerciseId;
    }
}
