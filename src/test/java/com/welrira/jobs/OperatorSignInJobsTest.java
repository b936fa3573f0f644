/*
 * Exercises the operator sign-in paths: mobile-network sign-in that keeps a token, the operator's
 * refusal, the prompt to turn Wi-Fi off, a service order, OAuth registration and the login's
 * follow-up call. Each test creates its own LiveApp, mostly starts the screen under test from a
 * bare Robolectric Activity, and hands that caller's next started intent to a ScreenFlow. browse()
 * fetches the WebView's page over HTTP, follows redirects itself and reports the end URL to the
 * page client. served() checks which requests the local web server answered, and follow() drives
 * the flow until a condition holds.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.request.SsoStatusRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.services.core.RegistrationStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.SsoWebViewActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.activity.registration.OAuthRegistrationActivity;
import com.welrira.ui.activity.registration.SSOLoginActivity;
import com.welrira.ui.activity.registration.ServiceRequestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operator sign-in. The operator's web pages are the web stand-in's; Robolectric's WebView
 * loads nothing, so the test loads the page the app gives its WebView as the WebView would
 * (following the operator's redirects) and tells the app's page client where it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorSignInJobsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.close();
    }

    /** The first request the web stand-in answered that starts so ("GET /path?query -> status"), or null. */
    private String served(String start) {
        // Requests are searched in the order the server recorded them, so the first match wins; a
        // prefix ending in a space, as in the OAuth test, keeps a longer query value from
        // matching.
        for (String request : app.harness.server.web.requests) {
            if (request.startsWith(start)) return request;
        }
        return null;
    }

    /** Loads the WebView's page as the WebView would; the URL the page ended at. */
    private static String browse(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        // At most ten requests are made, each with redirect following off. A 3xx status (status /
        // 100 == 3, e.g. 302) moves the URL to its Location header, and any other status, e.g.
        // 200, ends the walk.
        for (int hop = 0; hop < 10; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (status / 100 != 3) {
                break;
            }
            url = location;
        }
        // onPageFinished receives the final URL, which is how the app's page client learns where
        // the operator's pages ended.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return url;
    }

    /** Follows the screens the flow opens and closes until the condition holds. */
    private static boolean follow(ScreenFlow flow, java.util.function.BooleanSupplier condition, long millis) throws Exception {
        // The counter grows by 250 per call whatever next(0) does, so a limit of 15000 allows at
        // most 60 calls; the condition is checked once more for the return value.
        for (long waited = 0; !condition.getAsBoolean() && waited < millis; waited += 250) {
            flow.next(0);
        }
        return condition.getAsBoolean();
    }

    private void wifi(boolean on) {
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
    }

    /**
     * Mobile-network sign-in: the server names the operator's page, the page (reached without
     * Wi-Fi) knows the user and hands back a token, which the app keeps for its next registration.
     */
    @Test
    public void ssoSignInKeepsTheOperatorsToken() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        wifi(false);
        // A plain Activity serves as the caller so that the intent SSOLoginActivity.start fires
        // can be taken from its shadow and given to the ScreenFlow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SSOLoginActivity.start(caller, 7, null, null);
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        SSOLoginActivity sso = (SSOLoginActivity) flow.top();
        WebView page = sso.findViewById(R.id.website);
        // The WebView has been given a page once it records a last loaded URL; only then can
        // browse fetch it.
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));

        String id = app.service().registrationStore.secret;
        // The id sent in the SSO status request must equal the registration store's secret, which
        // is also the usr value the operator's page is asked for below.
        assertEquals(id, ServerTap.root(app.tap.received(SsoStatusRequest.class).get(0)).getString("id"));
        assertEquals("StandInOperator/1.0", page.getSettings().getUserAgentString());
        // The greedy pattern drops everything up to the last "token=", so a final URL ending in
        // ...&token=abc yields abc.
        String token = browse(page).replaceAll(".*token=", "");
        assertNotNull(served("GET /sso?usr=" + id + "&dev="));
        assertTrue(sso.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertNull(SSOLoginActivity.getErrorMessage(shadowOf(sso).getResultIntent()));
        assertEquals(token, new DefaultSettingsStore(app.harness.app).getString(RegistryKeys.SSO_TOKEN));
        // A new RegistrationStore restored from storage is checked, so the assertion covers what
        // was stored rather than the running service's object.
        RegistrationStore stored = new RegistrationStore(app.harness.app);
        stored.restore();
        assertFalse(stored.isOnline());
    }

    /** A subscriber the operator does not know: its message goes back to the caller, no token kept. */
    @Test
    public void operatorRefusalIsReturnedAsItsMessage() throws Exception {
        app = new LiveApp();
        app.start();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This time the page URL is passed explicitly and points at the local web server's sso
        // path, where the first test passes null.
        SSOLoginActivity.start(caller, 7, null, app.harness.server.web.url() + "sso?lang=pl");
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        SSOLoginActivity sso = (SSOLoginActivity) flow.top();
        WebView page = sso.findViewById(R.id.website);
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));

        // The end URL is not needed; loading the page is enough for the app to read the refusal
        // and finish.
        browse(page);
        assertTrue(sso.isFinishing());
        assertEquals("Unknown subscriber", SSOLoginActivity.getErrorMessage(shadowOf(sso).getResultIntent()));
        // hasValue is used rather than getString, so any stored token value, even an empty one,
        // fails the test.
        assertFalse(new DefaultSettingsStore(app.harness.app).hasValue(RegistryKeys.SSO_TOKEN));
    }

    /** The user agrees to turn Wi-Fi off so the operator's network can identify them: it goes off. */
    @Test
    public void wifiIsTurnedOffWhenTheUserAgrees() throws Exception {
        app = new LiveApp();
        app.start();
        wifi(true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WiFiControlSupportActivity.requestWiFiDisable(caller, "Turn Wi-Fi off?");
        // The started intent is built into the activity by hand, without a ScreenFlow, so the test
        // drives its lifecycle through setup().
        Activity control = Robolectric.buildActivity(WiFiControlSupportActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(app.until(() -> ScreenFlow.dialog() != null, 10000));
        // android.R.id.button1 is the dialog's positive button, the user's agreement.
        ScreenFlow.dialog().findViewById(android.R.id.button1).performClick();

        // Once Wi-Fi is off the app gives the mobile network 10 s of wall-clock time before it
        // reports back; the pumps move the app's clock about twice as fast as the wall clock.
        assertTrue(app.until(control::isFinishing, 60000));
        assertEquals(Activity.RESULT_OK, shadowOf(control).getResultCode());
        // Wi-Fi is read back from the service's own status rather than from the WifiManager the
        // test switched on.
        assertFalse(app.service().wifiStatus.isWifiEnabled());
    }

    /** A service order: the server's operator address is called over the mobile network. */
    @Test
    public void serviceRequestCallsTheOperatorsAddress() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceRequestActivity.launch(caller);
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        Activity request = flow.top();
        // With a 20000 ms limit, follow allows up to 80 steps of the flow for the request screen
        // to finish.
        assertTrue(follow(flow, () -> request.isFinishing(), 20000));

        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // the operator's page, and the page its redirect leads to
        assertNotNull(served("GET /oauth/done?sso_status=OK&token="));
    }

    /**
     * OAuth registration: the operator's page hands a token, which the registration sends; the
     * account registered is the one the page named.
     */
    @Test
    public void oauthTokenFromTheOperatorRegistersTheDevice() throws Exception {
        app = new LiveApp();
        app.start();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthRegistrationActivity.launchWithServiceId(caller, "nav30");
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        Activity registration = flow.top();
        // The registration screen opens the operator's web view as a further screen; both are kept
        // because the result is read from the first.
        SsoWebViewActivity web = flow.until(SsoWebViewActivity.class, 10000);
        WebView page = web.findViewById(R.id.website);
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));
        String token = browse(page).replaceAll(".*token=", "");
        assertTrue(follow(flow, () -> registration.isFinishing(), 20000));

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // The app was started but never registered before, so the first RegistrationRequest the
        // tap received is the one this flow sent.
        PropertyBag sent = ServerTap.root(app.tap.received(RegistrationRequest.class).get(0));
        assertEquals(token, sent.getBag("token.set").getString("play-sso.token"));
        assertEquals("nav30", sent.getString("service.id"));
        assertTrue(app.service().registrationStore.isOnline());
        // The trailing space ends the query right after the secret, matching the recorded form
        // "GET /path?query -> status".
        assertNotNull(served("GET /oauth?usr=" + app.service().registrationStore.secret + " "));
    }

    /** The login answer's xcg.url: the app calls it, following the redirect with its cookie. */
    @Test
    public void loginFollowsTheXcgAddressWithItsCookies() throws Exception {
        app = new LiveApp();
        app.start();
        app.register();

        // No screen is opened here; registering is enough for the call to happen, so the test only
        // waits for the request to reach the web server.
        String xcg = "GET /xcg/next?usr=" + app.service().registrationStore.secret;
        // the operator's next page answers 200 only with the cookie its first page set
        assertTrue(app.until(() -> served(xcg) != null, 15000));
        // The whole line, status included, must match, so the query must be exactly usr plus the
        // secret and the answer must be 200.
        assertEquals(xcg + " -> 200", served(xcg));
    }
}
