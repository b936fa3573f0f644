package com.welrira.ui.activity.menus.settings.preference;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class HeaderClickListener implements AdapterView.OnItemClickListener {
    private final SettingsPreferenceActivity activity;
    private final ArrayAdapter adapter;

    HeaderClickListener(SettingsPreferenceActivity activity, ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The cast needs an adapter that holds only Header items, as the HeaderAdapter built in
        // SettingsPreferenceActivity does.
        activity.onHeaderClick((PreferenceActivity.Header) adapter.getItem(position), position);
    }
}
