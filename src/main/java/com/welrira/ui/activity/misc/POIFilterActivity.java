/*
 * Shows a list of POI category filters headed by a "filter off" entry. Tapping a row stores the
 * chosen category as the current filter and closes the screen. The choices are read from
 * navigationService.settings.categoryFilter, but the pick is written to
 * settingsManager.categoryFilter.current.
 */
package com.welrira.ui.activity.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.CategoryTree;
import com.welrira.model.TreeNode;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseListActivity;
import com.welrira.ui.utils.FilterListAdapter;

import java.util.ArrayList;
import java.util.List;

public class POIFilterActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(null);
		setContentView(R.layout.filter_list);
	}

	@Override
	protected void onServiceBound(boolean firstServiceBind, ContextService contextService) {
		super.onServiceBound(firstServiceBind, contextService);

		// The list is built only on the first bind, so rebinding does not stack extra entries.
		if (firstServiceBind) {
			final List<TreeNode> filterTrees = new ArrayList<TreeNode>();

			// This entry always sits at position 0. Tapping it clears the filter through the
			// position check in onListItemClicked.
			filterTrees.add(new TreeNode(Integer.MAX_VALUE, getString(R.string.poi_filter_off)));

			final CategoryTree tree = contextService.navigationService.settings.categoryFilter
					.getSelection();
			// For each index of the selected tree, the node at level 0 becomes one row after the
			// "off" entry.
			for (final int index : tree.allIndices())
				filterTrees.add(tree.getNode(0, index));

			setListAdapter(new FilterListAdapter(this, contextService.drawableFactory, filterTrees));

			// The view with android.R.id.empty gets this text, for when the list has no rows.
			TextView emptyLabel = (TextView)findViewById(android.R.id.empty);
			emptyLabel.setText(R.string.no_options_available);
		}
	}

	@Override
	protected final void onListItemClicked(ListView l, View v, int position, long id) {
		final TreeNode category = (TreeNode)listView.getItemAtPosition(position);
		// Position 0 or a null item maps to null, which means no filter. Any other row stores its
		// TreeNode.
		final TreeNode actualCategory = (category == null || position <= 0) ? null : category;
		getContextService().settingsManager.categoryFilter.current = actualCategory;
		finish();
	}
}
