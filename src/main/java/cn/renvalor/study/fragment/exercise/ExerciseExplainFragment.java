/*
 * Pages through the explained questions of a finished exercise in a ViewPager2. start parks the
 * Result in a static field and passes its id plus the page index derived from a sort number.
 * onViewCreated claims the result only when the ids match, builds the toolbar for the current
 * index and sets up the pager. The toolbar's collect toggle follows the selected page, and an
 * ExerciseSheetEvent for the same exercise jumps to the chosen question.
 */
package cn.renvalor.study.fragment.exercise;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.fragment.exercise.explain.ExplainPagerAdapter;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.Pager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_exercise_explain)
@StatusContentViewType(ViewPager2.class)
@StatusBarPaddingType(Toolbar.class)
public class ExerciseExplainFragment extends ApFragment {

    /**
     * Handoff slot between start and onViewCreated, cleared once claimed.
     */
    private static Result EXAM_RESULT;

    private Result mExamResult;
    @InjectExtra(value = "EXTRA_DATA")
    private String mResultId = "";
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mIndex;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    @BindView
    protected Toolbar mToolbar;
    @BindView
    protected ViewPager2 mViewPager;

    public static void start(
            Pager pager, Result result, int sortNo, String packId) {
        EXAM_RESULT = result;
        pager.startFragment(ExerciseExplainFragment.class,
                "EXTRA_DATA", result.getId(),
                "EXTRA_INDEX", result.indexFromSortNo(sortNo),
                "EXTRA_PACK", packId);
    }

    public Result getResult() {
        // When no result was claimed it closes the page and reports an error, but it still returns
        // null.
        if (mExamResult == null) {
            finish();
            $.error().handle("mResult=null", "ExerciseExplainFragment.getExamResult");
        }
        return mExamResult;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // If the static result is missing or belongs to another exercise, the page closes before
        // any view setup.
        if (EXAM_RESULT == null || !mResultId.equals(EXAM_RESULT.getId())) {
            finish();
            return;
        }
        mExamResult = EXAM_RESULT;
        EXAM_RESULT = null;
        // initToolbar runs before the page-change callback is registered, so it reads the collect
        // state of the subject at the starting mIndex.
        initToolbar();
        mViewPager.setAdapter(new ExplainPagerAdapter(mExamResult));
        // Index 0 is already the pager's first page, so only later indexes need a jump.
        if (mIndex > 0) {
            gotoPageIndex(mIndex);
        }
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // mIndex tracks the selected page so that a collect click acts on the visible
                // subject.
                mIndex = position;
                if (mExamResult != null) {
                    ResultSubject subject = mExamResult.getSubjects().get(mIndex);
                    $(R.id.explain_toolbar_collect).checked(subject.IsCollected);
                } else {
                    $.error().handle("mResult=null", "ExerciseExplainFragment.onPageSelected");
                }
            }
        });
    }

    private void initToolbar() {
        ResultSubject subject = mExamResult.getSubjects().get(mIndex);
        $(R.id.explain_toolbar_collect)
                .visible(true)
                .checked(subject.IsCollected)
                .clicked(view -> {
                    // The subject is captured at click time, so if the page changes during the
                    // request the outcome still lands on the subject that was clicked.
                    ResultSubject targetSubject = mExamResult.getSubjects().get(mIndex);
                    // The toggle stays disabled until the request ends. Its checked state decides
                    // the call: checked sends 1 to collect, and unchecked sends 2.
                    boolean checked = $(R.id.explain_toolbar_collect).enabled(false).isChecked();
                    $.task().builder(this).working(() -> $.requireBody($.service3.postSubjectCollect(
                            targetSubject.Id, checked ? 1 : 2).execute()).parser()).exception(e -> {
                        toast("收藏操作失败", e);
                        // On failure the toggle goes back to its earlier state, and the subject's
                        // IsCollected changes only on success.
                        $(R.id.explain_toolbar_collect).checked(!checked);
                    }).success(() -> {
                        targetSubject.IsCollected = checked;
                        if (checked) {
                            toast("收藏成功");
                        } else {
                            toast("取消收藏成功");
                        }
                    }).fina11y(() -> {
                        $(R.id.explain_toolbar_collect).enabled(true);
                    }).post();
                });
        $(R.id.explain_toolbar_comment)
                .clicked(view -> {
                    startFragment(DetailCommentFragment.class,
                            "EXTRA_DATA", mExamResult.ResId,
                            "EXTRA_DEPUTY", mExamResult.getTitle(),
                            "EXTRA_PACK", mPackId);
                })
                .visible(mExamResult.isAllowRemark());
        $(R.id.explain_toolbar_answer_sheet)
                .visible(true)
                .clicked(view -> finish());
        // The toolbar's second child also closes the page, like the answer-sheet button.
        $(mToolbar).toChild(1).clicked(view -> finish());
        $(mToolbar).paddingRight(0).toChild(0).textSizeId(com.valnora.R.dimen.dimenTextTitleSmall);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetEvent event) {
        // Only sheet events for this result's id move the pager, and the result maps the sort
        // number to a page index.
        if (TextUtils.equals(event.exerciseId, mExamResult.getId())) {
            gotoPageIndex(mExamResult.indexFromSortNo(event.sortNo));
        }
    }

    protected void gotoPageIndex(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
            // The same index is set again 500 ms later, this time without animation.
            $.dispatch(500, () -> {
                mViewPager.setCurrentItem(index, false);
            });
        }
    }
}
