/*
 * Drives the main menu and the account screen under Robolectric against a live app whose server
 * tap records requests. Each test starts the app, registers it, seeds points through the settings
 * manager, builds the activity and then polls with app.until, because loading runs asynchronously.
 * The view-tree searches shows, tile and list locate menu content. longPress and pick drive a
 * point's option dialog, and pickItem taps list-screen rows. facebookDialog and tokenResult carry
 * the Facebook login round trip. tearDown resets the Facebook SDK's static token and profile and
 * closes the app, so no state leaks into the next test.
 */
package com.welrira.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.net.protocol.request.SetFacebookIdentifierRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.settings.FacebookDialogFragment;
import com.welrira.ui.activity.menus.settings.SettingsAccountActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacySettingsPreferenceActivity;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.view.CircleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, its list of the user's points and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        // The SDK keeps the current token and profile in static state across tests in the same
        // process; clearing both stops the linking test's login from carrying into another test.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        if (app != null) app.close();
    }

    /**
     * Depth-first search for a visible TextView whose text equals the string. A hidden or gone
     * view prunes its whole subtree, so a row inside a hidden container counts as absent.
     * contentEquals compares characters, so styled (Spanned) text still matches.
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Depth-first search returning the first CircleButton with the given action id, or null when
     * there is none. Callers chain findViewById on the result, so a missing tile fails with a
     * NullPointerException rather than an assertion message.
     */
    static CircleButton tile(View view, int actionId) {
        if (view instanceof CircleButton && ((CircleButton) view).getActionID() == actionId) return (CircleButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CircleButton found = tile(((ViewGroup) view).getChildAt(i), actionId);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void menuListsTheFavouritesAndItsTilesOpenTheirScreens() throws Exception {
        app = new LiveApp();
        // start returns the running core service, whose settings manager the test seeds directly.
        ContextService service = app.start();
        app.register();
        // Seeded before the menu is built, but the menu still loads it asynchronously, hence the
        // 15 s poll below.
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        View root = menu.getWindow().getDecorView();
        assertTrue(app.until(() -> shows(root, "Office"), 15000));

        // The click goes to the tile's inner image view; getNextStartedActivity then pops the
        // intent that the click queued.
        tile(root, 130).findViewById(R.id.circle_button_image).performClick();
        Intent favourites = shadowOf(menu).getNextStartedActivity();
        assertEquals(PointsListFragmentActivity.class.getName(), favourites.getComponent().getClassName());
        // The list screen chooses its content from this serialized extra, so the test checks the
        // favourites type and not only the screen class.
        assertEquals(PointsListFragment.ListType.FAVORITE, favourites.getSerializableExtra("extra.list_type"));

        tile(root, 230).findViewById(R.id.circle_button_image).performClick();
        // Each getNextStartedActivity call consumes one intent, so this reads the second tile's
        // intent, not the favourites one.
        assertEquals(LegacySettingsPreferenceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Long-presses the menu's row of the point; the list of options its dialog offers. */
    public static ListView longPress(LiveApp app, MainMenuActivity menu, String point) throws Exception {
        // Takes the first shown ListView in the menu. Every row is cast to PointListItem, so a row
        // of another type would throw a ClassCastException.
        ListView list = list(menu.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (point.equals(((PointListItem) list.getItemAtPosition(i)).title)) {
                // Calls the listener directly, with a null view and the position passed as the id.
                // Every row whose title matches is long-pressed, not only the first.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        // Gives the dialog 250 ms of app time to appear.
        app.harness.pump(250);
        // The last dialog that lists options: a prompt of the server's may show on the menu too.
        ListView options = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dismissed dialog stays in getShownDialogs, so isShowing filters it out; the
            // options list is expected as the first child of the dialog's custom frame.
            ViewGroup custom = dialog.isShowing() ? (ViewGroup) dialog.findViewById(android.R.id.custom) : null;
            // Later matches overwrite earlier ones, so the most recent dialog wins. When no dialog
            // matched, null is returned and pick then throws.
            options = custom != null && custom.getChildAt(0) instanceof ListView ? (ListView) custom.getChildAt(0) : options;
        }
        return options;
    }

    /**
     * Compares each item with equals, so the adapter's items must be the option strings
     * themselves. The result is the shadow's performItemClick value, true only when a click
     * listener handled the tap; false when no item matched.
     */
    public static boolean pick(ListView options, String option) {
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(options.getItemAtPosition(i))) {
                return shadowOf(options).performItemClick(i);
            }
        }
        return false;
    }

    /** Taps the row of a list screen (ListItem rows) that shows the text; whether it found one. */
    public static boolean pickItem(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            ListItem item = (ListItem) list.getItemAtPosition(i);
            // A row titled by resource id is resolved to its string first; only the first matching
            // row is tapped.
            if (text.equals(item.titleResId != null ? list.getContext().getString(item.titleResId) : item.title)) {
                return shadowOf(list).performItemClick(i);
            }
        }
        return false;
    }

    /**
     * The account tile opens the account screen, whose Facebook item shows the Facebook
     * dialog: one login through it links the Facebook account to the account once, and after a
     * logout in the dialog the item unlinks it. The Facebook login screen is the sign-in
     * service's: its answer is handed back as the Facebook SDK reads it.
     */
    @Test
    public void accountTileOpensTheAccountWhoseFacebookDialogLinksAndUnlinks() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        // The controller is kept so the menu can be paused and stopped once the account screen
        // covers it.
        ActivityController<MainMenuActivity> shown = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = shown.get();
        tile(menu.getWindow().getDecorView(), 210).findViewById(R.id.circle_button_image).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsAccountActivity.class.getName(), opened.getComponent().getClassName());
        // Moves the menu through pause and stop before the account screen is created, the order
        // the system uses when one screen covers another.
        shown.pause().stop();
        // Built from the very intent the tile started, so any extras it carries reach the screen.
        ActivityController<SettingsAccountActivity> screen = Robolectric.buildActivity(SettingsAccountActivity.class, opened).setup();
        SettingsAccountActivity account = screen.get();
        ListView items = (ListView) account.findViewById(android.R.id.list);
        String entry = account.getString(R.string.facebook_account);

        // pickItem is retried until the item's row exists, because the list fills asynchronously.
        assertTrue(app.until(() -> pickItem(items, entry), 15000));
        assertTrue(app.until(() -> facebookDialog(account) != null, 5000));
        facebookDialog(account).findViewById(R.id.login_button).performClick();
        // The intent for the SDK's login screen; tokenResult reads the pending request out of it.
        Intent login = shadowOf(account).getNextStartedActivity();
        // The token stays valid for an hour past now (3600000 ms) and carries user id 4711, which
        // the server request must contain below.
        AccessToken token = new AccessToken("token", "1234567890", "4711", Collections.singleton("user_friends"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), null, null);
        // The user's profile, which the SDK has from Facebook's servers.
        Profile.setCurrentProfile(new Profile("4711", "Jan", null, "Kowalski", "Jan Kowalski", null));
        // The login screen covers the account screen, then answers it with the user's token.
        screen.pause().stop();
        // The order is restart, then receiveResult, then resume, so the result arrives between
        // restart and resume, as it would when the covering login screen closes.
        screen.restart();
        shadowOf(account).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", tokenResult(login, token)));
        screen.resume();
        // Waits for exactly one identifier request and for the dialog to close; a second request
        // here would mean the link was sent twice.
        assertTrue(app.until(() -> app.tap.received(SetFacebookIdentifierRequest.class).size() == 1 && facebookDialog(account) == null, 15000));
        // ServerTap.root reads the recorded request's body; its id must be the token's user id.
        assertEquals("4711", ServerTap.root(app.tap.received(SetFacebookIdentifierRequest.class).get(0)).getString("id"));

        // The item again: the dialog offers the logout, confirmed; the dialog is closed and the item tapped once more.
        assertTrue(pickItem(items, entry));
        assertTrue(app.until(() -> facebookDialog(account) != null, 5000));
        facebookDialog(account).findViewById(R.id.login_button).performClick();
        // The logout button opens a confirmation. getLatestDialog returns that confirmation only
        // because nothing else was shown after the click.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> !confirm.isShowing(), 5000));
        // Closes the Facebook dialog with back, so the next tap on the item runs the item's flow
        // again after the logout.
        facebookDialog(account).onBackPressed();
        assertTrue(pickItem(items, entry));
        assertTrue(app.until(() -> app.tap.received(SetFacebookIdentifierRequest.class).size() == 2, 15000));
        // The second identifier request carries a null id; that is how the unlink reaches the
        // server.
        assertNull(ServerTap.root(app.tap.received(SetFacebookIdentifierRequest.class).get(1)).getString("id"));
    }

    /** The Facebook dialog the account screen shows, or null. */
    private static Dialog facebookDialog(SettingsAccountActivity account) {
        // Looks the fragment up by its tag and returns its dialog only while it is showing. This
        // lets the polls wait both for it to open and, after login, for it to close.
        FacebookDialogFragment dialog = (FacebookDialogFragment) account.getSupportFragmentManager().findFragmentByTag("facebook_dialog");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog.getDialog() : null;
    }

    /** The login screen's answer to its request, as the Facebook SDK writes it: the user's token. */
    private static Parcelable tokenResult(Intent login, AccessToken token) throws Exception {
        // The SDK puts its request parcelable in the login intent's bundle; answering with that
        // same request lets the SDK match the result to it.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Builds the result through the SDK's non-public factory by reflection. The parameter type
        // is taken from the request's runtime class, so that class must be exactly the declared
        // parameter type.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        return (Parcelable) result.invoke(null, request, token);
    }

    /**
     * Depth-first search for the first ListView that isShown, which also requires every ancestor
     * to be visible and attached.
     */
    static ListView list(View view) {
        if (view instanceof ListView && view.isShown()) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void pointDeletedFromTheMenuLeavesTheListButHomeCannotBe() throws Exception {
        app = new LiveApp();
        ContextService service = app.start();
        app.register();
        // Two points are seeded, and the test expects the one named Home to offer no delete
        // option.
        service.settingsManager.userLocations.add(LiveApp.place(50.0614, 19.9366), "Office");
        service.settingsManager.userLocations.add(LiveApp.place(52.2297, 21.0122), "Home");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        View root = menu.getWindow().getDecorView();
        assertTrue(app.until(() -> shows(root, "Office") && shows(root, "Home"), 15000));

        // Deletes Office through its long-press dialog; pick returns true only if Delete was
        // offered and handled.
        assertTrue(pick(longPress(app, menu, "Office"), menu.getString(R.string.delete)));
        assertTrue(app.until(() -> !shows(root, "Office"), 5000));
        // The store itself now holds a single point, so the deletion reached the settings and not
        // just the view.
        assertEquals(1, service.settingsManager.userLocations.getAll().size());
        // False means Home's dialog offers no Delete item. If no dialog appeared at all, longPress
        // returns null and pick throws instead.
        assertFalse(pick(longPress(app, menu, "Home"), menu.getString(R.string.delete)));
    }
}
