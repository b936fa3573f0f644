/*
 * Exercises the debug settings screen against two ServerTap servers. setUp points the app at the
 * first server and signs in. Tests then click list items by title and check where the app's
 * requests go afterwards. openDebug waits for the list adapter, since the items exist only once it
 * is set. click finds an item by its title and clicks it, failing if none matches. tearDown closes
 * both servers and the harness and ends the process.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.welrira.AppHarness;
import com.welrira.T6Support;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.UpdateCheckJob;
import com.welrira.net.protocol.request.VersionCheckRequest;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.listitems.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ServerTap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The debug and QA tools. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
    private AppHarness harness;
    private ServerTap first;
    private ServerTap other;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        first = new ServerTap();
        other = new ServerTap();
        T6Support.useServer(harness, first.url());
        T6Support.signIn(harness.service());
    }

    @After
    public void tearDown() throws Exception {
        first.close();
        other.close();
        harness.close();
        AppHarness.endProcess();
    }

    private SettingsDebugActivity openDebug() throws Exception {
        SettingsDebugActivity debug = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
        // The adapter is set after setup; clicking before this wait would find no items.
        T6Support.waitFor(harness, () -> debug.listView.getAdapter() != null, 15000);
        return debug;
    }

    private static void click(SettingsDebugActivity debug, String title) {
        ListAdapter adapter = debug.listView.getAdapter();
        // A linear search by ListItem title in which the first match wins; the position is passed
        // as both the position and the id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((ListItem) adapter.getItem(i)).title)) {
                debug.listView.performItemClick(null, i, i);
                return;
            }
        }
        // Thrown as an AssertionError, so a missing or renamed item fails the test with its title.
        throw new AssertionError("no debug item " + title);
    }

    @Test
    public void serverAddressDialogPointsTheAppAtAnotherServer() throws Exception {
        SettingsDebugActivity debug = openDebug();
        // the session's sync is over, so the app holds one connection, to the first server
        T6Support.waitFor(harness, () -> !first.received(0x10005).isEmpty(), 15000);
        click(debug, "Server address");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = T6Support.first(dialog.getWindow().getDecorView(), EditText.class);
        // The dialog opens showing the current address, which is the first server's URL.
        assertEquals(first.url(), address.getText().toString());
        address.setText(other.url());
        // Confirming the dialog stores the typed address; pumping 250 ms lets the change reach the
        // settings and the service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.pump(250);

        // Both the stored servers list and the names provider now hold only the typed address.
        assertEquals(other.url(), new DefaultSettingsStore(debug).getString(RegistryKeys.SERVERS_LIST_KEY));
        ContextService service = harness.service();
        assertArrayEquals(new String[]{other.url()}, service.namesProvider.getNames());
        // An update check run through the service's job executor shows that the next request goes
        // to the other server. The callbacks are empty because only the request's arrival is
        // checked.
        service.jobExecutor.execute(new JobCallback() {
            @Override
            public void onSuccess(CancelableJob job, Object result) {
            }

            @Override
            public void onError(CancelableJob job, JobException error) {
            }
        }, new UpdateCheckJob(service.getClientConfig()));
        T6Support.waitFor(harness, () -> other.request(VersionCheckRequest.class) != null, 15000);
    }

    @Test
    public void defaultAddressBringsBackTheBuiltInListAndRoamingDropsItsSockets() throws Exception {
        SettingsDebugActivity debug = openDebug();
        click(debug, "Set default server address");
        String[] builtIn = harness.service().namesProvider.getNames();
        assertEquals(4, builtIn.length);
        assertEquals(2, java.util.Arrays.stream(builtIn).filter(url -> url.startsWith("socket://")).count());

        TelephonyManager phone = (TelephonyManager) debug.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("pl");
        shadowOf(phone).setNetworkCountryIso("de");
        for (String url : harness.service().namesProvider.getNames()) {
            // The URL is the assertion message, so a failure names the address that is not http.
            assertEquals(url, true, url.startsWith("http://"));
        }
    }
}
