/*
 * Shows Region records as an expandable tree of item_region rows, taking each node's children from
 * its Next field through the TreeBuilder.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.database.Region;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.tree.SelectTreeItemViewer;
import com.andframe.widget.tree.TreeBuilder;
import com.andframe.widget.tree.TreeViewItemAdapter;

import java.util.List;

public class ListRegionTreeAdapter extends TreeViewItemAdapter<Region> {
    public ListRegionTreeAdapter(List<Region> models) {
        super(models, new TreeBuilder<Region>(region -> region.Next));
    }

    @Override
    protected SelectTreeItemViewer<Region> newTreeViewItem(int viewType) {
        return new RegionItem();
    }

    @Override
    public void onItemClick(int index) {
        // A click is passed to the tree adapter only for a shown node whose Next is non-null; a
        // click on a node with a null Next does nothing here.
        if (mNodeShow.get(index).value.Next != null) {
            super.onItemClick(index);
        }
    }

    @BindLayout(R.layout.item_region)
    public static class RegionItem extends SelectTreeItemViewer<Region> {

        @Override
        protected boolean onBinding(Region model, int position, int level, boolean expanded, SelectListItemViewer.SelectStatus status) {
            $(R.id.lr_title).text(model.Name);
            return false;
        }
    }
}
