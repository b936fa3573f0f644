package com.welrira.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.Identifier;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.activity.menus.stats.PromoRegulationsActivity;
import com.welrira.ui.activity.menus.stats.PzuStatsActivity;
import com.welrira.ui.activity.menus.stats.StatsActivity;
import com.welrira.ui.activity.menus.stats.StatsActivityBase;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27 and 28: points, ranking and stats; the insurer's safe-driving stats. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {
    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    private static PropertyBag bag(Object... keysAndValues) {
        PropertyBag bag = new PropertyBag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bag.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bag;
    }

    private boolean shows(final Activity activity, final String text) throws Exception {
        return harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignedInHarness.texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Job 27: the stats screen asks for its categories, then each category's points, and shows them. */
    @Test
    public void statsScreenShowsThePointsOfEachCategory() throws Exception {
        harness.server.answer(0x1002D, bag("stats.config",
                new IdentifierList(new Identifier[]{new Identifier(7, "Driving")}).toBag()));
        harness.server.answer(0x10020, bag("total.points", 1234L, "user.level", "Rookie",
                "sections", new PropertyBag[]{bag("name", "Trips", "description", "This month",
                        "entries", new PropertyBag[]{bag("entry", "Distance", "entry.right", "120 km")})}));
        Activity stats = Robolectric.buildActivity(StatsActivity.class,
                StatsActivityBase.createIntent(harness.app.app, "Stats", 0, null)).setup().get();

        assertTrue(shows(stats, "1234 pts"));
        assertTrue(shows(stats, "120 km"));
        PropertyBag asked = harness.server.received(0x10020).get(0).body.valueAt(0);
        assertEquals(Integer.valueOf(7), asked.getInt("category.id"));
    }

    /**
     * Job 28: the server names the insurer's variant at login; the stats entry then opens the
     * insurer's screen, which asks for the variant's pages and shows the trips page.
     */
    @Test
    public void insurerVariantFromLoginOpensItsSafeDrivingStats() throws Exception {
        harness.server.answer(0x10003, bag("time", System.currentTimeMillis(), "servers", new String[0],
                "cert", harness.service().registrationStore.token, "variant", "pzu_drive_ne"));
        harness.server.answer(0x10057, bag("trips.page", bag("trips", new PropertyBag[0], "no.data.hint", "No trips recorded"),
                "stats.page", bag("graphs", bag("description", "Safe driving", "graphs", new PropertyBag[0]),
                        "total.distance", 120L, "total.time", 7200L),
                "color.mappings", new PropertyBag[]{bag("color", 0xffcc0000, "lower.bound", 0f, "name", "Risky"),
                        bag("color", 0xffcccc00, "lower.bound", 0.4f, "name", "Fair"),
                        bag("color", 0xff00cc00, "lower.bound", 0.7f, "name", "Safe")},
                "card.page", bag("card.no", "PZU 42", "card.activated", true, "current.distance", 10L, "goal.distance", 100L)));
        final PersistentSettingsStore stored = new PersistentSettingsStore(harness.app.app);
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "pzu_drive_ne".equals(stored.getString(PersistentRegistryKeys.APP_VARIANT, null));
            }
        }));
        Intent open = StatsActivityBase.createIntent(harness.app.app, "PZU", 0, stored.getString(PersistentRegistryKeys.APP_VARIANT, null));
        assertEquals(PzuStatsActivity.class.getName(), open.getComponent().getClassName());

        Activity stats = Robolectric.buildActivity(PzuStatsActivity.class, open).setup().get();
        assertTrue(shows(stats, "No trips recorded"));
        assertEquals("pzu_drive_ne", harness.server.received(0x10057).get(0).body.valueAt(0).getString("variant"));
    }

    /** Job 28: the cashback insurer's screen shows a regulations icon, which opens the insurer's regulations. */
    @Test
    public void cashbackStatsRegulationsIconOpensTheRegulations() throws Exception {
        harness.server.answer(0x10003, bag("time", System.currentTimeMillis(), "servers", new String[0],
                "cert", harness.service().registrationStore.token, "variant", "link4_cashback"));
        harness.server.answer(0x10055, bag("html.info", "<p>Drive safely, get cashback</p>", "trips.page", bag("trips", new PropertyBag[0]),
                "current.period.page", bag("date", 0L, "score", bag("name", "Score", "normalized.value", 0f), "graphs", bag("graphs", new PropertyBag[0]),
                        "current.distance", 0L, "rewards", bag("previous.periods", new PropertyBag[0]))));
        final PersistentSettingsStore stored = new PersistentSettingsStore(harness.app.app);
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "link4_cashback".equals(stored.getString(PersistentRegistryKeys.APP_VARIANT, null));
            }
        }));
        final Activity stats = Robolectric.buildActivity(UBIStatsActivity.class, StatsActivityBase.createIntent(harness.app.app,
                "Cashback", 0, stored.getString(PersistentRegistryKeys.APP_VARIANT, null))).setup().get();
        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stats.findViewById(R.id.content).getVisibility() == View.VISIBLE;
            }
        }));

        stats.findViewById(R.id.title_icon_right).performClick();
        Intent regulations = shadowOf(stats).getNextStartedActivity();
        assertEquals(PromoRegulationsActivity.class.getName(), regulations.getComponent().getClassName());
    }

    /** The server refuses the stats: its reason is shown and the screen keeps waiting, not crashing. */
    @Test
    public void statsRefusedByTheServerShowItsReason() throws Exception {
        harness.server.answer(0x1002D, 0x28001, bag("errno", 5, "loc.msg", "Statistics are not available for your account"));
        Robolectric.buildActivity(StatsActivity.class,
                StatsActivityBase.createIntent(harness.app.app, "Stats", 0, null)).setup();

        assertTrue(harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Statistics are not available for your account".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertTrue(harness.service().registrationStore.isOnline());
        assertTrue(harness.server.received(0x10020).isEmpty());
    }
}
