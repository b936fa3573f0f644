/*
 * The top-level settings screen is built from preference headers, with static helpers that build
 * intents for it. onBuildHeaders loads the headers from XML, drops or redirects the
 * roaming-protector and about entries by configuration, and copies the launching intent's extras
 * into each header's fragment arguments. onCreate then swaps the framework's list for a new
 * ListView that shows the same headers through HeaderAdapter, with clicks routed back through
 * HeaderClickListener. launch and createIntent pick this activity on tablets and
 * LegacySettingsPreferenceActivity or a screen-specific activity otherwise, packing route and
 * warning types as extras.
 */
package com.welrira.ui.activity.menus.settings.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.gcm.GcmSettingsScreen;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.roamingprotector.light.util.RoamingSettings;
import com.welrira.roamingprotector.light.ui.RoamingProtectorActivity;
import com.welrira.ui.activity.core.StyledListCommonPreferenceActivity;
import com.welrira.ui.activity.core.WebViewActivity;
import com.welrira.ui.activity.menus.settings.preference.fragment.AutostartDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.DisplaySettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.FuellSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.InternetConnectionDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.MapSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.ResetSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.RouteSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.ToolsSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.WarningsSoundSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacySettingsPreferenceActivity;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.ViewReplacer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsPreferenceActivity extends StyledListCommonPreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        Bundle extras = getIntent().getExtras();
        // One copy of the extras is made and shared by every header whose fragment arguments are
        // null. With no extras, such headers get an empty bundle.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        loadHeadersFromResource(R.xml.pref_headers, target);

        // An explicit iterator is needed because headers are removed during the walk, and removing
        // inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<Header> it = target.iterator(); it.hasNext(); ) {
            Header header = it.next();

            boolean isRoamingProtectorHeader = header.id == R.id.com_welrira_id_headers_roaming_protector;
            // With roaming protection disabled in AppConfig, both the roaming-protector and the
            // about headers are dropped outright.
            if (!AppConfig.roamingProtectorEnabled && (isRoamingProtectorHeader || (header.id == R.id.com_welrira_id_headers_about)))
                it.remove();
            else {

                // Otherwise the two headers exclude each other. In simple roaming-protector mode
                // only about is kept, opening WebViewActivity. Otherwise only the roaming
                // protector is kept, opening RoamingProtectorActivity.
                if (isRoamingProtectorHeader) {
                    if (!RoamingSettings.isSimpleRoamingProtector(this))
                        header.intent = new Intent(this, RoamingProtectorActivity.class);
                    else
                        it.remove();
                } else if (header.id == R.id.com_welrira_id_headers_about) {
                    if (RoamingSettings.isSimpleRoamingProtector(this)) {
                        header.intent = new Intent(this, WebViewActivity.class);
                    } else
                        it.remove();
                }

                // Arguments already set from the XML are kept and overlaid with the intent extras,
                // so an extra with the same key replaces the XML value.
                if (header.fragmentArguments == null)
                    header.fragmentArguments = args;
                else
                    header.fragmentArguments.putAll(args);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getListAdapter returns null, the framework's list is left untouched.
        ListAdapter currentAdapter = getListAdapter();
        if (currentAdapter != null) {
            ListView listView = getListView();

            ListView newListView = new ListView(this);
            newListView.setTag(getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));

            // Only items that are Header instances are copied, so the new list shows the same
            // headers without any other entries the adapter might hold.
            List<Header> actualHeaders = new ArrayList<Header>();
            for (int i = 0, count = currentAdapter.getCount(); i < count; ++i) {
                Object item = currentAdapter.getItem(i);
                if (item instanceof Header) {
                    actualHeaders.add((Header) item);
                }
            }

            Header[] header = actualHeaders.toArray(new Header[actualHeaders.size()]);
            HeaderAdapter adapter = new HeaderAdapter(this, header);
            newListView.setAdapter(adapter);
            newListView.setOnItemClickListener(new HeaderClickListener(this, adapter));
            // After the swap, clicks on the new list go through HeaderClickListener to
            // onHeaderClick, using the HeaderAdapter built here.
            ViewReplacer.replaceView(listView, newListView);
        }
    }

    @Override
    protected final boolean isValidFragment(String classname) {
        // Only these fragment classes may be opened from a header or through EXTRA_SHOW_FRAGMENT.
        // PreferenceActivity rejects any other class name.
        return isFragmentNamed(DisplaySettingsDetailsFragment.class, classname)
                || isFragmentNamed(FuellSettingsDetailsFragment.class, classname)
                || isFragmentNamed(InternetConnectionDetailsFragment.class, classname)
                || isFragmentNamed(MapSettingsDetailsFragment.class, classname)
                || isFragmentNamed(ResetSettingsDetailsFragment.class, classname)
                || isFragmentNamed(RouteSettingsDetailsFragment.class, classname)
                || isFragmentNamed(SoundSettingsDetailsFragment.class, classname)
                || isFragmentNamed(ToolsSettingsDetailsFragment.class, classname)
                || isFragmentNamed(WarningsSoundSettingsDetailsFragment.class, classname)
                || isFragmentNamed(AutostartDetailsFragment.class, classname);
    }

    /**
     * The isTablet boolean resource picks the target: this header-based activity on tablets and
     * LegacySettingsPreferenceActivity elsewhere. Both get the same two extras.
     */
    public static void launch(Context context, RouteTypes routeTypes, WarningTypeList warningTypeList) {
        Intent intent;
        if(context.getResources().getBoolean(R.bool.isTablet)) {
            intent = new Intent(context, SettingsPreferenceActivity.class);
        } else {
            intent = new Intent(context, LegacySettingsPreferenceActivity.class);
        }
        intent.putExtra("warning.types.param", DataChunkParcelable.fromBuilder(warningTypeList));
        intent.putExtra("param.route_types", DataChunkParcelable.fromBuilder(routeTypes));
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, GcmSettingsScreen screen,
                                      RouteTypes routeTypes, WarningTypeList warningTypeList) {
        Intent ret = new Intent();
        // extrasOk is false only when the screen declares an extra key whose source is null. For
        // example, a screen that declares warning.types.param but gets a null warningTypeList
        // receives neither extra.
        boolean extrasOk = (!screen.hasExtraKey("warning.types.param") || warningTypeList != null)
                && (!screen.hasExtraKey("param.route_types") || routeTypes != null);
        if (extrasOk) {
            ret.putExtra("warning.types.param", DataChunkParcelable.fromBuilder(warningTypeList));
            ret.putExtra("param.route_types", DataChunkParcelable.fromBuilder(routeTypes));
        }

        // On phones, a failed extras check falls back to the legacy settings list instead of the
        // screen's own activity class.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            ret.setComponent(new ComponentName(context, SettingsPreferenceActivity.class));
            String fragmentName = screen.fragmentClass != null ? screen.fragmentClass.getCanonicalName() : null;
            // On tablets the screen's fragment opens directly only when it has a non-blank class
            // name and its extras were available. Otherwise the plain header list shows. The
            // fragment arguments are the extras added above.
            if (Formatter.isNotBlank(fragmentName) && extrasOk) {
                ret.putExtra(EXTRA_SHOW_FRAGMENT, fragmentName);
                ret.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, ret.getExtras());
            }
        } else
            ret.setComponent(new ComponentName(context,
                    extrasOk ? screen.activityClass : LegacySettingsPreferenceActivity.class));

        return ret;
    }

    /**
     * Supplies one row per header, showing only the header's title resolved against the activity's
     * resources.
     */
    private final class HeaderAdapter extends ArrayAdapter<Header> {

        HeaderAdapter(SettingsPreferenceActivity settingsPreferenceActivity, Header[] header) {
            super(settingsPreferenceActivity, R.layout.listview_item_settings, R.id.menu_item, header);
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused and only its text is overwritten. A new row is inflated
            // without a parent.
            View newView = convertView;
            if (newView == null) {
                newView = View.inflate(getContext(), R.layout.listview_item_settings, null);
            }

            // A null item leaves the row's existing text in place.
            Header item = getItem(position);
            if (item != null) {
                TextView text = (TextView) newView.findViewById(R.id.menu_item);
                text.setText(item.getTitle(getResources()));
            }
            return newView;
        }
    }


}
