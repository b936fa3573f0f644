package com.welrira.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.Message2;
import com.welrira.net.protocol.request.UnauthorizedUserRequest;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.core.NaviMessageUrlActivity;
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

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 39: push notifications and server messages. */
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
        T6Support.startCore(harness);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        harness.close();
        AppHarness.endProcess();
    }

    /** Google's push service delivers a message: GcmReceiver hands it to GcmService, which runs it. */
    private ServiceController<GcmService> push(Intent message) throws Exception {
        harness.app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(harness.app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStartedService();
        assertEquals(GcmService.class.getName(), started.getComponent().getClassName());
        ServiceController<GcmService> service = Robolectric.buildService(GcmService.class, started).create().startCommand(0, 1);
        harness.pump(250);
        return service;
    }

    /** The next service the app started; a library's bind by action (the advertising id service) is passed over. */
    private Intent nextStartedService() {
        Intent started;
        do {
            started = shadowOf(harness.app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void serverMessageIsStoredAndNotified() throws Exception {
        Message2 message = new Message2(77L, "Road works on the A4 this weekend", null);
        ServiceController<GcmService> service = push(new Intent()
                .putExtra("key.navi.message", CompressedStorage.encodeStorage(message))
                .putExtra("key.show.notification", "true"));

        NotificationMessages messages = harness.service().navigationService.settings.serverMessages;
        assertEquals(1, messages.countUnread());
        assertEquals("Road works on the A4 this weekend", messages.getMessages(null).iterator().next().content);
        Notification shown = shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals(harness.app.getString(R.string.new_navi_message), shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntentsHandlerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action.show.navi.message", open.getAction());
        assertEquals(77L, open.getLongExtra("extra.message.id", -1));
        assertEquals(77L, new DefaultSettingsStore(harness.app).getLong(RegistryKeys.NOTIFIED_MESSAGE_ID));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A message with a page: its notification opens the messages screen, which opens the page. */
    @Test
    public void messageWithAPageOpensThePage() throws Exception {
        PropertyBag message = new Message2(78L, "New tariffs", null).toBag();
        message.putString("url", "https://messages.example/78");
        push(new Intent().putExtra("key.navi.message", CompressedStorage.encodeStorage(() -> message))
                .putExtra("key.show.notification", "true"));
        Intent open = shadowOf(shown(5).contentIntent).getSavedIntent();
        // The main menu's tutorial was seen on an earlier start.
        new PersistentSettingsStore(harness.app).putString(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST, "MAIN_MENU;");
        Intent menu = harness.nextStarted(Robolectric.buildActivity(IntentsHandlerActivity.class, open).setup().get(), 15000);
        Intent messages = shadowOf(Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get()).getNextStartedActivity();

        Intent page = harness.nextStarted(Robolectric.buildActivity(ServerMessagesActivity.class, messages).setup().get(), 15000);
        assertEquals(NaviMessageUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://messages.example/78", page.getStringExtra("extra.url"));
    }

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
        for (com.welrira.net.protocol.Message2 message : server.received) {
            if (message instanceof UnauthorizedUserRequest) {
                last = message.body.valueAt(0);
            }
        }
        return last;
    }

    @Test
    public void serverNotificationIsShownItsTapForwardedAndBothReported() throws Exception {
        ServiceController<GcmService> service = push(new Intent()
                .putExtra("notify.def", CompressedStorage.encodeStorage(() -> notification(4))));
        T6Support.waitFor(harness, () -> report() != null, 15000);

        Notification shown = shown(4);
        assertEquals("Traffic update", shadowOf(shown).getContentTitle().toString());
        assertEquals("Jam on the A1", shadowOf(shown).getContentText().toString());
        assertEquals(501L, (long) report().getLong("notification.id"));
        assertTrue(report().getBoolean("displayed"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // the user taps it: the popup opens and the tap is reported
        server.received.clear();
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(IntentsHandlerActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Take the A2 instead", popup.getStringExtra("extra.popup.message"));
        Intent handled = nextStartedService();
        Robolectric.buildService(GcmService.class, handled).create().startCommand(0, 2);
        T6Support.waitFor(harness, () -> report() != null, 15000);
        assertTrue(report().getBoolean("forwarded"));
        assertEquals(501L, (long) report().getLong("notification.id"));
    }

    /** A push announces news without its text: the app fetches the server's notification and shows it. */
    @Test
    public void notificationAnnouncedWithoutPayloadIsFetchedFromTheServer() throws Exception {
        push(new Intent().putExtra("collapse_key", "new_notify"));
        T6Support.waitFor(harness, () -> shown(4) != null, 15000);

        assertEquals("Your driving", shadowOf(shown(4)).getContentTitle().toString());
        assertEquals("0 pts: 0.0 km in 0 trips", shadowOf(shown(4)).getContentText().toString());
    }

    @Test
    public void notificationOfUnknownActionIsNotShownButReported() throws Exception {
        push(new Intent().putExtra("notify.def", CompressedStorage.encodeStorage(() -> notification(99))));
        T6Support.waitFor(harness, () -> report() != null, 15000);

        assertNull(shown(4));
        assertEquals(false, report().getBoolean("displayed"));
    }
}
