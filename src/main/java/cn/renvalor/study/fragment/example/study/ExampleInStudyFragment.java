/*
 * Runs an in-study example quiz inside a bottom-sheet dialog. start parks the example in a static
 * field and opens the fragment, and onViewCreated takes it over and builds one answer card per
 * subject. Each answered event either moves to the next page or, at the last subject, submits once
 * every card is answered. The server's result then goes to ExampleInStudyResultFragment and this
 * fragment closes.
 */
package cn.renvalor.study.fragment.example.study;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.fragment.exercise.ExerciseSkeletonFragment;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.resource.ExamInStudy;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.pager.Pager;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_example_in_study)
public class ExampleInStudyFragment extends ExerciseSkeletonFragment {

    /**
     * One-shot handoff from start to onViewCreated, because the extras carry only strings and the
     * example object has to travel here.
     */
    protected static ExamInStudy EXAMPLE = null;

    protected ExamInStudy mExample;
    @InjectExtra(value = "EXTRA_DATA")
    protected String mResId = "";
    @InjectExtra(value = "EXTRA_DEPUTY")
    protected String mResName = "";
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    protected String mPackId;

    public static void start(Pager pager, ExamInStudy example, ResourceStudy resource, String packId) {
        EXAMPLE = example;
        BottomSheetDialogActivity.startFixation(pager, ExampleInStudyFragment.class,
                "EXTRA_DATA", resource.Id,
                "EXTRA_DEPUTY", resource.Name,
                "EXTRA_PACK", packId);
    }

    @Override
    public void onViewCreated() {
        // With no handed-over example there is nothing to show, so the page closes. Clearing the
        // field afterwards makes a later creation close too, instead of reusing an old example.
        if (EXAMPLE == null) {
            finish();
            return;
        }
        mExample = EXAMPLE;
        EXAMPLE = null;
        super.onViewCreated();
        mExample.Title = mResName;
        mExample.Count = mExample.Subjects.size();
        // The list holds one Card per subject in subject order, so card indexes and page indexes
        // line up.
        mExample.AnswerCards = $.query(mExample.Subjects).map(Card::new).toList();
        mViewPager.getChildAt(0).setNestedScrollingEnabled(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAnsweredEvent event) {
        // Events for other exercises are ignored. With 5 subjects, answering index 3 moves to page
        // 4, while answering index 4 fails 5 < 5 and checks all cards instead.
        if (TextUtils.equals(event.exerciseId, mExercise.getId())) {
            event.card.Answer = event.answer;
            event.card.computeUseTime(new Date());
            if (event.index + 1 < mExample.Subjects.size()) {
                mViewPager.setCurrentItem(event.index + 1);
            } else {
                if (mExample.checkAllAnswerCards()) {
                    submit();
                } else {
                    toast("还有未完成的题目");
                    mViewPager.setCurrentItem(mExample.findIndexOfUnAnswer());
                }
            }
        }
    }

    @Override
    protected void skipToSheet(Exercise exercise) {
        super.skipToSheet(exercise);
    }

    @Override
    public Exercise onTaskLoading() throws Exception {
        // The loaded exercise is the handed-over example object itself.
        return mExample;
    }

    private void submit() {
        $.task().builder(this).wait(this, "提交").load(() -> {
            // Every answer card is posted as JSON. ResId is set on the result because
            // ExampleInStudyResultFragment closes itself unless that ResId matches the id passed
            // with it.
            String json = $.gson.toJson(mExample.AnswerCards);
            return $.requireBody($.service3.postExamInStudy(
                    mResId, mExample.Id, mPackId, json).execute()).parser();
        }).loadSuccess(result -> {
            result.ResId = mResId;
            result.Title = mResName;
            ExampleInStudyResultFragment.start(this, result, mResId);
            finish();
        }).post();
    }
}
