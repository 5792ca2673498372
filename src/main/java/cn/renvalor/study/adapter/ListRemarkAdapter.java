/*
 * Binds Remark entries into item_remark rows, each with an author, rating, text, images and
 * voices, plus an optional quoted remark laid out as a second block of the same shape. The adapter
 * gives every row viewer a DataChangedListener that points at its own notifyDataSetChanged, along
 * with the optional ReplyListener and the showTopic flag. A long click passes the row, as a
 * Reviewer, to the ReplyListener, which can call reply back. reply opens an input dialog and
 * uploads the media, then submitTask posts the reply and asks the listener to refresh. A like
 * click changes the count at once and undoes the change if the request fails.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;

public class ListRemarkAdapter extends ListItemAdapter<Remark> {

    /**
     * When true, every row shows the remark's topic name; it is false unless the three-argument
     * constructor is used.
     */
    private final boolean showTopic;
    /**
     * May be null; long clicks then do nothing.
     */
    private final ReplyListener replyListener;

    public ListRemarkAdapter(List<Remark> models) {
        this(models,null);
    }

    public ListRemarkAdapter(List<Remark> models, ReplyListener replyListener) {
        this(models,replyListener,false);
    }

    public ListRemarkAdapter(List<Remark> models,ReplyListener replyListener,boolean showTopicName) {
        super(models);
        this.showTopic = showTopicName;
        this.replyListener = replyListener ;
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        // The method reference keeps each row's DataChangedListener non-null, which
        // doLikeCountClick requires before it toggles a like.
        return new RemarkItem(this::notifyDataSetChanged,replyListener,showTopic);
    }

    @BindLayout(R.layout.item_remark)
    public static class RemarkItem extends ListItemViewer<Remark> implements Reviewer {
        @BindViewModule(R.id.remark_grade)
        private ModuleUserGrade mUserGrade;
        @BindView(R.id.remark_like)
        private ShineButton mShineButton;
        @BindView(R.id.remark_description)
        private TextView mTvContent;
        @BindView(R.id.remark_nine_grid)
        private NineSquareView mNineGridView;//图片九宫格View
        @BindView(R.id.remark_voices)
        private VoiceButtons mVoices;

        @BindViewModule(R.id.remark_quote_grade)
        private ModuleUserGrade mQuoteUserGrade;
        @BindView(R.id.remark_quote_like)
        private ShineButton mQuoteShineButton;
        @BindView(R.id.remark_quote_nine_grid)
        private NineSquareView mQuoteNineGridView;//图片九宫格View
        @BindView(R.id.remark_quote_voices)
        private VoiceButtons mQuoteVoices;

        private final ReplyListener mReplyListener;
        /**
         * Passed as the type argument of likeOrUnlike in every like request this viewer makes.
         */
        protected int type = 1;
        private final DataChangedListener mListener;
        private final boolean showTopic;

        public RemarkItem(DataChangedListener listener, ReplyListener replyListener,boolean showTopic) {
            this.showTopic = showTopic;
            this.mListener = listener;
            this.mReplyListener = replyListener;
        }

        @Override
        public void onBinding(Remark item, int position) {
            List<String> files = item.attaches();
            $(R.id.remark_topic).text(item.TopicName).visible(showTopic);
            $(R.id.remark_assistant).text(item.RemarkTime);
            $(R.id.remark_title).text(item.RemarkUserInfo.UserName);
            $(R.id.remark_avatar).avatar(item.RemarkUserInfo.HeadUrl);
            $(R.id.remark_nine_grid).visible(files.size() > 0);
            // Score is halved for the rating bar, so a Score of 7 shows 3.5; the bar is hidden
            // when Score is zero or less.
            $(R.id.remark_score).rating(item.Score / 2f).visible(item.Score>0);
            $(R.id.remark_like_count).text("" + item.LikeCount).checked(item.IsLike);
            $(R.id.remark_description).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Remark));
            mNineGridView.attach(item);
            mShineButton.setChecked(item.IsLike);
            mUserGrade.setGrade(item.RemarkUserInfo.GradeIconCount);
            $(mVoices).visible(item.hasVoices());
            if (item.hasVoices()) {
                mVoices.setVoices(item.VoiceList);
            }
            // The quote block mirrors the main block field by field; without a quote the whole
            // block is hidden, so a reused row does not keep an earlier quote.
            if (item.QuoteRemark != null) {
                Remark quote = item.QuoteRemark;
                List<String> quoteFiles = quote.attaches();
                $(R.id.remark_quote_lyt).visible();
                $(R.id.remark_quote_assistant).text(quote.RemarkTime);
                $(R.id.remark_quote_title).text(quote.RemarkUserInfo.UserName);
                $(R.id.remark_quote_avatar).avatar(quote.RemarkUserInfo.HeadUrl);
                $(R.id.remark_quote_nine_grid).visible(quoteFiles.size() > 0);
                $(R.id.remark_quote_score).rating(quote.Score / 2f).visible(quote.Score>0);
                $(R.id.remark_quote_like_count).text("" + quote.LikeCount).checked(quote.IsLike);
                $(R.id.remark_quote_description).textGoneIfEmpty($.markAtAndEmoji(mTvContent, quote.Remark));
                mQuoteNineGridView.attach(quote);
                mQuoteShineButton.setChecked(quote.IsLike);
                mQuoteUserGrade.setGrade(quote.RemarkUserInfo.GradeIconCount);
                $(mQuoteVoices).visible(quote.hasVoices());
                if (quote.hasVoices()) {
                    mQuoteVoices.setVoices(quote.VoiceList);
                }
            } else {
                $(R.id.remark_quote_lyt).gone();
            }

        }

        /**
         * Long clicks on the remark body, its images, the quote layout or the quote images all
         * offer a reply to this row's own remark.
         */
        @BindLongClick({R.id.remark_lyt,
                R.id.remark_nine_grid,R.id.remark_quote_lyt
                ,R.id.remark_quote_nine_grid})
        private void onLayoutLongClick() {
            if(mReplyListener!=null) mReplyListener.reply(mModel,this);
        }

        /**
         * Only a long click on the quote description targets the quoted remark instead.
         */
        @BindLongClick({R.id.remark_quote_description})
        private void onLayoutLongClickQuote() {
            if(mReplyListener!=null) mReplyListener.reply(mModel.QuoteRemark,this);
        }

        /**
         * Shared by both like buttons of the row, so while one like request is pending the other
         * is refused as well.
         */
        boolean isRequesting = false;

        @Override
        public void reply(Remark remark,final String resId, final String resType,  final Pager pager,final FragmentManager fragmentManager) {

            BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
            builder.setHint("回复："+remark.RemarkUserInfo.UserName);
            builder.setListener((images, voices, content,anonym, secretRemark, visibleToOwn) -> {
                // A reply needs text or at least one voice; returning false refuses the
                // submission.
                if (TextUtils.isEmpty(content) && voices.size() == 0) {
                    $.toaster().toast("请先输入回复内容");
                    return false;
                }
                // Non-empty text needs at least four characters, so "ok" (length 2) is refused,
                // while empty text with a voice goes on to the upload.
                if (content.length()>0&&content.length() < 4) {
                    $.toaster().toast("回复至少四个字");
                    return false;
                }else{
                    // Images and voices are uploaded first and only the resulting file lists reach
                    // submitTask, so a retry reuses them without uploading again.
                    $.uploadTask(pager, UploadFileType.res_remark, images, voices , (files,_voices)->{
                        submitTask(pager,remark, resId,resType,content,files,_voices);
                    });
                }
                return true;
            });
            builder.show(fragmentManager);
        }

        /**
         * Posts the reply in a background task while a wait indicator labelled for replying is
         * shown; on failure a dialog lets the user discard the uploaded media or call this method
         * again with the same arguments.
         */
        private void submitTask(Pager pager,Remark remark, String resId, String resType,  String content, final List<String> files, final List<String> voices) {
            $.task().builder(this).wait(pager, "回复")
                    .load(() -> {
                        // The uploaded image and voice lists are packed into one ServiceFileUrls
                        // and sent as a reply to remark.Id under the given resource id and type.
                        ServiceFileUrls attach = ServiceFileUrls.from(files, voices);
                        return $.service3.postResourceRemark(resId,resType
                                ,remark.Id, content, 0, attach)
                                .verify();
                    })
                    .exception(false, e -> $.dialog(this)
                                    .builder()
                                    .title("回复失败")
                                    .message($.error().message(e, "回复失败"))
                                    .button("取消", (dialogInterface, which) -> {
                                        // Cancel passes both the voice and image lists to the
                                        // delete helpers, because the reply is abandoned.
                                        $.deleteVoices(voices);
                                        $.deleteImages(files);
                                    })
                                    .button("重试", (dialogInterface, which) -> {
                                        submitTask(pager,remark, resId, resType, content, files, voices);
                                    })
                                    .show()
                    ).loadSuccess(false, result -> {
                        // On success only the voice list is deleted, the server's message is
                        // preferred over the default toast, and the ReplyListener is asked to
                        // refresh.
                        $.deleteVoices(voices);
                        if(result.msg!=null){
                            pager.toast(result.msg);
                        }else{
                            pager.toast("回复成功");
                        }

                        mReplyListener.refresh();
                    }).post();
        }


        @BindClick(R.id.remark_like_count)
        private void onLikeCountClick() {
            doLikeCountClick(mModel,mShineButton,R.id.remark_like_count);
        }

        @BindClick(R.id.remark_quote_like_count)
        private void onLikeCountClickQuote() {
            doLikeCountClick(mModel.QuoteRemark,mQuoteShineButton,R.id.remark_quote_like_count);
        }

        /**
         * Optimistic like toggle: the model and the count change before the request, so an unliked
         * remark with 5 likes becomes liked with 6, and the button stays unclickable until the
         * task ends.
         */
        private void doLikeCountClick(Remark remark,ShineButton shineButton, int likeCountId) {
            // Without a DataChangedListener the click is ignored entirely.
            if (mListener != null) {
                if (isRequesting) {
                    Toast.makeText(App.app(), "请稍候再试，正在提交...", Toast.LENGTH_SHORT).show();
                    return;
                }
                remark.IsLike = !remark.IsLike;
                remark.LikeCount += (remark.IsLike ? 1 : -1);
                $(likeCountId).text("" + remark.LikeCount);
                shineButton.setClickable(false);
                isRequesting = true;
                // The request is built from the state after the toggle, not before it.
                $.task().builder(this).load(() -> {
                    Thread.sleep(1000);
                    // 1 = like, 2 = unlike
                    int flag = remark.IsLike ? 1 : 2;
                    return $.requireBody($.service3.likeOrUnlike(remark.Id, type, flag).execute()).verify();
                }).loadSuccess(result -> {
                    if (result.msg != null) $.toaster().toast(result.msg);
                }).exception(e -> {
                    // Failure reverts both fields: IsLike flips back, and when it is false again
                    // the count drops by one, turning 6 back into 5.
                    remark.IsLike = !remark.IsLike;
                    remark.LikeCount += (!remark.IsLike ? -1 : 1);
                    shineButton.setChecked(remark.IsLike, false);
                    $(likeCountId).text("" + remark.LikeCount);
                    $.toaster().error("点赞失败", e);
                }).fina11y(() -> {
                    // The flag and the button's clickability are restored whether the request
                    // succeeded or failed.
                    isRequesting = false;
                    shineButton.setClickable(true);
                })
                .post();
            }
        }
    }

    public interface DataChangedListener {
        void notifyDataSetChanged();
    }

    /**
     * Implemented by RemarkItem, so a ReplyListener can open the reply dialog once it knows the
     * resource and the host pager.
     */
    public interface Reviewer {
        void reply(Remark remark, String resId, String resType, Pager pager, FragmentManager fragmentManager);
    }

    /**
     * reply receives the remark chosen by a long click and the row that can post the reply;
     * refresh is called after a reply succeeds.
     */
    public interface ReplyListener{
        void reply(Remark remark,Reviewer reviewer);
        void refresh();
    }

}
