/*
 * Shows the outcome of a submitted in-study example. start parks the ExampleResult in a static
 * field, and onViewCreated claims it only when its ResId matches the id passed in the extras. The
 * single-page list shows one numbered chip per answer card, green for correct and red for wrong.
 * After a successful load the header shows the title, accuracy, total time and average time, and
 * the explain button posts ContinueLearningEvent before closing.
 */
package cn.renvalor.study.fragment.example.study;

import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ContinueLearningEvent;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service3.exercise.result.ResultCard;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_example_in_study_result)
@ItemsSinglePage
@StatusContentViewId(R.id.study_result_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleInStudyResultFragment extends ApItemsFragment<ResultCard> {

    /**
     * Handoff slot that start fills and onViewCreated empties once it takes the result.
     */
    protected static ExampleResult EXAMINE_RESULT = null;

    protected ExampleResult mExamineResult;
    @InjectExtra("EXTRA_DATA")
    protected String mResId = "";

    public static void start(Pager pager, ExampleResult result, String resId) {
        EXAMINE_RESULT = result;
        BottomSheetDialogActivity.startFixation(pager, ExampleInStudyResultFragment.class,
                "EXTRA_DATA", resId);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // A missing result, or one that belongs to another resource, closes the page. The field is
        // cleared after use so the same result is not shown twice.
        if (EXAMINE_RESULT == null || !mResId.equals(EXAMINE_RESULT.ResId)) {
            finish();
            return;
        }
        mExamineResult = EXAMINE_RESULT;
        EXAMINE_RESULT = null;
        $(R.id.study_result_explain).clicked(view -> {
            // Hands the resource id and the result to any listener for ContinueLearningEvent, then
            // closes this sheet.
            postEvent(new ContinueLearningEvent(mResId, mExamineResult));
            finish();
        });
    }

    @Override
    public List<ResultCard> onTaskLoadList(Paging paging) throws Exception {
        // The list comes straight from the result's answer cards, and the class is marked
        // single-page, so this one list is all the content.
        return mExamineResult.AnswerCards;
    }

    @Override
    public void bindAdapter(ItemsViewer<?> content, ListAdapter adapter) {
        super.bindAdapter(content, adapter);
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ResultCard> datas) {
        super.onTaskLoadedRefresh(task, datas);
        // Header values are written only when the load succeeded.
        if (task.success()) {
            $(R.id.study_result_title).text(mExamineResult.Title);
            $(R.id.study_result_accuracy).html("%s<br/><font color='#%s'>正确率</font>", mExamineResult.CorrectRate, com.valnora.R.color.colorTextAssistant);
            $(R.id.study_result_time).html("%s<br/><font color='#%s'>总共用时</font>", mExamineResult.UseTime, com.valnora.R.color.colorTextAssistant);
            $(R.id.study_result_average).html("%s<br/><font color='#%s'>平均用时</font>", mExamineResult.AverageTime, com.valnora.R.color.colorTextAssistant);
        }
    }

    @Override
    public ItemViewer<ResultCard> newItemViewer(int itemType) {
        return new ListItemViewer<ResultCard>(R.layout.fragment_example_sheet_item) {
            @BindView
            private RoundTextView mTextView;

            @Override
            public void onBinding(ResultCard data, int index) {
                // The chip shows the card's SortNo. Text stays white in both branches, and only
                // the stroke and fill switch between the green and red pairs.
                mTextView.setText(String.valueOf(data.SortNo));
                RoundViewDelegate delegate = mTextView.getDelegate();
                if (data.IsCorrect) {
                    $(mTextView).textColorId(com.andframe.R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreenDark));
                } else {
                    $(mTextView).textColorId(com.andframe.R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRedDark));
                }
            }
        };
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View rootview) {
        // No refresh layout manager is created, since the list is fixed by the submitted result.
        return null;
    }
}
