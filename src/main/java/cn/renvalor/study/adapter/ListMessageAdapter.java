/*
 * Renders message list rows. Each row has a body with voice clips, image grid, author with grade
 * module, attachment, and action or done status, plus an optional quoted message with its own
 * voices, author, images and attachment. The two attachment click handlers open the body or quote
 * attachment through the current AfActivity, using the message bound when the click happens.
 * onBinding sets every optional section on each bind, so a reused row keeps nothing from its
 * previous message.
 */
package cn.renvalor.study.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.message.MessageAction;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.activity.AfActivity;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;

public class ListMessageAdapter extends ListItemAdapter<Message> {
    public ListMessageAdapter(List<Message> list) {
        super(list);
    }

    @Override
    public ItemViewer<Message> newItemViewer(int type) {
        // The view type is ignored, so every row uses the same MessageItem layout.
        return new MessageItem();
    }

    @BindLayout(R.layout.item_message_index)
    public static class MessageItem extends ListItemViewer<Message> {

        @BindView(R.id.lmi_nine_body)
        private NineSquareView mNineBody;

        @BindView(R.id.lmi_nine_quote)
        private NineSquareView mNineQuote;

        @BindViewModule(R.id.lmi_grade_body)
        private ModuleUserGrade mGradeBody;

        @BindViewModule(R.id.lmi_grade_quote)
        private ModuleUserGrade mGradeQuote;

        @BindView(R.id.lmi_voices)
        private VoiceButtons mVoiceBody;

        @BindView(R.id.lmi_voices_quote)
        private VoiceButtons mVoiceQuote;

        @BindView(R.id.lmi_content_body)
        private TextView mTvContent;

        @BindClick(R.id.lmi_attach)
        public void onAttachmentClick() {
            if (mModel.MsgBody.Attachment != null) {
                Attachment attachment = mModel.MsgBody.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    attachment.startPager((AfActivity) activity);
                }
            }
        }

