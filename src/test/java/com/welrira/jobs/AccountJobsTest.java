package com.welrira.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.ui.activity.menus.settings.ServiceCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 31: my account (services, service codes, rights). */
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
        return harness.until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && SignedInHarness.texts(dialog.getWindow().getDecorView()).contains(text);
            }
        });
    }

    private Activity enterCode(String code) throws Exception {
        Activity screen = Robolectric.buildActivity(ServiceCodeActivity.class).setup().get();
        harness.app.pump(500);
        ((EditText) screen.findViewById(R.id.service_code)).setText(code);
        assertTrue(screen.findViewById(R.id.accept_button).performClick());
        return screen;
    }

    /** Job 31: a service code typed by the user goes to the server, and its answer is shown. */
    @Test
    public void serviceCodeIsSentAndTheAnswerShown() throws Exception {
        PropertyBag answer = new PropertyBag();
        answer.putString("message", "Code accepted: 30 days of navigation");
        harness.server.answer(0x1000C, answer);
        enterCode("WELCOME30");

        assertTrue(dialogShows("Code accepted: 30 days of navigation"));
        assertEquals("WELCOME30", harness.server.received(0x1000C).get(0).body.valueAt(0).getString("code"));
    }

    /** An expired code: the server's reason is shown and the screen stays open for another try. */
    @Test
    public void expiredCodeShowsTheServersReason() throws Exception {
        PropertyBag error = new PropertyBag();
        error.putInt("errno", 41);
        error.putString("loc.msg", "This code has expired");
        harness.server.answer(0x1000C, 0x28001, error);
        Activity screen = enterCode("OLD2019");

        assertTrue(dialogShows("This code has expired"));
        assertFalse(screen.isFinishing());
        assertTrue(harness.service().registrationStore.isOnline());
    }
}
