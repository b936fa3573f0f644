/*
 * Builds the help menu list. About is always present, What's New appears when AppConfig enables
 * it, and EULA and privacy entries appear when a registration store exists and reports being
 * online. The items are kept in a field so that a click can map its list position back to the
 * item. openAbout and trackEvent are package-private so that listeners in this package can call
 * them.
 */
package com.welrira.ui.activity.menus;

import android.view.View;
import android.widget.ListView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.core.ListTitleActivity;
import com.welrira.ui.activity.misc.AboutProgramActivity;
import com.welrira.ui.utils.listitems.ListItem;

import java.util.ArrayList;
import java.util.List;

public class HelpMenuActivity extends ListTitleActivity {

    private ArrayList<ListItem> items;

    @Override
	protected final int getCaption() {
		return R.string.about_app;
	}

	@Override
	protected final List<ListItem> loadItems(ContextService contextService) {
		// A new list is made on each load, so loading again does not duplicate the entries.
		items = new ArrayList<>();

		items.add(new ListItem(R.string.about_program, new AboutProgramListener(this)));

        if (AppConfig.whatsNewEnabled) {
            items.add(new ListItem(R.string.whats_new_dialog_title, new WhatsNewListener(this)));
        }

        RegistrationStore registrationStore = contextService.registrationStore;
        // When there is no registration store, the EULA and privacy entries are left out.
        if (registrationStore != null && registrationStore.isOnline()) {
            items.add(new ListItem(R.string.my_account_show_eula_title, new EulaListener(this)));
            items.add(new ListItem(R.string.my_account_privacy_policy_title, new HelpMenuPrivacyListener(this)));
        }
		return items;
	}

	final void openAbout() {
        trackEvent(Label.ABOUT);
		startActivity(AboutProgramActivity.class);
	}

    final void trackEvent(Label label) {
        new EventHitBuilder(this.getApplication())
                .withCategory(Category.MENU)
                .withAction(Action.HELP).withLabel(label).send();
    }

	@Override
	protected final void onListItemClicked(ListView l, View v, int position, long id) {
		super.onListItemClicked(l, v, position, id);
        // The position indexes items in the order they were added, so it assumes the displayed
        // list matches this field.
        ListItem item = items.get(position);
        // Disabled items ignore the click.
        if(item.enabled)
		    item.performClick(v);
	}

}
