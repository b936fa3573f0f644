/*
 * Stand-in for the web hosts the app calls beside its socket server, which cannot be had: the
 * widget's travel-time service (trip_desc), the crash logger (client_crash_logger/), the remote log
 * (builder/remote_log/) and the roaming protector's config (roaming_protector/.../config.json),
 * and the addresses the socket stand-in hands out itself: its EULA and My CT files (eula/), the
 * programmes' pages (programmes/: the cashback regulations, the insurer's card), the operator's
 * sign-in page (sso, oauth) and the operator's xcg address (xcg). A plain JDK HTTP server on a
 * localhost port, started and closed with the StandInServer; the app reaches it through the
 * setting RegistryKeys.WEB_HOSTS_URL = "http://localhost:PORT/", which takes the place of each
 * fixed host.
 */
package standin.server;

import com.pellevio.geom.FPSphericalProjection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.EulaUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebStandIn {
    /** The roaming protector's config: the data limit in bytes and the seconds to the next check. */
    private static final String ROAMING_CONFIG = "{\"limit\": 5242880, \"lifetime\": 7200}";
    /** The EULA files it serves: file name, text. */
    private static final String[][] EULA_FILES = {{"terms-of-use.txt", StandInServer.EULA_TEXT}};

    private final HttpServer server;
    /** The forms posted to the crash logger and to the remote log, oldest first. */
    public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> remoteLogs = new CopyOnWriteArrayList<Map<String, String>>();
    /** Each request answered: "GET /path?query -> status", oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The subscriber of each token the sign-in pages handed out. */
    private final Map<String, String> subscribers = new ConcurrentHashMap<String, String>();

    WebStandIn() throws IOException {
        // Binding the loopback address on port 0 lets the JDK pick a free port, so unlike the
        // fixed hosts it replaces, the address changes from run to run and has to be read back
        // through url() after creation.
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** The base address that the setting RegistryKeys.WEB_HOSTS_URL takes. */
    public String url() {
        return "http://localhost:" + this.server.getAddress().getPort() + "/";
    }

    void start() {
        this.server.start();
    }

    public void close() {
        this.server.stop(0);
    }

    /** The EULA files' list as the app's UrlsResponse reads it: address, file name and SHA-1. */
    EulaUrls eulaFiles() {
        EulaUrl[] files = new EulaUrl[EULA_FILES.length];
        for (int i = 0; i < files.length; ++i) {
            PropertyBag file = new PropertyBag();
            file.putString("url", url() + "eula/" + EULA_FILES[i][0]);
            file.putString("filename", EULA_FILES[i][0]);
            file.putString("hash", StandInServer.sha1Hex(EULA_FILES[i][1]));
            files[i] = new EulaUrl(file);
        }
        return new EulaUrls(files);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = form(query);
        String user = fields.get("usr");
        byte[] page = new byte[0];
        String type = "text/plain; charset=UTF-8";
        int status = 200;
        if (path.equals("/trip_desc")) {
            List<double[]> points = new ArrayList<double[]>();
            for (String field : read(exchange.getRequestBody()).split("&")) {
                if (field.startsWith("coordinates=")) {
                    String[] lonLat = decode(field.substring("coordinates=".length())).split(",");
                    points.add(new double[]{Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])});
                }
            }
            if (points.size() == 2) {
                page = tripDescription(points.get(0), points.get(1)).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            } else {
                status = 400;
            }
        } else if (path.equals("/client_crash_logger/")) {
            this.crashReports.add(form(read(exchange.getRequestBody())));
        } else if (path.equals("/builder/remote_log/")) {
            this.remoteLogs.add(form(read(exchange.getRequestBody())));
        } else if (path.startsWith("/roaming_protector/") && path.endsWith("/config.json")) {
            page = ROAMING_CONFIG.getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/eula/") && eulaFile(path.substring("/eula/".length())) != null) {
            page = eulaFile(path.substring("/eula/".length())).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/programmes/link4_cashback.html")) {
            page = "<html><body><h1>Cashback programme</h1><p>Safe driving earns points; the points of a period are paid back as cashback.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        } else if (path.equals("/programmes/pzu_card.html")) {
            page = "<html><body><h1>Your card</h1><p>Show the card at a partner's till to collect your reward.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        } else if (path.equals("/sso") || path.equals("/oauth")) {
            // The operator knows the stand-in's accounts: a known user gets a token made from the
            // account, anyone else the operator's refusal.
            String done = StandInServer.isAccountId(user)
                    ? "sso_status=OK&token=" + token(user)
                    : "sso_status=ERROR&sso_message=" + URLEncoder.encode("Unknown subscriber", "UTF-8");
            exchange.getResponseHeaders().add("Location", url() + path.substring(1) + "/done?" + done);
            status = 302;
        } else if (path.equals("/xcg") && StandInServer.isAccountId(user)) {
            // The operator's session starts with a cookie, which the next page asks for.
            exchange.getResponseHeaders().add("Set-Cookie", "operator.session=" + session(user) + "; Path=/");
            exchange.getResponseHeaders().add("Location", url() + "xcg/next?usr=" + user);
            status = 302;
        } else if (path.equals("/xcg/next") && StandInServer.isAccountId(user)) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            status = cookie != null && cookie.contains("operator.session=" + session(user)) ? 200 : 403;
        } else if (!path.endsWith("/done")) {
            status = 404;
        }
        this.requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, page.length > 0 ? page.length : -1);
        if (page.length > 0) {
            exchange.getResponseBody().write(page);
        }
        exchange.close();
    }

    /** The widget's row for a trip: the straight distance at the routes' average speed. */
    private static String tripDescription(double[] from, double[] to) {
        double km = FPSphericalProjection.distanceApproximated(from[0], from[1], to[0], to[1]);
        long minutes = Math.round(km / StandInServer.ROUTE_SPEED_KMH * 60.0);
        String duration = minutes < 60 ? minutes + " min" : String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60);
        return "[{\"metadata\":{\"DURATION\":\"" + duration + "\",\"TRIP_DESC\":\""
                + String.format(Locale.US, "%.0f km in a straight line", km) + "\"}}]";
    }

    private static String eulaFile(String name) {
        if (name.equals("my-ct.txt")) {
            return AccountDesk.MY_CT_TERMS;
        }
        for (String[] file : EULA_FILES) {
            if (file[0].equals(name)) {
                return file[1];
            }
        }
        return null;
    }

    /** The token the operator hands its subscriber; it keeps whom it handed it to. */
    private String token(String user) {
        String token = StandInServer.sha1Hex("operator|" + user).substring(0, 16);
        this.subscribers.put(token, user);
        return token;
    }

    /** The subscriber the operator handed the token to; null for a token it did not hand out. */
    String subscriber(String token) {
        return token != null ? this.subscribers.get(token) : null;
    }

    private static String session(String user) {
        return StandInServer.sha1Hex("xcg|" + user).substring(0, 16);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** The fields of a form or query, decoded where they can be (the remote log posts them unencoded). */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String field : text != null ? text.split("&") : new String[0]) {
            String[] pair = field.split("=", 2);
            if (pair[0].length() > 0) {
                fields.put(pair[0], pair.length > 1 ? decode(pair[1]) : "");
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
