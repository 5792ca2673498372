/*
 * Answer-sheet event carrying a fixed sort number and a mutable target exercise id.
 */
package cn.renvalor.study.event.exercise;

//响应答题表
public class ExerciseSheetEvent {

    public final int sortNo;

    //切换到对应练习
    public String exerciseId;

    public ExerciseSheetEvent(int sortNo, String exerciseId) {
        this.sortNo = sortNo;
        this.exerciseId = exerciseId;
    }
}
