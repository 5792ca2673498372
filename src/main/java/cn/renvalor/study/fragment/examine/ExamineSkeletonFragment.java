package cn.renvalor.study.fragment.examine;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseSkeletonFragment;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.Pager;
import com.andframe.util.java.AfDateFormat;

/**
 * Taking an exam: the papers' subjects page by page under a countdown of the exam's usable time
 * (minutes). The answer sheet submits; time running out submits at once, and with switch checking
 * on, leaving the app counts as a warning until the last one forces the submit.
 */
public class ExamineSkeletonFragment extends ExerciseSkeletonFragment {

    /**
     * The notes are handed over through this static rather than an extra; onViewCreated takes
     * and clears it, and closes the page when there are none.
     */
    private static ExamineNotes EXAM_NOTES;

    public static void start(Pager pager, String resId, ExamineNotes notes, ExamineItem item, String packId, String groupId) {
        EXAM_NOTES = notes;
        pager.startPager(ExamineSkeletonFragment.class, "EXTRA_DATA", resId, "EXTRA_DEPUTY", item,
                "EXTRA_PACK", packId, "EXTRA_GROUP", groupId);
    }

    @InjectExtra("EXTRA_DATA")
    private String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private ExamineItem mItem;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @BindView
    private Toolbar mToolbar;

    private ExamineNotes mNotes;
    private Examine mExamine;
    private long mEndTime;
    /** Set while this page itself opens the answer sheet, so that leaving is no switch. */
    private boolean mToSheet;
    private boolean mSwitched;

    @Override
    public void onViewCreated() {
        if (EXAM_NOTES == null) {
            finish();
            return;
        }
        mNotes = EXAM_NOTES;
        EXAM_NOTES = null;
        super.onViewCreated();
        mToolbar.setTitle(mNotes.Title);
    }

    @Override
    public Examine onTaskLoading() throws Exception {
        String timeId = mItem == null ? "" : mItem.TestTimeId;
        String roomId = mItem == null ? "" : mItem.TestRoomId;
        Examine examine = $.service3.getTestData(mResId, mPackId, mGroupId, timeId, roomId).data;
        // Subjects locked in an earlier attempt stay locked.
        if (examine != null && examine.Subjects != null && mNotes.LockSubjectIdList != null) {
            for (Subject subject : examine.Subjects) {
                subject.IsLocked |= mNotes.LockSubjectIdList.contains(subject.Id);
            }
        }
        return examine;
    }

    @Override
    public void onTaskLoaded(Exercise exercise) {
        mExamine = (Examine) exercise;
        // A resumed attempt counts from its start time; a new one from now.
        long start = System.currentTimeMillis();
        if (!TextUtils.isEmpty(mNotes.Id) && !TextUtils.isEmpty(mNotes.StartTestTime)) {
            try {
                start = AfDateFormat.STANDARD.parse(mNotes.StartTestTime).getTime();
            } catch (Exception ignored) {
            }
        }
        mEndTime = start + mExamine.UsableTime * 60_000L;
        super.onTaskLoaded(exercise);
    }

    @Override
    protected boolean onTimer(long span) {
        long remaining = (mEndTime - System.currentTimeMillis() + 999) / 1000;
        if (remaining <= 0) {
            $(R.id.exercise_skeleton_time).text("00:00");
            mToSheet = true;
            ExamineSheetFragment.startOver(this, mExamine, mItem, mNotes, mPackId, mGroupId);
            return false;
        }
        $(R.id.exercise_skeleton_time).text("%02d:%02d", remaining / 60, remaining % 60);
        return super.onTimer(span);
    }

    @Override
    protected void skipToSheet(Exercise exercise) {
        super.skipToSheet(exercise);
        mToSheet = true;
        ExamineSheetFragment.start(this, mExamine, mItem, mNotes, mPackId, mGroupId);
    }

    @Override
    public void onStop() {
        super.onStop();
        mSwitched = !mToSheet && mExamine != null && mNotes.IsCheckSwitchScreen;
    }

    @Override
    public void onResume() {
        super.onResume();
        mToSheet = false;
        if (mSwitched) {
            mSwitched = false;
            warnSwitch();
        }
    }

    private void warnSwitch() {
        int count = ++mNotes.CurrWarningCount;
        String timeId = mItem == null ? "" : mItem.TestTimeId;
        Subject subject = mExamine.getSubjects().get(mPagerIndex);
        $.task().builder(this).working(() -> $.service31.postExamCheatLog(timeId, mExamine.Id, 1, subject.Id)).post();
        if (mNotes.MaxWarningCount > 0 && count >= mNotes.MaxWarningCount) {
            mToSheet = true;
            ExamineSheetFragment.startForce(this, mExamine, mItem, mNotes, mPackId, mGroupId);
        } else {
            String limit = mNotes.MaxWarningCount > 0 ? String.format("，达到%d次将强制交卷", mNotes.MaxWarningCount) : "";
            $.dialog(this).showDialog("切屏警告", String.format("考试中请不要离开答题页面。这是第%d次警告%s。", count, limit));
        }
    }
}
