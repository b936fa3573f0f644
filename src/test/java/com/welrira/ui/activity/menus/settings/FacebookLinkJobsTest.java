/*
 * Checks what the account settings screen sends to the server when its Facebook click listener
 * runs. The logged-in state is placed directly in the SDK's static current token and profile. Each
 * test starts a LiveApp, registers, and watches SetFacebookIdentifierRequest traffic through
 * app.tap, waiting with app.until and reading the latest toast. Because the token and profile are
 * process-wide statics, tearDown clears them and closes the app after every test.
 */
package com.welrira.ui.activity.menus.settings;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.net.protocol.request.SetFacebookIdentifierRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Linking the Facebook account. The Facebook SDK cannot reach its servers here: the test
 * sets the token and profile a login would leave, and checks what the app sends to its server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLinkJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Guards against a test that failed before its LiveApp was assigned.
        if (app != null) app.close();
    }

    /** The token and profile a Facebook login leaves behind. */
    static void loggedInToFacebook(LiveApp app) {
        // The SDK is given an application id and initialized with the harness's context before the
        // token and profile are set on it.
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.sdkInitialize(app.harness.app);
        // The token expires one hour from now (3600000 ms), so it is still valid throughout the
        // test. Its user id, 4711, matches the profile id, and that id is what the server
        // receives.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890", "4711", Collections.singleton("user_friends"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), null, null));
        Profile.setCurrentProfile(new Profile("4711", "Jan", null, "Kowalski", "Jan Kowalski", null));
    }

    @Test
    public void loginSendsTheFacebookIdAndLogoutClearsIt() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        loggedInToFacebook(app);
        SettingsAccountActivity screen = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();

        // With a current token present, the click links the account: exactly one identifier
        // request should follow, carrying the profile id.
        new FacebookLoginClickListener(screen).onClick(null);
        assertTrue(app.until(() -> app.tap.received(SetFacebookIdentifierRequest.class).size() == 1, 15000));
        assertEquals("4711", ServerTap.root(app.tap.received(SetFacebookIdentifierRequest.class).get(0)).getString("id"));
        assertTrue(app.until(() -> screen.getString(R.string.facebook_account_connected).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Clearing the token makes the same click unlink the account: a second request follows,
        // and its id is null.
        AccessToken.setCurrentAccessToken(null);
        new FacebookLoginClickListener(screen).onClick(null);
        assertTrue(app.until(() -> app.tap.received(SetFacebookIdentifierRequest.class).size() == 2, 15000));
        assertNull(ServerTap.root(app.tap.received(SetFacebookIdentifierRequest.class).get(1)).getString("id"));
        assertTrue(app.until(() -> screen.getString(R.string.facebook_account_disconnected).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void linkRefusedShowsTheServerMessageAndIsNotSentAgain() throws Exception {
        app = new LiveApp();
        // Every identifier request is answered with an access-denied error, registered before the
        // app starts, so the first link attempt already fails.
        app.tap.on(SetFacebookIdentifierRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_ACCESS_DENIED));
        app.start();
        app.register();
        loggedInToFacebook(app);
        SettingsAccountActivity screen = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();

        new FacebookLoginClickListener(screen).onClick(null);
        assertTrue(app.until(() -> "Error 5".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A second click after the refusal must not send again. After 3000 ms of pumping there is
        // still only the one request, and no identifier was recorded as sent.
        new FacebookLoginClickListener(screen).onClick(null);
        app.harness.pump(3000);
        assertEquals(1, app.tap.received(SetFacebookIdentifierRequest.class).size());
        assertNull(screen.accountPresenter.lastSentIdentifier);
    }
}
