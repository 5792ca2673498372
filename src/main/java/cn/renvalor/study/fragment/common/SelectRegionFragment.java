/*
 * Lets the user pick a region from a tree list and report it through a RegionSelectedEvent.
 * RegionUtil loads the whole tree once from resources, and later loads reuse it. A tap records the
 * region and forwards the index to the tree adapter. The toolbar submit item posts the event only
 * for a chosen region with no further sub-regions.
 */
package cn.renvalor.study.fragment.common;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.adapter.ListRegionTreeAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.model.database.Region;
import cn.renvalor.study.util.RegionUtil;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_select_region)
@ItemsSinglePage
@StatusContentViewId(R.id.fsr_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class SelectRegionFragment extends ApItemsFragment<Region> {

    @BindView
    private Toolbar mToolbar;

    @BindView
    private RecyclerView mRecyclerView;

    private ListRegionTreeAdapter mAdapter;

    private Region mRegion;

    /**
     * Filled on the first load and returned as the same list afterwards, so a refresh does not
     * rebuild the tree from resources.
     */
    private List<Region> regions = null;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.inflateMenu(R.menu.menu_submit);
        mToolbar.setOnMenuItemClickListener(this::onSubmitClick);
    }

    @Override
    public StatusLayoutManager<?> initStatusLayoutManager(View statusView) {
        // Passes mRecyclerView instead of the statusView argument, so the status layout is built
        // around the list.
        return super.initStatusLayoutManager(mRecyclerView);
    }

    private boolean onSubmitClick(MenuItem item){
        if (mRegion == null){
            toast("请先选择地区");
        }
        else if (mRegion.Next != null && mRegion.Next.size() > 0){
            toast("请选择完整的地区");
        }
        else {
            postEvent(new RegionSelectedEvent(mRegion));
            finish();
        }
        return false;
    }

    @Override
    public List<Region> onTaskLoadList(Paging paging) throws Exception {
        if (regions == null) {
            regions = RegionUtil.allRegion(getResources(), true);
        }
        return regions;
    }

    @Override
    public ItemsViewerAdapter<Region> newAdapter(Context context, List<Region> items) {
        mAdapter = new ListRegionTreeAdapter(items);
        return mAdapter;
    }

    @Override
    public void onItemClick(Region item, int index) {
        mRegion = item;
        // The adapter handles the tapped index itself, while the chosen region's full name is
        // echoed into the fsr_region view.
        mAdapter.onItemClick(index);
        $(R.id.fsr_region).text(mRegion.getFullName());
    }

    @Override
    public boolean setNoMoreData(TaskWithPaging task, List<Region> list) {
        // Returns false whatever the loaded list holds.
        return false;
    }
}
