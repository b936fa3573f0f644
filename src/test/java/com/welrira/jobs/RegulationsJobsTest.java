/*
 * Checks the regulations screens against the app's server tap: the server's EULA and its files
 * saved to the downloads on acceptance, a failed file request, a file from a test HTTP server,
 * refusal, a server-offered agreement with its own terms, the privacy policy and the
 * ticked-agreements rule. Each test starts an unregistered LiveApp. openRegulations() reaches the
 * regulations screen through the wizard entry, and shown() waits for a dialog fragment's dialog
 * under a tag. Server answers are changed per test with app.tap.on before the screen that sends
 * the request opens.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.AgreementsData;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.request.EulaFilesRequest;
import com.welrira.net.protocol.request.EulaRequest;
import com.welrira.net.protocol.request.RouteRequest;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.CTRegulatoryActivity;
import com.welrira.ui.activity.core.RegulationsInfoActivity;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.menus.HelpMenuActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.settings.ServiceCodeActivity;
import com.welrira.ui.activity.misc.AgreementsActivity;
import com.welrira.ui.activity.registration.OrangeWizardEntryPoint;
import com.welrira.ui.activity.registration.RegistrationAction;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The regulations (EULA) screen as the registration wizard opens it. */
@RunWith(RobolectricTestRunner.class)
public class RegulationsJobsTest {
    private LiveApp app;

    @Before
    public void start() throws Exception {
        app = new LiveApp();
        // The app is started but left unregistered, so the wizard entry behaves as on a first
        // start; tests that need an account call register() themselves.
        app.start();
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** The regulations screen as the registration wizard (the first start's) opens it. */
    private ScreenFlow openRegulations() throws Exception {
        // The wizard entry is the starting intent; the test waits for the flow to reach
        // RegulatoryActivity and then for its next button, which can appear after the screen
        // itself.
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, OrangeWizardEntryPoint.class));
        flow.until(RegulatoryActivity.class, 15000);
        assertTrue(flow.waitFor(() -> flow.top().findViewById(R.id.nextButton) != null, 10000));
        return flow;
    }

    /** The link shows the server's EULA; accepting saves the EULA files and goes ahead. */
    @Test
    public void eulaShownFromServerAndAcceptanceConfirmed() throws Exception {
        ScreenFlow flow = openRegulations();
        Activity regulations = flow.top();
        // Clicking the message view opens the EULA text; the wait looks for a dialog whose text
        // includes the heading, not just any dialog.
        regulations.findViewById(com.facebook.R.id.message).performClick();
        assertTrue(flow.waitFor(() -> ScreenFlow.dialog() != null
                && ScreenFlow.texts(ScreenFlow.dialog().getWindow().getDecorView()).contains("Terms of use"), 10000));
        Dialog eula = ShadowDialog.getLatestDialog();
        // Exactly one EULA request must have reached the tap by the time the dialog shows.
        assertEquals(1, app.tap.received(EulaRequest.class).size());
        ((AlertDialog) eula).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(flow.waitFor(() -> !eula.isShowing(), 5000));

        // Next is clicked only after the EULA dialog has closed, so the click reaches the screen
        // and not the dialog.
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        assertTrue(flow.waitFor(regulations::isFinishing, 10000));
        // The EULA files are requested once, on the accept step, and the first completed download
        // is the file the server listed.
        assertEquals(1, app.tap.received(EulaFilesRequest.class).size());
        // the file the server lists comes from the web stand-in and goes to the downloads list
        ShadowDownloadManager.CompletedDownload saved = shadowOf(regulations.getSystemService(DownloadManager.class)).getCompletedDownload(0);
        assertEquals("terms-of-use.txt", saved.getTitle());
        assertTrue(new String(Files.readAllBytes(Paths.get(saved.getPath())), StandardCharsets.UTF_8).startsWith("Terms of use"));
        assertEquals(Activity.RESULT_OK, shadowOf(regulations).getResultCode());
        // Besides RESULT_OK, the result extra must name GO_AHEAD, the action that lets the wizard
        // continue.
        assertEquals(RegistrationAction.GO_AHEAD.name(), shadowOf(regulations).getResultIntent().getStringExtra("extra.result_action"));
    }

