// Stand-in for com.andframe (not served): a row of a TreeViewItemAdapter, bound with its depth and expansion.
package com.andframe.widget.tree;

import com.andframe.widget.select.SelectListItemViewer;

public abstract class SelectTreeItemViewer<T> extends SelectListItemViewer<T> {

    protected TreeNode<T> mTreeNode;

    public SelectTreeItemViewer() {
    }

    public SelectTreeItemViewer(int layoutId) {
        super(layoutId);
    }

    public void setTreeNode(TreeNode<T> node) {
        mTreeNode = node;
    }

    @Override
    protected boolean onBinding(T model, int index, SelectStatus status) {
        return onBinding(model, index, mTreeNode == null ? 0 : mTreeNode.level, mTreeNode != null && mTreeNode.isExpanded, status);
    }

    /** level: depth in the tree (0 for a root) */
    protected abstract boolean onBinding(T model, int index, int level, boolean isExpanded, SelectStatus status);
}
