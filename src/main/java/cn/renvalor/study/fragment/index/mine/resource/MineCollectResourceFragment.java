/*
 * Lists the user's collected resources page by page through ListResourceFoundAdapter, filtered by
 * the text last searched in the title search bar. A search click copies the bar's text into
 * mQueryText and refreshes, and tapping an item opens it through its own startPager.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResourceFoundAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_collect_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineCollectResourceFragment extends ApItemsFragment<ItemResourceFound> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    /**
     * Null until the first search, so the first load calls listMyCollect with a null filter.
     */
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public void onItemClick(ItemResourceFound entity, int pos) {
        entity.startPager(this);
    }

    @Override
    public List<ItemResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Parses the body taken by requireBody into this page's items, using the current filter
        // and the page built by ServicePage.from.
        return $.requireBody($.service3.listMyCollect(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<ItemResourceFound> newAdapter(Context context, List<ItemResourceFound> list) {
        return mAdapter = new ListResourceFoundAdapter(list);
    }
}
