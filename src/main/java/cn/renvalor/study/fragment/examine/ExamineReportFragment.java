/*
 * Shows the outcome of a submitted exam: the score drawn as digit images, a notice when submission
 * was automatic or forced, and one button that opens either the result page or a retake. start()
 * hands the notes and exam item over through static fields, not extras, and onViewCreated takes
 * them and clears them, so start() must run before the page is created. When the submission
 * carries a Paper2Id, a five-minute countdown runs and then moves to the result page on its own.
 * Back presses are consumed.
 */
package cn.renvalor.study.fragment.examine;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service2.examine.ExampleSubmit;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.api.pager.Pager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 考试结果首页，两用，交卷、考试结果
 */
@BindLayout(R.layout.fragment_examine_report)
@ItemsSinglePage
@StatusContentViewId(R.id.fer_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineReportFragment extends ApFragment {

    /**
     * Handoff slots, written by start and emptied in onViewCreated.
     */
    private static ExamineItem EXAMINE_ITEM = null;
    private static ExamineNotes EXAMINE_NOTE = null;

    public static void start(Pager pager, ExampleSubmit submit, ExamineNotes notes, ExamineItem item, String packId, String groupId, int submitType) {
        EXAMINE_ITEM = item;
        EXAMINE_NOTE = notes;
        // submitType travels under EXTRA_INDEX and is read back into mSubmitType.
        pager.startPager(
                ExamineReportFragment.class,
                "EXTRA_DATA", submit,
                "EXTRA_PACK", packId,
                "EXTRA_GROUP", groupId,
                "EXTRA_INDEX", submitType
        );
    }

    @InjectExtra("EXTRA_DATA")
    private ExampleSubmit mSubmit;

    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    /**
     * 1 shows the automatic-submission dialog, 2 the forced-submission dialog, and 0 shows none.
     */
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mSubmitType = 0;

    private ExamineNotes mExamineNotes;

    private ExamineItem mExamineItem;

    /**
     * 0 means no countdown is running; otherwise it holds the end time in milliseconds.
     */
    private long mTimerEnd = 0;

    @Override
    public void onViewCreated() {
        // If the page is created without start() having filled the static slots, for example a
        // second creation after they were cleared, it closes at once.
        if (EXAMINE_NOTE == null) {
            finish();
            return;
        }
        mExamineItem = EXAMINE_ITEM;
        mExamineNotes = EXAMINE_NOTE;
        // Cleared so a later creation cannot pick up the same objects.
        EXAMINE_ITEM = null;
        EXAMINE_NOTE = null;
        super.onViewCreated();
        mApHelper.setUsingSwipeBack(false);

        score2Images(mSubmit.Score);

        // An empty Paper2Id means no retake paper: the countdown is hidden and the button leads to
        // the answer sheet.
        if (TextUtils.isEmpty(mSubmit.Paper2Id)) {
            $(R.id.examine_report_count_down).gone();
            $(R.id.examine_report_button_next).text("查看答题卡");
        } else {
            startTimer();
            $(R.id.examine_report_button_next).text("马上补考");
        }
        if (mSubmitType == 1) {
            $.dialog(this).showDialog("自动交卷", "考试是时间已经结束，已经自动交卷");
        } else if (mSubmitType == 2) {
            $.dialog(this).showDialog("强制交卷", "考试警告已经达到最大次数，已经强制交卷");
        }

        $(R.id.examine_report_button_next).clicked(view -> {
            if (TextUtils.isEmpty(mSubmit.Paper2Id)) {
                skipToResult();
            } else {
                // Id is cleared and the warning count zeroed before the notes go to the retake,
                // whose resource id is Paper2Id.
                mExamineNotes.Id = null;
                mExamineNotes.CurrWarningCount = 0;
                ExamineSkeletonFragment.start(this, mSubmit.Paper2Id, mExamineNotes, mExamineItem, mPackId, mGroupId);
                finish();
            }
        });
    }


    private void score2Images(float score) {
        // Formats with at most two decimals and a '.' separator regardless of device locale, e.g.
        // 87.5 gives "87.5", 60 gives "60", 92.456 gives "92.46".
        String result = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(score);
        int[] ids = new int[]{
                R.id.examine_report_score1,
                R.id.examine_report_score2,
                R.id.examine_report_score3,
                R.id.examine_report_score4,
                R.id.examine_report_score5,
        };
        int[] ds = new int[]{
                R.mipmap.ic_score_0,
                R.mipmap.ic_score_1,
                R.mipmap.ic_score_2,
                R.mipmap.ic_score_3,
                R.mipmap.ic_score_4,
                R.mipmap.ic_score_5,
                R.mipmap.ic_score_6,
                R.mipmap.ic_score_7,
                R.mipmap.ic_score_8,
                R.mipmap.ic_score_9
        };
        // Each of the five slots shows one character; "87.5" fills slots one to four with 8, 7,
        // dot, 5 and hides slot five, and characters past the fifth are not shown.
        for (int i = 0; i < 5; i++) {
            if (result.length() > i) {
                if (result.charAt(i) == '.') {
                    $(ids[i]).visible().image(R.mipmap.ic_score_dot);
                } else {
                    // Subtracting 0x30 turns '0' to '9' into indexes 0 to 9 of ds.
                    $(ids[i]).visible().image(ds[result.charAt(i) - 0x30]);
                }
            } else {
                $(ids[i]).gone();
            }
        }
    }


    protected void startTimer() {
        // The zero check keeps a repeat call from starting a second loop.
        if (mTimerEnd == 0) {
            mTimerEnd = System.currentTimeMillis() + 5 * 60 * 1000;
            $.dispatch(new Runnable() {
                @Override
                public void run() {
                    if (!isRecycled()) {
                        long current = System.currentTimeMillis();
                        // Remaining whole seconds, e.g. 299 gives mins 4 and secs 59, shown as
                        // "04:59".
                        long deltatime = (mTimerEnd - current) / 1000;
                        if (deltatime >= 0) {
                            long mins = deltatime / 60;
                            long secs = deltatime % 60;
                            $(R.id.examine_report_count_down).text("%02d:%02d 后关闭随堂补考通道", mins, secs);
                            $.dispatch(this, 1000);
                        } else {
                            // Once time is past, the timer resets, the countdown hides and the
                            // page moves to the result by itself.
                            mTimerEnd = 0;
                            $(R.id.examine_report_count_down).gone();
                            skipToResult();
                        }
                    } else {
                        // A recycled fragment stops the loop and resets the timer.
                        mTimerEnd = 0;
                    }
                }
            }, 1000);
        }
    }


    private void skipToResult() {
        // Passes mSubmit.Id as the result id and the exam item under EXTRA_INDEX, then closes this
        // page.
        startFragment(ExamineResultFragment.class, "EXTRA_DATA", mSubmit.Id, "EXTRA_INDEX", mExamineItem);
        finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled.
        return true;
    }
}
