/*
 * Lets the user choose which school department (a `Company`) the app is bound to, and can skip the
 * choice entirely when the server's answer already names one. `start` fetches the company list
 * first. It binds the matching entry and reports it to the caller, or falls back to opening this
 * page. On the page, the full list is loaded once into `mItems`, and the organization stored by
 * `Network.loadOrgan` becomes `mCurrent`. `mCurrent` drives where rows are placed, which row shows
 * the "current" marker, whether back is allowed, and how a click is confirmed. A click stores the
 * chosen company through `Network.bindOrgan` and may also log the user out.
 */
package cn.renvalor.study.fragment.app;

import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.widget.InputSearchView;

import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;
import java.util.Locale;

/**
 * 选择学校院系
 */
@BindLayout(R.layout.fragment_app_select_company)
@StatusBarPaddingType(Toolbar.class)
@ItemsHeader(R.id.searchBar)
@ItemsSinglePage
public class AppSelectCompanyFragment extends ApItemsFragment<Company> {

    @BindView
    private Toolbar mToolbar;

    @BindView
    private InputSearchView mInputSearchView;

    private Company mCurrent = null;

    private List<Company> mItems = null;

    /**
     * With a handler, the page opens only when no company in the fetched list has a `BusiOrgId`
     * equal to `result.msg`. With a null handler, the page always opens.
     */
    public static void start(Pager pager, LoadSuccessHandler<Company> onLoadSuccessHandler) {
        if (onLoadSuccessHandler != null) {
            // The wait dialog labelled "加载" stays on `pager` while `listCompany("")` runs.
            $.task().builder().wait(pager, "加载")
                    .load(() -> $.service3.listCompany(""))
                    .loadSuccess(result -> {
                        //本次登录的机构与上次一样，直接成功
                        List<Company> items = result.data;
                        for (Company company : items) {
                            // The match is an exact string comparison between each company's
                            // `BusiOrgId` and the `msg` field of the same result. The first hit
                            // wins and ends the callback, so the picker is not opened.
                            if (TextUtils.equals(company.BusiOrgId, result.msg)) {
                                Network.bindOrgan(company);
                                onLoadSuccessHandler.onSuccess(company);
                                return;
                            }
                        }
                        // Reached when no entry matches, including when the list is empty. The
                        // handler is not called on this path.
                        pager.startPager(AppSelectCompanyFragment.class);
                    }).exception(e -> {
                // Any failure while loading lands here, so the user still gets the manual picker
                // instead of an error.
                pager.startPager(AppSelectCompanyFragment.class);
            });
        } else {
            pager.startPager(AppSelectCompanyFragment.class);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(com.lib.umeng.R.id.toolbar_title).text("选择学校院系");

        // Read once when the view is created. Later filtering, ordering and row markers all
        // compare against this snapshot.
        mCurrent = Network.loadOrgan();

        // The empty-filter branch rebuilds the same order as `onTaskLoadedRefresh`: every company
        // except the current one, then the stored current object inserted at index 0.
        mInputSearchView.setInputlistener(filter -> {
            if (TextUtils.isEmpty(filter)) {
                List<Company> query = $.query(mItems).where(it -> mCurrent == null || !TextUtils.equals(it.BusiOrgId, mCurrent.BusiOrgId))
                        .toList();
                mAdapter.refresh(query);
                if (mCurrent != null) {
                    mAdapter.add(0, mCurrent);
                }
            } else {
                // A non-empty filter keeps companies whose `Name`, `OrgName` or `LogoPath`
                // contains the text. The match is case-sensitive, and the current company is not
                // moved to the top here.
                List<Company> filter1 = $.query(mItems)
                        .where(it -> it.Name.contains(filter)
                                || it.OrgName.contains(filter)
                                || it.LogoPath.contains(filter))
                        .toList();
                mAdapter.refresh(filter1);
            }
        });

        // With no bound organization there is no navigation icon, which matches `onBackPressed`
        // refusing to leave.
        if (mCurrent == null) {
            mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mCurrent == null) {
            $.dialog(this).builder()
                    .title("提示")
                    .message("您必须选择一个学校院系才能登录，请在列表中点击您所在的学校院系。")
            ;
            // Returning true consumes the back press, so the page stays until a company is picked.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<Company> adapter) {
        adapter.setEnableAnimated(false);
    }

    @Override
    public boolean isEmpty(List<Company> items) {
        // Emptiness is judged from the whole loaded list `mItems`, not the items passed in.
        return super.isEmpty(mItems);
    }

    @Override
    public List<Company> onTaskLoadList(Paging paging) throws Exception {
        ApiResult<List<Company>> listCompany = $.service3.listCompany("");
        // Caching the full result in `mItems` gives the search listener the complete set to
        // filter.
        return mItems = listCompany.data;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Company> items) {
        // For example, a loaded list A, B, C with B stored as current becomes B, A, C. The
        // server's copy of B is dropped by `BusiOrgId` and the locally stored `mCurrent` object
        // takes index 0.
        if (mCurrent != null && task.success() && items.size() > 0) {
            items = $.query(items).where(it -> !TextUtils.equals(it.BusiOrgId, mCurrent.BusiOrgId)).toList();
            items.add(0, mCurrent);
        }
        super.onTaskLoadedRefresh(task, items);
    }

    @Override
    public ItemViewer<Company> newItemViewer(int type) {
        return new ListItemViewer<Company>(R.layout.fragment_app_select_company_item) {
            @Override
            public void onBinding(Company company, int position) {
                $(R.id.company_item_name).text(company.Name);
                $(R.id.company_item_detail).text(company.OrgName);
                $(R.id.company_item_avatar).avatar(company.pathSplashLogo());
                // Only the row whose `BusiOrgId` equals the stored current one shows the marker.
                $(R.id.company_item_current).visible(mCurrent != null && TextUtils.equals(mCurrent.BusiOrgId, company.BusiOrgId));
            }
        };
    }

    @Override
    public void onItemClick(Company company, int position) {
        // The stored organization is read again here rather than taken from `mCurrent`.
        Company organ = Network.loadOrgan();
        boolean bLoggedIn = App.app().isUserLoggedIn();
        boolean bMatchCompany = organ != null && TextUtils.equals(company.BusiOrgId, organ.BusiOrgId);
        // A logged-in user picking a different company must confirm, because switching logs them
        // out.
        if (bLoggedIn && !bMatchCompany) {
            String message = String.format(Locale.CHINA, "切换到【%s】会注销回到登录页面，确定要切换吗？", company.Name);
            int red = ContextCompat.getColor(App.app(), com.valnora.R.color.colorRed);
            $.dialog(this).builder()
                    .title("温馨提示")
                    .message(message)
                    .button("取消")
                    .button("切换", red, (dialog, which) -> taskLogoutAndBindCompany(company));
        } else if (organ == null) {
            String message = String.format(Locale.CHINA, "确定要将【%s】作为当前默认的应用名称吗？", company.Name);
            int red = ContextCompat.getColor(App.app(), com.valnora.R.color.colorRed);
            $.dialog(this).builder()
                    .title("温馨提示")
                    .message(message)
                    .button("取消")
                    .button("确定", red, (dialog, which) -> {
                        Network.bindOrgan(company);
                        finish();
                    });
        } else {
            // Remaining cases bind at once: either the user is not logged in while an organization
            // is already bound, or the user picked the same company they are bound to.
            Network.bindOrgan(company);
            finish();
        }
    }

    private void taskLogoutAndBindCompany(Company company) {
        // The new organization is stored before `logout` runs, and the page closes last.
        Network.bindOrgan(company);
        App.app().logout();
        finish();
    }

}
