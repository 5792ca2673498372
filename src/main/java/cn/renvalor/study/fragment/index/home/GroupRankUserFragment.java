/*
 * Shows the users in a single group ranking. The ranking is passed in as a required extra; its
 * Title names the toolbar and its Id keys service3.getRankInfo. Each row shows avatar, rank
 * number, name and the Memo text in the score slot. The badge behind each row is colored by its
 * list position.
 */
package cn.renvalor.study.fragment.index.home;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.group.GroupRankUser;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;

@BindLayout(R.layout.fragment_group_rank_user)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupRankUserFragment extends ApItemsFragment<GroupRankUser> {

    @BindView
    private Toolbar mToolbar;
    /**
     * Required extra: onViewCreated reads its Title and every load reads its Id.
     */
    @InjectExtra("EXTRA_DATA")
    private GroupRank mGroupRank;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mGroupRank.Title);
    }

    @Override
    public List<GroupRankUser> onTaskLoadList(Paging paging) throws Exception {
        // The whole list comes from one call keyed only by the ranking Id; the paging argument is
        // not passed to the service.
        return (List) ((ApiResult) $.service3.getRankInfo(mGroupRank.Id).execute().body()).parser();
    }

    @Override
    public ItemViewer<GroupRankUser> newItemViewer(int viewType) {
        return new ListItemViewer<GroupRankUser>(R.layout.fragment_group_rank_user_item) {
            // Bound inside each row viewer, so each row holds its own badge view, which is
            // recolored on every bind.
            @BindView
            private RoundTextView mRoundTextView;

            @Override
            public void onBinding(GroupRankUser item, int position) {
                query(R.id.rank_item_avatar).avatar(item.HeadUrl);
                query(R.id.rank_item_index).text(item.RankNo);
                query(R.id.rank_item_name).text(item.Name);
                query(R.id.rank_item_score).text(item.Memo);

                // the top three ranks get their own badge colors
                int color;
                // Color follows the adapter position, not RankNo: position 0 gets red, 1 orange, 2
                // green, and 3 onward gray, so the fifth row at position 4 is gray.
                if (position == 0) {
                    color = com.valnora.R.color.colorRed;
                } else if (position == 1) {
                    color = com.valnora.R.color.colorOrange;
                } else if (position == 2) {
                    color = com.valnora.R.color.colorGreen;
                } else {
                    color = com.valnora.R.color.gray_light;
                }
                // Applied on every bind, including the gray case, so a recycled row that once held
                // a top-three color is reset.
                mRoundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), color));
            }
        };
    }

}
