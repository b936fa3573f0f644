/*
 * Binds to RoamingProtectorService while resumed and registers itself as the service's usage
 * listener. Each of the three update methods posts its work to the UI thread: the totals go to two
 * text views, and the per-uid traffic and app lists go into the adapter. Binding and unbinding
 * pair up in onResume and onPause, and the listener is cleared before unbinding.
 */
package com.welrira.roamingprotector.light.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.roamingprotector.light.RoamingProtectorService;
import com.welrira.roamingprotector.light.UsageListener;
import com.welrira.roamingprotector.light.data.UidTraffic;
import com.welrira.roamingprotector.light.util.NotificationHelper;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.IntSortedSet;

import java.util.Collection;

/**
 * The roaming protector's data usage screen: the mobile and roaming totals, and the traffic of each
 * app, large roaming users first. It follows the running protector service while shown; tapping an
 * app opens its system settings.
 */
public class RoamingProtectorActivity extends BaseActivity implements UsageListener, ExpandableListView.OnChildClickListener {

    private DataUsageAdapter adapter;
    private TextView mobileTotalView;
    private TextView roamingTotalView;
    /**
     * Null while not connected, and after onPause.
     */
    private RoamingProtectorService protectorService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // On a null result no listener is registered, so no updates arrive.
            protectorService = RoamingProtectorService.fromBinder(binder);
            if (protectorService != null) {
                // The service answers at once with its current state.
                protectorService.setListener(RoamingProtectorActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the list is reset; the totals keep their last text.
            protectorService = null;
            adapter.reset();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roaming_protector_activity);

        // The adapter exists before any binding, and the update callbacks write into it.
        adapter = new DataUsageAdapter(this);
        final ExpandableListView list = (ExpandableListView) findViewById(R.id.usage_list);
        list.setAdapter(adapter);
        list.setOnChildClickListener(this);
        mobileTotalView = (TextView) findViewById(R.id.total_mobile);
        roamingTotalView = (TextView) findViewById(R.id.total_roaming);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE creates the service if needed, so showing the screen starts it.
        bindService(RoamingProtectorService.intentFor(this), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Clearing the listener first stops new callbacks, but updates already posted may still
        // run after the pause.
        if (protectorService != null) {
            protectorService.setListener(null);
            protectorService = null;
        }
        unbindService(connection);
        super.onPause();
    }

    // The service calls the listener on its scheduler thread.

    @Override
    public final void updateNetworks(final Collection<UidTraffic> networks, final int[] mobile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sort order and the usages are replaced in the same UI-thread step.
                adapter.uidOrder = new IntSortedSet(mobile);
                adapter.setUsages(networks);
            }
        });
    }

    @Override
    public final void updateTotals(final long mobile, final long roaming) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mobileTotalView.setText(NotificationHelper.formatBytes(mobile));
                roamingTotalView.setText(NotificationHelper.formatBytes(roaming));
            }
        });
    }

    @Override
    public final void updateUidApps(final SparseArray<Collection<ApplicationInfo>> apps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.appsByUid = apps;
                // notifyDataSetChanged makes the list redraw with the new app lists.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The row's icon carries the packages of its uid; only a single app has its own settings.
        final ApplicationInfo[] packages = (ApplicationInfo[]) ((ImageView) view.findViewById(com.facebook.R.id.icon)).getTag();
        // Returning false when there is no tag or the uid has several packages leaves the click
        // unhandled.
        if (packages != null && packages.length == 1) {
            NotificationHelper.openAppSettings(this, packages[0].packageName);
            return true;
        }
        return false;
    }
}
