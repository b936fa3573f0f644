/*
 * Lets the user choose which POI categories the filter service keeps selected, using an expandable
 * list of category groups. The adapter is built from the filter service's store and selection once
 * the service is initialized. Expanded group indices are saved across recreation and expanded
 * again after binding. A long press opens a dialog whose answer checks or unchecks that group, and
 * the options menu can reset the store to defaults or uncheck every group. The filter service is
 * refreshed whenever the screen pauses.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.FilterStateService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.PoiCategorySelectDialog;
import com.welrira.ui.utils.CategoryExpandableAdapter;

import java.util.ArrayList;

public class SettingsMapPoisActivity extends BaseActivity implements PoiCategorySelectDialog.PoiCategoryListener {

    /**
     * Bundle key under which the expanded group indices survive recreation.
     */
    private final String expandedPositionsKey = "expanded.list.positions";
    private ExpandableListView listView;
    private CategoryExpandableAdapter adapter;
    private FilterStateService poiService;
    /**
     * Group indices to expand once the adapter exists, taken from saved state or starting empty.
     */
    private ArrayList<Integer> expandedPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.information_layout);

        listView = (ExpandableListView) findViewById(R.id.categories);
        if (savedInstanceState != null) {
            // Restores the list written in onSaveInstanceState.
            expandedPositions = savedInstanceState.getIntegerArrayList(expandedPositionsKey);
        } else {
            expandedPositions = new ArrayList<>();
        }

        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onServiceBound(boolean isInitialized, ContextService contextService) {
        super.onServiceBound(isInitialized, contextService);

        // Nothing is built until the service is initialized, so adapter can still be null;
        // onSaveInstanceState handles that case.
        if (isInitialized) {
            poiService = contextService.navigationService.settings.categoryFilter;
            rebuildAdapter();
            // Saved indices beyond the current group count are skipped. For example, index 7 is
            // ignored when there are 5 groups.
            for (int i : expandedPositions) {
                if (i < adapter.getGroupCount()) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The context menu is registered only while resumed; onResume registers it again.
        unregisterForContextMenu(listView);
        // poiService stays null if the service never initialized; otherwise the filter service is
        // refreshed each time the screen pauses.
        if (poiService != null) {
            poiService.refresh();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerForContextMenu(listView);
        super.onResume();
    }

    private void rebuildAdapter() {
        // Builds a new adapter from the current store and selection. It is used after binding and
        // again after a reset to defaults.
        adapter = new CategoryExpandableAdapter(this, poiService.getStore(), poiService.getSelection(), getContextService().drawableFactory);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The long-pressed row's packed position supplies both its type and its group, and the
        // label comes from the row's group_name view.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        FragmentManager fm = getSupportFragmentManager();
        PoiCategorySelectDialog.newInstance(
                ((TextView) info.targetView.findViewById(R.id.group_name)).getText().toString(),
                ExpandableListView.getPackedPositionType(info.packedPosition),
                info.packedPosition).show(fm, "dialog");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Before the adapter exists, the restored list is saved back unchanged. Otherwise a fresh
        // list of expanded groups is built; for example, groups 0 and 3 expanded gives [0, 3].
        ArrayList<Integer> expanded = adapter == null ? expandedPositions : new ArrayList<Integer>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            if (listView.isGroupExpanded(i)) {
                expanded.add(i);
            }
        }
        outState.putIntegerArrayList(expandedPositionsKey, expanded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.poi_cats_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_item_default:
                // After the store is cleared, the adapter is rebuilt from it so the list shows the
                // default state.
                poiService.clearStore();
                rebuildAdapter();
                result = true;
                break;
            case R.id.menu_item_deselect_all:
                // Unchecks each group through the adapter without rebuilding it.
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    adapter.setGroupChecked(i, false);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        // Releasing the menu key opens the toolbar overflow; onKeyDown consumes the press so the
        // base class never sees it.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            myToolbar.showOverflowMenu();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onOptionSelected(int type, long groupPosition, int which) {

        // Only group rows react: choice 0 checks the group and any other choice unchecks it. Child
        // positions are ignored.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            adapter.setGroupChecked(ExpandableListView.getPackedPositionGroup(groupPosition), which == 0);
        }
    }
}
