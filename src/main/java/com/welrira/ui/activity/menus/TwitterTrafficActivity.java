/*
 * Each loadItems pass lists the cities, then appends the cached messages of the chosen city, so
 * cities always come first and messages after them. Tapping a city stores its id, clears the cache
 * and starts a TwitterTrafficJob; the job's result fills messages and calls showItems again. When
 * the service binds while no messages are cached, the messages of the stored city are asked for
 * again.
 */
package com.welrira.ui.activity.menus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.jobs.TwitterTrafficJob;
import com.welrira.net.protocol.errors.TwitterTrafficResponse;
import com.welrira.net.protocol.objects.DatedMessage;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.TrafficCity;
import com.welrira.services.context.ContextService;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.ListTitleActivity;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic information: the cities the server reports traffic for, from the session config. The
 * chosen city is kept under TWITTER_TRAFFIC_SELECTED_ID and shown in bold; its traffic messages
 * (TwitterTrafficJob, asked from where the user is) follow the cities.
 */
public class TwitterTrafficActivity extends ListTitleActivity {

    /**
     * Rebuilt in place by loadItems; its positions line up with the ListView rows.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();

    /**
     * The traffic messages of the chosen city, null until they arrive.
     */
    private DatedMessage[] messages;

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
        // Read once per load and used only to choose which city is drawn bold.
        final int selectedId = getPreferences().getInt(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID);
        for (final TrafficCity city : context.navigationService.settings.remoteData.storage.getTwitterCities()) {
            // A city without an id is skipped, because the id is needed both for the style and for
            // the request.
            if (city.cityId == null) {
                continue;
            }
            // Captured as a final int so the click listener can still use it after the loop moves
            // on.
            final int cityId = city.cityId.intValue();
            // The badge count is the title's typeface style: the chosen city is bold.
            items.add(new ListItem(city.toString(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPreferences().putInt(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID, cityId);
                    // Clearing first makes the immediate showItems list the cities without the
                    // previous city's messages until the new ones arrive.
                    messages = null;
                    requestMessages(context, cityId);
                    showItems(context);
                }
            }, cityId == selectedId ? Typeface.BOLD : Typeface.NORMAL));
        }
        // The no-data row appears only when no city had an id; cached messages still follow it.
        if (items.isEmpty()) {
            items.add(new ListItem(R.string.no_data, null));
        }
        if (messages != null) {
            for (final DatedMessage message : messages) {
                // Message rows get no click listener.
                items.add(new ListItem(message.message, Formatter.formatDateTime(message.date), null));
            }
        }
        return items;
    }

    @Override
    protected void onServiceBound(boolean wasServiceAvailable, ContextService context) {
        super.onServiceBound(wasServiceAvailable, context);
        // The messages of the city chosen before are asked for again when the screen opens.
        if (wasServiceAvailable && messages == null && getPreferences().hasValue(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID)) {
            requestMessages(context, getPreferences().getInt(RegistryKeys.TWITTER_TRAFFIC_SELECTED_ID));
        }
    }

    /**
     * Asks for the traffic messages of the city from the user's last fix, or else the last place
     * the map showed; without either nothing is asked.
     */
    private void requestMessages(final ContextService context, int cityId) {
        final LocationInfo fix = context.locationService.getLastInfo();
        final boolean known = getPreferences().hasValue(RegistryKeys.LAST_KNOWN_LOCATION);
        // With neither source no job or waiting dialog starts, and messages stays as it was.
        if (fix == null && !known) {
            return;
        }
        // The stored value is a long that fromKey turns back into a point.
        final FixedPointLocation location = fix != null ? fix.location : FixedPointLocation.fromKey(getPreferences().getLong(RegistryKeys.LAST_KNOWN_LOCATION));
        getJobExecutor().executeWithDialog(new JobCallback<TwitterTrafficResponse, TwitterTrafficJob>() {
            @Override
            public void onResult(TwitterTrafficJob job, TwitterTrafficResponse result) {
                // A null result clears the messages, leaving only the city rows.
                messages = result != null ? result.getTwrtMessages() : null;
                showItems(context);
            }
        }, new TwitterTrafficJob((long) cityId, location), this);
    }

    @Override
    protected final void onListItemClicked(ListView list, View v, int position, long id) {
        super.onListItemClicked(list, v, position, id);
        // Delegates to the row's own listener; city rows have one, and message rows were given
        // null.
        items.get(position).performClick(v);
    }
}
