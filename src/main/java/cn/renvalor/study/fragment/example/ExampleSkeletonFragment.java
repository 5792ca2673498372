/*
 * Extends the generic exercise pager for example questions. onTaskLoading fetches the Example for
 * the mode, resource, pack and group extras and keeps it in mExample, which the later callbacks
 * read. For each shown question it syncs a collect toggle with the subject in SubjectGroups at the
 * current page, and shows a comment link when the example allows remarks. It also runs a timer on
 * top of the example's earlier UseTime, hands mExample to ExampleSheetFragment for the answer
 * card, and offers a restart prompt when nothing is left to practice.
 */
package cn.renvalor.study.fragment.example;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseSkeletonFragment;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.view.BindView;
import com.andframe.util.java.AfDateFormat;

public class ExampleSkeletonFragment extends ExerciseSkeletonFragment {

    protected Example mExample;

    /**
     * This mode is sent with the request and sets the title: 4 and 3 get their own titles, and any
     * other value gets the default. ExampleResultFragment passes either 4 or 1.
     */
    @InjectExtra(value = "EXTRA_MAIN")
    protected int mFromType = 1;

    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    protected String mResId;

    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    @BindView
    protected Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (mFromType == 4) {
            mToolbar.setTitle("我的错题本");
        } else if (mFromType == 3) {
            mToolbar.setTitle("收藏题目");
        } else {
            mToolbar.setTitle("在线练习");
        }
    }

    @Override
    protected void bindExercise(Exercise exercise) {
        super.bindExercise(exercise);

        final Subject subject = mExample.SubjectGroups.get(mPagerIndex);
        $(R.id.exercise_skeleton_collect).visible().checked(subject.IsCollected).clicked(v -> {
            final Subject item = mExample.SubjectGroups.get(mPagerIndex);
            // The toggle has already flipped by the time the click arrives, so isChecked gives the
            // wanted state; disabling it blocks repeated taps until the request ends.
            final boolean isCollect = $(R.id.exercise_skeleton_collect).enabled(false).isChecked();
            // The server receives 1 to collect and 2 to uncollect.
            $.task().builder(this)
                    .working(() -> $.requireBody($.service3.postSubjectCollect(item.Id, isCollect ? 1 : 2).execute()).parser())
                    .exception(e -> {
                        toast("收藏操作失败", e);
                        // On failure the toggle goes back to its state before the click, and
                        // IsCollected on the subject is changed only on success.
                        $(R.id.exercise_skeleton_collect).checked(!isCollect);
                    })
                    .success(() -> {
                        item.IsCollected = isCollect;
                        if (isCollect) {
                            toast("收藏成功");
                        } else {
                            toast("取消收藏成功");
                        }
                    }).fina11y(() -> {
                        // The toggle is re-enabled whatever the outcome.
                        $(R.id.exercise_skeleton_collect).enabled(true);
                    }).post();
        });

        $(R.id.exercise_skeleton_comment).clicked(v -> {
            startFragment(DetailCommentFragment.class,
                    "EXTRA_DATA", mExample.ResId,
                    "EXTRA_PACK", mPackId,
                    "EXTRA_DEPUTY", mExample.Title);
        }).visible(mExample.IsAllowRemark);
    }

    @Override
    protected void skipToSheet(Exercise exercise) {
        super.skipToSheet(exercise);
        ExampleSheetFragment.start(this, mExample, mPackId);
    }

    /**
     * Declining closes the pager; accepting calls onRefresh to load the questions again.
     */
    private void tipEmpty() {
        $.dialog(this).builder()
                .title("提示")
                .message("已练习完所有题目，是否从头开始练习？")
                .button("不了", (dialog, which) -> {
                    finish();
                }).button("好的", (dialog, which) -> {
            onRefresh();
        }).show();
    }

    @Override
    protected void onPagerIndex(int pager) {
        super.onPagerIndex(pager);
        final Subject item = mExample.SubjectGroups.get(pager);
        // Keeps the toggle in step with the newly shown question, since bindExercise sets it only
        // for the page that was current when binding.
        $(R.id.exercise_skeleton_collect).checked(item.IsCollected);
    }

    @Override
    public void onTaskSucceed(Exercise exercise) {
        super.onTaskSucceed(exercise);
        // A null exercise here, or an empty Subjects list in onTaskLoaded, leads to the same
        // restart prompt.
        if (exercise == null) {
            tipEmpty();
        }
    }

    @Override
    public void onTaskLoaded(Exercise exercise) {
        super.onTaskLoaded(exercise);
        if (mExample.Subjects == null ||
                mExample.Subjects.size() == 0) {
            tipEmpty();
        }
    }

    @Override
    protected boolean onTimer(long current) {
        // Shows the time already spent on the example plus the timer's current value.
        $(R.id.exercise_skeleton_time).text(AfDateFormat.formatDuration(mExample.UseTime + current,4));
        return super.onTimer(current);
    }

    @Override
    public Example onTaskLoading() throws Exception {
        return mExample = $.service3.getExamSubject(mFromType,mResId,mPackId,mGroupId);
    }

}
