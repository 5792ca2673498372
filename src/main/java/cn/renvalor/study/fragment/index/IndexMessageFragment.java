/*
 * Puts the message list on the index page's messages tab, where the shared title bar's search item
 * opens the search page. It also offers the same list as a page of its own, titled by an optional
 * keyword.
 */
package cn.renvalor.study.fragment.index;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.home.HomeSearchFragment;
import cn.renvalor.study.fragment.index.message.MessageListFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.message.Message;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

import java.util.List;

/**
 * 消息: the messages tab of the index page. Its search opens HomeSearchFragment in message mode
 * (2), which shows the result in IndexMessageFindFragment.
 */
@BindTitleBarMenu(R.menu.menu_index_find)
public class IndexMessageFragment extends MessageListFragment implements IndexToolbar {

    /**
     * Nothing is set up or undone on a switch, because IndexMainFragment inflates this page's menu
     * from its annotation.
     */
    @Override
    public void onSwitchOver(Toolbar toolbar) {
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.titlebar_search) {
            startFragment(HomeSearchFragment.class, "EXTRA_DATA", 2);
        }
        // Returns false for every item, search included, so no click is reported as handled.
        return false;
    }

    /**
     * My messages as a page of its own, optionally only those matching the keyword in
     * EXTRA_DATA.
     */
    @BindLayout(R.layout.fragment_index_message_find)
    @StatusBarPaddingType(Toolbar.class)
    public static class IndexMessageFindFragment extends MessageListFragment {

        /**
         * Not required, so the page can open without a keyword, and mKeyword then stays null.
         */
        @InjectExtra(value = "EXTRA_DATA", necessary = false)
        private String mKeyword;

        @BindView
        private Toolbar mToolbar;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // A null or empty keyword gives 我的消息. Otherwise the title is 搜索： followed by the
            // keyword, so the keyword "exam" gives 搜索：exam.
            mToolbar.setTitle(TextUtils.isEmpty(mKeyword) ? "我的消息" : "搜索：" + mKeyword);
        }

        @Override
        public List<Message> onTaskLoadList(Paging paging) throws Exception {
            // A null keyword is sent as an empty string, so the request always carries a keyword.
            String keyword = mKeyword == null ? "" : mKeyword;
            return $.requireBody($.service3.listMyMessage(keyword, ServicePage.from(paging)).execute()).parser();
        }
    }
}
