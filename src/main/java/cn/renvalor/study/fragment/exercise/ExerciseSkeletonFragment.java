/*
 * Runs one exercise session in a ViewPager2. A subclass loads the Exercise, and onTaskLoaded
 * stores it, starts a per-second timer and binds the pager. Each page selection stamps start times
 * on that page's subject and card. Main-thread EventBus handlers act only on events that carry
 * this exercise's id, and they jump pages, submit answers, reload or close. buildTaskForSubmit
 * times a card and posts its answer, and mPagerIndex is the shared position that navigation, the
 * timer and skipToSheet all read.
 */
package cn.renvalor.study.fragment.exercise;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import cn.renvalor.study.$;
import cn.renvalor.study.app.InTheExerciseService;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseAgainEvent;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.event.exercise.ExerciseNextEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.fragment.exercise.pager.ExercisePager;
import cn.renvalor.study.fragment.exercise.pager.ExercisePagerAdapter;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.builder.Builder;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_exercise_skeleton)
@StatusContentViewType(ViewPager2.class)
@StatusBarPaddingType(Toolbar.class)
public abstract class ExerciseSkeletonFragment extends ApStatusFragment<Exercise> {

    @BindView
    protected ViewPager2 mViewPager;

    /**
     * Null until onTaskLoaded runs; every handler checks it before comparing ids.
     */
    protected Exercise mExercise;
    /**
     * Kept in step by onPagerIndex and overwritten from ExerciseAnsweredEvent.index before
     * advancing, so the move is relative to the page that was answered.
     */
    protected int mPagerIndex = 0;
    /**
     * While this is false, onDestroy posts a final submit.
     */
    private boolean mAnsweredOrSubmitted = false;

    private ExercisePagerAdapter mAdapter;

    /**
     * Finishes the screen when the result sheet of this same exercise closes, and sets the flag so
     * onDestroy does not submit again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetResultClosedEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            finish();
            mAnsweredOrSubmitted = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            gotoPageIndex(mExercise.indexFromSortNo(event.sortNo));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseNextEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            gotoPageNext();
        }
    }

    /**
     * GroupType 2 answers are not submitted here; the pager only advances. Other answers are
     * submitted behind a wait dialog. Only on success does the handler add the card's UseTime to
     * the subject, store the answer on the card, zero UseTime and advance. A failure runs
     * event.error, and a negative index never moves the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAnsweredEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            if (event.subject.GroupType == 2) {
                // 混合题型直接进行下一题
                if (event.index >= 0) {
                    mPagerIndex = event.index;
                    gotoPageNext();
                }
            } else {
                buildTaskForSubmit(event.subject, event.card, event.answer)
                        .wait(this, "提交")
                        .success(false, () -> {
                            // The submit may complete after the fragment is already gone.
                            if (isRecycled()) return;
                            // For example, a card started 42 s before the answer adds 42 seconds
                            // to the subject's used time.
                            event.subject.setUsedTime(event.subject.getUsedTime() + event.card.UseTime);
                            event.card.Answer = event.answer;
                            event.card.UseTime = 0;
                            if (event.index >= 0) {
                                mPagerIndex = event.index;
                                gotoPageNext();
                            }
                        })
                        .exception(e -> event.error.run())
                        .post();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAgainEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            showProgress();
            onRefresh();
        }
    }

    protected void skipToSheet(Exercise exercise) {
        // 切换到答题卡
        ExercisePager exercisePager = mAdapter.getExercisePager(mPagerIndex);
        if (exercisePager != null) {
            exercisePager.performLeave();
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(com.valnora.R.id.toolbar).paddingRight(0)
                .toChild(0).textSizeId(com.valnora.R.dimen.dimenTextTitleSmall);
        // Paired with the EXTRA_RESULT start in onDestroy, so the two service starts bracket the
        // session.
        startService(InTheExerciseService.class, "EXTRA_MAIN", "练习正在进行中...");

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onPagerIndex(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        startService(InTheExerciseService.class, "EXTRA_RESULT", true);
        List<? extends Subject> subjects = mExercise == null ? null : mExercise.getSubjects();
        // Skipped if loading never finished or the sheet was closed. Otherwise it posts a submit
        // with no handlers for the first subject that has a card, then stops.
        if (subjects != null && !mAnsweredOrSubmitted) {
            for (Subject sub : subjects) {
                Card card = mExercise.getCardFromSubject(sub);
                if (card != null) {
                    buildTaskForSubmit(sub, card, card.Answer).post();
                    return;
                }
            }
        }
    }

    /**
     * With 10 pages and mPagerIndex 9, the test 10 < 10 fails and skipToSheet runs instead.
     */
    protected void gotoPageNext() {
        if (mPagerIndex + 1 < mAdapter.getItemCount()) {
            gotoPageIndex(mPagerIndex + 1);
        } else {
            skipToSheet(mExercise);
        }
    }