    /** A failed request for the EULA files shows the error and asks whether to go on without them. */
    @Test
    public void failedEulaFilesRequestShowsErrorAndWaits() throws Exception {
        // The handler is installed before the screen opens, so every EulaFilesRequest from it gets
        // the error reply built by ServerTap.error(2).
        app.tap.on(EulaFilesRequest.class, request -> ServerTap.error(2));
        ScreenFlow flow = openRegulations();
        Activity regulations = flow.top();
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        assertTrue(flow.waitFor(() -> ScreenFlow.texts(regulations.getWindow().getDecorView())
                .contains(app.harness.app.getString(R.string.eula_save_question)), 10000));
        // After the error the screen stays open showing the save question; a second Next finishes
        // it at once with RESULT_OK, i.e. acceptance without the files.
        assertFalse(regulations.isFinishing());
        // Going on without the files still accepts.
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        assertTrue(regulations.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regulations).getResultCode());
    }

    /** A EULA file whose SHA-1 begins with a zero is saved like any other. */
    @Test
    public void eulaFileWithLeadingZeroInItsHashIsSaved() throws Exception {
        byte[] text = "Terms of use 2".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, read back through getAddress() for the
        // file URL; every path gets the same text, with its exact length sent as the content
        // length.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        web.start();
        try {
            // The file entry carries the url, filename and hash keys and is wrapped as EulaUrls
            // under "urls" for the reply.
            PropertyBag file = new PropertyBag();
            file.putString("url", "http://localhost:" + web.getAddress().getPort() + "/terms-2.txt");
            file.putString("filename", "terms-2.txt");
            file.putString("hash", "0d3f6236ffb0b0a95da010f1c51a2e9133362cb4");
            PropertyBag urls = new PropertyBag();
            urls.putBag("urls", new EulaUrls(new EulaUrl[]{new EulaUrl(file)}));
            // The reply replaces the server's own file list for this test, so the only download
            // can be this file.
            app.tap.on(EulaFilesRequest.class, request -> ServerTap.reply(0x20025, urls));
            ScreenFlow flow = openRegulations();
            Activity regulations = flow.top();
            ScreenFlow.click(regulations.findViewById(R.id.nextButton));
            assertTrue(flow.waitFor(regulations::isFinishing, 10000));
            assertEquals("terms-2.txt", shadowOf(regulations.getSystemService(DownloadManager.class)).getCompletedDownload(0).getTitle());
        } finally {
            // Stopped with no delay in finally, so the server does not outlive a failing
            // assertion.
            web.stop(0);
        }
    }

    /** Refusing the regulations closes the screen as rejected, which makes the wizard close the app. */
    @Test
    public void refusingMarksTheRejection() throws Exception {
        ScreenFlow flow = openRegulations();
        Activity regulations = flow.top();
        View abort = regulations.findViewById(R.id.abort_button);
        ScreenFlow.click(abort);
        // Abort finishes the screen synchronously, so no wait is needed before the result is read.
        assertTrue(regulations.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(regulations).getResultCode());
        Intent result = shadowOf(regulations).getResultIntent();
        // RESULT_CANCELED alone does not mark a refusal here; the negative-button extra, read with
        // a default of false, must be true.
        assertTrue(result.getBooleanExtra("extra.negative_button_clicked", false));
    }

    /** The dialog the screen shows under the tag, once it shows. */
    private Dialog shown(ScreenFlow flow, FragmentActivity screen, String tag) throws Exception {
        // Both the fragment and its dialog are checked, since a DialogFragment can be found by tag
        // before its dialog exists, and getDialog() then returns null.
        assertTrue(flow.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null, 15000));
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The server offers My CT to a member of an insurer's programme; turning it on
     * shows its terms, saves them to the downloads and sends the choice, which the app keeps.
     */
    @Test
    public void myCtOfferedByTheServerIsTurnedOnWithItsTerms() throws Exception {
        // An account is needed for the service code and for the main menu later on.
        app.register();
        // The account joins its insurer's programme with a service code.
        ScreenFlow code = new ScreenFlow(app.harness, new Intent(app.harness.app, ServiceCodeActivity.class));
        ((EditText) code.top().findViewById(R.id.service_code)).setText("CASHBACK");
        ScreenFlow.click(code.top().findViewById(R.id.accept_button));
        PersistentSettingsStore started = new PersistentSettingsStore(app.harness.app);
        // Acceptance of the code shows up as the stored app variant, which is polled for up to
        // 15000 ms.
        assertTrue(code.waitFor(() -> "link4_cashback".equals(started.getString(PersistentRegistryKeys.APP_VARIANT, null)), 15000));
        // Onboarding is turned off and the main menu's tutorial is recorded as shown, so the
        // launcher goes straight to the menu and nothing covers the server popup.
        started.putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
        started.putString(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST, "MAIN_MENU;");
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, MicroEmulator.class));
        MainMenuActivity menu = flow.until(MainMenuActivity.class, 15000);
        // A minute on the menu: a status reply while it shows carries the offer.
        assertTrue(flow.waitFor(() -> !app.tap.received(RouteRequest.class).isEmpty(), 15000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ((AlertDialog) shown(flow, menu, "server_popup_message_dialog")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Accepting the popup opens CTRegulatoryActivity, which first asks under "eula.ask";
        // clicking that dialog's message opens the terms under "eula.dialog".
        CTRegulatoryActivity regulations = flow.until(CTRegulatoryActivity.class, 5000);
        shown(flow, regulations, "eula.ask").findViewById(R.id.dialog_message).performClick();
        Dialog terms = shown(flow, regulations, "eula.dialog");
        assertTrue(ScreenFlow.texts(terms.getWindow().getDecorView()).contains("My CT terms"));
        ((AlertDialog) terms).getButton(Dialog.BUTTON_POSITIVE).performClick();

        flow.until(MainMenuActivity.class, 15000);
        DefaultSettingsStore settings = new DefaultSettingsStore(app.harness.app);
        // The agreement flag may be stored after the menu returns, so it is polled for up to 10000
        // ms.
        assertTrue(flow.waitFor(() -> settings.getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT), 10000));
        // The AcceptEulaRequest must carry agree set to true, and the terms shown must also be the
        // first completed download.
        assertEquals(Boolean.TRUE, ServerTap.root(app.tap.request(AcceptEulaRequest.class)).getBoolean("agree"));
        ShadowDownloadManager.CompletedDownload saved = shadowOf(regulations.getSystemService(DownloadManager.class)).getCompletedDownload(0);
        assertEquals("my-ct.txt", saved.getTitle());
        assertTrue(new String(Files.readAllBytes(Paths.get(saved.getPath())), StandardCharsets.UTF_8).startsWith("My CT terms"));
    }

    /** The privacy policy, from the help menu (the main menu's About), shows the server's text. */
    @Test
    public void privacyPolicyIsShownFromTheServer() throws Exception {
        app.register();
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, HelpMenuActivity.class));
        // The privacy-policy entry is picked by its string resource, and the screen that follows
        // must be RegulationsInfoActivity.
        T6Support.choose(app.harness, flow.top(), R.string.my_account_privacy_policy_title);
        assertTrue(flow.next(5000) instanceof RegulationsInfoActivity);
        // The text must hold the server's heading, a blank line and the policy's first words.
        assertTrue(flow.waitFor(() -> ScreenFlow.texts(flow.top().getWindow().getDecorView()).contains("Privacy policy\n\nThis local stand-in"), 10000));
    }

    /** Server-sent agreements: Accept stays off until every agreement is ticked. */
    @Test
    public void acceptNeedsEveryAgreementTicked() throws Exception {
        PropertyBag data = new PropertyBag();
        data.putString("title", "Consents");
        data.putString("message", "Please agree");
        PropertyBag first = new PropertyBag();
        first.putString("content", "I accept the terms");
        first.putString("regulation.url", "https://terms.example/t");
        PropertyBag second = new PropertyBag();
        second.putString("content", "I accept the data processing");
        // Two agreements, of which only the first carries a regulation link.
        data.putObject("agreements", new PropertyBag[] {first, second});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // AgreementsData is built from the bag as from stored data, and the screen is started from
        // a plain host activity so that its intent can be handed to the ScreenFlow.
        AgreementsActivity.start(host, AgreementsData.fromStorage(data));
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(host).getNextStartedActivity());
        ListView list = (ListView) flow.top().findViewById(R.id.agreements_list);
        View accept = flow.top().findViewById(R.id.accept_button);
        // The list must show at least four rows, more than the two agreements, so only rows that
        // hold a checkbox are collected below.
        assertTrue(flow.waitFor(() -> list.getChildCount() >= 4, 5000));
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null) {
                boxes.add((CheckBox) box);
            }
        }
        // Exactly two boxes, one per agreement.
        assertEquals(2, boxes.size());
        assertFalse(accept.isEnabled());
        boxes.get(0).performClick();
        assertFalse(accept.isEnabled());
        boxes.get(1).performClick();
        assertTrue(accept.isEnabled());
        boxes.get(0).performClick();
        // Each click toggles a box: after both are ticked, unticking the first turns Accept off
        // again, so Accept follows the current ticks.
        assertFalse(accept.isEnabled());
    }
}
