/*
 * Shared helpers for tests that drive the app through AppHarness. They sign in with credentials
 * the server accepts, repoint the server list, start the core service and wait for it, pick menu
 * entries by title, and read view trees. Each wait pumps the harness in steps through until and
 * fails with an AssertionError once time runs out.
 */
package com.welrira;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.listitems.ListItem;

import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the background, system and support jobs share: an account the stand-in server
 * knows, the core service started as an activity's start would, and waiting in short steps.
 */
public final class T6Support {
    /** An account id of the stand-in server's form; its certificate is derived the same way. */
    public static final String ACCOUNT_ID = "0123456789";

    private T6Support() {
    }


    /** Stores the credentials a registration would leave: the certificate as token, the id as secret. */
    public static void signIn(ContextService service) throws Exception {
        // The certificate is the lowercase hex SHA-1 of "cert|" followed by the id; the 20-byte
        // digest gives 40 characters.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(("cert|" + ACCOUNT_ID).getBytes("UTF-8"));
        StringBuilder cert = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff makes a negative byte print as two digits; byte -1 gives "ff", not
            // a sign-extended value.
            cert.append(String.format("%02x", b & 0xff));
        }
        // The certificate goes in as the token and the id as the secret, in the same argument
        // order LiveApp.register uses.
        service.registrationStore.login(cert.toString(), ACCOUNT_ID, false);
    }

    /** Points the app at another server (e.g. a ServerTap). */
    public static void useServer(AppHarness harness, String url) {
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit().putString("pref_servers_list", url).commit();
    }

    /** Starts the core service as a screen's start does and waits until its stores are loaded. */
    public static void startCore(AppHarness harness) throws Exception {
        // The explicit intent gives onStartCommand a non-null intent naming the service, as a
        // screen's startService does.
        harness.serviceController.withIntent(new Intent(harness.app, ContextService.class)).startCommand(0, 1);
        waitFor(harness, () -> harness.service().isReady(), 15000);
    }

    /** Pumps the app in short steps until the condition holds; fails after the given time. */
    public static void waitFor(AppHarness harness, BooleanSupplier condition, long millis) throws Exception {
        if (!harness.until(millis, condition::getAsBoolean)) {
            throw new AssertionError("condition not reached in " + millis + " ms");
        }
    }

    /** Taps the item with the given title on a menu screen (a list of items) once it lists it, as the user does. */
    public static void choose(AppHarness harness, Activity screen, int title) throws Exception {
        // Menu screens keep their items in the list with the platform's list id.
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The adapter may be absent or still empty at first, so the wait repeats the search until
        // the title appears.
        waitFor(harness, () -> position(list, title) >= 0, 15000);
        // The position is looked up again at click time, in case the list changed during the wait.
        shadowOf(list).performItemClick(position(list, title));
    }

    private static int position(ListView list, int title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Matches on the item's title resource id, not on displayed text; every adapter item
            // must be a ListItem or the cast throws.
            if (Integer.valueOf(title).equals(((ListItem) list.getAdapter().getItem(i)).titleResId)) {
                return i;
            }
        }
        // -1 means the title is not listed yet, or the list has no adapter.
        return -1;
    }

    /** The texts a view shows, visible ones only, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            // Empty text views are skipped, so the output holds only shown strings.
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            // A hidden group adds nothing, even if its children are visible.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The first view of the given type in a view tree, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        // Depth-first in child order; visibility is ignored, unlike in texts.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A field the test cannot otherwise reach (package-private state of the app's classes). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
