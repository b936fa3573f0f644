/*
 * Base for list screens with icons. loadIcon turns an optional icon id into a layered drawable
 * through the bound service's drawable factory, using the SERVICE store kind by default, and
 * createAdapter binds items to the icon list-item layout.
 */
package com.welrira.ui.activity.core;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

import com.welrira.Orange.R;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.ListViewAdapter;

import java.util.List;

abstract public class ListIconActivity extends BaseActivity {
	
	protected final Drawable loadIcon(Integer iconId, IconStoreKind iconDir) {
		// A null id gives no icon without touching the service.
		if (iconId == null) return null;
		return this.getContextService().drawableFactory.createDrawable(DrawableKey.forLayered(iconId, iconDir));
	}
	
	protected final Drawable loadIcon(Integer iconId) {
		return this.loadIcon(iconId, IconStoreKind.SERVICE);
	}
	
	protected final ListAdapter createAdapter(final List<ListItem> items) {
		return new ListViewAdapter(
			this,
			R.layout.listview_item_with_icon,
			items
		);
	}
}
