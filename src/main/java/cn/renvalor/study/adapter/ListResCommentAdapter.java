/*
 * Binds Remark entries into item_comment rows that show a rating, like count, text, images and
 * voices, plus a reply with its own voices when one is present. Each row viewer receives the
 * adapter's PagerListener, which only gates like taps: with a null listener a tap does nothing. A
 * like tap flips the model at once, sends the request in a background task and reverts on failure,
 * and it touches the row's views only if the row still shows the same remark.
 */
package cn.renvalor.study.adapter;

import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;

public class ListResCommentAdapter extends ListItemAdapter<Remark> {
    /**
     * Can be null through the constructor, which turns off liking in every row.
     */
    private PagerListener mListener = null;

    public ListResCommentAdapter(List<Remark> models, PagerListener listener) {
        super(models);
        this.mListener = listener;
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        return new ResCommentItem(mListener);
    }

    @BindLayout(R.layout.item_comment)
    public static class ResCommentItem extends ListItemViewer<Remark> {

        @BindView
        private NineSquareView mNineGridView;//图片九宫格View

        @BindViewModule(R.id.item_comment_grade)
        private ModuleUserGrade mUserGrade;

        @BindView(R.id.item_comment_description)
        private TextView mTvContent;

        @BindView
        private ShineButton mShineButton;

        @BindView(R.id.item_comment_voices)
        private VoiceButtons mVoices;


        @BindView(R.id.item_comment_reply_voices)
        private VoiceButtons mVoicesReply;

        protected int type = 1;

        private PagerListener mListener;

        public ResCommentItem(PagerListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onBinding(Remark item, int position) {
            List<String> files = item.attaches();
            // The rating shows half of Score, so a Score of 8 appears as 4.
            $(R.id.item_comment_comment_grade).rating(item.Score / 2f);
            $(R.id.item_comment_like_count).text("" + item.LikeCount).checked(item.IsLike);
            $(R.id.item_comment_assistant).text(item.RemarkTime);
            $(R.id.item_comment_description).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.Remark));
            $(R.id.item_comment_avatar).avatar(item.RemarkUserInfo.HeadUrl);
            $(R.id.item_comment_title).text(item.RemarkUserInfo.UserName);
            // The reply block needs both HasReply and a non-null ReplyInfo; a ReplyInfo without
            // HasReply still fills the reply fields below but stays hidden.
            $(R.id.item_comment_reply_lyt).visible(item.HasReply && item.ReplyInfo != null);
            $(R.id.item_comment_nine_grid).visible(files.size() > 0);

            $(mVoices).visible(item.hasVoices());
            if (item.hasVoices()) {
                mVoices.setVoices(item.VoiceList);
            }

            if (item.ReplyInfo != null) {
                $(R.id.item_comment_reply_avatar).avatar(item.ReplyInfo.HeadUrl);
                $(R.id.item_comment_reply_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, item.ReplyInfo.ReplyBody));
                $(R.id.item_comment_reply_title).text(item.ReplyInfo.UserName);
                $(R.id.item_comment_reply_time).text(item.ReplyInfo.ReplyTime);
                $(mVoicesReply).visible(item.ReplyInfo.hasVoices());
                if(item.ReplyInfo.hasVoices()) {
                    mVoicesReply.setVoices(item.ReplyInfo.VoiceList);
                }
            } else {
                // Without ReplyInfo only the reply voices are hidden here; the block itself is
                // already hidden by the check above.
                $(mVoicesReply).gone();
            }

            mShineButton.setChecked(item.IsLike);
            mNineGridView.attach(item);
            mUserGrade.setGrade(item.RemarkUserInfo.GradeIconCount);
        }

        /**
         * Blocks a second like request from this row until the current one finishes.
         */
        boolean isRequesting = false;

        @BindClickType(ShineButton.class)
        private void onLikeCountClick(MotionEvent event) {
            // Only the release of a touch, or a call with no event, is handled, so one tap does
            // not start a request on both press and release.
            if (event != null && event.getAction() != MotionEvent.ACTION_UP) return;
            if (mListener != null) {
                if (isRequesting) {
                    Toast.makeText(App.app(), "请稍候再试，正在提交...", Toast.LENGTH_SHORT).show();
                    return;
                }
                mModel.IsLike = !mModel.IsLike;
                // The count moves with the new state, so an unliked remark with 5 likes becomes
                // liked with 6.
                mModel.LikeCount += (mModel.IsLike ? 1 : -1);
                $(R.id.item_comment_like_count).text("" + mModel.LikeCount);
                mShineButton.setClickable(false);
                isRequesting = true;
                // The remark is captured because the row may be rebound to another item before the
                // request returns, and mModel would then point elsewhere.
                final Remark model = mModel;
                $.task().builder(this).load(() -> {
                    Thread.sleep(1000);
                    // 1 = like, 2 = unlike
                    int flag = model.IsLike ? 1 : 2;
                    return $.requireBody($.service3.likeOrUnlike(model.Id, type, flag).execute()).verify();
                }).loadSuccess(result -> {
                    if (result.msg != null) $.toaster().toast(result.msg);
                }).exception(e -> {
                    model.IsLike = !model.IsLike;
                    model.LikeCount += (!model.IsLike ? -1 : 1);
                    // When the row now shows a different remark, only the captured model is
                    // reverted, so the new remark's views are not overwritten.
                    if (mModel == model) {
                        mShineButton.setChecked(model.IsLike, false);
                        $(R.id.item_comment_like_count).text("" + model.LikeCount);
                    }
                    Toast.makeText(App.app(), $.error().message(e, "点赞失败"), Toast.LENGTH_SHORT).show();
                }).fina11y(() -> {
                    // Runs after success or failure and makes the button tappable again.
                    isRequesting = false;
                    mShineButton.setClickable(true);
                }).post();
            }
        }
    }

    /**
     * Only whether this listener is non-null is checked before a like is handled.
     */
    public interface PagerListener {
        void notifyDataSetChanged();
    }
}
