// Stand-in for com.andframe (not served): builds TreeNodes from items and a function giving the children of an item.
package com.andframe.widget.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

    public interface Children<T> {
        /** the children of node, null or empty for a leaf */
        Iterable<? extends T> of(T node);
    }

    protected final Children<T> mChildren;

    public TreeBuilder(Children<T> children) {
        mChildren = children;
    }

    public List<TreeNode<T>> build(List<T> roots, boolean expanded) {
        List<TreeNode<T>> nodes = new ArrayList<>();
        for (T root : roots) nodes.add(build(root, 0, null, expanded));
        return nodes;
    }

    private TreeNode<T> build(T value, int level, TreeNode<T> parent, boolean expanded) {
        TreeNode<T> node = new TreeNode<>(value, level, parent);
        Iterable<? extends T> children = mChildren.of(value);
        if (children != null) {
            for (T child : children) node.children.add(build(child, level + 1, node, expanded));
        }
        node.isExpanded = expanded && !node.isLeaf();
        return node;
    }

    /** the visible nodes: roots and the children of expanded nodes, in tree order */
    public List<TreeNode<T>> visible(List<TreeNode<T>> roots) {
        List<TreeNode<T>> nodes = new ArrayList<>();
        for (TreeNode<T> node : roots) {
            nodes.add(node);
            if (node.isExpanded) nodes.addAll(visible(node.children));
        }
        return nodes;
    }
}
