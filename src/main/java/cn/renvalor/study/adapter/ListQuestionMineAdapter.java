/*
 * Binds each QuestionMine entry into an item_question_mine row, with a question block that is
 * filled on every bind and an answer block that is filled only when Answer is non-null. The
 * adapter gives every row a QuestionItem, whose onBinding fills the question's time, text, voices,
 * image grid and optional attached resource, then either fills the answer fields or resets them to
 * an empty state. Rows are reused, so every optional view gets its visibility set on each bind and
 * nothing from the previous item stays visible.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.question.QuestionMine;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListQuestionMineAdapter extends ListItemAdapter<QuestionMine> {

    public ListQuestionMineAdapter(List<QuestionMine> models) {
        super(models);
    }

    @Override
    public ItemViewer<QuestionMine> newItemViewer(int viewType) {
        // Every view type gets the same row viewer; the viewType argument is ignored.
        return new QuestionItem();
    }

    @BindLayout(R.layout.item_question_mine)
    public static class QuestionItem extends ListItemViewer<QuestionMine> {

        @BindView(R.id.item_question_content)
        private TextView mTvContent;

        @BindView(R.id.item_question_voices)
        VoiceButtons mVoiceAsk;

        @BindView(R.id.item_answer_voices)
        VoiceButtons mVoiceAns;

        @BindView(R.id.item_question_nine_grid)
        NineSquareView mNineGridAsk;

        @BindView(R.id.item_answer_nine_grid)
        NineSquareView mNineGridAns;


        @Override
        public void onBinding(QuestionMine item, int position) {
            $(R.id.item_question_time).text(item.Question.Time);
            $(R.id.item_question_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Question.Content));
            // Voice buttons are shown and loaded only when the question has voices, so a reused
            // row without voices does not keep an earlier player visible.
            $(mVoiceAsk).visible(item.Question.hasVoices());
            if (item.Question.hasVoices()) {
                mVoiceAsk.setVoices(item.Question.VoiceList);
            }
            List<String> questionAttaches = item.Question.attaches();
            // The image grid is attached only when the attachment list is non-empty; an empty list
            // hides the grid instead.
            $(mNineGridAsk).visible(questionAttaches.size() > 0);
            if (questionAttaches.size() > 0) {
                mNineGridAsk.attach(item.Question);
            }


            $(R.id.item_question_attach).visible(item.Question.Attachment != null);
            if (item.Question.Attachment != null) {
                $(R.id.item_question_attach_ico).avatar(item.Question.Attachment.HeadUrl);
                // The position label is hidden when PositionStr is null or empty; otherwise it
                // shows the string wrapped in brackets.
                $(R.id.item_question_attach_position).gone(TextUtils.isEmpty(item.Question.Attachment.PositionStr))
                .text("【%s】",item.Question.Attachment.PositionStr);
                // A ResType above 2 uses the content text colour and a ResType of 2 or less uses
                // blue, so ResType 3 is drawn in the content colour and ResType 1 in blue.
                $(R.id.item_question_attach_name).text(item.Question.Attachment.ResName)
                        .textColorId(item.Question.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
            }

            if (item.Answer != null) {
                $(R.id.item_answer_avatar).avatar(item.Answer.HeadUrl).visible();
                $(R.id.item_answer_title).text(item.Answer.Name);
                $(R.id.item_answer_time).text(item.Answer.Time);
                $(R.id.item_answer_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Answer.Content));

                $(mVoiceAns).visible(item.Answer.hasVoices());
                if (item.Answer.hasVoices()) {
                    mVoiceAns.setVoices(item.Answer.VoiceList);
                }

                List<String> answerAttaches = item.Answer.attaches();
                $(mNineGridAns).visible(answerAttaches.size() > 0);
                if (answerAttaches.size() > 0) {
                    mNineGridAns.attach(item.Answer);
                }

            } else {
                // With no answer, the answer grid, voices, avatar and content are hidden, the
                // title gets a fixed placeholder and the time is cleared, so nothing a reused row
                // showed before remains.
                $(mNineGridAns, mVoiceAns).gone();
                $(R.id.item_answer_avatar).gone();
                $(R.id.item_answer_title).text(":暂无");
                $(R.id.item_answer_time).text("");
                $(R.id.item_answer_content).gone();
            }
        }
    }
}
