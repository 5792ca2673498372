/*
 * Shows resources found for a keyword, loading each page from service3.listFindResource with the
 * current query and showing an empty message when nothing matches. With an incoming keyword it
 * fills the search bar and loads right away; otherwise it skips the first load and prompts for a
 * keyword. New searches update mQueryText and refresh. A ResourceBoughtEvent also triggers a
 * refresh on the main thread.
 */
package cn.renvalor.study.fragment.index.home;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResourceFoundAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.item.ItemResourceFound;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_find_search_result)
@StatusEmpty(message = "没有符合条件的数据")
@StatusBarPaddingType(Toolbar.class)
public class HomeSearchResultFragment extends ApItemsFragment<ItemResourceFound> {

    /**
     * Defaults to empty so a start without a keyword takes the prompt branch; each search click
     * replaces it.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            $(R.id.toolbar_search_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Switched off before super.onViewCreated so no load runs with an empty query;
            // showError asks for a keyword instead.
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        mSearchLayout.setOnSearchClickListener(view -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<ItemResourceFound> newAdapter(Context context, List<ItemResourceFound> data) {
        return mAdapter = new ListResourceFoundAdapter(data);
    }

    @Override
    public List<ItemResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the other loaders, this one returns the service result directly without
        // unwrapping a response body.
        return $.service3.listFindResource(mQueryText, ServicePage.from(paging));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        showProgress();
        onRefresh();
    }

    @Override
    public void onItemClick(ItemResourceFound item, int position) {
        // A null item is ignored, so tapping such a row opens nothing.
        if (item != null) {
            item.startPager(this);
        }
    }
    
}
