/*
 * Shows pack items as an expandable tree. The roots are the given items with Level at most 2, and
 * children come from each item's getNext. TreeItem styles each row by tree depth: depth 0 gets a
 * title colour and a darker background than deeper rows.
 */
package cn.renvalor.study.adapter;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.pack.PackTreeItem;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.tree.SelectTreeItemViewer;
import com.andframe.widget.tree.TreeBuilder;
import com.andframe.widget.tree.TreeViewItemAdapter;
import com.valnora.$;
import com.flyco.roundview.RoundFrameLayout;

import java.util.List;

public class ListResourcePackTreeAdapter extends TreeViewItemAdapter<PackTreeItem> {

    public ListResourcePackTreeAdapter(List<PackTreeItem> packs) {
        super(getList(packs), getTreeBuilder(packs), true);
    }

    private static List<PackTreeItem> getList(List<PackTreeItem> packs) {
        // Items deeper than Level 2 are dropped from the roots; for example, Levels 1, 2 and 3
        // keep only 1 and 2, and deeper items appear only by expanding their parents.
        return $.query(packs).remove(c -> c.Level > 2).toList();
    }

    private static TreeBuilder<PackTreeItem> getTreeBuilder(List<PackTreeItem> packs) {
        return new TreeBuilder<>(PackTreeItem::getNext);
    }

    @Override
    public SelectTreeItemViewer<PackTreeItem> newTreeViewItem(int position) {
        return new TreeItem();
    }

    @BindLayout(R.layout.fragment_detail_pack_item_tree)
    public static class TreeItem extends SelectTreeItemViewer<PackTreeItem> {
        @BindView
        private RoundFrameLayout mDoc;

        @Override
        protected boolean onBinding(PackTreeItem bean, int index, int level, boolean isExpand, SelectListItemViewer.SelectStatus checked) {
            // level is the row's depth in the tree, not bean.Level. Roots use the title colour and
            // every deeper row uses the assistant colour.
            $(R.id.course_pack_tree_name).text(bean.Name).textColorId(level == 0 ? com.valnora.R.color.colorTextTitle : com.valnora.R.color.colorTextAssistant);
            // The background is tinted only when the layout bound an mDoc view.
            if (mDoc != null) {
                mDoc.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), level == 0 ? com.valnora.R.color.colorGrayLight : com.valnora.R.color.colorGrayWhite));
            }
            return false;
        }
    }

}
