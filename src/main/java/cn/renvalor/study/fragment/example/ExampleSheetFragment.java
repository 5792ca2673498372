/*
 * Shows the answer card of a running exam as numbered circles, filled with the primary color once
 * answered, and lets the user submit or jump back to a question. The Example is not passed as an
 * extra: start stores it in the static EXAMPLE, and onViewCreated takes it over only if its Id
 * matches the injected mExampleId; otherwise the page closes. Submitting copies the answered
 * subjects into new Card objects, checks what share of the card is answered, posts them as JSON
 * and replaces this page with ExampleResultFragment for the same exam. Tapping a circle posts
 * events naming the question and closes the page.
 */
package cn.renvalor.study.fragment.example;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.example.ExampleSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_example_sheet)
@ItemsSinglePage
@StatusContentViewId(R.id.fas_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleSheetFragment extends ApItemsFragment<Card> {


    @InjectExtra(value = "EXTRA_DATA")
    protected String mExampleId;

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    protected String mPackId;

    protected Example mExample;
    /**
     * Holds the Example between start and onViewCreated; it is cleared once taken, so a later
     * sheet cannot pick up the same object.
     */
    protected static Example EXAMPLE;

    public static void start(Pager pager, Example example, String packId) {
        EXAMPLE = example;
        pager.startFragment(ExampleSheetFragment.class, "EXTRA_DATA", example.Id, "EXTRA_PACK", packId);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // If EXAMPLE is null, as when the page is opened without going through start, or if it
        // belongs to another exam, the page finishes without binding anything.
        if (EXAMPLE != null && mExampleId.equals(EXAMPLE.Id)) {
            mExample = EXAMPLE;
            EXAMPLE = null;
            $(R.id.fas_title).text(mExample.Title);
            $(R.id.fas_submit).clicked(v -> {
                List<Card> cards = new ArrayList<>();
                // Only subjects with a non-empty answer are sent; each new Card copies the id,
                // sort number, answer, start time and used time, and the subject's own card is
                // left untouched.
                for (Subject subject : mExample.Subjects) {
                    if (!TextUtils.isEmpty(subject.Card.Answer)) {
                        Card card = new Card();
                        card.UseTime = subject.getUsedTime();
                        card.StartTime = subject.StartTime;
                        card.Answer = subject.Card.Answer;
                        card.SortNo = subject.Card.SortNo;
                        card.Id = subject.Card.Id;
                        cards.add(card);
                    }
                }

                // The ratio is answered cards over all answer cards. With 10 cards, 4 answered
                // gives 0.4 and is refused, 7 gives 0.7 and asks for confirmation, and 10 gives
                // 1.0 and submits directly.
                float ratio = cards.size() * 1f / mExample.AnswerCards.size();
                if (ratio < 0.5f) {
                    $.dialog(this).showDialog("提示", "您有太多的题目未作答，不能提交");
                } else if (ratio < 1) {
                    $.dialog(this).builder()
                            .title("提示")
                            .message("还有题目未作答，继续提交吗？")
                            .button("继续答题", (dialog, which) -> {
                                // The keep-answering choice only closes the sheet without
                                // submitting.
                                finish();
                            }).button("我要提交", (dialog, which) -> {
                                submit(cards);
                            }).show();
                } else {
                    submit(cards);
                }

            });
        } else {
            finish();
        }

    }

    private void submit(List<Card> cards) {
        $.task().builder(this)
                .wait(this, "提交")
                .working(() -> {
                    // The answered cards are sent as one JSON string, together with the exam and
                    // pack ids.
                    return $.requireBody($.service3.postExamData(mExampleId, mPackId, $.gson.toJson(cards)).execute()).parser();
                })
                .success(() -> {
                    // The result page receives the same exam id, which it uses to fetch the graded
                    // result, and the sheet then closes.
                    startFragment(ExampleResultFragment.class, "EXTRA_DATA", mExampleId);
                    finish();
                }).post();
    }

    @Override
    public List<Card> onTaskLoadList(Paging paging) throws Exception {
        // The list shows the example's AnswerCards, whose Answer drives the colors in onBinding,
        // not the Cards built for submission.
        return mExample.AnswerCards;
    }

    @Override
    public void onItemClick(Card item, int position) {
        super.onItemClick(item, position);
        // mExample is null only when onViewCreated did not take over EXAMPLE; in that case no
        // events are posted, but the page still closes.
        if (mExample != null) {
            // Two events carry the target question: one holds the Example and the list position,
            // the other the SortNo and the exam id.
            postEvent(new ExampleSheetEvent(mExample, position));
            postEvent(new ExerciseSheetEvent(item.SortNo,mExample.Id));
        }
        finish();
    }

    @Override
    public ItemViewer<Card> newItemViewer(int type) {
        return new ListItemViewer<Card>(R.layout.fragment_example_sheet_item) {

            @BindView
            private RoundTextView mTextView;

            @Override
            public void onBinding(Card data, int position) {

                mTextView.setText(String.valueOf(data.SortNo));

                RoundViewDelegate delegate = mTextView.getDelegate();
                if (TextUtils.isEmpty(data.Answer)) {
                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                } else {
                    $(mTextView).textColorId(com.andframe.R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorPrimaryDark));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                }
            }
        };
    }


}
