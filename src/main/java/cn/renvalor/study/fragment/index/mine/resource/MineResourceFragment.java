/*
 * Lists all of the user's resources page by page with a null query, and reloads the list on resume
 * once an item has been opened. The toolbar's right image opens MineResourceSearchFragment for a
 * filtered search.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMineResourceAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineResourceFragment extends ApItemsFragment<ItemResourceMine> {

    /**
     * Set on the first item tap and never cleared here, so after one tap every later onResume
     * refreshes the list.
     */
    private boolean clicked = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(com.lib.umeng.R.id.toolbar_right_img).clicked(v -> startFragment(MineResourceSearchFragment.class));
    }

    @Override
    public ItemsViewerAdapter<ItemResourceMine> newAdapter(Context context, List<ItemResourceMine> list) {
        return mAdapter = new ListMineResourceAdapter(list);
    }

    @Override
    public List<ItemResourceMine> onTaskLoadList(Paging paging) throws Exception {
        return $.service3.listMineResource(null, ServicePage.from(paging));
    }

    @Override
    public void onItemClick(ItemResourceMine entity, int pos) {
        entity.startPager(this);
        clicked = true;
    }

    @Override
    public boolean onItemLongClick(ItemResourceMine entity, int pos) {
        // Only in debug builds does a long press open the item, with startPager's extra flag set
        // to true; the press still counts as handled either way.
        if (App.app().isDebug() && entity != null) {
            entity.startPager(this, true);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list after returning from an opened item, so changes made there show up.
        if (clicked) {
            onRefresh();
        }
    }
}
