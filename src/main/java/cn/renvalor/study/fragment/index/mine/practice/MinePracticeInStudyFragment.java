/*
 * Shows the per-section results of an in-study exercise record. Each page load fetches one summary
 * object for the injected record and keeps it in a field. Its answer cards become the list items,
 * and after a refresh its totals fill the header. Each list item holds its own nested grid of
 * question cards, coloured by answer state. Tapping a card opens the explanation screen at that
 * question.
 */
package cn.renvalor.study.fragment.index.mine.practice;

import android.text.TextUtils;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service3.exercise.result.ResultCard;
import cn.renvalor.study.model.service3.mine.ExampleInStudy;
import cn.renvalor.study.model.service3.mine.ExampleRecord;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_mine_example_in_study)
@ItemsHeader(R.id.in_study_header)
@StatusBarPaddingType(Toolbar.class)
public class MinePracticeInStudyFragment extends ApItemsFragment<ExampleResult> {

    //习题卡参数
    @InjectExtra("EXTRA_DATA")
    private ExampleRecord mExampleRecord;

    /**
     * This extra is optional, so mPackId may be null when it is passed on to the explanation
     * screen.
     */
    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    private String mPackId;

    /**
     * Holds the summary from the most recent page load. It is written by the loader and read after
     * a refresh to fill the header.
     */
    private ExampleInStudy mExampleInStudy;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public List<ExampleResult> onTaskLoadList(Paging paging) throws Exception {
        // Every page load overwrites the stored summary, including loads of later pages. The
        // header, however, is only refreshed from it after a refresh.
        mExampleInStudy = $.requireBody($.service3
                .listExmInStudy(mExampleRecord.Id, ServicePage.from(paging))
                .execute()).parser();
        // The list items are the summary's answer cards, so the page size applies to sections, not
        // to individual questions.
        return mExampleInStudy.getAnswerCards();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<ExampleResult> list) {
        super.onTaskLoadedRefresh(paging, list);
        // The null check covers the case where no load has stored a summary yet, so the header is
        // left untouched.
        if (mExampleInStudy != null) {
            // The header shows the title with the resource name in blue, followed by the accuracy,
            // the total time and the average time, each under its own label.
            $(R.id.in_study_title).html("%s（<font color='#%s'>%s<font>）", mExampleInStudy.Title, com.valnora.R.color.colorBlue, mExampleInStudy.ResName);
            $(R.id.in_study_correct_rate).html("正确率<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.CorrectRate);
            $(R.id.in_study_total).html("总共用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.UseTime);
            $(R.id.in_study_average).html("平均用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.AverageTime);
        }
    }

    @Override
    public void bindAdapter(ItemsViewer<?> itemsViewer, ListAdapter adapter) {
        // Dividers are turned off before the base class attaches the adapter.
        itemsViewer.setDivisionEnable(false);
        super.bindAdapter(itemsViewer, adapter);
    }

    @Override
    public void onItemClick(ExampleResult item, int position) {
    }

    @Override
    public ItemViewer<ExampleResult> newItemViewer(int type) {
        return new ListItemViewer<ExampleResult>(R.layout.fragment_mine_example_in_item) {

            // Bound to the nested list inside each item layout, which displays that section's
            // question cards.
            @BindViewModule
            private ItemsViewer<?> mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The click listener is set once per viewer. Because the adapter is replaced on
                // every bind, a recycled viewer still routes clicks to the cards of whatever it
                // currently shows.
                mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                    // The clicked position is looked up in mModel.AnswerCards to get the
                    // question's SortNo. That number, the model and the optional pack id are
                    // passed to the explanation screen.
                    ExerciseExplainFragment.start(MinePracticeInStudyFragment.this, mModel, mModel.AnswerCards.get(position).SortNo, mPackId);
                });
            }

            @Override
            public void onBinding(ExampleResult item, int position) {
                $(R.id.in_item_title).text(item.Title);
                $(R.id.in_item_correct_rate).html("正确率<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, item.CorrectRate);
                $(R.id.in_item_total).html("总共用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, item.UseTime);
                $(R.id.in_item_average).html("平均用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, item.AverageTime);
                // A new adapter is built from this item's answer cards on each bind, so the nested
                // grid always matches the bound item.
                mItemsViewer.setAdapter(new ListItemAdapter<ResultCard>(item.AnswerCards) {

                    @Override
                    public ItemViewer<ResultCard> newItemViewer(int type) {
                        return new ListItemViewer<ResultCard>(R.layout.fragment_example_sheet_item) {
                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(ResultCard item, int position) {
                                mTextView.setText(String.valueOf(item.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // The empty check comes first, so an unanswered card (null or
                                // empty Answer) always gets a gray outline and a transparent fill,
                                // whatever IsCorrect holds.
                                if (TextUtils.isEmpty(item.Answer)) {
                                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                                } else if (item.IsCorrect) {
                                    // Answered cards use white text. A correct answer gets a green
                                    // outline with a dark green fill, and any other answered card
                                    // gets a red outline with a dark red fill.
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
}
