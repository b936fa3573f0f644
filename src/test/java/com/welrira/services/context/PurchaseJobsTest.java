/*
 * Robolectric tests of buying services and the trial prompt, run against a signed-in harness whose
 * server records the packets it receives. Before each test, the Play Store billing intent is made
 * to resolve and bind to the one UnpaidBillingService held in a field. Every BillingController
 * built in a test therefore talks to that same object, and it reads whatever purchases the test
 * added to it. Screen tests build each activity by hand and pass results between them with
 * receiveResult, because Robolectric does not start the next screen itself. Every wait goes
 * through harness.until with a 15 second limit, and a timeout fails the assertion around it.
 */
package com.welrira.services.context;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.UnpaidBillingService;
import com.welrira.Orange.R;
import com.welrira.home.MainMenuJobsTest;
import com.welrira.jobs.SignedInHarness;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.ServiceDetailsActivity;
import com.welrira.ui.activity.menus.settings.SettingsAccountServicesActivity;
import com.welrira.ui.controller.SliderMenuAction;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.SliderMenuItem;
import com.welrira.ui.activity.menus.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying services and the trial prompt. Play billing is off in the Orange flavour, so the
 * Play billing controller is driven here as the service drives it where it is on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private SignedInHarness harness;
    /**
     * JUnit builds a new test instance for every test, so purchases added to this store in one
     * test never reach another.
     */
    private final UnpaidBillingService store = new UnpaidBillingService();

    @Before
    public void start() throws Exception {
        // Built first, because the package manager and application shadowed below belong to this
        // harness's app.
        harness = new SignedInHarness();
        // The Play Store's billing service, as the device offers it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Both steps are needed: the resolve entry lets a query for the intent find the Play Store
        // service, and the bind mapping makes bindService hand back the store field under that
        // component name.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(harness.app.app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(harness.app.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, whether it passed or failed.
        harness.close();
    }

    /**
     * What the billing controller takes from the store: the inventory it hands the registration
     * as its title, read off the main thread as the registration reads it.
     */
    private String storeTitle(final BillingController billing) throws Exception {
        // A FutureTask runs getTitle on its own thread and keeps either the result or the
        // exception thrown, so either can be collected later with get.
        final FutureTask<String> title = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return billing.getTitle();
            }
        });
        new Thread(title).start();
        // The test polls isDone instead of blocking on get, so a store call that never returns
        // fails the assertion after 15 seconds instead of hanging the test.
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.isDone();
            }
        }));
        // The task is done by now, so get returns at once; an exception from getTitle comes out
        // here wrapped in ExecutionException.
        return title.get();
    }

    /** The trial prompt comes from the server's PromptRequest and is kept for the screens. */
    @Test
    public void trialPromptComesFromTheServer() throws Exception {
        ContextController prompts = harness.service().locationSource;
        // A one-slot array lets the anonymous listener write a value that the test thread then
        // reads.
        final MessageSet[] shown = new MessageSet[1];
        prompts.addStateListener(new ContextController.StateListener() {
            @Override
            public void onStateChanged(MessageSet messageSet, boolean isFinal) {
                // Only the final state is kept and non-final updates are ignored, so the wait
                // below ends only on the settled prompt.
                if (isFinal) {
                    shown[0] = messageSet;
                }
            }
        });
        // The query is sent only after the listener is registered, so the final state cannot
        // arrive unheard.
        prompts.queryState(true);

        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown[0] != null;
            }
        }));
        assertTrue(shown[0].htmlMsg.contains("No paid service is active"));
        // Exactly one packet of type 0x10058 reached the server, so the query went out once.
        assertEquals(1, harness.server.received(0x10058).size());
        // The null default makes the check fail if nothing was cached under
        // CACHED_TRY_OR_BUY_PROMPT.
        assertNotNull(new DefaultSettingsStore(harness.app.app).getString(RegistryKeys.CACHED_TRY_OR_BUY_PROMPT, null));
    }

    /** The main menu shows the server's try-or-buy prompt in its trial banner. */
    @Test
    public void mainMenuShowsTheTrialBanner() throws Exception {
        // setup runs the activity through create, start and resume, so the menu fetches and shows
        // the banner without further calls.
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The banner is polled rather than checked once, because the prompt reaches it
                // only after the server answers.
                return menu.findViewById(R.id.trialBanner).getVisibility() == View.VISIBLE;
            }
        }));
        assertTrue(SignedInHarness.texts(menu.findViewById(R.id.trialBanner)).contains("No paid service is active"));
    }

    /** With the store answering unpaid, the store's answer is taken and nothing owned is in it. */
    @Test
    public void unpaidStoreOwnsNothing() throws Exception {
        // The store has had nothing added, so the inventory carries the billing flag but no
        // product.
        String title = storeTitle(new BillingController(harness.service()));
        assertTrue(title.contains("billing_supported"));
        assertFalse(title.contains("nav.subscription.month"));
    }

    /**
     * A purchase the store lists without its signature (the stand-in's own test hook cannot sign)
     * fails the purchase check: nothing is taken from the store and nothing is reported as bought.
     */
    @Test
    public void purchaseWithoutTheStoresSignatureIsNotTaken() throws Exception {
        // The purchase is filed under this app's package name and the subs type, which is where
        // the controller's inventory query looks.
        store.addPurchase(harness.app.app.getPackageName(), "subs", "nav.subscription.month", "payload");
        // A null title means the controller dropped the whole inventory once the signature check
        // failed, not just the one purchase.
        assertNull(storeTitle(new BillingController(harness.service())));
        // Every 0x10013 packet is checked; if none was sent, the loop has nothing to fail on.
        for (Packet report : harness.server.received(0x10013)) {
            assertFalse(report.body.valueAt(0).getString("request.json").contains("nav.subscription.month"));
        }
    }

    /**
     * Side menu → Shop: the server's paid package is offered through its providers; the operator's
     * order, accepted on the details screen, goes to the server, which refuses it.
     */
    @Test
    public void shopOffersThePaidPackageAndTheOperatorOrderIsRefused() throws Exception {
        // The controller is kept so the menu can be paused and stopped by hand when the shop
        // covers it.
        ActivityController<MainMenuActivity> opener = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = opener.get();
        ListView slider = menu.findViewById(R.id.slider_menu);
        // The loop clicks every slider row whose action is MAIN_MENU_BUY_SERVICES; it does not
        // stop at the first match.
        for (int i = 0; i < slider.getCount(); i++)
            if (((SliderMenuItem) slider.getItemAtPosition(i)).action == SliderMenuAction.MAIN_MENU_BUY_SERVICES)
                shadowOf(slider).performItemClick(i);
        Intent opened = harness.app.nextStarted(menu, 15000);
        assertEquals(SettingsAccountServicesActivity.class.getName(), opened.getComponent().getClassName());
        // The menu is paused before the shop is built and stopped after, the order Android uses
        // when one activity covers another.
        opener.pause();
        // The shop is built from the exact intent the menu sent, so any extras on it reach the
        // shop.
        final Activity shop = Robolectric.buildActivity(SettingsAccountServicesActivity.class, opened).setup().get();
        opener.stop();
        // The list fills only after the server's offers arrive, so the wait checks both that the
        // list exists and that it has rows.
        assertTrue(harness.until(15000, () -> shop.findViewById(android.R.id.list) != null
                && ((ListView) shop.findViewById(android.R.id.list)).getCount() > 0));
        ListView offers = shop.findViewById(android.R.id.list);
        // Texts are joined with newlines, so this checks that the Operator provider row is
        // followed directly by the package row.
        assertTrue(SignedInHarness.texts(shop.getWindow().getDecorView()).contains("Operator\nNavigation 30 days\n"));

        assertTrue(MainMenuJobsTest.pickItem(offers, "Navigation 30 days"));
        // The shop starts the details screen for a result, so the test fetches that request and
        // answers it by hand.
        ShadowActivity.IntentForResult details = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ServiceDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        ActivityController<ServiceDetailsActivity> accept = Robolectric.buildActivity(ServiceDetailsActivity.class, details.intent).setup();
        accept.get().findViewById(R.id.positive_btn).performClick();
        // Passes the details screen's result code and intent back to the shop, as the system would
        // after the screen finishes.
        shadowOf(shop).receiveResult(details.intent, shadowOf(accept.get()).getResultCode(), shadowOf(accept.get()).getResultIntent());

        // The server's refusal arrives later as a dialog, so the newest dialog is read until the
        // refusal text appears.
        assertTrue(harness.until(15000, () -> ShadowDialog.getLatestDialog() != null
                && SignedInHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nothing is on sale here")));
        // The first 0x10033 packet carried nav30 as its product.
        assertEquals("nav30", harness.server.received(0x10033).get(0).body.valueAt(0).getString("ne.product"));
    }

    /**
     * The SMS package: after the details screen and the SMS notice's OK, the SMS app is opened
     * with the package's message once.
     */
    @Test
    public void smsPackageOpensTheSmsAppOnce() throws Exception {
        // Both SMS permissions are granted up front so that no permission request stops the flow.
        shadowOf(harness.app.app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        // The shop is opened straight from createPurchaseIntent rather than through the menu.
        FragmentActivity shop = Robolectric.buildActivity(SettingsAccountServicesActivity.class,
                SettingsAccountServicesActivity.createPurchaseIntent(harness.app.app)).setup().get();
        assertTrue(harness.until(15000, () -> shop.findViewById(android.R.id.list) != null
                && SignedInHarness.texts(shop.getWindow().getDecorView()).contains("SMS\nNavigation 30 days\n")));
        ListView offers = shop.findViewById(android.R.id.list);
        int sms = 0;
        while (!"SMS".equals(((ListItem) offers.getItemAtPosition(sms)).title)) sms++;
        // The row titled SMS is the provider header, so the package offered under it is the next
        // row, hence sms + 1.
        shadowOf(offers).performItemClick(sms + 1);
        Intent details = shadowOf(shop).getNextStartedActivityForResult().intent;
        ActivityController<ServiceDetailsActivity> accept = Robolectric.buildActivity(ServiceDetailsActivity.class, details).setup();
        accept.get().findViewById(R.id.positive_btn).performClick();
        shadowOf(shop).receiveResult(details, shadowOf(accept.get()).getResultCode(), shadowOf(accept.get()).getResultIntent());
        // The notice is a dialog fragment tagged dialog.sms.necessity; the positive button of its
        // AlertDialog is the OK.
        assertTrue(harness.until(15000, () -> shop.getSupportFragmentManager().findFragmentByTag("dialog.sms.necessity") != null));
        ((AlertDialog) ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("dialog.sms.necessity")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before the job queue is watched.
        harness.app.pump(250);
        // Once jobsById is empty, every job the purchase queued has finished, so all activities it
        // started are recorded.
        assertTrue(harness.until(15000, () -> harness.service().jobExecutor.jobsById.isEmpty()));
        int opened = 0;
        // Drains every started activity and counts only SENDTO intents to smsto:7955; a count of
        // exactly 1 means the SMS app was opened once, not twice.
        for (Intent started; (started = shadowOf(harness.app.app).getNextStartedActivity()) != null; )
            if (Intent.ACTION_SENDTO.equals(started.getAction()) && "smsto:7955".equals(started.getDataString())) opened++;
        assertEquals(1, opened);
    }
}
