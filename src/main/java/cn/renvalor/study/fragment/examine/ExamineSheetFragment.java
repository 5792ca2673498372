/*
 * Answer sheet for an exam in progress: it lists question numbers by type, marks which are
 * answered, and submits the answers. The static start methods park the Examine, ExamineItem and
 * ExamineNotes in static fields and pass only ids as extras. onViewCreated takes those objects
 * when the ids match, clears the statics and builds the page; otherwise it closes. Tapping a
 * number posts navigation events and closes the sheet. Submitting turns every subject into a Card,
 * posts them as JSON, opens the report, posts the submitted and sheet-closed events, and finishes.
 * mSubmitType decides whether submission asks first (0), fires at once (1), or fires at once
 * flagged as forced (2).
 */
package cn.renvalor.study.fragment.examine;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.examine.ExamineSheetEvent;
import cn.renvalor.study.event.examine.ExamineSubmittedEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineCard;
import cn.renvalor.study.model.service2.examine.ExamineNotes;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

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
import com.andframe.api.dialog.DialogBuilder;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_examine_sheet)
@ItemsSinglePage
@StatusContentViewId(R.id.fes_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineSheetFragment extends ApItemsFragment<ExamineCard> {

    @InjectExtra("EXTRA_DATA")
    protected String mExamineId;

    /**
     * 选填
     */
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    protected String mPackId;

    /**
     * 选填
     */
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    protected String mGroupId;

    /**
     * 0:确认后交卷
     * 1:直接交卷
     * 2:强制交卷
     */
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    protected int mSubmitType = 0;

    /**
     * Copies of the handed-off statics for this instance. submit, the list load and the item
     * viewers all read mExamine.
     */
    protected Examine mExamine;
    protected ExamineItem mExamineItem;
    protected ExamineNotes mExamineNotes;

    /**
     * One-shot handoff slots between a start call and the next onViewCreated. A second start call
     * before then overwrites them, and only the instance whose exam id matches can claim them.
     */
    protected static Examine EXAMINE = null;
    protected static ExamineItem EXAMINE_ITEM = null;
    protected static ExamineNotes EXAMINE_NOTE = null;

    /**
     * EXTRA_INDEX is left out here, so mSubmitType keeps its default of 0 and the user confirms
     * before submitting.
     */
    public static void start(Pager pager, Examine examine, ExamineItem examineItem, ExamineNotes examineNotes, String packId, String groupId) {
        EXAMINE = examine;
        EXAMINE_ITEM = examineItem;
        EXAMINE_NOTE = examineNotes;
        pager.startFragment(ExamineSheetFragment.class,
                "EXTRA_DATA", examine.Id,
                "EXTRA_PACK", packId,
                "EXTRA_GROUP", groupId);
    }

    /**
     * Passes submit type 1, which clicks submit as soon as the view is built and sends without a
     * confirmation dialog.
     */
    public static void startOver(Pager pager, Examine examine, ExamineItem examineItem, ExamineNotes examineNotes, String packId, String groupId) {
        EXAMINE = examine;
        EXAMINE_ITEM = examineItem;
        EXAMINE_NOTE = examineNotes;
        pager.startFragment(ExamineSheetFragment.class,
                "EXTRA_DATA", examine.Id,
                "EXTRA_PACK", packId,
                "EXTRA_GROUP", groupId, "EXTRA_INDEX", 1);
    }

    /**
     * Passes submit type 2. It submits immediately like type 1, and also sends true as the forced
     * flag to postTestData.
     */
    public static void startForce(Pager pager, Examine examine, ExamineItem examineItem, ExamineNotes examineNotes, String packId, String groupId) {
        EXAMINE = examine;
        EXAMINE_ITEM = examineItem;
        EXAMINE_NOTE = examineNotes;
        pager.startFragment(ExamineSheetFragment.class,
                "EXTRA_DATA", examine.Id,
                "EXTRA_PACK", packId,
                "EXTRA_GROUP", groupId, "EXTRA_INDEX", 2);
    }

    @Override
    public void onViewCreated() {
        // Closes the page when the statics are empty or belong to another exam, for instance when
        // they were already consumed or replaced.
        if (EXAMINE != null && mExamineId.equals(EXAMINE.Id)) {
            mExamine = EXAMINE;
            mExamineItem = EXAMINE_ITEM;
            mExamineNotes = EXAMINE_NOTE;
            // Clearing the slots makes the handoff single-use, so no later instance picks up the
            // same exam by accident.
            EXAMINE = null;
            EXAMINE_ITEM = null;
            EXAMINE_NOTE = null;

            // The base setup runs only after mExamine is assigned, because onTaskLoadList
            // dereferences it. On the mismatch branch the base setup never runs.
            super.onViewCreated();

            $(R.id.fes_title).text(mExamine.Title);
            $(R.id.fes_submit).clicked(v -> {
                // Cards are rebuilt from mExamine.Subjects on every click, so a retry picks up the
                // current answers.
                List<Card> cards = new ArrayList<>();
                int surplus = 0;
                for (Subject item : mExamine.Subjects) {
                    Card card = new Card();
                    card.UseTime = item.getUsedTime();
                    card.StartTime = item.StartTime;
                    card.Answer = item.Card.Answer;
                    card.SortNo = item.Card.SortNo;
                    card.Id = item.Card.Id;
                    cards.add(card);
                    // surplus is incremented once for each card whose Answer is non-empty.
                    if (!TextUtils.isEmpty(card.Answer)){
                        surplus ++;
                    }
                }
                if (mSubmitType == 0) {
                    // The ratio of surplus to subject count chooses the dialog. With 10 subjects,
                    // 4 counted gives 0.4 and submission is refused; 7 gives 0.7 and a warning
                    // confirm appears; 10 gives 1.0 and a plain confirm appears. With no subjects,
                    // 0/0 is NaN, both comparisons are false, and the plain confirm appears.
                    float es = surplus * 1F / mExamine.Subjects.size();
                    if (es < 0.5F) {
                        $.dialog(this).showDialog("提示", "您有太多的题目未作答，不能交卷");
                    } else if (es < 1F) {
                        // "继续答题" (keep answering) finishes this sheet page without submitting.
                        // "我要提交" submits the cards built for this click.
                        $.dialog(this).builder().title("提示")
                                .message("还有题目未作答，且交卷后答题结果将不可更改，确定要交卷吗？")
                                .button("继续答题", (dlg, which) -> finish())
                                .button("我要提交", (dlg, which) -> submit(cards))
                                .show();
                    } else {
                        $.dialog(this).builder().title("提示")
                                .message("交卷后答题结果将不可更改，确定要交卷吗")
                                .button("继续答题", (dlg, which) -> finish())
                                .button("我要提交", (dlg, which) -> submit(cards))
                                .show();
                    }
                } else {
                    // Types 1 and 2 skip the answered-ratio check entirely.
                    submit(cards);
                }
            });
            if (mSubmitType > 0) {
                // Automatic submission for types 1 and 2 goes through the same click handler,
                // which builds the cards and calls submit.
                $(R.id.fes_submit).foreach((ViewQuery.ViewIterator<View>) View::performClick);
            }
        } else {
            finish();
        }
    }

    private void submit(List<Card> cards) {
        // Runs behind a waiting dialog. The exam id, pack, group, forced flag (true only for type
        // 2) and the cards serialised by $.gson are posted.
        $.task().builder(this).wait(this, "交卷")
                .load(() -> $.service3.postTestData(
                        mExamine.Id, mPackId, mGroupId, mSubmitType == 2,
                        $.gson.toJson(cards)))
                .loadSuccess(s -> {
                    // The response's Id is overwritten with the exam id before the response is
                    // handed to the report page.
                    s.Id = mExamine.Id;
                    ExamineReportFragment.start(this, s, mExamineNotes,
                            mExamineItem, mPackId, mGroupId, mSubmitType);
                    // Both events go out before finish, so listeners learn of the submission and
                    // close the related sheet while this page is closing.
                    postEvent(new ExamineSubmittedEvent(mExamine));
                    //关闭答题卡
                    postEvent(new ExerciseSheetResultClosedEvent(mExamine.Id));
                    finish();
                }).exception(this::onSubmitError)
                .post();
    }

    /**
     * The dialog cannot be dismissed by cancelling. "重试" (retry) clicks submit again, which
     * rebuilds the cards and, for type 0, shows the confirmation again.
     */
    private void onSubmitError(Throwable throwable) {
        String message = $.error().message(throwable, "交卷失败");
        DialogBuilder builder = $.dialog(this).builder()
                .title("错误").message(message).cancelable(false);
        builder.button("重试", (dlg, which) -> $(R.id.fes_submit).foreach((ViewQuery.ViewIterator<View>) View::performClick));
        // Only user-started submission (type 0) gets a "取消" (cancel) button. Types 1 and 2 offer
        // retry alone.
        if (mSubmitType == 0) {
            builder.button("取消");
        }
        builder.show();
    }

    @Override
    public List<ExamineCard> onTaskLoadList(Paging paging) throws Exception {
        // The list comes straight from the handed-off exam; no request is made.
        return mExamine.AnswerCards;
    }

    @Override
    public ItemViewer<ExamineCard> newItemViewer(int index) {
        return new ListItemViewer<ExamineCard>(R.layout.fragment_examine_sheet_item) {

            @BindViewModule
            private ItemsViewer<?> mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Tapping a number posts ExamineSheetEvent with a zero-based index and
                // ExerciseSheetEvent with the raw SortNo, then closes. For example, SortNo 3 sends
                // index 2 and 3.
                mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                    Card item = mModel.Items.get(position);
                    ExamineSheetFragment.this.postEvent(new ExamineSheetEvent(mExamine, item.SortNo - 1));
                    ExamineSheetFragment.this.postEvent(new ExerciseSheetEvent(item.SortNo, mExamine.Id));
                    ExamineSheetFragment.this.finish();
                });
            }

            @Override
            public void onBinding(ExamineCard model, int index) {
                $(R.id.fesi_title).text(model.TypeName);
                mItemsViewer.setAdapter(new ListItemAdapter<Card>(model.Items) {
                    @Override
                    public ItemViewer<Card> newItemViewer(int index) {
                        return new ListItemViewer<Card>(R.layout.fragment_example_sheet_item) {

                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(Card model, int index) {
                                mTextView.setText(String.valueOf(model.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // Only answered versus unanswered is shown here: empty answers are
                                // grey with a transparent fill, answered ones use the primary
                                // colours. No correctness is shown.
                                if (TextUtils.isEmpty(model.Answer)) {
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
                });
            }
        };
    }

    @Override
    public RefreshLayoutManager<?> initRefreshLayoutManager(View container) {
        return null;
    }
}
