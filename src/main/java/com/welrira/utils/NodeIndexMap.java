/*
 * Fills gaps in a sparse node-id mapping, then exposes it as an IndexMapping. Starting from each
 * index in tree.allIndices() at depth 0, it walks the tree top-down and gives every unmapped node
 * the value of its nearest mapped ancestor, changing the given SparseIntArray in place.
 */
package com.welrira.utils;

import android.util.SparseIntArray;

import com.welrira.model.CategoryTree;
import com.welrira.model.TreeNode;

public final class NodeIndexMap extends SparseIntArrayData {

    public NodeIndexMap(SparseIntArray map, CategoryTree tree) {
        super(buildMap(map, tree));
    }

    /**
     * Returns the same SparseIntArray it was given, now with the added entries; nodes with no
     * mapped ancestor stay absent.
     */
    private static SparseIntArray buildMap(SparseIntArray map, CategoryTree tree) {
        for (int rootIndex : tree.allIndices()) {
            mapSubtree(tree, rootIndex, 0, map);
        }
        return map;
    }

    // Nodes without an entry take the value of their nearest mapped ancestor.
    private static void mapSubtree(CategoryTree tree, int rootIndex, int rootDepth, SparseIntArray incompleteMap) {
        TreeNode node = tree.getNode(rootDepth, rootIndex);
        int id = node.id;

        // Existing entries are never overwritten.
        if (incompleteMap.indexOfKey(id) < 0) {
            for (TreeNode parent = node.parent; parent != null; parent = parent.parent) {
                int found = incompleteMap.indexOfKey(parent.id);
                if (found >= 0) {
                    incompleteMap.put(id, incompleteMap.valueAt(found));
                    break;
                }
            }
        }

        // Children are visited after their parent, so a parent filled here is the first ancestor
        // its children find. Example: if only the root maps to 5, its child and grandchild both
        // get 5.
        for (int childIndex : tree.childIndices(rootDepth, rootIndex)) {
            mapSubtree(tree, childIndex, rootDepth + 1, incompleteMap);
        }
    }

}
