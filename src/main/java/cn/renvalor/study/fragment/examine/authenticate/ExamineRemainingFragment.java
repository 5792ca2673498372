/*
 * Shows a countdown that must reach zero before an exam can begin. The notes object arrives
 * through a static slot set by start and is taken once in onViewCreated, while the other values
 * travel as pager extras. A self-rescheduling task runs every second, recomputes the remaining
 * seconds from the start time, shows them as mm:ss, and enables the button only at zero. The
 * button passes everything on to ExamineSkeletonFragment and closes this page, and back presses
 * are swallowed so the countdown cannot be left early.
 */
package cn.renvalor.study.fragment.examine.authenticate;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.ExamineSkeletonFragment;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.api.pager.Pager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_examine_remaining)
@StatusBarPaddingType(Toolbar.class)
public class ExamineRemainingFragment extends ApFragment {

    /**
     * Holds the notes between start and onViewCreated; it is cleared on first read so a later page
     * cannot pick up stale notes.
     */
    private static ExamineNotes EXAM_NOTES;

    public static void start(Pager pager, int remaining, String resId, ExamineNotes examineNotes, ExamineItem deputy, String packId, String groupId) {
        EXAM_NOTES = examineNotes;
        pager.startPager(ExamineRemainingFragment.class, "EXTRA_INDEX", remaining, "EXTRA_DATA", resId
                , "EXTRA_DEPUTY", deputy, "EXTRA_PACK", packId, "EXTRA_GROUP",groupId);
    }

    @InjectExtra("EXTRA_INDEX")
    private int mRemaining;
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private ExamineItem mExamineItem;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    private ExamineNotes mNotes;

    @Override
    public void onViewCreated() {
        // With no notes to pass on, for example when the page is rebuilt after the slot was
        // cleared, the page closes before super.onViewCreated runs.
        if (EXAM_NOTES == null) {
            finish();
            return;
        }
        mNotes = EXAM_NOTES;
        EXAM_NOTES = null;

        super.onViewCreated();

        startTimer();
        // Paints the full time at once, because the first scheduled tick only runs after 1000 ms.
        onTimer(0);

        //屏蔽滑动返回
        mApHelper.setUsingSwipeBack(false);
    }

    @BindClick(R.id.examine_remaining_button)
    public void onButtonClick() {
        ExamineSkeletonFragment.start(this, mResId, mNotes, mExamineItem, mPackId, mGroupId);
        finish();
    }

    /**
     * Zero means no timer is running, and startTimer ignores calls while it is nonzero.
     */
    private long timerStartTime = 0;
    protected void startTimer() {
        if (timerStartTime != 0) {
            return;
        }
        timerStartTime = System.currentTimeMillis();
        $.dispatch(new Runnable() {
            @Override
            public void run() {
                if (isRecycled()) {
                    timerStartTime = 0;
                    return;
                }
                // Elapsed whole seconds come from wall-clock time, not from counting ticks, so
                // late dispatches do not make the display drift.
                long offset = (System.currentTimeMillis() - timerStartTime) / 1000;
                if (onTimer(offset)) {
                    $.dispatch(this, 1000);
                } else {
                    timerStartTime = 0;
                }
            }
        }, 1000);
    }

    private boolean onTimer(long offset) {
        // Clamped at zero; with mRemaining 90 and offset 25 this gives 65, shown as "01:05".
        long time = Math.max(mRemaining - offset, 0);
        $(R.id.examine_remaining_time).text("%02d:%02d", time / 60, time % 60);
        $(R.id.examine_remaining_button)
                .enabled(time == 0)
                .background(time == 0 ? com.valnora.R.drawable.af_button_primary : com.valnora.R.drawable.af_button_gray);
        // False stops the rescheduling in startTimer.
        return time > 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, which by the usual convention marks it as handled.
        return true;
    }
}
