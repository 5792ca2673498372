/*
 * Shows the graded outcome of one exam. onTaskLoadList fetches the result for mExamId, keeps it in
 * mExamResult and hands its Subjects to the list, and onTaskLoadedRefresh then fills the header
 * with the title, accuracy and timing. Each subject appears as a numbered circle: grey when
 * unanswered, green when correct and red when wrong. Tapping a circle, or the analysis button,
 * opens the explanation page. The continue button either reopens a practice page from the record
 * view or posts an ExerciseAgainEvent, and onDestroy uses mEvent to decide whether to post a
 * closed event instead.
 */
package cn.renvalor.study.fragment.example;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseAgainEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_example_result)
@ItemsSinglePage
@StatusContentViewId(R.id.fer_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleResultFragment extends ApItemsFragment<ResultSubject> {

    /**
     * Exam id passed by the sheet after submitting; it is the key for the result request.
     */
    @InjectExtra(value = "EXTRA_DATA")
    private String mExamId;

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    /**
     * True when opened from a record; this hides the tip and makes the continue button open a
     * practice page instead of posting a retry event.
     */
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false)
    private boolean mInRecord = false;

    /**
     * Stays null unless the continue button posted a retry event, so onDestroy can tell the two
     * ways of leaving apart.
     */
    private ExerciseAgainEvent mEvent;
    private ExampleResult mExamResult;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fer_tip).visible(!mInRecord);
        $(R.id.fer_analysis).clicked(v -> ExerciseExplainFragment.start(this, mExamResult, 0, mPackId));
        $(R.id.fer_continue).clicked(v -> {
            if (mInRecord) {
                // With no ResId the practice page opens in mode 4, which ExampleSkeletonFragment
                // titles as the wrong-answer book; otherwise it opens in mode 1 on that resource.
                if (TextUtils.isEmpty(mExamResult.ResId)) {
                    startFragment(ExampleSkeletonFragment.class, "EXTRA_MAIN", 4);
                } else {
                    startFragment(ExampleSkeletonFragment.class, "EXTRA_DATA", mExamResult.ResId, "EXTRA_MAIN", 1);
                }
            } else {
                // Assigning mEvent here keeps onDestroy from also posting a closed event for the
                // same result.
                postEvent(mEvent = new ExerciseAgainEvent(mExamResult.Id));
            }
            finish();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The closed event is posted only when the page is left other than through the retry
        // button and a result was loaded; if mExamResult was never set, nothing is posted.
        if (mEvent == null && mExamResult != null) {
            postEvent(new ExerciseSheetResultClosedEvent(mExamResult.Id));
        }
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View contentView) {
        return null;
    }

    @Override
    public List<ResultSubject> onTaskLoadList(Paging paging) throws Exception {
        // The whole result is kept because the header, both buttons and onDestroy read it later,
        // while only its Subjects feed the list.
        mExamResult = $.requireBody($.service3.getExamResult(mExamId).execute()).parser();
        return mExamResult.Subjects;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ResultSubject> data) {
        super.onTaskLoadedRefresh(task, data);
        // The header is filled only on success, since a failed load may leave mExamResult null.
        if (task.success()){
            $(R.id.fer_title).text(mExamResult.Title);
            $(R.id.fer_accuracy).html("%s<br/><font color='#%s'>正确率</font>",
                    mExamResult.CorrectRate, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_time_span).html("%s<br/><font color='#%s'>总共用时</font>",
                    mExamResult.UseTime, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_time_average).html("%s<br/><font color='#%s'>平均用时</font>",
                    mExamResult.AverageTime, com.valnora.R.color.colorTextAssistant);
        }
    }

    @Override
    public void onItemClick(ResultSubject item, int position) {
        // Opens the explanation at the tapped subject's SortNo, whereas the analysis button opens
        // it at 0.
        ExerciseExplainFragment.start(this,mExamResult,item.SortNo,mPackId);
    }

    @Override
    public ItemViewer<ResultSubject> newItemViewer(int type) {
        return new ListItemViewer<ResultSubject>(R.layout.fragment_example_sheet_item) {

            @BindView
            private RoundTextView mTextView;

            @Override
            public void onBinding(ResultSubject data, int position) {
                mTextView.setText(String.valueOf(data.SortNo));
                RoundViewDelegate delegate = mTextView.getDelegate();
                // Unanswered is checked first, so an empty Answer is drawn grey whatever IsCorrect
                // holds.
                if (TextUtils.isEmpty(data.Answer)) {//未作答
                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                } else if (data.IsCorrect) {//回答正确
                    $(mTextView).textColorId(com.andframe.R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreenDark));
                } else {//回答错误
                    $(mTextView).textColorId(com.andframe.R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRedDark));
                }
            }
        };
    }

}