    /**
     * The null check covers calls made before the view is bound. The same index is then set again,
     * without smooth scrolling, through $.dispatch with 500L.
     */
    protected void gotoPageIndex(int index) {
        ViewPager2 pager = mViewPager;
        if (pager != null) {
            pager.setCurrentItem(index);
            $.dispatch(500L, () -> mViewPager.setCurrentItem(index, false));
        }
    }

    /**
     * StartTime is set only while it is still null, so going back to a page keeps the first visit
     * time. Position must be a valid index into getSubjects(), and every Card must be non-null.
     * GroupType 2 subjects also stamp each child subject and its card.
     */
    protected void onPagerIndex(int position) {
        mPagerIndex = position;
        if (mExercise != null) {
            Subject subject = mExercise.getSubjects().get(position);
            String time = AfDateFormat.STANDARD.format(new Date());
            if (subject.StartTime == null) {
                subject.StartTime = time;
            }
            if (subject.Card.StartTime == null) {
                subject.Card.StartTime = time;
            }

            if (subject.GroupType == 2) {
                for (Subject item : subject.getSubjects()) {
                    if (item.StartTime == null) {
                        item.StartTime = time;
                    }
                    if (item.Card.StartTime == null) {
                        item.Card.StartTime = time;
                    }
                }
            }
        }
    }

    protected void bindExercise(Exercise exercise) {
        mAdapter = new ExercisePagerAdapter(mExercise);
        mViewPager.setAdapter(mAdapter);
        gotoPageIndex(mPagerIndex);
        $(R.id.exercise_skeleton_answer_sheet).visible().clicked(v -> skipToSheet(exercise));
    }

    public Exercise getExercise() {
        return mExercise;
    }

    /**
     * A null card StartTime is first copied from the subject, and the end time is captured here
     * rather than when the worker runs. The worker sets UseTime to whole seconds since the card's
     * start, at least 1: 2.5 s gives 2 and 0.4 s gives 1. It then posts the answer, StartTime and
     * UseTime for this exercise and subject. The builder is returned unposted, so callers can add
     * handlers before posting.
     */
    private Builder buildTaskForSubmit(Subject subject, Card card, String answer) {

        final Date time = new Date();
        if (card.StartTime == null) {
            card.StartTime = subject.StartTime;
        }
        // 提交服务器
        return $.task().builder(this).working(() -> {
            card.UseTime = Math.max((int) ((time.getTime() - card.getStartTime().getTime()) / 1000), 1);
            $.requireBody($.service3.postExamDataCache(mExercise.getId(), subject.Id, answer, card.StartTime, card.UseTime)
                    .execute()).parser();
        });
    }

    /**
     * Null or empty subjects show the empty state and start no timer.
     */
    @Override
    public void onTaskLoaded(Exercise exercise) {
        mExercise = exercise;
        List<? extends Subject> subjects = mExercise.getSubjects();
        if (subjects == null || subjects.size() == 0) {
            showEmpty();
        } else {
            startTimer();
            bindExercise(mExercise);
        }
    }

    /**
     * A value of 0 means no timer loop is running; startTimer checks it before starting a new one.
     */
    private long timerStartTime = 0L;

    /**
     * Each tick passes whole seconds since the start to onTimer, so 3500 ms gives 3. A true result
     * reschedules the Runnable with 1000L. A false result or a recycled fragment ends the loop and
     * resets timerStartTime to 0 so the timer can start again.
     */
    protected void startTimer() {
        if (timerStartTime == 0) {
            timerStartTime = System.currentTimeMillis();
            $.dispatch(new Runnable() {
                @Override
                public void run() {
                    if (!isRecycled()) {
                        long span = ((System.currentTimeMillis() - timerStartTime) / 1000);
                        if (onTimer(span)) {
                            $.dispatch(this, 1000L);
                        } else {
                            timerStartTime = 0;
                        }
                    } else {
                        timerStartTime = 0;
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Ticks the current page's pager and keeps the timer running; an override can return false to
     * stop it.
     */
    protected boolean onTimer(long span) {
        ExercisePager pager = mAdapter.getExercisePager(mPagerIndex);
        if (pager != null) {
            pager.performTimer();
        }
        return true;
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View content) {
        return null;
    }


    @Override
    public abstract Exercise onTaskLoading() throws Exception;
}
