/*
 * Drives the signed-in app through its stats screens from end to end. Each test feeds GPS fixes or
 * a service code into a fresh SignedInHarness and opens the stats screen the way a notification
 * tap does. It then polls the rendered view texts and the packets that the harness's server
 * recorded. The harness is built before each test and closed after it, so recorded packets, stored
 * settings and server handlers never carry over from one test to the next. Every wait is a bounded
 * poll through harness.until, and its boolean result is what the assertions check.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.UserProfile;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.activity.core.IntentsHandlerActivity;
import com.welrira.ui.activity.menus.settings.ServiceCodeActivity;
import com.welrira.ui.activity.menus.stats.PromoRegulationsActivity;
import com.welrira.ui.activity.menus.stats.PzuStatsActivity;
import com.welrira.ui.activity.menus.stats.UBIStatsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points, ranking and stats; the insurer's safe-driving stats. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {
    /**
     * One harness per test, owned by start and stop; tests reach the app, the server and the clock
     * only through it.
     */
    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /**
     * Builds a bag from alternating key/value arguments: bag("errno", 5, "loc.msg", text) puts 5
     * under errno and the text under loc.msg. An odd argument count runs past the array on the
     * last key, and a key that is not a String fails the cast.
     */
    private static PropertyBag bag(Object... keysAndValues) {
        PropertyBag bag = new PropertyBag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bag.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bag;
    }

    /**
     * Re-reads the texts of the whole decor view on every poll, for up to 15 s, so text drawn only
     * after a server reply is still found. It yields false if the text never appears.
     */
    private boolean shows(final Activity activity, final String text) throws Exception {
        return harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignedInHarness.texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /**
     * GPS fixes along a road, as the platform delivers them, each a kilometre and a half on; the
     * clock moves on half a minute before each, the fix log's least spacing (SignedInHarness.drive).
     */
    private void drive(int fixes) throws Exception {
        // The step is 0.0135 degrees of latitude per fix at 30 m/s, with real (unmocked) fixes.
        // drive(3) therefore covers two steps of 1.5 km, which is the 3.0 km that the stats tests
        // expect.
        harness.drive(fixes, 0.0135, 30f, false);
    }

    /** The stats screen that a tap on the server's notification of the account's driving opens. */
    private Activity openFromNotification() throws Exception {
        // Sends the "action.stats" intent to IntentsHandlerActivity and returns whichever activity
        // ScreenFlow sees started next within 15 s. Tests then check which stats class they got.
        return new ScreenFlow(harness.app, new Intent(harness.app.app, IntentsHandlerActivity.class).setAction("action.stats")).next(15000);
    }

    /** The stats screen asks for its categories, then each category's points, computed from the fixes sent. */
    @Test
    public void statsScreenShowsThePointsOfEachCategory() throws Exception {
        drive(3);
        final Activity stats = openFromNotification();
        // This build's stats screen asks for a nickname first; saved, it shows the stats.
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stats.findViewById(R.id.nicknameLayout).getVisibility() == View.VISIBLE;
            }
        }));
        ((EditText) stats.findViewById(R.id.nickEditor)).setText("Driver7");
        ((ViewGroup) stats.findViewById(R.id.nicknameLayout)).getChildAt(1).performClick();

        // The points and the distance come back from the server, computed from the three fixes
        // sent, so both are polled rather than read once.
        assertTrue(shows(stats, "3 pts"));
        assertTrue(shows(stats, "3.0 km"));
        // The body's first bag of the first 0x10020 packet the server received must name category
        // 1.
        PropertyBag asked = harness.server.received(0x10020).get(0).body.valueAt(0);
        assertEquals(Integer.valueOf(1), asked.getInt("category.id"));

        // The Ranking tab lists the drivers by the points the server computed: rank, nickname, points.
        ((ViewGroup) stats.findViewById(R.id.stats_beakbar)).getChildAt(1).performClick();
        // Texts are joined with newlines, so rank 1, the nickname and 3 points must sit in
        // consecutive views in that order.
        assertTrue(shows(stats, "1\nDriver7\n3\n"));
        // Opening the tab must also make the app send a 0x10021 packet within 15 s.
        assertTrue(harness.received(0x10021, 15000));
    }

    /** Enters the service code as the user does and waits for the variant the server gives it. */
    private void join(String serviceCode, final String variant) throws Exception {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before the text is typed.
        Activity code = Robolectric.buildActivity(ServiceCodeActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.service_code)).setText(serviceCode);
        // performClick returns true only when a click listener ran, so this also proves the accept
        // button is wired.
        assertTrue(code.findViewById(R.id.accept_button).performClick());
        final PersistentSettingsStore stored = new PersistentSettingsStore(harness.app.app);
        // Waits for the variant in persisted settings, not in the packet, so the test goes on only
        // once the server's reply has been stored. The null default keeps the poll false until
        // then.
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return variant.equals(stored.getString(PersistentRegistryKeys.APP_VARIANT, null));
            }
        }));
    }

    /**
     * A service code joins the insurer's programme and names its variant; the stats entry
     * then opens the insurer's screen, which lists the trips driven.
     */
    @Test
    public void insurerCodeOpensItsSafeDrivingStats() throws Exception {
        // The trip is driven before joining, so the insurer's screen has a trip to list.
        drive(3);
        join("PZUDRIVE", "pzu_drive_ne");
        Activity stats = openFromNotification();
        assertTrue(stats instanceof PzuStatsActivity);
        // This screen writes whole kilometres ("3 km"), unlike the generic screen's "3.0 km".
        assertTrue(shows(stats, "3 km"));
        // The first 0x10057 packet must carry the variant stored by join.
        assertEquals("pzu_drive_ne", harness.server.received(0x10057).get(0).body.valueAt(0).getString("variant"));

        // The Card tab shows the account's card, its goal, and the link to the programme's card page.
        ((ViewGroup) stats.findViewById(R.id.tabs_container)).getChildAt(2).performClick();
        assertTrue(shows(stats, "Goal not reached yet"));
        assertTrue(shows(stats, "Drive 1000 km safely to activate the card"));
        // The goal text must be a Spanned or the cast fails. Its first URLSpan must point at the
        // programme page on the harness's web server.
        Spanned goal = (Spanned) ((TextView) stats.findViewById(R.id.goal_reached_info)).getText();
        assertEquals(harness.app.server.web.url() + "programmes/pzu_card.html", goal.getSpans(0, goal.length(), URLSpan.class)[0].getURL());
    }

    /** The cashback insurer's screen shows a regulations icon, which opens the insurer's regulations. */
    @Test
    public void cashbackStatsRegulationsIconOpensTheRegulations() throws Exception {
        drive(3);
        join("CASHBACK", "link4_cashback");
        final Activity stats = openFromNotification();
        // The cashback variant leads to UBIStatsActivity rather than the screen of the previous
        // test.
        assertTrue(stats instanceof UBIStatsActivity);
        // Texts are read only once the content view is visible, so the checks below do not see a
        // half-built screen.
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stats.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        }));

        // The distances in the units the screen reads them in; the trip driven, with no "no trips" hint.
        assertTrue(shows(stats, "Current period\n3 km\nTotal distance\n100 km\n"));
        assertTrue(shows(stats, "Drive 10 days at least 10 km a day"));
        // Checked once, without polling: it relies on the earlier shows calls having already
        // waited for the content.
        assertFalse(SignedInHarness.texts(stats.getWindow().getDecorView()).contains("No trips yet"));
        stats.findViewById(R.id.title_icon_right).performClick();
        // Robolectric records the started intent without launching it, so only the target class is
        // compared.
        Intent regulations = shadowOf(stats).getNextStartedActivity();
        assertEquals(PromoRegulationsActivity.class.getName(), regulations.getComponent().getClassName());
    }

    /** The profile asked for before the stats is lost on the way: the screen offers a refresh. */
    @Test
    public void statsScreenWhoseProfileIsLostOffersARefresh() throws Exception {
        // Every UserProfileRequest makes the handler throw, so the profile request never gets an
        // answer.
        harness.server.on(UserProfileRequest.class, request -> {
            throw new IllegalStateException("connection lost");
        });
        final Activity stats = openFromNotification();

        // Waits up to 60 s, longer than elsewhere, for the failure to surface as a visible refresh
        // control. Once it does, the progress indicator must already be gone.
        assertTrue(harness.until(60000, () -> stats.findViewById(R.id.statsRefresh).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, stats.findViewById(R.id.progress).getVisibility());
    }

    /** The server refuses the stats: its reason is shown and the screen keeps waiting, not crashing. */
    @Test
    public void statsRefusedByTheServerShowItsReason() throws Exception {
        // The server answers 0x1002D with a 0x28001 reply carrying errno 5 and the message that
        // the app is expected to show.
        harness.server.answer(0x1002D, 0x28001, bag("errno", 5, "loc.msg", "Statistics are not available for your account"));
        // The account has its nickname, so the stats screen asks for the stats at once.
        harness.server.send(harness.service().registrationStore.secret, new UserProfileRequest(new UserProfile("Driver7", null)));
        openFromNotification();

        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Statistics are not available for your account".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The refusal must leave the registration online.
        assertTrue(harness.service().registrationStore.isOnline());
        // No 0x10020 packet may follow a refused request.
        assertTrue(harness.server.received(0x10020).isEmpty());
    }
}
