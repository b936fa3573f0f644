package com.welrira.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.request.ClientConfigRequest;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.request.MobileNetworkRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.services.core.RegistrationStore;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.SsoWebViewActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.activity.registration.OAuthRegistrationActivity;
import com.welrira.ui.activity.registration.RegistrationLoginAccountActivity;
import com.welrira.ui.activity.registration.SSOLoginActivity;
import com.welrira.ui.activity.registration.ServiceRequestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: operator sign-in. The operator's web pages are a local HTTP stand-in; Robolectric's
 * WebView loads nothing, so the test loads the page the app gives its WebView as the WebView
 * would (following the operator's redirects) and tells the app's page client where it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorSignInJobsTest {
    private LiveApp app;
    private HttpServer operator;
    /** Every request the operator's pages got: path?query, then "cookie=" with its Cookie header. */
    private final List<String> operatorHits = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() throws Exception {
        if (operator != null) operator.stop(0);
        if (app != null) app.close();
    }

    /** The operator's pages: a sign-in that hands back a token, a cookie hop, a ping target. */
    private String startOperator() throws Exception {
        operator = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        operator.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            operatorHits.add(path + (query != null ? "?" + query : "") + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            String base = "http://localhost:" + operator.getAddress().getPort();
            String next = null;
            if (path.equals("/sso")) {
                next = query.contains("usr=") ? "/sso/done?sso_status=OK&token=OP-TOKEN" : "/sso/done?sso_status=ERROR&sso_message=Unknown+subscriber";
            } else if (path.equals("/oauth")) {
                next = "/oauth/done?token=PLAY-TOKEN";
            } else if (path.equals("/xcg")) {
                exchange.getResponseHeaders().add("Set-Cookie", "operator.session=S42; Path=/");
                next = "/xcg/next";
            }
            if (next != null) {
                exchange.getResponseHeaders().add("Location", base + next);
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] page = "<html><body>ok</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        operator.start();
        return "http://localhost:" + operator.getAddress().getPort();
    }

    /** Loads the WebView's page as the WebView would; the URL the page ended at. */
    private static String browse(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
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
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return url;
    }

    /** Follows the screens the flow opens and closes until the condition holds. */
    private static boolean follow(ScreenFlow flow, java.util.function.BooleanSupplier condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            flow.next(250);
        }
        return condition.getAsBoolean();
    }

    private void wifi(boolean on) {
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
    }

    private static PropertyBag bag(Object... keysAndValues) {
        PropertyBag bag = new PropertyBag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bag.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bag;
    }

    /**
     * Mobile-network sign-in: the server names the operator's page, the page (reached without
     * Wi-Fi) knows the user and hands back a token, which the app keeps for its next registration.
     */
    @Test
    public void ssoSignInKeepsTheOperatorsToken() throws Exception {
        String operatorUrl = startOperator();
        app = new LiveApp();
        app.tap.on(MobileNetworkRequest.class, request -> ServerTap.reply(0x20035, bag("sso.status", true,
                "url", operatorUrl + "/sso", "user.agent", "OperatorBrowser/1.0", "correct.mnc", true)));
        app.start();
        app.register();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SSOLoginActivity.start(caller, 7, null, null);
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        SSOLoginActivity sso = (SSOLoginActivity) flow.top();
        WebView page = sso.findViewById(R.id.website);
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));

        String id = app.service().registrationStore.secret;
        assertEquals(id, ServerTap.root(app.tap.received(MobileNetworkRequest.class).get(0)).getString("id"));
        assertEquals("OperatorBrowser/1.0", page.getSettings().getUserAgentString());
        assertTrue(browse(page).endsWith("token=OP-TOKEN"));
        assertTrue(operatorHits.get(0).startsWith("/sso?usr=" + id + "&dev="));
        assertTrue(sso.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertNull(SSOLoginActivity.getErrorMessage(shadowOf(sso).getResultIntent()));
        assertEquals("OP-TOKEN", new DefaultSettingsStore(app.harness.app).getString(RegistryKeys.SSO_TOKEN));
        RegistrationStore stored = new RegistrationStore(app.harness.app);
        stored.restore();
        assertFalse(stored.isOnline());
    }

    /** A subscriber the operator does not know: its message goes back to the caller, no token kept. */
    @Test
    public void operatorRefusalIsReturnedAsItsMessage() throws Exception {
        String operatorUrl = startOperator();
        app = new LiveApp();
        app.start();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SSOLoginActivity.start(caller, 7, null, operatorUrl + "/sso?lang=pl");
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        SSOLoginActivity sso = (SSOLoginActivity) flow.top();
        WebView page = sso.findViewById(R.id.website);
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));

        browse(page);
        assertTrue(sso.isFinishing());
        assertEquals("Unknown subscriber", SSOLoginActivity.getErrorMessage(shadowOf(sso).getResultIntent()));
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
        Activity control = Robolectric.buildActivity(WiFiControlSupportActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(app.until(() -> ScreenFlow.dialog() != null, 10000));
        ScreenFlow.dialog().findViewById(android.R.id.button1).performClick();

        assertTrue(app.until(control::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(control).getResultCode());
        assertFalse(app.service().wifiStatus.isWifiEnabled());
    }

    /** A service order: the server's operator address is called over the mobile network. */
    @Test
    public void serviceRequestCallsTheOperatorsAddress() throws Exception {
        String operatorUrl = startOperator();
        app = new LiveApp();
        app.tap.on(ClientConfigRequest.class, request -> ServerTap.reply(0x20040, bag("oauth.url", operatorUrl + "/order?svc=nav")));
        app.start();
        app.register();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceRequestActivity.launch(caller);
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        Activity request = flow.top();
        assertTrue(follow(flow, () -> request.isFinishing(), 20000));

        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        assertEquals("/order?svc=nav cookie=null", operatorHits.get(0));
    }

    /** OAuth registration: the operator's page hands a token, which the registration sends. */
    @Test
    public void oauthTokenFromTheOperatorRegistersTheDevice() throws Exception {
        String operatorUrl = startOperator();
        app = new LiveApp();
        app.tap.on(ClientConfigRequest.class, request -> ServerTap.reply(0x20040, bag("oauth.url", operatorUrl + "/oauth")));
        app.start();
        wifi(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthRegistrationActivity.launchWithServiceId(caller, "nav30");
        ScreenFlow flow = new ScreenFlow(app.harness, shadowOf(caller).getNextStartedActivity());
        Activity registration = flow.top();
        SsoWebViewActivity web = flow.until(SsoWebViewActivity.class, 10000);
        WebView page = web.findViewById(R.id.website);
        assertTrue(follow(flow, () -> shadowOf(page).getLastLoadedUrl() != null, 15000));
        browse(page);
        assertTrue(follow(flow, () -> registration.isFinishing(), 20000));

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        PropertyBag sent = ServerTap.root(app.tap.received(RegistrationRequest.class).get(0));
        assertEquals("PLAY-TOKEN", sent.getBag("token.set").getString("play-sso.token"));
        assertEquals("nav30", sent.getString("service.id"));
        assertTrue(app.service().registrationStore.isOnline());
    }

    /** A login answer with an xcg.url: the app calls it, following the redirects with their cookies. */
    @Test
    public void loginFollowsTheXcgAddressWithItsCookies() throws Exception {
        String operatorUrl = startOperator();
        app = new LiveApp();
        app.tap.on(LoginRequest.class, request -> ServerTap.reply(0x20002, bag("cert", "C-1", "xcg.url", operatorUrl + "/xcg")));
        app.tap.on(DeviceRegistrationRequest.class, request -> ServerTap.reply(0x20003,
                bag("time", System.currentTimeMillis(), "servers", new String[0], "cert", "C-1")));
        app.start();
        RegistrationLoginAccountActivity screen = Robolectric.buildActivity(RegistrationLoginAccountActivity.class).setup().get();
        assertTrue(app.until(() -> screen.getContextService() != null, 10000));
        ((EditText) screen.findViewById(R.id.idEditText)).setText("1234567890");
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText("12345678");
        screen.onNextClicked(null);

        assertTrue(app.until(() -> operatorHits.size() == 2, 15000));
        assertEquals("/xcg cookie=null", operatorHits.get(0));
        assertEquals("/xcg/next cookie=operator.session=S42", operatorHits.get(1));
        assertNotNull(app.service().registrationStore.token);
    }
}
