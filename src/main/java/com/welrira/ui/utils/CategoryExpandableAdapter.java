/*
 * Adapts a two-level category tree to an expandable list. Groups are the depth-0 nodes in
 * allIndices order, and children are the depth-1 nodes listed under each group. Check state lives
 * in the shared FlagSet, not in the views. Group rows show an enabled/total count computed on
 * every bind, and child rows are checkboxes tagged with a CategoryItem that holds the node's depth
 * and position. A checkbox toggle or setGroupChecked writes the state through a node's whole
 * subtree, then invalidates the data so the counts and checkboxes are redrawn.
 */
package com.welrira.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.CategoryTree;
import com.welrira.model.FlagSet;
import com.welrira.model.TreeNode;
import com.welrira.ui.DrawableFactory;

public final class CategoryExpandableAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {
    private final DrawableFactory iconProvider;
    private final CategoryTree tree;
    private final FlagSet selection;
    private Context context;

    public CategoryExpandableAdapter(Context context, FlagSet flags, CategoryTree tree, DrawableFactory iconProvider) {
        this.context = context;
        this.selection = flags;
        this.tree = tree;
        this.iconProvider = iconProvider;
    }

    public final int getGroupCount() {
        // With no tree the list gets no groups; the other methods dereference the tree, so they
        // are only reached when it exists.
        return this.tree == null ? 0 : this.tree.allIndices().length;
    }

    private CategoryItem groupItem(int groupPosition) {
        // A group position indexes allIndices, whose entries are depth-0 node positions;
        // childIndices and setGroupChecked use the same mapping.
        int pos = this.tree.allIndices()[groupPosition];
        TreeNode node = this.tree.getNode(0, pos);
        return new CategoryItem(node, 0, pos);
    }

    public final Object getGroup(int groupPosition) {
        return this.groupItem(groupPosition);
    }

    public final long getGroupId(int groupPosition) {
        return groupItem(groupPosition).packedId();
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // A convertView is reused only when its tag is a GroupViewHolder; anything else, including
        // a child row, is inflated fresh.
        if (v == null || !(v.getTag() instanceof GroupViewHolder)) {
            v = View.inflate(context, R.layout.group_category, null);
            v.setTag(new GroupViewHolder(v));
        }

        // Inflating with a null root leaves the view without list layout params, so full-width,
        // wrap-height AbsListView params are set on each bind.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        GroupViewHolder holder = (GroupViewHolder) v.getTag();

        // Counts direct children enabled in the FlagSet, e.g. 2 of 5 children enabled gives the
        // label "(2/5)".
        int count = 0;
        CategoryItem group = groupItem(groupPosition);
        int[] childIndices = tree.childIndices(group.depth, group.position);
        for (int index : childIndices) {
            TreeNode node = tree.getNode(group.depth + 1, index);
            if (selection.isEnabled(node))
                count++;
        }

        holder.name.setText(group.item.name);
        holder.stats.setText("(" + count + "/" + getChildrenCount(groupPosition) + ")");
        holder.icon.setImageDrawable(iconFor(group.item));
        return v;
    }

    public final int getChildrenCount(int groupPosition) {
        return childIndices(groupPosition).length;
    }

    private CategoryItem childItem(int groupPosition, int childPosition) {
        int pos = childIndices(groupPosition)[childPosition];
        // Children are always looked up at depth 1, using the positions taken from the group's
        // child index list.
        TreeNode node = tree.getNode(1, pos);
        return new CategoryItem(node, 1, pos);
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return childItem(groupPosition, childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition) {
        return childItem(groupPosition, childPosition).packedId();
    }

    private int[] childIndices(int groupPosition) {
        return tree.childIndices(0, tree.allIndices()[groupPosition]);
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reused only when tagged with a ChildViewHolder. onCheckedChanged nulls the tag of the
        // checkbox's parent, and when that parent is the row root the row is inflated again.
        if (v == null || !(v.getTag() instanceof ChildViewHolder)) {
            v = View.inflate(context, R.layout.child_category, null);
            v.setTag(new ChildViewHolder(v));
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        ChildViewHolder holder = (ChildViewHolder) v.getTag();
        final CheckBox nameView = holder.checkBox;

        CategoryItem item = childItem(groupPosition, childPosition);
        // The tag is set before setChecked: if a recycled checkbox still has this adapter as its
        // listener, the callback sees the new item, whose FlagSet state already equals isChecked,
        // and does nothing.
        nameView.setTag(item);
        nameView.setText(item.item.name);
        nameView.setChecked(selection.isEnabled(item.item));
        nameView.setOnCheckedChangeListener(this);
        holder.icon.setImageDrawable(iconFor(item.item));
        return v;
    }

    public final void setGroupChecked(int groupPosition, boolean isChecked) {
        // Applies the state to every child subtree, but not to the group node itself, then forces
        // a full redraw.
        int[] childIndices = tree.childIndices(0, tree.allIndices()[groupPosition]);
        for (int index : childIndices)
            setItemChecked(1, index, isChecked);
        notifyDataSetInvalidated();
    }

    /**
     * Depth-first recursion that sets the node and then every descendant; it stops at nodes whose
     * childIndices is empty.
     */
    private void setItemChecked(int depth, int position, boolean isChecked) {
        TreeNode node = tree.getNode(depth, position);
        selection.setEnabled(node, isChecked);
        for (int index : tree.childIndices(depth, position))
            setItemChecked(depth + 1, index, isChecked);
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        if (tag instanceof CategoryItem) {
            CategoryItem item = (CategoryItem) tag;
            // Acts only on a real change, so callbacks caused by binding, where the checkbox
            // already matches the FlagSet, are ignored.
            if (this.selection.isEnabled(item.item) != isChecked) {
                this.selection.setEnabled(item.item, isChecked);
                this.setItemChecked(item.depth, item.position, isChecked);
                ((ViewGroup) buttonView.getParent()).setTag(null);

                // Invalidating redraws the group counts and any descendant checkboxes changed by
                // the recursion.
                this.notifyDataSetInvalidated();
            }
        }
    }

    private Drawable iconFor(TreeNode item) {
        // A null node yields no icon; otherwise the node id is mapped to a drawable key and
        // rendered.
        return item != null ? this.iconProvider.createDrawable(this.iconProvider.keyForResource(item.id)) : null;
    }

    private final class CategoryItem {
        final TreeNode item;
        final int depth;
        final int position;

        public CategoryItem(TreeNode item, int depth, int position) {
            this.item = item;
            this.depth = depth;
            this.position = position;
        }

        public final long packedId() {
            // Depth goes in the high 32 bits and position in the low 32 bits. For example, depth 1
            // and position 7 give 0x100000007. The mask stops a negative position from
            // sign-extending into the depth bits.
            return (long) this.depth << 32 | this.position & 0xffffffffL;
        }
    }

    private final class GroupViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView stats;

        public GroupViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.group_img);
            name = (TextView) v.findViewById(R.id.group_name);
            stats = (TextView) v.findViewById(R.id.group_stats);
        }
    }

    private final class ChildViewHolder {
        final CheckBox checkBox;
        final ImageView icon;

        public ChildViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.child_name);
            icon = (ImageView) v.findViewById(R.id.child_img);
        }
    }
}
