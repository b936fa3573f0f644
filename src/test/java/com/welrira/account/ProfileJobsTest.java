package com.welrira.account;

import android.view.View;
import android.widget.EditText;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.request.ProfileRequest2;
import com.welrira.net.protocol.request.UserNicknameRequest;
import com.welrira.ui.activity.menus.settings.MyProfileActivity;
import com.welrira.view.NicknameEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the user's profile and nickname. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    /** The server keeps one profile: a request with a profile saves it, one without reads it. */
    static void serveProfile(LiveApp app, PropertyBag stored) {
        app.tap.on(ProfileRequest2.class, request -> {
            PropertyBag sent = ServerTap.root(request).getBag("profile");
            PropertyBag reply = new PropertyBag();
            reply.putBag("profile", sent != null ? sent : stored);
            return ServerTap.reply(0x20022, reply);
        });
    }

    static PropertyBag profile(String nickname, String city) {
        PropertyBag profile = new PropertyBag();
        profile.putObject("nickname", nickname);
        profile.putString("email", "driver@example.com");
        profile.putString("city", city);
        profile.putBoolean("personal.consent", true);
        profile.putBoolean("mktg.consent", false);
        profile.putBoolean("empty.password", false);
        return profile;
    }

    @Test
    public void profileLoadsAndSavesAnEditedCity() throws Exception {
        app = new LiveApp();
        serveProfile(app, profile("roadrunner", "Kraków"));
        app.start();
        app.register();
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        EditText city = screen.findViewById(R.id.profileCity);
        assertTrue(app.until(() -> "Kraków".contentEquals(city.getText()), 15000));

        city.setText("Gdańsk");
        screen.onSave(null);
        assertTrue(app.until(() -> app.tap.received(ProfileRequest2.class).size() == 2, 15000));
        List<ProfileRequest2> requests = app.tap.received(ProfileRequest2.class);
        PropertyBag saved = ServerTap.root(requests.get(1)).getBag("profile");
        assertEquals("Gdańsk", saved.getString("city"));
        assertEquals("roadrunner", saved.getString("nickname"));
        assertTrue(app.until(screen::isFinishing, 5000));
    }

    /** The server knows one taken nickname and offers others for it. */
    static void serveNicknames(LiveApp app, String taken) {
        app.tap.on(UserNicknameRequest.class, request -> {
            String nick = ServerTap.root(request).getString("nickname");
            PropertyBag reply = new PropertyBag();
            if (taken.equals(nick)) {
                reply.putObject("proposals", new String[]{nick + "1", nick + "_pl"});
            } else {
                reply.putString("nickname", nick);
            }
            reply.putBoolean("exist.account", true);
            return ServerTap.reply(0x20042, reply);
        });
    }

    @Test
    public void newNicknameIsCheckedAsTypedThenSaved() throws Exception {
        app = new LiveApp();
        serveProfile(app, profile(null, "Kraków"));
        serveNicknames(app, "roadrunner");
        app.start();
        app.register();
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        NicknameEditor editor = screen.findViewById(R.id.nickname);
        assertTrue(app.until(() -> editor.nickEditor.isEnabled(), 15000));
        editor.nickEditor.requestFocus();
        editor.nickEditor.setText("roadrunner");
        assertTrue(app.until(() -> editor.nickTaken, 10000));
        editor.nickEditor.setText("coyote");
        assertTrue(app.until(() -> editor.nickValid, 10000));

        screen.onSave(null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(app.until(() -> app.tap.received(ProfileRequest2.class).size() == 2, 10000));
        assertEquals("coyote", ServerTap.root(app.tap.received(ProfileRequest2.class).get(1)).getBag("profile").getString("nickname"));
    }

    @Test
    public void profileRefusedByTheServerLeavesNoFormToSave() throws Exception {
        app = new LiveApp();
        app.tap.on(ProfileRequest2.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_ACCESS_DENIED));
        app.start();
        app.register();
        MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertTrue(app.until(() -> ShadowToast.getLatestToast() != null, 15000));
        assertEquals("Error 5", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.profileBody).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.save_button).getVisibility());
    }
}
