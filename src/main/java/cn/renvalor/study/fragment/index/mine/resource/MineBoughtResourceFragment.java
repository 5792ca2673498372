/*
 * Shows the user's bought resources as a paged list drawn by ListResourceBoughtAdapter, where
 * listMyBoughtResource returns each page's items directly for the page built from paging. The
 * toolbar action button opens UserBindModelFragment.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResourceBoughtAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.user.UserBindModelFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.BoughtResource;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_bought_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineBoughtResourceFragment extends ApItemsFragment<BoughtResource> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_action).clicked(v -> startFragment(UserBindModelFragment.class));
    }

    @Override
    public List<BoughtResource> onTaskLoadList(Paging paging) throws Exception {
        return $.service3.listMyBoughtResource(ServicePage.from(paging));
    }

    @Override
    public ItemsViewerAdapter<BoughtResource> newAdapter(Context context, List<BoughtResource> list) {
        // Assigns the inherited mAdapter field as well as returning the adapter, so the field
        // refers to the adapter that shows this list.
        return mAdapter = new ListResourceBoughtAdapter(list);
    }
}
