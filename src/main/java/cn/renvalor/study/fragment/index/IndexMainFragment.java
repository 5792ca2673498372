/*
 * Creates the four index pages once in the child fragment manager and keeps them hidden, then lets
 * a tab bar choose which one shows and points the shared title bar at it. onViewCreated must fill
 * mPages before its closing onTabSelect(0). After that, mPages and mIndex are read and changed
 * only by onTabSelect. Three event handlers keep the news tab badge in step with the message
 * count, and the clear event also sets the stored count to zero.
 */
package cn.renvalor.study.fragment.index;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NewsMsgClearEvent;
import cn.renvalor.study.event.NewsMsgCountEvent;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lib.umeng.event.NewNewsMsgEvent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The index page: the tab pages (home, news, messages, mine) above a tab bar, under one shared
 * title bar. A shown page gets the title bar: its @BindTitleBarMenu menu, its menu clicks and
 * the IndexToolbar switch calls. Pages are hidden, not removed, so each keeps its state.
 */
@BindLayout(R.layout.fragment_index_main)
@StatusBarPaddingType(Toolbar.class)
public class IndexMainFragment extends ApFragment implements OnTabSelectListener {

    /**
     * The order must match newPage and the tab positions. Each title is also the fragment tag used
     * to find pages again, so the titles must stay distinct.
     */
    private static final String[] TITLES = {"首页", "资讯", "消息", "我的"};
    /**
     * The position of 资讯 in TITLES, where the news badge is drawn.
     */
    private static final int TAB_NEWS = 1;

    @BindView
    private Toolbar mToolbar;
    @BindView
    private CommonTabLayout mTabLayout;

    /**
     * One slot per title, filled by onViewCreated and read by index in onTabSelect.
     */
    private final Fragment[] mPages = new Fragment[TITLES.length];
    /**
     * -1 means no page is shown yet. No tab index equals it, so the first onTabSelect passes the
     * guard and has nothing to hide.
     */
    private int mIndex = -1;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Pages kept by the child manager (after a recreation) are found again by their tags.
        FragmentManager manager = getChildFragmentManager();
        // All adds and hides go into one transaction, so every page gets the same treatment.
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TITLES.length; i++) {
            Fragment page = manager.findFragmentByTag(TITLES[i]);
            // No page was kept under this tag, so a new page is made and added.
            if (page == null) {
                page = newPage(i);
                transaction.add(R.id.index_frame, page, TITLES[i]);
            }
            // Each page, new or found again, starts hidden, so only onTabSelect decides which one
            // shows.
            transaction.hide(page);
            mPages[i] = page;
        }
        // commitNow applies the transaction at once, so the pages in mPages are attached before
        // onTabSelect(0) commits its show.
        transaction.commitNow();

        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : TITLES) {
            tabs.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return title;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        // Tabs are added in TITLES order, so a tab's position is the index of its page in mPages.
        mTabLayout.setTabData(tabs);
        mTabLayout.setOnTabSelectListener(this);
        // Sets the badge from the stored count before any count event arrives.
        showNewsBadge(App.app().getMessageCount().NewsMsgCount);
        // Shows the home page. mIndex is still -1 here, so the guard lets the call through.
        onTabSelect(0);
    }

    /**
     * Maps a tab index to a new page. Any index other than 0 to 2 gives the mine page, for example
     * 3.
     */
    private static Fragment newPage(int index) {
        switch (index) {
            case 0:
                return new IndexHomeFragment();
            case 1:
                return new IndexNewsFragment();
            case 2:
                return new IndexMessageFragment();
            default:
                return new IndexMineFragment();
        }
    }

    @Override
    public void onTabSelect(int index) {
        // Reselecting, or a repeated call from code, returns early, so the menu is not rebuilt and
        // onSwitchOver is not called twice.
        if (index == mIndex) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            Fragment leaving = mPages[mIndex];
            transaction.hide(leaving);
            // The leaving page hears onSwitchLeave before its menu items and click listener are
            // taken away.
            if (leaving instanceof IndexToolbar) {
                ((IndexToolbar) leaving).onSwitchLeave(mToolbar);
            }
        }
        Fragment page = mPages[index];
        mIndex = index;
        // Keeps the tab bar in step when the switch comes from code rather than a tap.
        mTabLayout.setCurrentTab(index);
        mToolbar.setTitle(TITLES[index]);
        // Removes the previous page's items before the new page's menu is inflated.
        mToolbar.getMenu().clear();
        // The menu comes from the page's runtime class, for example R.menu.menu_index_find on
        // IndexMessageFragment.
        BindTitleBarMenu menu = page.getClass().getAnnotation(BindTitleBarMenu.class);
        if (menu != null) {
            mToolbar.inflateMenu(menu.value());
        }
        if (page instanceof IndexToolbar) {
            mToolbar.setOnMenuItemClickListener((IndexToolbar) page);
            ((IndexToolbar) page).onSwitchOver(mToolbar);
        } else {
            // Pages that do not implement IndexToolbar get no listener, so clicks never reach a
            // hidden page.
            mToolbar.setOnMenuItemClickListener(null);
        }
        // A plain commit applies the show later, after the title bar has already switched.
        transaction.show(page).commit();
    }

    @Override
    public void onTabReselect(int index) {
    }

    /**
     * A count above 0 shows it on the news tab, for example 3. A count of 0 or less hides the
     * badge.
     */
    private void showNewsBadge(int count) {
        if (count > 0) {
            mTabLayout.showMsg(TAB_NEWS, count);
        } else {
            mTabLayout.hideMsg(TAB_NEWS);
        }
    }

    /**
     * MAIN thread mode, because the badge is a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewsMsgCountEvent event) {
        showNewsBadge(event.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewNewsMsgEvent event) {
        showNewsBadge(event.count.NewsMsgCount);
    }

    /**
     * The news page was shown: its unread count is spent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewsMsgClearEvent event) {
        // Sets the stored news count to 0 in place and hands the same object back.
        App.app().updateMessageCount(count -> {
            count.NewsMsgCount = 0;
            return count;
        });
        // Hides the badge right away rather than waiting for a count event.
        showNewsBadge(0);
    }
}
