/*
 * Shows evaluations of group members, one item_group_member_evaluate row per GroupMemberEvaluate.
 * Each binding fills grade, type, time, text and evaluator, and shows the voice strip and
 * attachment grid only when the item has voices or attachments. It labels the linked resource with
 * a video or document icon and tints the grade badge by its value. The badge view is looked up in
 * onViewCreated and reused by every binding.
 */
package cn.renvalor.study.adapter;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupMemberEvaluate;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;

import java.util.List;

public class ListGroupMemberEvaluateAdapter extends ListItemAdapter<GroupMemberEvaluate> {

    public ListGroupMemberEvaluateAdapter(List<GroupMemberEvaluate> data) {
        super(data);
    }

    @Override
    public ItemViewer<GroupMemberEvaluate> newItemViewer(int viewtype) {
        return new GroupMemberEvaluateItem();
    }

    @BindLayout(R.layout.item_group_member_evaluate)
    public static class GroupMemberEvaluateItem extends ListItemViewer<GroupMemberEvaluate> {

        @BindView
        private RoundTextView mRoundTextView;
        @BindView
        private NineSquareView mNineGridView;
        @BindView
        private VoiceButtons mVoices;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The grade badge is fetched as a RoundTextView so that binding can recolour its
            // background through the delegate.
            mRoundTextView = (RoundTextView) $(R.id.lgme_grade).view();
        }

        @Override
        public void onBinding(GroupMemberEvaluate item, int position) {
            // The attachment list is computed once and reused for both visibility checks on the
            // grid.
            List<String> attaches = item.attaches();
            $(R.id.lgme_grade).text(item.Grade);
            $(R.id.lgme_type).text(item.EvaluateType);
            $(R.id.lgme_assistant).text(item.EvaluateTime);
            // A null or empty Evaluate hides the description line.
            $(R.id.lgme_description).text(item.Evaluate).gone(TextUtils.isEmpty(item.Evaluate));
            $(R.id.lgme_avatar).avatar(item.EvaluateUserInfo.HeadUrl);
            $(R.id.lgme_title).text(item.EvaluateUserInfo.UserName);
            $(R.id.lgme_nine_grid).visible(attaches.size() > 0);
            $(mVoices).visible(item.hasVoices());
            if (item.hasVoices()) {
                // Voices are passed only when the item has them; otherwise the strip is just
                // hidden.
                mVoices.setVoices(item.VoiceList);
            }
            // The grid is attached on every binding, even with no attachments, and then hidden
            // when the list is empty.
            mNineGridView.attach(item);
            $(mNineGridView).gone(attaches.isEmpty());
            // The resource label appears only with a non-empty ResName. The icon is set in both
            // branches below, so a recycled row always takes the current item's icon.
            $(R.id.lgme_resource).visible(!TextUtils.isEmpty(item.ResName)).text("%s", item.ResName);
            if (item.isVideoResource()) {
                $(R.id.lgme_resource).drawableLeft(R.drawable.ic_item_resource_movies_24dp);
            } else {
                $(R.id.lgme_resource).drawableLeft(R.drawable.ic_item_resource_document_24dp);
            }
            // A grade of 中 gets an orange badge and any other grade gets the primary colour.
            // Because the literal is the receiver of equals, a null Grade takes the primary colour
            // instead of throwing.
            if ("中".equals(item.Grade)) {
                mRoundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorOrange));
            } else {
                mRoundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
            }
        }
    }
}
