/*
 * Shows the news tab: a paged list of NewsItem whose header holds a banner of top stories. The
 * first page comes from the news-home request, which also returns the banner entries kept in
 * mHomeInfo; later pages come from the plain news list request. After each refresh, and when the
 * view is recreated, loadResource fills the banner from mHomeInfo or hides it. Autoplay stops on
 * pause and resumes only when top items exist. A tapped ad opens through the item's own pager; any
 * other item opens a detail page by its id.
 */
package cn.renvalor.study.fragment.index;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListNewsAdapter;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NewsMsgClearEvent;
import cn.renvalor.study.fragment.index.home.HomeSearchFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsHomeInfo;
import cn.renvalor.study.model.service3.news.NewsItem;
import cn.renvalor.study.widget.taurus.TaurusHeader;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.model.Page;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.List;

@BindTitleBarMenu(R.menu.menu_index_find)
@BindLayout(R.layout.fragment_index_news)
@ItemsHeader(R.id.fin_header_lyt)
@StatusBarPadding
public class IndexNewsFragment extends ApItemsFragment<NewsItem> implements IndexToolbar {
    @BindView
    private Banner mBanner;

    private NewsHomeInfo mHomeInfo;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Each banner slide stays for 3000 ms.
        mBanner.setDelayTime(3000);
        mBanner.setBannerAnimation(Transformer.Stack);
        //设置图片加载器
        mBanner.setImageLoader(new BannerAdapter());
        //设置banner样式
        mBanner.setBannerStyle(5);
        // Banner positions index mHomeInfo.Tops, the same list loadResource built the images from,
        // so a tap maps to its story.
        mBanner.setOnBannerListener(position -> mHomeInfo.Tops.get(position).startPager(this));
        // mHomeInfo outlives the view, so a recreated view refills the banner from it after the
        // banner setup.
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
    }

    @Override
    protected void onSwitchOver(int index) {
        super.onSwitchOver(index);
        // Auto-refresh happens only when unread news exists and index is above zero. The clear
        // event is posted on every switch-over.
        if (App.app().getMessageCount().NewsMsgCount > 0 && index > 0) {
            mRefreshLayoutManager.autoRefresh();
        }
        postEvent(new NewsMsgClearEvent());
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay resumes only when there are top items; with none, loadResource has already
        // hidden the banner.
        if (mHomeInfo != null && mHomeInfo.Tops != null && mHomeInfo.Tops.size() > 0) {
            mBanner.startAutoPlay();
        }
    }

    private void loadResource(NewsHomeInfo homeInfo) {
        // Images and titles come from one list in the same order, so each title stays matched to
        // its image.
        if (homeInfo.Tops != null && homeInfo.Tops.size() > 0) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setImages($.query(homeInfo.Tops).map(item -> item.HeadUrl).toList());
            mBanner.setBannerTitles($.query(homeInfo.Tops).map(item -> item.Title).toList());
            mBanner.start();
        } else {
            mBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemsViewerAdapter<NewsItem> newAdapter(Context context, List<NewsItem> data) {
        return mAdapter = new ListNewsAdapter(data);
    }

    @Override
    public List<NewsItem> onTaskLoadList(Paging paging) throws Exception {
        // Later pages (pageStart above 0) come from the list request and leave mHomeInfo
        // untouched.
        if (paging != null && paging.pageStart() > 0) {
            return $.requireBody($.service3.listNews("", ServicePage.from(paging)).execute()).parser();
        }
        if (paging == null) {
            // A null paging becomes Page(50, 0), so the home request always receives paging.
            paging = new Page(50, 0);
        }
        NewsHomeInfo homeInfo = $.requireBody($.service3.getNewsHomeInfo(ServicePage.from(paging)).execute()).parser();
        // mHomeInfo is replaced on the first load or on a request starting at 0, which is the data
        // the banner is refilled from.
        if (mHomeInfo == null || paging.pageStart() == 0) {
            mHomeInfo = homeInfo;
        }
        return homeInfo.NewsList;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<NewsItem> list) {
        super.onTaskLoadedRefresh(task, list);
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
    }

    @Override
    public RefreshLayoutManager<?> newRefreshLayoutManager(Context context) {
        ApRefreshLayoutManager layoutManager = new ApRefreshLayoutManager(context);
        // The list uses a TaurusHeader as its pull-to-refresh header, with the primary and white
        // colours.
        layoutManager.getLayout().setRefreshHeader(new TaurusHeader(context));
        layoutManager.getLayout().setPrimaryColorsId(com.andframe.R.color.colorPrimary, com.andframe.R.color.white);
        return layoutManager;
    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        // While this tab is active, the toolbar's action menu items are narrowed to width 35.
        $.query(toolbar).query(ActionMenuItemView.class).width(35f);
    }

    @Override
    public void onItemClick(NewsItem item, int position) {
        if (item.IsAd) {
            item.startPager(this);
        } else {
            startFragment(NewsDetailFragment.class, "EXTRA_DATA", item.Id);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.titlebar_search) {
            startFragment(HomeSearchFragment.class, "EXTRA_DATA", 5);
        }
        // Only the search item opens search, passing 5 as EXTRA_DATA. Returning false reports
        // every item as not consumed.
        return false;
    }
}
