/*
 * Searches news by keyword and lists the results. A query passed in as an extra loads at once;
 * with no query, loading is held back and a prompt asks the user to search. Each search click
 * stores the typed text in mQueryText and refreshes, so onTaskLoadList always pages with the
 * latest query. Tapping a result opens NewsDetailFragment for that item's Id.
 */
package cn.renvalor.study.fragment.index.news;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNewsAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsItem;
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
@StatusEmpty(message = "没有符合条件的数据")
@StatusBarPaddingType(Toolbar.class)
public class NewsSearchResultFragment extends ApItemsFragment<NewsItem> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Optional query; NewsDetailFragment fills it with a tapped keyword.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DATA")
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        // The query text is set before super.onViewCreated, so the first automatic load uses it.
        if (!TextUtils.isEmpty(mQueryText)) {
            $(R.id.toolbar_search_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
        } else {
            // 设置不默认加载任务
            mHelper.setLoadTaskOnViewCreated(false);
            super.onViewCreated();
            showError("请输入关键字搜索");
        }
        // The new text is stored before onRefresh, because onTaskLoadList reads mQueryText when it
        // runs.
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public ItemsViewerAdapter<NewsItem> newAdapter(Context context, List<NewsItem> items) {
        return mAdapter = new ListNewsAdapter(items);
    }

    @Override
    public List<NewsItem> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listNews(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onItemClick(NewsItem data, int position) {
        // The item Id becomes EXTRA_DATA, which NewsDetailFragment reads as its mMessageId.
        startFragment(NewsDetailFragment.class, "EXTRA_DATA", data.Id);
    }
}
