/*
 * Builds an immutable category tree from three parallel arrays of ids, names and parent ids, where
 * -1 marks a root, and groups the nodes by depth. The constructor links parents in repeated
 * passes. buildLevels then fills the per-depth arrays that getNode, allIndices and childIndices
 * address by level and index. toBag writes only the three arrays, and the PropertyBag constructor
 * reads them back, so the node objects are rebuilt on each load.
 */
package com.welrira.model;

import com.welrira.model.storage.PropertyBag;
import com.welrira.util.IntChunkList;

import java.util.HashMap;
import java.util.Map;

public final class CategoryTree implements PropertyBag.PropertyBagProvider {

    /**
     * Has no nodes and no levels, so allIndices returns an empty array and childIndices throws for
     * any level.
     */
    public static final CategoryTree EMPTY = new CategoryTree();

    private final String[] names;

    private final int[] ids;

    private final int[] parents;

    private final transient TreeNode[] nodes;

    /**
     * levels[d] holds the distinct nodes at depth d, with roots at depth 0, in the order their
     * entries appear in the arrays.
     */
    private final transient TreeNode[][] levels;

    private CategoryTree() {
        this(new String[0], new int[0], new int[0]);
    }

    private CategoryTree(String[] names, int[] ids, int[] parents) {

        this.names = names;
        this.ids = ids;
        this.parents = parents;

        Map<Integer, TreeNode> mappedNodes = new HashMap<>();

        final int nodeCount = ids.length;

        // Entries past ids.length in names or parents are ignored, and shorter arrays are
        // rejected.
        if (parents.length < ids.length) {
            throw new IllegalArgumentException();
        }

        if (names.length < ids.length) {
            throw new IllegalArgumentException();
        }

        nodes = new TreeNode[nodeCount];

        // Each pass builds every node whose parent is built by then. For ids {1, 2} with parents
        // {2, -1}, the first pass builds only root 2 and the second builds 1 under it.
        for (boolean redo; ; ) {

            redo = false;
            boolean nodeMissingParent = false;

            for (int i = 0; i < nodeCount; ++i) {

                if (nodes[i] == null) {

                    TreeNode newNode;

                    if (parents[i] == -1) {
                        newNode = new TreeNode(ids[i], names[i]);
                    } else {

                        // With duplicate ids the map keeps the node built last, so children link
                        // to that one.
                        TreeNode parent = mappedNodes.get(parents[i]);

                        if (parent != null) {
                            newNode = new TreeNode(ids[i], names[i], parent);
                        } else {
                            nodeMissingParent = true;
                            continue;
                        }
                    }

                    nodes[i] = newNode;
                    mappedNodes.put(newNode.id, newNode);
                    redo = true;
                }
            }

            // A pass that built nothing while nodes still wait means a parent id is absent or the
            // parents form a cycle, and further passes would never end.
            if (nodeMissingParent && !redo) {
                throw new IllegalStateException();
            } else if (!nodeMissingParent) {
                break;
            }
        }

        levels = buildLevels();
    }

    public CategoryTree(PropertyBag pb) {
        this(pb.getStrings("names"), pb.getInts("ids"), pb.getInts("parents"));
    }

    @Override
    public final PropertyBag toBag() {

        final PropertyBag pb = new PropertyBag();
        pb.putObject("names", names);
        pb.putObject("ids", ids);
        pb.putObject("parents", parents);

        return pb;
    }

    public final TreeNode getNode(int level, int index) {
        return levels[level][index];
    }

    /**
     * Returns 0 to n-1 for the n root nodes, which are the indices getNode accepts at level 0.
     */
    public final int[] allIndices() {

        final int[] indices;

        if (levels.length == 0) {
            indices = new int[0];
        } else {

            indices = new int[levels[0].length];

            for (int i = 0; i < indices.length; ++i) {
                indices[i] = i;
            }
        }

        return indices;
    }

    public final int[] childIndices(int level, int index) {

        final int lastLevel = levels.length;

        if (lastLevel <= level) {
            throw new ArrayIndexOutOfBoundsException();
        }

        final int[] res;

        if (level + 1 == lastLevel) {
            res = new int[0];
        } else {

            TreeNode node = getNode(level, index);

            TreeNode[] subNodes = levels[level + 1];

            IntChunkList indices = new IntChunkList();

            for (int i = 0; i < subNodes.length; ++i) {

                // Uses TreeNode.equals, which checks the id, the name and the whole ancestor
                // chain.
                if (node.equals(subNodes[i].parent)) {
                    indices.add(i);
                }
            }

            res = indices.toArray();

        }

        return res;
    }

    /**
     * Linear scan, so with duplicate ids the first matching entry wins.
     */
    public final TreeNode findById(int id) {

        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return nodes[i];
            }
        }

        return null;
    }

    private TreeNode[][] buildLevels() {

        TreeNode[][] levels = new TreeNode[0][];

        for (int i = 0; i < nodes.length; ++i) {

            TreeNode n = nodes[i];
            int depth = -1;

            // Counts links up to the root, starting at -1, so a root gets depth 0 and its child
            // depth 1.
            for (TreeNode next = n; next != null; ++depth, next = next.parent) ;

            if (levels.length <= depth) {

                TreeNode[][] tmp = new TreeNode[depth + 1][];

                System.arraycopy(levels, 0, tmp, 0, levels.length);

                levels = tmp;
            }

            TreeNode[] levelNodes = levels[depth];

            if (levelNodes != null) {

                boolean containsNode = false;

                // A node equal to one already on the level is skipped, so no level holds
                // duplicates.
                for (int j = 0; !containsNode && j < levelNodes.length; ++j) {
                    containsNode = levelNodes[j].equals(n);
                }

                if (!containsNode) {

                    TreeNode[] tmpNodes = new TreeNode[levelNodes.length + 1];

                    System.arraycopy(levelNodes, 0, tmpNodes, 0, levelNodes.length);
                    tmpNodes[levelNodes.length] = n;

                    levels[depth] = tmpNodes;

                }

            } else {
                levels[depth] = new TreeNode[]{ n };
            }
        }

        return levels;
    }
}
