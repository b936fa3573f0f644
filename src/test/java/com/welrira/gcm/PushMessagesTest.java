/*
 * Follows a push from delivery to what the user sees and what the app reports back to the server.
 * setUp points the app at a ServerTap, signs in, queues the account's agreement and starts the
 * core. push() broadcasts a receive intent. Robolectric only records started services, so push()
 * builds the recorded GcmService itself and runs its start command. Tests then read the
 * notification (id 5 for server messages, 4 for notify.def ones), fire its content intent, build
 * each activity the previous one started and read the reports through report().
 */
package com.welrira.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.request.NotificationReportRequest;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.core.NaviMessageUrlActivity;
import com.welrira.ui.activity.core.SettingChangeActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.ServerMessagesActivity;
import com.welrira.utils.CompressedStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications and server messages. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private AppHarness harness;
    private ServerTap server;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        server = new ServerTap();
        T6Support.useServer(harness, server.url());
        T6Support.signIn(harness.service());
        // The account has My CT on: its login says so.
        server.send(T6Support.ACCOUNT_ID, new AcceptEulaRequest(true, System.currentTimeMillis()));
        // Starts after the agreement is queued. pushedSettingsPromptTurnsMyCtOff waits for the
        // INDIVIDUAL_CT_AGREEMENT flag this leads to.
        T6Support.startCore(harness);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        harness.close();
        // Runs last, once the server and harness are closed.
        AppHarness.endProcess();
    }

    /** Google's push service delivers a message: GcmReceiver hands it to GcmService, which runs it. */
    private ServiceController<GcmService> push(Intent message) throws Exception {
        // Setting the package keeps the broadcast to this app's own receivers.
        harness.app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(harness.app.getPackageName()), null);
        // Idling the main looper runs the receiver so that its service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStartedService();
        assertEquals(GcmService.class.getName(), started.getComponent().getClassName());
        // Robolectric records startService calls without running them, so the recorded intent
        // builds the service, which is started with startId 1.
        ServiceController<GcmService> service = Robolectric.buildService(GcmService.class, started).create().startCommand(0, 1);
        harness.pump(250);
        return service;
    }

    /** The next service the app started; a library's bind by action (the advertising id service) is passed over. */
    private Intent nextStartedService() {
        Intent started;
        do {
            // Intents without a component are binds by action and are skipped. null ends the loop
            // when nothing else was started.
            started = shadowOf(harness.app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void serverMessageIsStoredAndNotified() throws Exception {
        ServerMessage message = new ServerMessage(77L, "Road works on the A4 this weekend", null);
        // The message travels in its stored encoding, and the show flag is the string "true".
        ServiceController<GcmService> service = push(new Intent()
                .putExtra("key.navi.message", CompressedStorage.encodeStorage(message))
                .putExtra("key.show.notification", "true"));

        NotificationMessages messages = harness.service().navigationService.settings.serverMessages;
        assertEquals(1, messages.countUnread());
        assertEquals("Road works on the A4 this weekend", messages.getMessages(null).iterator().next().content);
        // Server messages use notification id 5, unlike notify.def notifications under id 4.
        Notification shown = shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals(harness.app.getString(R.string.new_navi_message), shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntentsHandlerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action.show.navi.message", open.getAction());
        assertEquals(77L, open.getLongExtra("extra.message.id", -1));
        // The app records the id of the last message it notified about, 77 here.
        assertEquals(77L, new DefaultSettingsStore(harness.app).getLong(RegistryKeys.NOTIFIED_MESSAGE_ID));
        // The service stops itself once the message is handled.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A message with a page: its notification opens the messages screen, which opens the page. */
    @Test
    public void messageWithAPageOpensThePage() throws Exception {
        // The url is added to the message's bag after it is built.
        PropertyBag message = new ServerMessage(78L, "New tariffs", null).toBag();
        message.putString("url", "https://messages.example/78");
        push(new Intent().putExtra("key.navi.message", CompressedStorage.encodeStorage(() -> message))
                .putExtra("key.show.notification", "true"));
        Intent open = shadowOf(shown(5).contentIntent).getSavedIntent();
        // The main menu's tutorial was seen on an earlier start.
        new PersistentSettingsStore(harness.app).putString(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST, "MAIN_MENU;");
        // The chain is walked one screen at a time, each activity built from the intent its
        // predecessor started. The handler's and messages screen's starts are waited for up to 15
        // s; the main menu's is read at once.
        Intent menu = harness.nextStarted(Robolectric.buildActivity(IntentsHandlerActivity.class, open).setup().get(), 15000);
        Intent messages = shadowOf(Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get()).getNextStartedActivity();

        Intent page = harness.nextStarted(Robolectric.buildActivity(ServerMessagesActivity.class, messages).setup().get(), 15000);
        assertEquals(NaviMessageUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://messages.example/78", page.getStringExtra("extra.url"));
    }

    /**
     * A notify.def body whose id, 501, the reports must echo. Only the action varies: 4 is shown,
     * 8 carries a settings prompt, 99 is neither shown nor known.
     */
    private static PropertyBag notification(int action) {
        PropertyBag bag = new PropertyBag();
        bag.putLong("id", 501L);
        bag.putString("title", "Traffic update");
        bag.putString("message", "Jam on the A1");
        bag.putInt("action", action);
        bag.putString("popup", "Take the A2 instead");
        return bag;
    }

    private Notification shown(int id) {
        return shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The last report of a notification's outcome the app sent to the server. */
    private PropertyBag report() {
        PropertyBag last = null;
        // Keeps the last report's first body entry among all packets received. It is null until
        // one arrives, which the waits poll for.
        for (com.welrira.net.protocol.Packet message : server.received) {
            if (message instanceof NotificationReportRequest) {
                last = message.body.valueAt(0);
            }
        }
        return last;
    }

    @Test
    public void serverNotificationIsShownItsTapForwardedAndBothReported() throws Exception {
        ServiceController<GcmService> service = push(new Intent()
                .putExtra("notify.def", CompressedStorage.encodeStorage(() -> notification(4))));
        // waitFor lets the app run until the display report exists, so the checks below see a
        // finished notification.
        T6Support.waitFor(harness, () -> report() != null, 15000);

        Notification shown = shown(4);
        assertEquals("Traffic update", shadowOf(shown).getContentTitle().toString());
        assertEquals("Jam on the A1", shadowOf(shown).getContentText().toString());
        assertEquals(501L, (long) report().getLong("notification.id"));
        assertTrue(report().getBoolean("displayed"));
        // the service stops once the server has answered the report
        T6Support.waitFor(harness, () -> shadowOf(service.get()).isStoppedBySelf(), 15000);

        // the user taps it: the popup opens and the tap is reported
        server.received.clear();
        // With the earlier packets cleared, report() can only return the one the tap causes.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(IntentsHandlerActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Take the A2 instead", popup.getStringExtra("extra.popup.message"));
        // The tap also starts GcmService to send its report. It is run by hand with startId 2, as
        // push() does with 1.
        Intent handled = nextStartedService();
        Robolectric.buildService(GcmService.class, handled).create().startCommand(0, 2);
        T6Support.waitFor(harness, () -> report() != null, 15000);
        assertTrue(report().getBoolean("forwarded"));
        assertEquals(501L, (long) report().getLong("notification.id"));
    }

    /** A push announces news without its text: the app fetches the server's notification and shows it. */
    @Test
    public void notificationAnnouncedWithoutPayloadIsFetchedFromTheServer() throws Exception {
        // The push carries only the collapse key, so the title and text checked below come from
        // the server's answer.
        push(new Intent().putExtra("collapse_key", "new_notify"));
        T6Support.waitFor(harness, () -> shown(4) != null, 15000);

        assertEquals("Your driving", shadowOf(shown(4)).getContentTitle().toString());
        assertEquals("0 pts: 0.0 km in 0 trips", shadowOf(shown(4)).getContentText().toString());
    }

    /**
     * The server's settings prompt turns My CT off; the user confirms, and the
     * choice goes to the server and is kept.
     */
    @Test
    public void pushedSettingsPromptTurnsMyCtOff() throws Exception {
        DefaultSettingsStore settings = new DefaultSettingsStore(harness.app);
        // The agreement must be on first, so the later false is a change the prompt made.
        T6Support.waitFor(harness, () -> settings.getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT), 15000);
        PropertyBag prompt = new PropertyBag();
        prompt.putString("message.html", "Your insurer's programme has ended.");
        prompt.putString("positive.label", "Turn off");
        prompt.putString("negative.label", "Keep");
        SettingChangeActivity screen = openMyCtOffPrompt(prompt);
        screen.findViewById(R.id.settings_change_activity_positive_btn).performClick();
        // The screen's button only opens a confirmation dialog; the setting changes after that
        // dialog's positive button.
        T6Support.waitFor(harness, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        T6Support.waitFor(harness, () -> !settings.getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT), 15000);
        assertEquals(Boolean.FALSE, ServerTap.root(server.request(AcceptEulaRequest.class)).getBoolean("agree"));
    }

    /** A settings prompt with a title and no message text still opens its screen. */
    @Test
    public void pushedSettingsPromptWithoutMessageOpensItsScreen() throws Exception {
        PropertyBag prompt = new PropertyBag();
        prompt.putString("prompt.title", "My CT has ended");
        SettingChangeActivity screen = openMyCtOffPrompt(prompt);
        assertEquals("My CT has ended", ((TextView) screen.findViewById(R.id.settings_change_activity_title)).getText().toString());
    }

    /** Pushes the prompt as a settings prompt that turns My CT off and opens it from its notification. */
    private SettingChangeActivity openMyCtOffPrompt(PropertyBag prompt) throws Exception {
        // Adds the My CT off settings to the caller's prompt bag and nests it in an action 8
        // notification. The keys are used exactly as written, spaces included.
        PropertyBag myCtOff = new PropertyBag();
        myCtOff.putBoolean("my.ct.enabled", false);
        prompt.putBag(" app.settings ", myCtOff);
        PropertyBag notification = notification(8);
        notification.putBag(" settings.prompt", prompt);
        push(new Intent().putExtra("notify.def", CompressedStorage.encodeStorage(() -> notification)));
        T6Support.waitFor(harness, () -> shown(4) != null, 15000);

        shown(4).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The content intent starts IntentsHandlerActivity. Built here, it starts the settings
        // screen, which is waited for up to 15 s.
        Activity handler = Robolectric.buildActivity(IntentsHandlerActivity.class, shadowOf(harness.app).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(SettingChangeActivity.class, harness.nextStarted(handler, 15000)).setup().get();
    }

    @Test
    public void notificationOfUnknownActionIsNotShownButReported() throws Exception {
        push(new Intent().putExtra("notify.def", CompressedStorage.encodeStorage(() -> notification(99))));
        T6Support.waitFor(harness, () -> report() != null, 15000);

        assertNull(shown(4));
        // An unknown action is still reported, marked as not displayed.
        assertEquals(false, report().getBoolean("displayed"));
    }

    /** Restarted by the OS without an intent, the service stops itself and is destroyed cleanly. */
    @Test
    public void restartWithoutIntentStopsTheService() throws Exception {
        ServiceController<GcmService> service = Robolectric.buildService(GcmService.class).create();
        // Called directly with the null intent that Android passes when it restarts a service on
        // its own.
        service.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
