/*
 * Shows the graded result of one exam. onTaskLoadList fetches the result and caches it in
 * mExamineResult. onTaskLoadedRefresh reads that cached object to fill the header: title, score
 * with pass state, time used, average and top score, and the explain button. Each list row is one
 * question-type group whose nested grid colours every question number as unanswered, correct or
 * wrong. The cached result is also written to the saved-instance bundle and read back when the
 * field is still null. Item viewers read the same field to decide whether tapping a number opens
 * the explanation page.
 */
package cn.renvalor.study.fragment.examine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.service2.examine.ExamineResult;
import cn.renvalor.study.model.service2.examine.ExamineResultCard;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.model.service3.exercise.result.ResultCard;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.feature.AfBundle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_examine_result)
@ItemsSinglePage
@StatusContentViewId(R.id.fer_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineResultFragment extends ApItemsFragment<ExamineResultCard> {

    /**
     * Exam id, required; it is the first argument of the result request.
     */
    @InjectExtra("EXTRA_DATA")
    private String mExamId;

    /**
     * 选填
     */
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    protected ExamineItem mExamineItem;

    /**
     * Filled by onTaskLoadList and by state restore. onTaskLoadedRefresh and the item viewers
     * dereference it, so they depend on a load or restore having set it first.
     */
    protected ExamineResult mExamineResult;

    @Override
    public List<ExamineResultCard> onTaskLoadList(Paging paging) throws Exception {
        if (mExamineItem != null) {
            // An ExamineItem, when supplied, narrows the request to its TestTimeId and TestRoomId.
            // Without one, empty strings are sent in their place.
            mExamineResult = $.requireBody($.service3.getTestResult(mExamId, mExamineItem.TestTimeId, mExamineItem.TestRoomId)
                    .execute()).parser();
        } else {
            mExamineResult = $.requireBody($.service3.getTestResult(mExamId, "", "")
                    .execute()).parser();
        }
        // Only the AnswerCards list becomes the page items. The rest of the result stays in
        // mExamineResult for the header.
        return mExamineResult.AnswerCards;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written before a load has succeeded, so a page saved mid-load restores with a
        // null result.
        if (mExamineResult != null) {
            new AfBundle(outState)
                    .put("EXTRA_DATA", mExamineResult);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore only fills an empty field, so a result already loaded in this instance is not
        // replaced by the saved copy.
        if (savedInstanceState != null && mExamineResult == null) {
            mExamineResult = new AfBundle(savedInstanceState)
                    .get("EXTRA_DATA", ExamineResult.class);
        }
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ExamineResultCard> models) {
        super.onTaskLoadedRefresh(task, models);
        // The header is filled only on success, because a failed load leaves mExamineResult unset
        // or stale.
        if (task.success()) {
            $(R.id.fer_title).text(mExamineResult.Title);
            // The explain button is visible only when answers may be viewed. Tapping it opens the
            // explanation for the whole result starting at position 0.
            $(R.id.fer_explain).visible(mExamineResult.IsAllowViewAnswer)
                    .clicked(v -> ExerciseExplainFragment.start(this, mExamineResult, 0, null));
            // The score cell shows the score and a "通过"/"不通过" (pass/fail) label, with the pass
            // flag choosing the colour argument for the label. Each of the four cells puts its
            // value on the first line and a caption below.
            $(R.id.fer_score).html("<font color='#%s'><big>%s</big></font>分(<font color='#%s'>%s</font>）<br/><font color='#%s'>考试成绩</font>",
                    com.valnora.R.color.colorRed, mExamineResult.Score,
                    mExamineResult.IsPass ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed,
                    mExamineResult.IsPass ? "通过" : "不通过", com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_time_span).html("%s<br/><font color='#%s'>考试用时</font>",
                    mExamineResult.UseTime, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_score_average).html("%s分<br/><font color='#%s'>平均分</font>",
                    mExamineResult.AverageScore, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_score_top).html("%s分<br/><font color='#%s'>最高分</font>",
                    mExamineResult.MaxScore, com.valnora.R.color.colorTextAssistant);
            // Whenever a non-empty open date is present, the button text becomes "<date>后可查看答案及解析"
            // and the button is disabled. This overrides the click set just above.
            if (mExamineResult.IsAllowViewAnswer && !TextUtils.isEmpty(mExamineResult.OpenViewAnswerDate)) {
                $(R.id.fer_explain).text(mExamineResult.OpenViewAnswerDate + "后可查看答案及解析").enabled(false);
            }
        }
    }

    @Override
    public ItemViewer<ExamineResultCard> newItemViewer(int index) {
        // Each group row hosts its own nested ItemsViewer, and that viewer receives a fresh
        // adapter on every bind.
        return new ListItemViewer<ExamineResultCard>(R.layout.fragment_examine_sheet_item) {

            @BindViewModule
            private ItemsViewer<?> mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Tapping a number is wired only when answers are allowed and the current time is
                // after the parsed open date. Otherwise the numbers are display-only.
                if (mExamineResult.IsAllowViewAnswer) {
                    Date date = mExamineResult.getOpenViewAnswerDate();
                    if (new Date().after(date)) {
                        mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                            // The listener is attached once but reads mModel when clicked, so it
                            // follows whichever group is currently bound. The tapped card's SortNo
                            // is passed as the starting position.
                            ExerciseExplainFragment.start(ExamineResultFragment.this, mExamineResult,
                                    mModel.Items.get(position).SortNo, null);
                        });
                    }
                }
            }

            @Override
            public void onBinding(ExamineResultCard model, int index) {
                $(R.id.fesi_title).text(model.TypeName);
                mItemsViewer.setAdapter(new ListItemAdapter<ResultCard>(model.Items) {
                    @Override
                    public ItemViewer<ResultCard> newItemViewer(int index) {
                        return new ListItemViewer<ResultCard>(R.layout.fragment_example_sheet_item) {

                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(ResultCard model, int index) {
                                mTextView.setText(String.valueOf(model.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // An empty answer is checked before IsCorrect, so an unanswered
                                // question is drawn grey with a transparent fill whatever its
                                // IsCorrect value. Answered ones are green when correct and red
                                // when wrong.
                                if (TextUtils.isEmpty(model.Answer)) {
                                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                                } else if (model.IsCorrect) {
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
                });
            }
        };
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View container) {
        return null;
    }
}
