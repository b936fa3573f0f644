package com.welrira.ui.activity.menus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.utils.PointListItem;

import java.util.List;

/**
 * The {@link ArrayAdapter} implementation which will draw
 * {@link PointListItem}s for user in its lists.
 */
public final class PointListAdapter extends ArrayAdapter<PointListItem> {
	/** The icon provider which will draw all icons for ListView elements. */
	public DrawableFactory iconProvider;
	
	private final int layoutRes;

	/**
	 * Constructs a new point list adapter for the given context with a DrawableFactory.
	 * 
	 * @param context
	 *            a context to host this adapter in.
	 * @param items
	 *            a list of {@link PointListItem}s that will be opened in the
	 *            list view.
	 * @param iconProvider
	 *            an icon provider.
	 */
	public PointListAdapter(Context context, List<PointListItem> items, DrawableFactory iconProvider) {
		super(context, R.layout.listview_item_with_icon, items);
		this.iconProvider = iconProvider;
		this.layoutRes = R.layout.listview_item_with_icon;
	}
	
	/**
	 * Constructs a new point list adapter for the given context.
	 * Observe that the {@link DrawableFactory} will not be initialized
	 * here, so header icons are not drawn until it is set.
	 * 
	 * @param context
	 *            a context to host this adapter in.
	 */
	public PointListAdapter(Context context) {
		super(context, R.layout.listview_item_with_icon);
		this.layoutRes = R.layout.listview_item_with_icon;
	}
	
	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		PointListItem item = this.getItem(position);
		boolean positioned = false;
		int viewType = this.getItemViewType(position);
		
        // Type 0 is a normal point row. A recycled view is reused only if it has every view the
        // holder needs; otherwise points_list_item is inflated.
        if(viewType == 0) {
        	if(row != null){
        		View r1 = row.findViewById(R.id.label_textview);
        		View r2 = row.findViewById(R.id.under_label_textview);
        		View r3 = row.findViewById(R.id.under_icon_textview);
        		View r4 = row.findViewById(com.facebook.R.id.icon);
        		View l = row.findViewById(R.id.marker);
        		if(r1 != null && r2 != null && r3 != null && r4 != null && l != null)
        			positioned=true;
        	}
        	if(!positioned)
        		row = View.inflate(this.getContext(), R.layout.points_list_item, null);
        		
        	// The holder is cached on the row under key_holder, so it is created only once per
        	// inflated row.
        	PointListItemViewHolder holder = (PointListItemViewHolder)row.getTag(R.id.key_holder);
			if(holder == null) {
				holder = new PointListItemViewHolder(row);
				row.setTag(R.id.key_holder, holder);
			}
			
			holder.bindPointItem(item, this.iconProvider);
        } else if(viewType == 1) {
        	if(row == null) row = View.inflate(this.getContext(), R.layout.listview_item_header, null);
        	
        	TextView titleView = (TextView)row.findViewById(R.id.listivew_item_title);
        	titleView.setText(item.title.toUpperCase());
        	if(item.leftIcon != null && this.iconProvider != null)
        		titleView.setCompoundDrawablesWithIntrinsicBounds(
        				this.iconProvider.createDrawable(item.leftIcon), null, null, null
        		);
        	else
        		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        
        // This is always true, since both constructors set layoutRes to this layout. Rows that
        // have item_container get the preferred height.
        if(this.layoutRes == R.layout.listview_item_with_icon) {
        	View container = row.findViewById(R.id.item_container);
        	if(container != null) {
        		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();
        		params.height = (int)this.getContext().getResources().getDimension(R.dimen.prefered_listview_item_height);
        		container.setLayoutParams(params);
        	}
        }
        
        return row;
	}
	
	@Override
	public final int getViewTypeCount() { return 2; }
	
	@Override
	public final int getItemViewType(int position) {
		// Highlighted items are headers. This must stay within the two types declared by
		// getViewTypeCount.
		return this.getItem(position).highlighted ? 1 : 0;
	}
	
	@Override
	public final boolean areAllItemsEnabled() { return false; }
	
	/**
	 * Header rows cannot be clicked, which is why areAllItemsEnabled returns false.
	 */
	@Override
	public final boolean isEnabled(int position) { return this.getItemViewType(position) != 1; }
}
