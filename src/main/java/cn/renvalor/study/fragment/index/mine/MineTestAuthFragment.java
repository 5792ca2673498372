/*
 * Lists exam audit requests, fetched in one call from testGetAuditList, showing the name, phone,
 * class and test name on each row. Tapping a row opens MineTestAuthDetailFragment with that
 * request under EXTRA_DATA. When that page posts ExamineAuthedEvent, the subscriber here calls
 * onRefresh on the main thread so the list is reloaded after a decision.
 */
package cn.renvalor.study.fragment.index.mine;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.examine.ExamineAuthedEvent;
import cn.renvalor.study.model.service3.auth.ExamineAudit;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_test_auth)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class MineTestAuthFragment extends ApItemsFragment<ExamineAudit> {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExamineAuthedEvent event) {
        // Reloads the whole list so it reflects the decision just submitted on the detail page.
        onRefresh();
    }

    @Override
    public List<ExamineAudit> onTaskLoadList(Paging paging) throws Exception {
        // Paging is not used; the full list comes back from a single call.
        return $.service31.testGetAuditList();
    }

    @Override
    public ItemViewer<ExamineAudit> newItemViewer(int type) {
        return new ListItemViewer<ExamineAudit>(R.layout.fragment_mine_test_auth_item) {
            @Override
            public void onBinding(ExamineAudit model, int position) {
                $(R.id.auth_item_name).text(model.Name);
                $(R.id.auth_item_phone).text(model.MobileCode);
                $(R.id.auth_item_class).text(model.ClassName);
                $(R.id.auth_item_assistant).text(model.TestName);
            }
        };
    }

    @Override
    public void onItemClick(ExamineAudit model, int position) {
        // The key must match the @InjectExtra("EXTRA_DATA") field of the detail fragment, or
        // mModel there is not filled.
        startFragment(MineTestAuthDetailFragment.class, "EXTRA_DATA", model);
    }
}
