/*
 * Renders each group message as a list row: the message body with a like button, grade badge,
 * voice clips, image grid and attachment, plus an optional quoted message with its own author,
 * content, images and attachment. The adapter gives every row a MessageItem. onViewCreated wires
 * the link taps for the body and quote text, and onBinding fills every widget again from the bound
 * GroupMessage each time a row is reused. A like tap flips the model and counter at once, then
 * sends the like request as a task and reverts both if it fails. The per-row isRequesting flag
 * rejects further taps until the task's final step clears it.
 */
package cn.renvalor.study.adapter;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.activity.AfActivity;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListGroupMessageAdapter extends ListItemAdapter<GroupMessage> {
    public ListGroupMessageAdapter(List<GroupMessage> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupMessage> newItemViewer(int type) {
        // The view type is ignored, so every row uses the same MessageItem layout.
        return new MessageItem();
    }

    @BindLayout(R.layout.item_message_group)
    public static class MessageItem extends ListItemViewer<GroupMessage> {

        @BindView(R.id.message_grade)
        private RoundTextView mTextGrade;

        @BindView(R.id.message_nine_body)
        private NineSquareView mNineBody;

        @BindView(R.id.message_nine_quote)
        private NineSquareView mNineQuote;

        @BindView
        private ShineButton mShineButton;

        @BindView
        private VoiceButtons mVoiceButtons;

        @BindView(R.id.message_content_body)
        private TextView mTvContent;

        @BindClick(R.id.message_attach)
        public void onAttachmentClick() {
            // Reads mModel when the click happens, so it acts on whichever message is bound at
            // that moment. The attachment opens only when the current activity is an AfActivity;
            // otherwise the click does nothing.
            if (mModel.MsgBody.Attachment != null) {
                Attachment attachment = mModel.MsgBody.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    attachment.startPager((AfActivity) activity);
                }
            }
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();

            // The tag holds the raw Content string set in onBinding. The pattern finds the first
            // href='http…' case-insensitively, and group 1 is the text between the single quotes,
            // which is opened in WebViewFragment. If nothing matches, the tap does nothing.
            $(R.id.message_content_body).clicked(view -> {
                //跳转到链接
                String text = view.getTag().toString();
                Matcher matcher = Pattern.compile("href='(http[^']+)'", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()) {
                    String url = matcher.group(1);
                    $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA",url);
                }
            });

            // This is the same link handling for the quote text, whose tag is set in the quote
            // branch of onBinding.
            $(R.id.message_content_quote).clicked(view -> {
                //跳转到链接
                String text = view.getTag().toString();
                Matcher matcher = Pattern.compile("href='(http[^']+)'", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()) {
                    String url = matcher.group(1);
                    $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA",url);
                }
            });
        }

        /**
         * 是否在请求点赞
         */
        boolean isRequesting = false;

        @BindClickType(ShineButton.class)
        private void onLikeCountClick(MotionEvent motionEvent) {
            // A non-null event passes only on ACTION_UP, so one touch sequence toggles the like
            // once. A null event goes straight through to the toggle.
            if(motionEvent != null && motionEvent.getAction() != MotionEvent.ACTION_UP){
                return;
            }
            if (isRequesting) {
                Toast.makeText(App.app(), "请稍候再试，正在提交...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The toggle is optimistic. For example, IsLike false with LikeCount 5 becomes true
            // with 6, and the counter shows this before the server answers.
            mModel.MsgBody.IsLike = !mModel.MsgBody.IsLike;
            mModel.MsgBody.LikeCount += mModel.MsgBody.IsLike ? 1 : -1;
            $(R.id.message_like).text(mModel.MsgBody.LikeCount + "");
            isRequesting = true;
            // Captures the model because the row may be rebound to another message while the
            // request runs. The callbacks change this model and touch the views only if it is
            // still bound.
            final GroupMessage model = mModel;
            $.task().builder(this).prepare(() -> {
                mShineButton.setClickable(false);
            }).load(() -> {
                // The last argument follows the new IsLike value: 1 when liking and 2 when
                // unliking.
                return $.requireBody($.service3.likeOrUnlike(model.MsgBody.Id, 2, model.MsgBody.IsLike ? 1 : 2).execute()).verify();
            }).loadSuccess((ApiResult result) -> {
                if (result.msg != null) {
                    $.toaster().toast(result.msg);
                }
            }).exception(e -> {
                // Undoes the optimistic change. IsLike flips back to the old value and the count
                // moves the opposite way. For example, a failed like of 5→6 sets IsLike false,
                // adds -1, and the count returns to 5.
                model.MsgBody.IsLike = !model.MsgBody.IsLike;
                model.MsgBody.LikeCount += !model.MsgBody.IsLike ? -1 : 1;
                // The views are restored only if this viewer still shows the same model. Otherwise
                // only the data is corrected.
                if (mModel == model) {
                    mShineButton.setChecked(model.MsgBody.IsLike);
                    $(R.id.message_like).text("" + model.MsgBody.LikeCount);
                }
                Toast.makeText(App.app(), $.error().message(e, "点赞失败"), Toast.LENGTH_SHORT).show();
            }).fina11y(() -> {
                // Clears the flag and makes the button clickable again, so the next tap can start
                // a new request.
                isRequesting = false;
                mShineButton.setClickable(true);
            }).post();
        }

        @Override
        public void onBinding(GroupMessage item, int position) {
            // Every optional section sets its visibility in both cases, so a reused row never
            // keeps the previous message's grade, voices, images, author or attachment. attaches()
            // must not return null, because its size is read below.
            List<String> attaches = item.MsgBody.attaches();
            $(R.id.message_like).text(item.MsgBody.LikeCount + "");
            $(R.id.message_date).text(item.MsgBody.SendTime);
            $(R.id.message_teacher).textGoneIfEmpty(item.MsgBody.CheckName);
            $(R.id.message_type).textGoneIfEmpty(item.MsgBody.MsgTypeName);
            $(R.id.message_content_body).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.MsgBody.Content));
            // The body is clickable only when the raw content contains the exact text "<a
            // href='http". The tag stores that content, and a null Content becomes the string
            // "null" because of the + "".
            $(R.id.message_content_body).clickable((item.MsgBody.Content + "").contains("<a href='http")).tag(item.MsgBody.Content + "");
            $(mTextGrade).visible(item.MsgBody.ValueGrade != null);
            if (item.MsgBody.ValueGrade != null) {
                // With ValueType 1, grades 1 and 2 get their own labels on blue and grade 3 its
                // own on orange. Any other value, such as 0 or 5, falls to the last label on
                // orange.
                if (item.MsgBody.ValueType == 1) {
                    if (item.MsgBody.ValueGrade == 1) {
                        mTextGrade.setText("优");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorBlue));
                    } else if (item.MsgBody.ValueGrade == 2) {
                        mTextGrade.setText("良");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorBlue));
                    } else if (item.MsgBody.ValueGrade == 3) {
                        mTextGrade.setText("中");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorOrange));
                    } else {
                        mTextGrade.setText("差");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorOrange));
                    }
                } else {
                    // Any other ValueType shows the number with a unit suffix. Scores below 60 are
                    // orange and 60 or more are blue, so 59 is orange and 60 is blue.
                    $(mTextGrade).text("%d分", item.MsgBody.ValueGrade);
                    if (item.MsgBody.ValueGrade < 60) {
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorOrange));
                    } else {
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorBlue));
                    }
                }
            }
            $(mVoiceButtons).visible(item.MsgBody.hasVoices());
            if (item.MsgBody.hasVoices()) {
                mVoiceButtons.setVoices(item.MsgBody.VoiceList);
            }
            // The image grid is shown and filled only when the body has at least one attachment
            // entry.
            $(R.id.message_nine_body).visible(attaches.size() > 0);
            if (attaches.size() > 0) {
                mNineBody.attach(item.MsgBody);
            }
            if (item.MsgBody.UserInfo == null) {
                // Avatar and name are hidden or shown together, depending on whether the body has
                // UserInfo.
                $(R.id.message_avatar, R.id.message_name).gone();
            } else {
                $(R.id.message_avatar, R.id.message_name).visible();
                $(R.id.message_avatar).avatar(item.MsgBody.UserInfo.HeadUrl);
                $(R.id.message_name).text(item.MsgBody.UserInfo.UserName);
            }
            $(R.id.message_attach).visible(item.MsgBody.Attachment != null);
            if (item.MsgBody.Attachment != null) {
                $(R.id.message_attach_ico).avatar(item.MsgBody.Attachment.HeadUrl);
                // The name is clickable only for RelType 2 or less. ResType 2 or less draws it
                // blue and higher types use the content colour, so ResType 3 gets the content
                // colour.
                $(R.id.message_attach_name).text(item.MsgBody.Attachment.ResName)
                        .clickable(item.MsgBody.Attachment.RelType <= 2)
                        .textColorId(item.MsgBody.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
            }
            // The like button's checked state is set from the model on every bind, so a reused row
            // does not keep the previous message's state.
            mShineButton.setChecked(item.MsgBody.IsLike);
            // The quote fields are refreshed only when a Quote exists. When there is none, the
            // whole quote layout is hidden instead.
            $(R.id.message_quote_lyt).visible(item.Quote != null);
            if (item.Quote != null) {
                if (item.Quote.UserInfo == null) {
                    $(R.id.message_avatar_quote, R.id.message_name_quote).gone();
                } else {
                    $(R.id.message_avatar_quote, R.id.message_name_quote).visible();
                    $(R.id.message_avatar_quote).avatar(item.Quote.UserInfo.HeadUrl);
                    $(R.id.message_name_quote).text(item.Quote.UserInfo.UserName);
                }
                List<String> attaches1 = item.Quote.attaches();
                $(R.id.message_date_quote).text(item.Quote.SendTime);
                $(R.id.message_type_quote).textGoneIfEmpty(item.Quote.MsgTypeName);
                // Unlike the body, the quote text uses text() and stays visible when empty. It is
                // formatted with the body TextView mTvContent.
                $(R.id.message_content_quote).text($.markAtAndEmoji(mTvContent, item.Quote.Content));
                // Clickability and tag follow the same rule as the body, so the quote's click
                // listener gets the raw quote content.
                $(R.id.message_content_quote).clickable((item.Quote.Content + "").contains("<a href='http")).tag(item.Quote.Content + "");
                $(R.id.message_nine_quote).visible(attaches1.size() > 0);
                if (attaches1.size() > 0) {
                    mNineQuote.attach(item.Quote);
                }
                $(R.id.message_attach_quote).visible(item.Quote.Attachment != null);
                if (item.Quote.Attachment != null) {
                    $(R.id.message_attach_quote_ico).avatar(item.Quote.Attachment.HeadUrl);
                    $(R.id.message_attach_quote_name).text(item.Quote.Attachment.ResName)
                            .clickable(item.Quote.Attachment.RelType <= 2)
                            .textColorId(item.Quote.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
                }
            }
        }
    }
}
