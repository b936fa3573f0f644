/*
 * End-to-end tests of the profile screen against the server behind the tap. Each test builds its
 * own LiveApp, starts and registers it, and may first install per-request answers on the tap;
 * tearDown closes the app even when an assertion fails. Screens are reached either through
 * ScreenFlow from the launcher or by building MyProfileActivity directly. Every check waits
 * through app.until, since the profile and nickname checks come back asynchronously.
 */
package com.welrira.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.jobs.ScreenFlow;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.net.protocol.request.PromptAnswerRequest;
import com.welrira.net.protocol.request.RouteRequest;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.net.protocol.request.UserNicknameRequest;
import com.welrira.ui.activity.menus.settings.MyProfileActivity;
import com.welrira.view.NicknameEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's profile and nickname. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Null until a test creates it, so tearDown skips tests that failed before construction.
     */
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    /** The profile screen with the account's profile loaded and its nickname editor ready. */
    private MyProfileActivity openProfile() throws Exception {
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The body becomes visible only once the profile has been loaded from the server.
        assertTrue(app.until(() -> screen.findViewById(R.id.profileBody).getVisibility() == View.VISIBLE, 15000));
        return screen;
    }

    /**
     * The server offers an account with no profile its profile on the main menu, reached from the
     * launcher; what the profile screen saves the server keeps for the account, and shows again.
     */
    @Test
    public void profileOfferedByTheServerIsSavedAndShownAgain() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, MicroEmulator.class));
        MainMenuActivity menu = flow.until(MainMenuActivity.class, 15000);
        // The menu's tutorial of a fresh install, read to its end.
        for (Activity tutorial = flow.next(3000); !tutorial.isFinishing(); ) {
            tutorial.onBackPressed();
        }
        flow.until(MainMenuActivity.class, 5000);
        // A minute on the menu: a status reply while it shows carries the offer.
        assertTrue(app.until(() -> !app.tap.received(RouteRequest.class).isEmpty(), 15000));
        // Moves the main looper's clock forward a minute so the next status poll falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(app.until(() -> menu.getSupportFragmentManager().findFragmentByTag("server_popup_message_dialog") != null, 15000));
        ((AlertDialog) ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("server_popup_message_dialog")).getDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        MyProfileActivity screen = flow.until(MyProfileActivity.class, 5000);
        assertTrue(app.until(() -> screen.findViewById(R.id.profileBody).getVisibility() == View.VISIBLE, 15000));
        NicknameEditor editor = screen.findViewById(R.id.nickname);
        // The editor gets focus before the text is set, as typing would give it.
        editor.nickEditor.requestFocus();
        editor.nickEditor.setText("roadrunner");
        // nickValid turns true only after the server has checked the nickname.
        assertTrue(app.until(() -> editor.nickValid, 10000));
        ((EditText) screen.findViewById(R.id.profileCity)).setText("Kraków");
        screen.onSave(null);
        // The save opens a confirmation dialog; button1 is its positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        flow.until(MainMenuActivity.class, 10000);
        // The answer to the server's prompt must carry the id "show", meaning the offer was
        // accepted.
        assertEquals("show", ServerTap.root(app.tap.request(PromptAnswerRequest.class)).getString("answer.id"));

        MyProfileActivity again = openProfile();
        assertEquals("Kraków", ((EditText) again.findViewById(R.id.profileCity)).getText().toString());
        NicknameEditor shown = again.findViewById(R.id.nickname);
        assertEquals("roadrunner", shown.nickEditor.getText().toString());
        // Once a nickname is stored, the editor shows it but no longer lets it be changed.
        assertFalse(shown.nickEditor.isEnabled());
    }

    /** A nickname another driver has is offered with free variants; a free one is taken. */
    @Test
    public void takenNicknameGetsProposals() throws Exception {
        app = new LiveApp();
        // Only the nickname "roadrunner" gets this reply; for any other nickname the handler
        // returns null.
        app.tap.on(UserNicknameRequest.class, request -> {
            if (!"roadrunner".equals(ServerTap.root(request).getString("nickname"))) {
                return null;
            }
            PropertyBag reply = new PropertyBag();
            // The reply lists two free variants and states that the name belongs to no existing
            // account of the user.
            reply.putObject("proposals", new String[]{"roadrunner1", "roadrunner2"});
            reply.putBoolean("exist.account", false);
            return ServerTap.reply(0x20042, reply);
        });
        app.start();
        app.register();
        NicknameEditor editor = openProfile().findViewById(R.id.nickname);
        editor.nickEditor.requestFocus();
        editor.nickEditor.setText("roadrunner");
        assertTrue(app.until(() -> editor.nickTaken, 10000));
        // Changing to a name the handler does not answer must clear the taken state and pass
        // validation.
        editor.nickEditor.setText("coyote");
        assertTrue(app.until(() -> editor.nickValid, 10000));
    }

    @Test
    public void profileRefusedByTheServerLeavesNoFormToSave() throws Exception {
        app = new LiveApp();
        // Every profile request is refused, so the screen never gets a profile to fill in.
        app.tap.on(UserProfileRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_ACCESS_DENIED));
        app.start();
        app.register();
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The toast shows the error code the refusal maps to; the form and save button must then
        // stay hidden.
        assertTrue(app.until(() -> "Error 5".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("Error 5", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.profileBody).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.save_button).getVisibility());
    }
}
