/*
 * Shows a fill-in-the-blank subject. bindSubject loads the tagged stem and the saved card answer
 * into the blank view, blocks input once the subject is locked, and wires the next/submit button.
 * onTimer extends the base countdown by rewriting the indicator: a "time used up" notice while
 * locked, or the time left while a limit is running. performLeave submits a changed, non-empty
 * answer when the page is left.
 */
package cn.renvalor.study.fragment.exercise.pager;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseNextEvent;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.widget.blank.FillBlankView;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.util.java.AfDateFormat;

import java.util.Locale;

@BindLayout(R.layout.fragment_exercise_pager_blank)
public class ExercisePagerBank extends ExercisePager {


    @BindView
    private FillBlankView mBlankView;

    public ExercisePagerBank(Exercise exercise, int subjectCount) {
        super(exercise, subjectCount);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.pager_blank_tip).text("点击上面空位填写答案");
    }

    @Override
    public void onTimer() {
        super.onTimer();
        int singleTime = mSubject.getSingleAnswerTime(mExercise);
        // The locked notice shows the full limit. A running limit shows the time left, e.g. limit
        // 60 − card 10 − earlier 20 = 30. With no limit the indicator keeps its bound text.
        if (mSubject.IsLocked) {
            Object longtime = AfDateFormat.formatDuration(singleTime);
            String html = String.format(Locale.CHINA, "%s已用尽，不能再答题", longtime);
            $(R.id.pager_blank_indicator).html("<font color='#%s'><small>%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                    com.valnora.R.color.colorRed, html, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        } else if (singleTime > 0) {
            String longtime = AfDateFormat.formatDuration(singleTime - mSubject.Card.UseTime - mSubject.getUsedTime());
            $(R.id.pager_blank_indicator).html("<font color='#%s'><small>本题剩余:%s</small></font>&nbsp;&nbsp;<big>%d</big><font color='#%s'>/%d</font>",
                    com.valnora.R.color.colorTextTitle, longtime, mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        }
    }

    @Override

    public void performLeave() {
        super.performLeave();
        // Position -1 goes with this submit to show it came from leaving the page rather than from
        // the button.
        if (!mBlankView.isEmptyAnswer() && mBlankView.isChanged()) {
            submit(-1);
        }
    }


    @Override
    protected void bindSubject(Subject subject, int position) {
        $(R.id.pager_blank_title).text(mExercise.getTitle());
        $(R.id.pager_blank_chapter).textGoneIfEmpty(subject.ChapterName);
        $(R.id.pager_blank_indicator).html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mExercise.getCount());
        String txt = bindTag(R.id.pager_blank_tag, subject.Content);
        mBlankView.setDataSmart(txt);
        mBlankView.setAnswer(subject.Card.Answer);
        // Returning false rejects the input and shows a toast once time has run out for this
        // subject.
        mBlankView.hookInput(view -> {
            if (mSubject.IsLocked) {
                $.toaster().toast("时间已用尽，不能再答题");
                return false;
            }
            return true;
        });
        // The last subject shows "提交" (submit), every other subject "下一题" (next). With an empty
        // answer on a subject that is not last, the click only posts a next event and submits
        // nothing. An incomplete answer, including an empty one on the last subject, first asks
        // for confirmation; a complete answer is submitted at once.
        $(R.id.pager_blank_next).text(position == mSubjectCount - 1 ? "提交" : "下一题").clicked(v -> {
            if (mBlankView.isEmptyAnswer() && position < mSubjectCount - 1) {
                com.valnora.$.event().post(new ExerciseNextEvent(mExercise.getId()));
            } else if (!mBlankView.isComplete()) {
                com.valnora.$.dialog(this).builder().title("答题完整度").message("您尚未全部答题完整，是否确定直接提交？")
                        .button("再等等").button("提交", (arg0, arg1) -> submit(position)).show();
            } else {
                submit(position);
            }
        });
    }

    protected void submit(int position) {
        // The changed flag is cleared first, so a later performLeave does not send the same answer
        // again. The blanks are joined with commas, e.g. ["x","y"] → "x,y", and the failure
        // callback does nothing.
        mBlankView.setChanged(false);
        super.submit(com.valnora.$.query(mBlankView.getAnswerList()).join(","), position, () -> {});
    }

}
