/*
 * Searches the user's resources by a query that arrives as EXTRA_DATA or is typed into the search
 * bar, shows the pages through ListMineResourceAdapter, and shows an empty-state message when
 * nothing matches. With a query, the normal load runs when the view is created. Without one, the
 * automatic load is switched off and an error prompt asks for a keyword. Each search click copies
 * the bar's text into mQueryText and refreshes.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMineResourceAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_home_search_result)
@StatusBarPaddingType(Toolbar.class)
@StatusEmpty(message = "没有符合条件的数据")
public class MineResourceSearchResultFragment extends ApItemsFragment<ItemResourceMine> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            // Focuses the search field and fills in the query before super.onViewCreated, so the
            // bar already shows it when loading starts.
            $(R.id.toolbar_search_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Cleared before calling super.onViewCreated so that call does not start a first load
            // with an empty query.
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<ItemResourceMine> newAdapter(Context context, List<ItemResourceMine> list) {
        return mAdapter = new ListMineResourceAdapter(list);
    }

    @Override
    public List<ItemResourceMine> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the unfiltered list, this passes the current query to listMineResource.
        return $.service3.listMineResource(mQueryText, ServicePage.from(paging));
    }

    @Override
    public void onItemClick(ItemResourceMine entity, int pos) {
        entity.startPager(this);
    }
}
