package com.welrira.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.model.storage.PropertyBag;
import com.welrira.ui.activity.core.ServicesRightsActivity;
import com.welrira.ui.activity.menus.settings.SettingsAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account (services, service codes, rights). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /** Waits for a dialog that shows the text; true when one does. */
    private boolean dialogShows(final String text) throws Exception {
        // Polls for up to 15 s over every dialog Robolectric has recorded, counting only those
        // still showing; texts gathers all text under the dialog's decor view.
        return harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && SignedInHarness.texts(dialog.getWindow().getDecorView()).contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The screen that the account screen's item with the title opens, tapped as the user taps it. */
    private Activity fromAccount(int title) throws Exception {
        // The flow starts the account screen itself; top is that screen, and next waits up to 5 s
        // for the screen the tap opened.
        ScreenFlow flow = new ScreenFlow(harness.app, new Intent(harness.app.app, SettingsAccountActivity.class));
        T6Support.choose(harness.app, flow.top(), title);
        return flow.next(5000);
    }

    /**
     * Returns the code screen so tests can check whether it stays open after the answer.
     */
    private Activity enterCode(String code) throws Exception {
        Activity screen = fromAccount(R.string.enter_service_code);
        ((EditText) screen.findViewById(R.id.service_code)).setText(code);
        // performClick returns true only when the accept button has a click listener, so this
        // assertion fails if the button has none.
        assertTrue(screen.findViewById(R.id.accept_button).performClick());
        return screen;
    }

    /** A service code typed by the user goes to the server, and its answer is shown. */
    @Test
    public void serviceCodeIsSentAndTheAnswerShown() throws Exception {
        enterCode("CASHBACK");

        assertTrue(dialogShows("You have joined Link4 cashback for safe driving."));
        // Takes the first recorded request of that kind; the typed code travels as the first value
        // of its body.
        assertEquals("CASHBACK", harness.server.received(0x1000C).get(0).body.valueAt(0).getString("code"));
    }

    /** A code the server does not know: its reason is shown and the screen stays open for another try. */
    @Test
    public void unknownCodeShowsTheServersReason() throws Exception {
        Activity screen = enterCode("OLD2019");

        assertTrue(dialogShows("No such code"));
        // The screen must stay open so the user can type another code, and a refused code must not
        // take the registration offline.
        assertFalse(screen.isFinishing());
        assertTrue(harness.service().registrationStore.isOnline());
    }

    /** A code answered with a popup whose checkbox label opens a link it never closes: the popup is shown. */
    @Test
    public void codePopupWithAnUnclosedLinkInItsCheckboxIsShown() throws Exception {
        // Replaces the server's answer to the code request before the code is entered. The popup's
        // checkbox label holds an anchor tag that is never closed, and the popup must still be
        // shown.
        harness.server.answer(0x1000C, bag("popup", bag("title", "Cashback", "message", "Join Link4 cashback?",
                "checkbox", "I accept the <a href=\"https://link4.example/terms\">terms", "positive.button", "Join")));
        enterCode("PROMO");

        assertTrue(dialogShows("Join Link4 cashback?"));
    }

    /**
     * Pairs consecutive arguments into keys and values. Keys must be Strings and values may be
     * nested bags; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static PropertyBag bag(Object... keysAndValues) {
        PropertyBag bag = new PropertyBag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bag.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bag;
    }

    /** My services lists the packages the server says the account holds. */
    @Test
    public void myServicesListTheGrantedPackages() throws Exception {
        final Activity services = fromAccount(R.string.purchased_services);

        // Polls because the list is filled from the server's answer after the screen opens.
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignedInHarness.texts(services.getWindow().getDecorView()).contains("Basic navigation");
            }
        }));
    }

    private Activity askForRights() throws Exception {
        // A plain activity stands in as the caller so startForResult has somewhere to return; the
        // rights screen is then built from the intent it queued.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The id 2 passed here is the same id the tests later read from the flags and pass as the
        // ID extra.
        ServicesRightsActivity.startForResult(caller, 2, 7);
        final Activity rights = Robolectric.buildActivity(ServicesRightsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Returns only once the rights request has reached the server, so each test starts with a
        // request in flight.
        assertTrue(harness.received(0x1001E, 15000));
        return rights;
    }

    /** Rights granted by the server are kept, so the next request is answered without asking again. */
    @Test
    public void grantedRightsAreKept() throws Exception {
        final Activity rights = askForRights();
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rights.isFinishing();
            }
        }));
        // The screen answers its caller with RESULT_OK, and id 2 is recorded as granted in the
        // service's flags.
        assertEquals(Activity.RESULT_OK, shadowOf(rights).getResultCode());
        assertTrue(harness.service().intFlags.flags.get(2, false));
        // A second screen for the same id finishes at once. The request count staying at 1 shows
        // it was answered from the stored flag and not from the server.
        Activity again = Robolectric.buildActivity(ServicesRightsActivity.class,
                new Intent().putExtra("ID", 2)).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(1, harness.server.received(0x1001E).size());
    }

    /** Rights refused (access denied) are not asked for again and not granted. */
    @Test
    public void refusedRightsAreNotRetried() throws Exception {
        // Answers the rights request with an error reply carrying errno 5 and the message that the
        // toast is expected to show.
        harness.server.answer(0x1001E, 0x28001, bag("errno", 5, "loc.msg", "Access denied"));
        Activity rights = askForRights();
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Access denied".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After the refusal the screen stays open, no flag is set, and still only one request was
        // sent.
        assertFalse(rights.isFinishing());
        assertFalse(harness.service().intFlags.flags.get(2, false));
        assertEquals(1, harness.server.received(0x1001E).size());
    }
}
