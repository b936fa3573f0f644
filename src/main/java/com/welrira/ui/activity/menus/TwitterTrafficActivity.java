package com.welrira.ui.activity.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.TrafficCity;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.ListTitleActivity;
import com.welrira.ui.utils.listitems.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic information: the cities the server reports traffic for, from the session config. The
 * chosen city is kept under TWITTER_TRAFFIC_SELECTED_ID and shown in bold.
 */
public class TwitterTrafficActivity extends ListTitleActivity {

    private final ArrayList<ListItem> items = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TwitterTrafficActivity.class));
    }

    @Override
    protected final int getCaption() {
        return R.string.settings_menu_traffic_info;
    }

    @Override
    protected final List<ListItem> loadItems(final ContextService context) {
        items.clear();
        final int selectedId = getPreferences().getInt(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID);
        for (final TrafficCity city : context.navigationService.settings.remoteData.storage.getTwitterCities()) {
            if (city.cityId == null) {
                continue;
            }
            final int cityId = city.cityId.intValue();
            // The badge count is the title's typeface style: the chosen city is bold.
            items.add(new ListItem(city.toString(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPreferences().putInt(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID, cityId);
                    showItems(context);
                }
            }, cityId == selectedId ? Typeface.BOLD : Typeface.NORMAL));
        }
        if (items.isEmpty()) {
            items.add(new ListItem(R.string.no_data, null));
        }
        return items;
    }

    @Override
    protected final void onListItemClicked(ListView list, View v, int position, long id) {
        super.onListItemClicked(list, v, position, id);
        items.get(position).performClick(v);
    }
}
