/*
 * Lists exams whose progress can be watched, loaded in one call from listDynamicTest. Each row
 * shows the title plus batch, room and person counts in orange. Tapping a row opens
 * MineTestDynamicDetailFragment with that item under EXTRA_DATA, where its Id drives the detail
 * load and the periodic refresh.
 */
package cn.renvalor.study.fragment.index.mine;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_test_dynamic)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class MineTestDynamicFragment extends ApItemsFragment<DynamicTestItem> {
    @Override
    public List<DynamicTestItem> onTaskLoadList(Paging paging) throws Exception {
        // Paging is ignored; the whole list is returned at once.
        return $.requireBody($.service3.listDynamicTest().execute()).parser();
    }

    @Override
    public ItemViewer<DynamicTestItem> newItemViewer(int type) {
        return new ListItemViewer<DynamicTestItem>(R.layout.fragment_mine_test_dynamic_item) {
            @Override
            public void onBinding(DynamicTestItem item, int position) {
                $(R.id.dynamic_item_title).text(item.Title);
                // Each count sits in an orange font tag so the numbers stand out from their
                // labels.
                $(R.id.dynamic_item_batch).html("批次：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, item.BatchCount);
                $(R.id.dynamic_item_room).html("考场：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, item.RoomCount);
                $(R.id.dynamic_item_person).html("人数：<font color='#%s'>%d</font>", com.valnora.R.color.colorOrange, item.PersonCount);
            }
        };
    }

    @Override
    public void onItemClick(DynamicTestItem item, int position) {
        // The key must match the @InjectExtra("EXTRA_DATA") field mTestItem in the detail
        // fragment, whose Id selects the data to load.
        startFragment(MineTestDynamicDetailFragment.class, "EXTRA_DATA", item);
    }
}