        @BindClick(R.id.lmi_attach_quote)
        public void onQuoteAttachmentClick() {
            // Acts on the quote of the message bound when the click happens, and opens the
            // attachment only when the current activity is an AfActivity.
            if (mModel.Quote.Attachment != null) {
                Attachment attachment = mModel.Quote.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    attachment.startPager((AfActivity) activity);
                }
            }
        }

        @Override
        public void onBinding(Message item, int position) {
            // The voice buttons are shown and given clips only when the body has voices.
            $(mVoiceBody).visible(item.MsgBody.hasVoices());
            if (item.MsgBody.hasVoices()) {
                mVoiceBody.setVoices(item.MsgBody.VoiceList);
            }
            List<String> attaches = item.MsgBody.attaches();
            $(R.id.lmi_type).text(item.MsgBody.MsgTypeName);
            $(R.id.lmi_date_body).text(item.MsgBody.SendTime);
            $(R.id.lmi_nine_body).visible(attaches.size() > 0);
            $(R.id.lmi_quote_lyt).visible(item.Quote != null);
            // The body text is formatted with mTvContent and hidden when the result is empty.
            $(R.id.lmi_content_body).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.MsgBody.Content));
            if (attaches.size() > 0) {
                mNineBody.attach(item.MsgBody);
            }
            // Avatar, name and grade module hide or show together, and the grade comes from the
            // author's GradeIconCount.
            if (item.MsgBody.UserInfo == null) {
                $(R.id.lmi_avatar_body, R.id.lmi_name_body, R.id.lmi_grade_body).gone();
            } else {
                $(R.id.lmi_avatar_body, R.id.lmi_name_body, R.id.lmi_grade_body).visible();
                $(R.id.lmi_avatar_body).avatar(item.MsgBody.UserInfo.HeadUrl);
                $(R.id.lmi_name_body).text(item.MsgBody.UserInfo.UserName);
                mGradeBody.setGrade(item.MsgBody.UserInfo.GradeIconCount);
            }

            if (item.MsgBody.Attachment != null) {
                // The icon and name are made visible again here, because a previous bind without
                // an attachment made them invisible.
                $(R.id.lmi_attach_ico).visible().avatar(item.MsgBody.Attachment.HeadUrl);
                $(R.id.lmi_attach_name).visible().clickable(item.MsgBody.Attachment.RelType <= 2).textColorId(item.MsgBody.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
                // When ResType is 1 and PositionStr is non-empty, the name is followed by the
                // position in brackets. For example, ResName "A" with PositionStr "p3" shows as "A
                // 【p3】".
                if (item.MsgBody.Attachment.ResType == 1 && !TextUtils.isEmpty(item.MsgBody.Attachment.PositionStr)) {
                    $(R.id.lmi_attach_name).html("%s <font color='#%s'>【%s】</font>",item.MsgBody.Attachment.ResName,com.valnora.R.color.colorOrange, item.MsgBody.Attachment.PositionStr);
                } else {
                    $(R.id.lmi_attach_name).text(item.MsgBody.Attachment.ResName);
                }
            } else {
                // Invisible rather than gone, so the hidden icon and name still take their space
                // in the layout.
                $(R.id.lmi_attach_name).invisible();
                $(R.id.lmi_attach_ico).invisible();
            }
            // The action button shows only when the action is enabled. Action_2's name is read for
            // both views even when they are hidden, so Action_2 must be non-null.
            $(R.id.lmi_action).visible(item.getAction().isEnable()).text(item.Action_2.Name);
            $(R.id.lmi_status).visible(item.getAction() == MessageAction.Action.Done).text("已%s", item.Action_2.Name);
            // Shown when the body has an attachment, the action is enabled or the action is Done.
            // It is hidden only when none of these holds.
            $(R.id.lmi_attach).visible(item.MsgBody.Attachment != null || item.getAction().isEnable() || item.getAction() == MessageAction.Action.Done);
            if (item.Quote != null) {
                // The quote voice buttons follow the same rule as the body, using the quote's own
                // clips.
                $(mVoiceQuote).visible(item.Quote.hasVoices());
                if (item.Quote.hasVoices()) {
                    mVoiceQuote.setVoices(item.Quote.VoiceList);
                }

                // The quote author's avatar, name and grade hide or show together, as for the
                // body.
                if (item.Quote.UserInfo == null) {
                    $(R.id.lmi_avatar_quote, R.id.lmi_name_quote, R.id.lmi_grade_quote).gone();
                } else {
                    $(R.id.lmi_avatar_quote, R.id.lmi_name_quote, R.id.lmi_grade_quote).visible();
                    $(R.id.lmi_avatar_quote).avatar(item.Quote.UserInfo.HeadUrl);
                    $(R.id.lmi_name_quote).text(item.Quote.UserInfo.UserName);
                    mGradeQuote.setGrade(item.Quote.UserInfo.GradeIconCount);
                }
                List<String> attaches1 = item.Quote.attaches();
                // The quote image grid is shown and filled only when the quote has at least one
                // attachment entry.
                $(R.id.lmi_nine_quote).visible(attaches1.size() > 0);
                $(R.id.lmi_date_quote).text(item.Quote.SendTime);
                $(R.id.lmi_type_quote).text(item.Quote.MsgTypeName);
                $(R.id.lmi_content_quote).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Quote.Content));
                if (attaches1.size() > 0) {
                    mNineQuote.attach(item.Quote);
                }
                Attachment Attachment = item.Quote.Attachment;
                if (Attachment != null) {
                    $(R.id.lmi_attach_quote).visible();
                    $(R.id.lmi_attach_quote_ico).avatar(Attachment.HeadUrl);
                    // The position label shows only for ResType 1 with a non-null PositionStr.
                    // This differs from the body, which also rejects an empty string.
                    $(R.id.lmi_attach_quote_str).visible(Attachment.ResType == 1 && Attachment.PositionStr != null).text("%s", Attachment.PositionStr);
                    $(R.id.lmi_attach_quote_name).visible().text(Attachment.ResName).clickable(Attachment.RelType <= 2).textColorId(Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
                } else {
                    // The quote attachment row is removed with gone, while the missing body
                    // attachment is only made invisible.
                    $(R.id.lmi_attach_quote).gone();
                }
            }
        }
    }
}
