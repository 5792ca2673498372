/*
 * Shows the exam notice for one exam resource and decides where the start button leads.
 * onTaskLoading fetches the notes from service3, and onTaskLoaded labels the button and loads the
 * notice HTML into the WebView. While the exam has not opened or a congestion delay applies, run()
 * drives a once-a-second countdown and calls onTaskLoaded again when time is up. Taps go through
 * onStartClick, which normally asks checkNotesStatus for a confirmation before performClick opens
 * identity verification, face sampling or the exam and closes this page. mNotes holds the loaded
 * notes shared by all of these steps.
 */
package cn.renvalor.study.fragment.examine;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.authenticate.AcquisitionCertificateFragment;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service3.ApiResult2;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.network.exception.ServerException;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.dialog.DialogBuilder;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.Date;

/**
 * 考试须知
 */
@BindLayout(R.layout.fragment_examine_notes)
@StatusContentViewId(R.id.fen_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineNotesFragment extends ApStatusFragment<ExamineNotes> implements Runnable {

    @BindView
    private Toolbar mToolbar;
    @BindView
    private WebView mWebView;

    /**
     * Required extra; onTaskFailed also compares against its length.
     */
    @InjectExtra("EXTRA_DATA")
    private String mResId;

    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private ExamineItem mItem;

    /**
     * Keeps 1 when the caller passes no EXTRA_MAIN, and is sent as the first argument of
     * getTestInfo.
     */
    @InjectExtra(value = "EXTRA_MAIN", necessary = false)
    private int mFromType = 1;

    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    /**
     * Set in onTaskLoaded; run, performClick and checkNotesStatus dereference it, so they rely on
     * loading having succeeded.
     */
    private ExamineNotes mNotes;
    /**
     * Moment the exam opens; while it is non-null and still ahead, run() shows the "距离开考"
     * countdown.
     */
    private Date mStartTestTime;
    /**
     * End of the congestion delay; run() checks it before mStartTestTime.
     */
    private Date mStartDelayTime;
    /**
     * Becomes true once the user confirms the notice dialog, after which later taps skip the
     * dialog.
     */
    private boolean agree;


    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View contentView) {
        return null;
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public ExamineNotes onTaskLoading() throws Exception {
        // Without an ExamineItem the time slot and room ids are sent as empty strings.
        if (mItem == null) {
            // 没有多次考试的情况
            return $.service3.getTestInfo(mFromType, mResId, mPackId, mGroupId, "", "").data;
        } else {
            // 多次考试，需要用到时间段，考场ID
            return $.service3.getTestInfo(mFromType, mResId, mPackId, mGroupId, mItem.TestTimeId, mItem.TestRoomId).data;
        }
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);

        // 考试已经交卷，重定向到交卷结果
        if (task.exception() instanceof ServerException) {
            ServerException e = (ServerException) task.exception();
            if (e.result instanceof ApiResult2) {
                ApiResult2 result = (ApiResult2) e.result;
                // Redirects only when the text form of data2 has as many characters as mResId;
                // data2 is then passed on as the id for ExamineResultFragment.
                if (("" + result.data2).length() == mResId.length()) {
                    toast(result.msg);
                    startPager(ExamineResultFragment.class, "EXTRA_DATA", result.data2);
                    finish();
                }
            }
        }
    }

    @Override
    public void onTaskLoaded(ExamineNotes notes) {
        mNotes = notes;
        mToolbar.setTitle(notes.Title);
        $(R.id.fen_title).text(notes.Title);
        // An empty Id takes the fresh-attempt branch; a non-empty Id takes the resume branch
        // below.
        if (TextUtils.isEmpty(notes.Id)) {
            // Identity verification is checked first, so it wins over face sampling when
            // IsNeedVerifySample and both other flags are set.
            if (notes.IsNeedVerifySample && notes.IsEnableIdentityVerify) {
                $(R.id.fen_start).text("开始公安身份验证");
            } else if (notes.IsNeedVerifySample && notes.IsRandFaceCompare) {
                $(R.id.fen_start).text("开始人脸采样");
            } else if (notes.IsStarted) {
                /// 开始限制防拥塞时间
                if (notes.DelayTime <= 0) {
                    $(R.id.fen_start).text("开始答题");
                } else {
                    // DelayTime and SpaceTime are seconds; for example DelayTime 30 puts
                    // mStartDelayTime 30000 ms ahead, and run() then greys out the button and
                    // starts ticking.
                    mStartDelayTime = new Date(System.currentTimeMillis() + notes.DelayTime * 1000);
                    this.run();
                }
            } else {
                if (notes.SpaceTime > 0) {
                    mStartTestTime = new Date(System.currentTimeMillis() + notes.SpaceTime * 1000);
                    this.run();
                } else {
                    $(R.id.fen_start).text("开始答题");
                }
            }
            mWebView.loadDataWithBaseURL(null, notes.TestNotes, "text/html", "utf-8", null);
        } else {
            $(R.id.fen_start).text("继续答题");
            // A resumed attempt shows this fixed message in place of the notice.
            mWebView.loadDataWithBaseURL(null, "<h4><font color='red'>你上次考试未正常结束，点击“继续答题”按钮继续考试。</font></h4>", "text/html", "utf-8", null);
        }
    }

    @Override
    public void run() {
        // Once the fragment is recycled nothing is updated and nothing is re-posted, so the loop
        // stops.
        if (!isRecycled()) {
            // 限制开考的情况
            if (mStartDelayTime != null && mStartDelayTime.after(new Date())) {
                // The remaining seconds are written back into mNotes, which performClick hands to
                // the next page.
                mNotes.DelayTime = (int) (mStartDelayTime.getTime() - System.currentTimeMillis()) / 1000;
                $(R.id.fen_start).text("防拥塞延时：%s", AfDateFormat.formatCountdownToSecond(mStartDelayTime))
                        .background(com.valnora.R.drawable.af_button_gray)
                        .enabled(false);
                // Re-posts itself after one second; the loop ends only through the last branch or
                // recycling.
                $.dispatch(this, 1000);
            } else if (mStartTestTime != null && mStartTestTime.after(new Date())) {
                mNotes.SpaceTime = (int) (mStartTestTime.getTime() - System.currentTimeMillis()) / 1000;
                $(R.id.fen_start).text("距离开考：%s", AfDateFormat.formatCountdownToSecond(mStartTestTime))
                        .background(com.valnora.R.drawable.af_button_gray)
                        .enabled(false);
                $.dispatch(this, 1000);
            } else {
                // Both deadlines have passed: the button is enabled and onTaskLoaded recomputes
                // its label from the updated notes.
                mNotes.IsCanStart = true;
                $(R.id.fen_start).text("开始答题")
                        .background(com.valnora.R.drawable.af_button_primary)
                        .enabled(true);
                this.onTaskLoaded(mNotes);
            }
        }
    }

    /**
     * clickCount counts taps that each follow the previous one within 1000 ms; lastClickTime
     * starting at 0 sends the first tap to the else branch.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    @BindClick(value = R.id.fen_start, intervalTime = 0)
    public void onStartClick(View view) {
        long currentTime = System.currentTimeMillis();
        // For taps at t, t+300, t+600, t+900 and t+1200 the count goes 0, 1, 2, 3, 4, so the fifth
        // tap calls performClick without checkNotesStatus, and each further quick tap calls it
        // again.
        if (currentTime - lastClickTime < 1000) {
            clickCount++;
            if (clickCount >= 4) {
                performClick();
            }
        } else {
            clickCount = 0;
            // A tap after a pause resets the count and proceeds only when checkNotesStatus returns
            // true.
            if (checkNotesStatus())
                performClick();
        }
        Log.e("ExamineNotesFragment", "count = " + clickCount);
        lastClickTime = currentTime;
    }

    private void performClick() {
        // Uses the same branch order as onTaskLoaded, so the destination matches the button label.
        if (TextUtils.isEmpty(mNotes.Id)) {
            if (mNotes.IsNeedVerifySample && mNotes.IsEnableIdentityVerify) {
                AcquisitionCertificateFragment.startAuth(this, mResId, mNotes, mItem, mPackId, mGroupId);
            } else if (mNotes.IsNeedVerifySample && mNotes.IsRandFaceCompare) {
                AcquisitionCertificateFragment.startGather(this, mResId, mNotes, mItem, mPackId, mGroupId);
            } else {
                ExamineSkeletonFragment.start(this, mResId, mNotes, mItem, mPackId, mGroupId);
            }
        } else {
            ExamineSkeletonFragment.start(this, mResId, mNotes, mItem, mPackId, mGroupId);
        }
        // This page closes after the next one starts.
        finish();
    }


    /**
     * Returns false while the dialog is shown. Only "确认并继续" continues: it sets agree and calls
     * performClick directly. The other button has no handler here. When an attempt is being
     * resumed, no dialog appears.
     */
    private boolean checkNotesStatus() {
        // 确认已阅读考试须知
        if (!agree && TextUtils.isEmpty(mNotes.Id)) {
            // The dialog appears only for a fresh attempt that has not yet been confirmed.
            DialogBuilder builder = $.dialog(this).builder();
            builder.title("考试须知");
            builder.message("我已仔细阅读完【考试须知】并理解其含义，愿意承担因“未仔细阅读考试须知”导致不能正常完成考试的后果。");
            builder.button("返回继续阅读");
            // The listener calls performClick itself because onStartClick has already received
            // false.
            builder.button("确认并继续", Color.RED, (dialog, which) -> {
                agree = true;
                performClick();
            });
            builder.show();
            return false;
        }
        return true;
    }
}
