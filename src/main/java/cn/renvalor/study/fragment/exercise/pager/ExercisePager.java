/*
 * Base for the pagers that show one exercise subject. It stores the exercise and the subject total
 * for its subclasses. submit posts an ExerciseAnsweredEvent carrying the current subject, its
 * card, the answer and a failure callback. performTimer is the tick entry point: it calls onTimer
 * only once a subject and card are bound. onTimer counts used time on the card and locks the
 * subject when a per-subject time limit runs out.
 */
package cn.renvalor.study.fragment.exercise.pager;

import cn.renvalor.study.$;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.event.exercise.ExerciseSubjectLockedEvent;
import cn.renvalor.study.fragment.exercise.ExerciseRecyclerPager;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

public abstract class ExercisePager extends ExerciseRecyclerPager<Subject> {

    protected int mSubjectCount;

    protected Exercise mExercise;

    public ExercisePager(Exercise exercise, int subjectCount) {
        mExercise = exercise;
        mSubjectCount = subjectCount;
    }

    protected void submit(String answer, int position, Runnable failed) {
        $.event().post(new ExerciseAnsweredEvent(mExercise.getId(), mSubject,
                mSubject.Card, answer, position, failed));
    }

    public void performLeave() {

    }

    public void performTimer() {
        if (mSubject != null && mSubject.Card != null) {
            onTimer();
        }
    }

    /**
     * Worked example: limit 60, previously used 50, card UseTime 9. One tick raises UseTime to 10,
     * giving a total of 60, which does not lock. The next tick raises it to 11, giving 61 > 60, so
     * IsLocked is set and a locked event is posted once. A limit of 0 means no limit: time keeps
     * counting and the subject never locks. Ticks do nothing while StartTime is null or the
     * subject is already locked.
     */
    public void onTimer() {
        if (mSubject.Card.StartTime == null || mSubject.IsLocked) {
            return;
        }
        int singleTime = mSubject.getSingleAnswerTime(mExercise);
        if (singleTime == 0 || mSubject.getUsedTime() + mSubject.Card.UseTime <=
                singleTime) {
            mSubject.Card.UseTime++;
            if (mSubject.getUsedTime() + mSubject.Card.UseTime > singleTime && singleTime > 0) {
                mSubject.IsLocked = true;
                $.event().post(new ExerciseSubjectLockedEvent(mExercise.getId(), mSubject, mSubject.Card));
            }
        }
    }

}
