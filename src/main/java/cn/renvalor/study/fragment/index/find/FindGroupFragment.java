/*
 * Lists resource groups that match a search keyword. Each page is loaded through
 * service3.listGroup with the current query, and tapping a group opens that group's own pager. The
 * query arrives as an optional extra: when present it is shown in the search bar and the first
 * load runs as the view is created. When absent, the initial load is switched off and a prompt
 * appears instead. Pressing search copies the bar's text into mQueryText and refreshes, so every
 * later page request uses the newest keyword.
 */
package cn.renvalor.study.fragment.index.find;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.item.ItemResourceGroup;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_find_group)
@StatusBarPaddingType(Toolbar.class)
public class FindGroupFragment extends ApItemsFragment<ItemResourceGroup> {

    @BindView
    private Toolbar mToolbar;
    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Defaults to empty, so a start with no keyword takes the prompt branch of onViewCreated; it
     * is overwritten on each search click.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        if (!TextUtils.isEmpty(mQueryText)) {
            mToolbar.setTitle("搜索结果");
            $(R.id.toolbar_search_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // Switched off before super.onViewCreated runs, so no fetch starts with an empty
            // keyword; showError then asks the user to type one.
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
    public List<ItemResourceGroup> onTaskLoadList(Paging paging) throws Exception {
        // ServicePage.from converts the framework paging into the service's page form, and
        // requireBody unwraps the response before parser yields the list.
        return $.requireBody($.service3.listGroup(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<ItemResourceGroup> newAdapter(Context context, List<ItemResourceGroup> data) {
        return mAdapter = new ListGroupAdapter(data);
    }

    @Override
    public void onItemClick(ItemResourceGroup item, int position) {
        item.startPager(this);
    }

}
