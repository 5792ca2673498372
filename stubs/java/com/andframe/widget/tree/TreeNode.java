// Stand-in for com.andframe (not served): a node of a TreeViewItemAdapter.
package com.andframe.widget.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {
    public T value;
    /** depth, 0 for a root */
    public int level;
    public boolean isExpanded;
    public TreeNode<T> parent;
    public final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T value, int level, TreeNode<T> parent) {
        this.value = value;
        this.level = level;
        this.parent = parent;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }
}
