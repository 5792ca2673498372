/*
 * Lists question-and-answer pairs for an exercise, with the question half always filled and the
 * answer half shown only when an answer exists. All rows use QuestionItem bound to item_question.
 * Each half has its own image grid and voice buttons, and their visibility follows that half's
 * attachment list and voices. Because rows are recycled, the answer branch re-shows the views that
 * the no-answer branch hides.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

/**
 * 习题问题列表
 */

public class ListQuestionAnswerAdapter extends ListItemAdapter<QuestionAnswer> {
    public ListQuestionAnswerAdapter(List<QuestionAnswer> list) {
        super(list);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int viewType) {
        return new QuestionItem();
    }


    @BindLayout(R.layout.item_question)
    public static class QuestionItem extends ListItemViewer<QuestionAnswer> {

        /**
         * The ask and answer sections each get their own grid and voice views, bound by explicit
         * ids.
         */
        @BindView(R.id.lq_ask_nine_grid)
        NineSquareView mNineGridAsk;
        @BindView(R.id.lq_ans_nine_grid)
        NineSquareView mNineGridAns;

        @BindView(R.id.lq_ans_voices)
        VoiceButtons mVoiceAns;
        @BindView(R.id.lq_ask_voices)
        VoiceButtons mVoiceAsk;

        /**
         * TextView handed to markAtAndEmoji when converting the question text and the answer text.
         */
        @BindView(R.id.lq_ask_content)
        private TextView mTvContent;

        @Override
        public void onBinding(QuestionAnswer item, int position) {
            // Question attachments are read once and used both for grid visibility and for the
            // guard on attach.
            List<String> quesAttaches = item.Question.attaches();
            // The resource link in the question section is hidden on every bind.
            $(R.id.lq_ask_resource).gone();
            $(R.id.lq_ask_title).text(item.Question.Name);
            $(R.id.lq_ask_time).text(item.Question.Time);
            // The question content is hidden when the converted text is empty.
            $(R.id.lq_ask_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Question.Content));
            $(R.id.lq_ask_avatar).avatar(item.Question.HeadUrl);
            $(R.id.lq_ask_nine_grid).visible(quesAttaches.size() > 0);
            $(R.id.lq_ask_record).visible(!TextUtils.isEmpty(item.Question.PositionStr)).text(item.Question.PositionStr);
            $(mVoiceAsk).visible(item.Question.hasVoices());
            if (item.Question.hasVoices()) {
                mVoiceAsk.setVoices(item.Question.VoiceList);
            }
            if (quesAttaches.size() > 0) {
                mNineGridAsk.attach(item.Question);
            }
            // A null Answer switches to a placeholder title and hides the answer views; a present
            // one fills them.
            if (item.Answer != null) {
                List<String> ansAttaches = item.Answer.attaches();
                $(R.id.lq_ans_title).text(item.Answer.Name);
                // The explicit visible() calls undo the gone() from the else branch when this row
                // last showed an unanswered question.
                $(R.id.lq_ans_time).text(item.Answer.Time).visible();
                // The content is made visible first, then hidden again by textGoneIfEmpty if the
                // converted answer text is empty.
                $(R.id.lq_ans_content).visible().textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Answer.Content));
                $(R.id.lq_ans_avatar).avatar(item.Answer.HeadUrl).visible();
                $(R.id.lq_ans_nine_grid).visible(ansAttaches.size() > 0);
                $(mVoiceAns).visible(item.Answer.hasVoices());
                if (item.Answer.hasVoices()) {
                    mVoiceAns.setVoices(item.Answer.VoiceList);
                }
                // The answer grid is attached only when it has images, matching its visibility
                // above.
                if (ansAttaches.size() > 0) {
                    mNineGridAns.attach(item.Answer);
                }
            } else {
                $(R.id.lq_ans_title).text(":暂无");
                $(mVoiceAns).gone();
                // Time, content, avatar and grid are hidden together, so an unanswered row shows
                // only the placeholder title.
                $(R.id.lq_ans_nine_grid, R.id.lq_ans_avatar, R.id.lq_ans_content, R.id.lq_ans_time).gone();
            }
        }
    }
}
