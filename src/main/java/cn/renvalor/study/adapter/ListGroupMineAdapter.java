/*
 * Lists the user's groups. Each row shows name, type, manager, a status label, member count,
 * stacked member avatars and a badge with the number of new messages. onViewCreated creates the
 * badge once on the view returned after the avatar image, and onBinding updates that badge and the
 * rest of the row on every bind.
 */
package cn.renvalor.study.adapter;

import android.view.View;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupMineItem;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;
import com.szysky.customize.siv.SImageView;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class ListGroupMineAdapter extends ListItemAdapter<GroupMineItem> {
    public ListGroupMineAdapter(List<GroupMineItem> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupMineItem> newItemViewer(int type) {
        return new MineGroupItem();
    }

    @BindLayout(R.layout.item_group_find)
    public static class MineGroupItem extends ListItemViewer<GroupMineItem> {


        private Badge mBadge;

        @BindView
        private SImageView imageView;

        @BindView(R.id.lg_join)
        private RoundTextView status;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The badge is attached only if this view exists, and it starts at 0.
            View view = $(imageView).toNext().view();
            if(view != null){
                mBadge = new QBadgeView(getContext()).bindTarget(view).setBadgeNumber(0);
            }
        }

        @Override
        public void onBinding(GroupMineItem item, int position) {
            // When there are new messages, the title gets a right margin of 30, which keeps room
            // next to it. Otherwise the margin is 0.
            $(R.id.lg_title).text(item.Name).marginRight(item.NewMsgCount > 0 ? 30f:0f);
            $(R.id.lg_type).text(item.GroupTypeName);
            $(R.id.lg_assistant).text(item.Manager);
            $(R.id.lg_join).textGoneIfEmpty(item.DoingName);
            $(R.id.lg_status).html("<font color='#%s'>%d</font> 人",com.valnora.R.color.colorOrange,item.MemberCount);

            // The status background is dark blue only when DoingName exactly equals the
            // in-progress label. Any other value, including null, gives light gray. The
            // constant-first equals avoids a null check.
            if("进行中".equals(item.DoingName)){
                status.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(),com.valnora.R.color.colorBlueDark));
            }else {
                status.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(),com.valnora.R.color.gray_light));
            }
            // The badge count is refreshed on every bind, so a reused row shows this group's
            // count.
            mBadge.setBadgeNumber(item.NewMsgCount);
            // A null HeadUrls passes an empty array, which clears avatars left from the row's
            // previous group.
            if (item.HeadUrls != null) {
                imageView.setImageUrls(item.HeadUrls.toArray(new String[0]));
            } else {
                imageView.setImageUrls(new String[0]);
            }
        }
    }
}
