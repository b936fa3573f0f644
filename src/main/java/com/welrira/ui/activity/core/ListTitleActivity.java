/*
 * Base for titled list screens. onCreate sets the title layout and the caption from getCaption,
 * and after the service binds, showItems fills the list with what loadItems returns for that
 * service.
 */
package com.welrira.ui.activity.core;

import android.os.Bundle;
import android.support.annotation.StringRes;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.ListViewAdapter;
import com.welrira.view.ScreenTitle;

import java.util.List;

abstract public class ListTitleActivity extends BaseListActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listview_with_title);
        final ScreenTitle title = (ScreenTitle) this.findViewById(R.id.screen_title);
        title.setCaption(this.getCaption());
    }
    
    protected void onServiceBound(boolean wasServiceAvailable, ContextService context) {
    	super.onServiceBound(wasServiceAvailable, context);
    	// Items load only after a successful bind, unless a subclass's isLoadWithoutService
    	// returns true. In that case loadItems may get the service even after a failed bind.
    	if (wasServiceAvailable || this.isLoadWithoutService()) {
    		this.showItems(context);
    	}
    }
    
    final public void showItems(final ContextService context) {
		this.setListAdapter(new ListViewAdapter(
			this,
			R.layout.listview_item_with_icon,
			this.loadItems(context)
		));
    }
    
    protected boolean isLoadWithoutService() {
    	return false;
    }
    
    abstract protected List<ListItem> loadItems(ContextService context); 
		
	@StringRes
	abstract protected int getCaption();
}
