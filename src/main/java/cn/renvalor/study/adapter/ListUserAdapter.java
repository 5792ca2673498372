/*
 * Lists share users in a selection list that enters select mode in its constructor and never
 * leaves it. Each row shows the user's name, with its checked state following the selection, and
 * the memo in full-width brackets.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.user.ShareUser;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.widget.select.SelectListItemAdapter;
import com.andframe.widget.select.SelectListItemViewer;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

public class ListUserAdapter extends SelectListItemAdapter<ShareUser> {


    public ListUserAdapter(List<ShareUser> items) {
        super(items);
        // Select mode starts here, and closeSelectMode below refuses to end it.
        beginSelectMode();
    }

    @Override
    protected SelectListItemViewer<ShareUser> newSelectItem(int position) {
        return new ShareUserItem();
    }

    @Override
    public boolean closeSelectMode() {
        return false;
    }

    @BindLayout(R.layout.item_user)
    public static class ShareUserItem extends SelectListItemViewer<ShareUser> {
        @BindView
        NineGridView mNineGridView;

        public ShareUserItem() {
            mSelectDisplay = 0;
        }

        @Override
        protected boolean onBinding(ShareUser item, int index, SelectStatus checked) {
            // The memo is wrapped in full-width brackets, so a memo of "abc" shows as "（abc）".
            $(R.id.lu_phone).text("（%s）", item.Memo);
            // The name view's checked state is true only when the row is SELECTED.
            $(R.id.lu_name).text(item.UserName).checked(checked == SelectStatus.SELECTED);
            return true;
        }
    }
}
