/*
 * Lists group rankings, with each row showing the title, memo and stacked member avatars.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupRank;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.szysky.customize.siv.SImageView;

import java.util.List;

public class ListGroupRankAdapter extends ListItemAdapter<GroupRank> {
    public ListGroupRankAdapter(List<GroupRank> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupRank> newItemViewer(int type) {
        return new GroupRankItem();
    }

    @BindLayout(R.layout.item_group_rank)
    public static class GroupRankItem extends ListItemViewer<GroupRank> {

        @BindView
        private SImageView imageView;

        @Override
        public void onBinding(GroupRank item, int position) {
            $(R.id.lgr_title).text(item.Title);
            $(R.id.lgr_assistant).text(item.Memo);
            // A null HeadUrls becomes an empty array, so a reused row does not keep the previous
            // ranking's avatars.
            if (item.HeadUrls != null) {
                imageView.setImageUrls(item.HeadUrls.toArray(new String[0]));
            } else {
                imageView.setImageUrls(new String[0]);
            }
        }
    }
}
