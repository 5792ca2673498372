// Stand-in for com.andframe (not served): a select adapter over a tree; the rows are the visible nodes, a click expands or collapses.
package com.andframe.widget.tree;

import android.view.View;
import android.widget.AdapterView;

import com.andframe.adapter.AbstractListAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.widget.select.SelectListItemViewer.SelectStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Its rows come from newTreeViewItem; it has no newItemViewer (subclasses nested in a pager call the pager's).
 * The items of the List are the roots.
 */
public abstract class TreeViewItemAdapter<T> extends AbstractListAdapter<T> implements AdapterView.OnItemClickListener {

    protected final TreeBuilder<T> mBuilder;
    /** whether nodes start expanded */
    protected final boolean mExpanded;
    protected List<TreeNode<T>> mNodeRoots;
    /** the visible nodes, one per row */
    protected List<TreeNode<T>> mNodeShow;
    protected boolean mIsSingle = false;
    protected boolean mIsSelectMode = false;
    protected final List<T> mSelected = new ArrayList<>();

    public TreeViewItemAdapter(List<T> list, TreeBuilder<T> builder) {
        this(list, builder, false);
    }

    public TreeViewItemAdapter(List<T> list, TreeBuilder<T> builder, boolean expanded) {
        super(list);
        mBuilder = builder;
        mExpanded = expanded;
        mNodeRoots = builder.build(mltArray, expanded);
        mNodeShow = builder.visible(mNodeRoots);
    }

    protected abstract SelectTreeItemViewer<T> newTreeViewItem(int viewType);

    @Override
    protected ItemViewer<T> createItemViewer(int viewType) {
        return newTreeViewItem(viewType);
    }

    public TreeNode<T> getNode(int position) {
        return mNodeShow.get(position);
    }

    /** the item of a visible row */
    @Override
    public T get(int position) {
        return mNodeShow.get(position).value;
    }

    @Override
    public int getItemCount() {
        return mNodeShow.size();
    }

    @Override
    public void set(List<T> list) {
        mltArray = list == null ? new ArrayList<>() : list;
        mNodeRoots = mBuilder.build(mltArray, mExpanded);
        mNodeShow = mBuilder.visible(mNodeRoots);
        notifyDataSetChanged();
    }

    //<editor-fold desc="selection (leaf rows, in select mode)">
    public void setSingle(boolean single) {
        mIsSingle = single;
    }

    public void beginSelectMode() {
        mIsSelectMode = true;
        notifyDataSetChanged();
    }

    /** @return true if select mode was on and is now closed */
    public boolean closeSelectMode() {
        if (!mIsSelectMode) return false;
        mIsSelectMode = false;
        mSelected.clear();
        notifyDataSetChanged();
        return true;
    }

    protected boolean isCanSelect(T item, int index) {
        return true;
    }

    public List<T> peekSelectedItems() {
        return new ArrayList<>(mSelected);
    }
    //</editor-fold>

    /** A node with children expands or collapses; a leaf is selected (in select mode). */
    public void onItemClick(int index) {
        if (index < 0 || index >= mNodeShow.size()) return;
        TreeNode<T> node = mNodeShow.get(index);
        if (!node.isLeaf()) {
            node.isExpanded = !node.isExpanded;
            mNodeShow = mBuilder.visible(mNodeRoots);
        } else if (mIsSelectMode && isCanSelect(node.value, index)) {
            if (mSelected.contains(node.value)) {
                if (!mIsSingle) mSelected.remove(node.value);
            } else {
                if (mIsSingle) mSelected.clear();
                mSelected.add(node.value);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindingItem(View view, ItemViewer<T> viewer, int index) {
        if (viewer instanceof SelectTreeItemViewer) {
            SelectTreeItemViewer<T> item = (SelectTreeItemViewer<T>) viewer;
            item.setTreeNode(mNodeShow.get(index));
            item.setSelectStatus(!mIsSelectMode ? SelectStatus.NONE
                    : mSelected.contains(get(index)) ? SelectStatus.SELECTED : SelectStatus.UNSELECT);
        }
        super.bindingItem(view, viewer, index);
    }
}
