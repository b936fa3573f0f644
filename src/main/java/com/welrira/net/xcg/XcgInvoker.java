/*
 * Fires an HTTP GET at an address on a background thread, following redirects by hand and carrying
 * cookies between hops, then discards the outcome. Each hop builds a request with the cookies that
 * match the current origin, sends it with a fresh client, stores any Set-Cookie values, and either
 * moves to the Location of a 301, 302 or 307 or stops on any other status.
 */
package com.welrira.net.xcg;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;

public class XcgInvoker extends Thread {
    private static final String TAG = XcgInvoker.class.getSimpleName();
    private final String address;

    private XcgInvoker(String address) {
        super("XCG invoker");
        this.address = address;
    }

    /**
     * Starts the thread and returns at once; the caller gets no result or error.
     */
    public static void invoke(String address) {
        (new XcgInvoker(address)).start();
    }

    @Override
    public void run() {
        try {
            CookieStore cookieStore = new BasicCookieStore();
            BrowserCompatSpec cookieSpec = new BrowserCompatSpec();

            URL url = new URL(this.address);
            // At most 50 requests are made; running out of hops throws the IOException below.
            for (int i = 0; i < 50; i++) {
                int port = url.getPort();
                // URL.getPort returns -1 when the URL names no port, which becomes 80 for cookie
                // matching.
                CookieOrigin cookieOrigin = new CookieOrigin(url.getHost(), port == -1 ? 80 : port, url.getFile(), false);
                HttpRequestBase request = new HttpGet(url.toURI());
                // Asks the server to close the connection after each hop.
                request.addHeader("Connection", "Close");
                List<Cookie> activeCookies = new ArrayList<Cookie>();
                for (Cookie cookie : cookieStore.getCookies()) {
                    if (cookieSpec.match(cookie, cookieOrigin)) {
                        activeCookies.add(cookie);
                    }
                }
                if (!activeCookies.isEmpty()) {
                    for (Header h : cookieSpec.formatCookies(activeCookies)) {
                        request.addHeader(h);
                    }
                }
                HttpClient client = new DefaultHttpClient();
                // Lets the client revisit a URL during any redirect handling of its own.
                client.getParams().setParameter("http.protocol.allow-circular-redirects", true);
                HttpResponse response = client.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                Header[] headers2 = response.getHeaders("Set-Cookie");
                for (Header h : headers2) {
                    for (Cookie c : cookieSpec.parse(h, cookieOrigin)) {
                        // A cookie that fails validation throws and ends the whole run.
                        cookieSpec.validate(c, cookieOrigin);
                        cookieStore.addCookie(c);
                    }
                }
                switch (statusCode) {
                    case 301:
                    case 302:
                    case 307:
                        // The next hop uses the Location header; a missing or unparsable value
                        // throws and ends the run.
                        url = new URL(response.getFirstHeader("Location").getValue());
                        break;
                    default:
                        return;
                }
            }
            // Every exception, this one included, is caught and dropped, so failures leave no
            // trace.
            throw new IOException("Cycle redirection detected: " + this.address);
        } catch (Exception e) {
        }
    }
}
