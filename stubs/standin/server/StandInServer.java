/*
 * Stand-in for the app's own server (routes, search, map tiles, registration, login and sync),
 * which cannot be had. It is a plain server that lets the app's code run, not a routing service:
 * it listens on a localhost TCP port, speaks the app's socket protocol (socket://host:port) with
 * the app's own packet registry, readers and writers, leaves the channel plain (no session), and
 * answers each request from what the request carries: accounts made up per device (a 10-digit
 * id and an 8-digit password, as the app's login screens take them), routes made of the straight
 * segments between the requested points, map tiles with no features, a search over a small list
 * of places it holds, and a try-or-buy answer that the user has not paid. What an account holds
 * and what is computed from it (profile, consents, stats, insurer pages, codes, push, logs) is
 * answered by AccountDesk. Anything else gets an ErrorResponse.
 *
 * Run it with "java standin.server.StandInServer [port]" (0 or nothing: any free port) and point
 * the app at it with the setting RegistryKeys.SERVERS_LIST_KEY = "socket://localhost:PORT".
 */
package standin.server;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.Varint;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.net.protocol.DeflateCodecSet;
import com.welrira.net.protocol.Message2;
import com.welrira.net.protocol.Message2.MessageHeader;
import com.welrira.net.protocol.PacketReader;
import com.welrira.net.protocol.PacketRegistry;
import com.welrira.net.protocol.PacketWriter;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.ConfigEmailRequest2;
import com.welrira.net.protocol.request.ConfigIdentifierRequest;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.request.FavoritesSyncRequest;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.net.protocol.request.ResourceManifestRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.net.protocol.request.RouteOptionsRequest;
import com.welrira.net.protocol.request.SearchRequest;
import com.welrira.net.protocol.request.StatusRequest;
import com.welrira.net.protocol.request.VoiceSampleHashRequest;
import com.welrira.search.results.SearchResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    /** Average speed of the straight-line routes, in km/h. */
    private static final double ROUTE_SPEED_KMH = 50.0;
    /** How long a served tile stays valid, in milliseconds. */
    private static final long TILE_VALIDITY_MS = 7L * 24 * 60 * 60 * 1000;
    private static final String EULA_TEXT = "Terms of use\n\nThis server is a local stand-in. It keeps no "
            + "personal data beyond the running process, computes routes as straight lines between the "
            + "requested points and serves empty map tiles. No paid service is provided.";

    /** The places the search looks in: name, area, latitude, longitude. */
    private static final Object[][] PLACES = {
        {"Amsterdam", "Netherlands", 52.3728, 4.8936},
        {"Berlin", "Germany", 52.5200, 13.4050},
        {"Bratislava", "Slovakia", 48.1486, 17.1077},
        {"Brussels", "Belgium", 50.8467, 4.3525},
        {"Budapest", "Hungary", 47.4979, 19.0402},
        {"Copenhagen", "Denmark", 55.6761, 12.5683},
        {"Kraków", "Poland", 50.0614, 19.9366},
        {"Gdańsk", "Poland", 54.3520, 18.6466},
        {"London", "United Kingdom", 51.5074, -0.1278},
        {"Madrid", "Spain", 40.4168, -3.7038},
        {"Paris", "France", 48.8566, 2.3522},
        {"Prague", "Czech Republic", 50.0755, 14.4378},
        {"Rome", "Italy", 41.9028, 12.4964},
        {"Vienna", "Austria", 48.2082, 16.3738},
        {"Vilnius", "Lithuania", 54.6872, 25.2797},
        {"Warsaw", "Poland", 52.2297, 21.0122},
        {"Wrocław", "Poland", 51.1079, 17.0385},
    };

    /** What one connection has told the server so far. */
    public static final class Session {
        /** The account the connection logged in to; null before the login. */
        volatile String accountId;
    }

    /** What the server keeps for one account. */
    static final class Account {
        final String id;
        /** What the account's user set; null until set (the password is then the one made up). */
        volatile String password, email, nickname, facebookId, pushToken, variant;
        volatile Boolean marketingConsent, ctAgreement;
        /** The profile as last saved, without its passwords. */
        volatile PropertyBag profile;
        /** The fixes the status requests carried: latitude, longitude, time in ms, speed in m/s. */
        final List<double[]> fixes = new ArrayList<double[]>();
        final List<String> usedCodes = new ArrayList<String>();
        /** The client's reports on the notifications it had. */
        final List<PropertyBag> reports = new ArrayList<PropertyBag>();
        /** The answers the user gave to server messages, by message id. */
        final Map<Long, Long> messageAnswers = new HashMap<Long, Long>();
        /** The client logs the status requests carried. */
        final StringBuffer logs = new StringBuffer();

        Account(String id) {
            this.id = id;
        }
    }

    private final ServerSocket serverSocket;
    private final PacketRegistry registry = PacketRegistry.getInstance();
    /** Each account's data, by account id, for as long as the server runs. */
    final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Where the web stand-in serves this server's files and pages (the EULA files, the update). */
    public volatile String webBase = "http://localhost/";
    private final AccountDesk desk = new AccountDesk(this);
    private volatile boolean closed;

    /**
     * Binds to the loopback address on the given port; 0 picks any free port (see getPort).
     */
    public StandInServer(int port) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return this.serverSocket.getLocalPort();
    }

    /**
     * Accepts connections on a daemon thread, each served on its own thread.
     */
    public void start() {
        Thread acceptor = new Thread("StandInServer:" + getPort()) {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread session = new Thread("StandInServer session " + socket.getPort()) {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        };
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        if (!closed) {
                            log("accept failed: " + e);
                        }
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void close() throws IOException {
        this.closed = true;
        this.serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        log("listening on socket://localhost:" + server.getPort());
        synchronized (server) {
            server.wait();
        }
    }

    static void log(String text) {
        System.out.println("StandInServer: " + text);
    }

    /**
     * One connection: the handshake, then one reply for each request until the client closes.
     */
    void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // The client sends the protocol version byte, then its session parameters.
            if (in.read() != 3) {
                return;
            }
            PropertyBag params = new StorageReader(in).read();
            PropertyBag codecs = params.getBag("codecs");
            byte[] clientSends = codecs != null && codecs.getBytes("co") != null ? codecs.getBytes("co") : new byte[]{0};
            byte[] clientReceives = codecs != null && codecs.getBytes("dec") != null ? codecs.getBytes("dec") : new byte[]{0};
            DeflateCodecSet readers = new DeflateCodecSet(clientSends);
            PacketWriter writer = new DeflateCodecSet(clientReceives).openWriter();
            // A reply without a session id leaves the channel plain.
            StorageWriter handshake = new StorageWriter(out);
            handshake.write(new PropertyBag());
            handshake.flush();

            Session session = new Session();
            byte[] headerBytes = new byte[6];
            while (readFully(in, headerBytes)) {
                MessageHeader header = new MessageHeader(headerBytes);
                PacketReader reader = readers.openReader(headerBytes[5]);
                if (reader == null) {
                    throw new IOException("codec " + headerBytes[5]);
                }
                final RecordSet records = new RecordSet();
                new StorageReader(reader.wrap(in)).reader.readInto(new RecordSet.RecordVisitor() {
                    @Override
                    public void visit(String name, PropertyBag value) {
                        records.add(name, value);
                    }
                });
                reader.flush();
                Message2 reply = answer(session, header, records);
                log("0x" + Integer.toHexString(header.messageId) + " (codec " + headerBytes[5] + ") -> 0x" + Integer.toHexString(reply.header.messageId));
                writer.write(reply, out);
                out.flush();
            }
        } catch (IOException e) {
            log("connection ended: " + e);
        } catch (RuntimeException e) {
            log("connection failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole buffer; false when the stream ends cleanly before its first byte.
     */
    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n == -1) {
                if (read == 0) {
                    return false;
                }
                throw new EOFException();
            }
            read += n;
        }
        return true;
    }

    /**
     * The reply to one request, as the registry's class for the reply id; failures are an
     * ErrorResponse.
     */
    Message2 answer(Session session, MessageHeader header, RecordSet records) {
        Message2 request;
        try {
            request = this.registry.createPacket(header, records);
        } catch (RuntimeException e) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "Unknown request 0x" + Integer.toHexString(header.messageId));
        }
        int replyId = header.messageId + 0x10000;
        PropertyBag root = request.body.valueAt(0);
        try {
            if (request instanceof ConfigIdentifierRequest) {
                PropertyBag eula = new PropertyBag();
                eula.putString("eula", EULA_TEXT);
                return reply(replyId, eula);
            } else if (request instanceof ConfigEmailRequest2) {
                // No EULA files are offered for download.
                PropertyBag urls = new PropertyBag();
                urls.putBag("urls", new EulaUrls(new EulaUrl[0]));
                return reply(replyId, urls);
            } else if (request instanceof RegistrationRequest) {
                return register(replyId, root);
            } else if (request instanceof LoginRequest) {
                return login(replyId, root);
            } else if (request instanceof DeviceRegistrationRequest) {
                return deviceLogin(session, replyId, root);
            } else if (request instanceof VoiceSampleHashRequest || request instanceof ResourceManifestRequest) {
                // Nothing newer than what the client holds: no samples, voices or resources.
                return reply(replyId, new PropertyBag());
            } else if (request instanceof FavoritesSyncRequest) {
                return synchronize(replyId, (FavoritesSyncRequest) request, root);
            } else if (request instanceof com.welrira.net.protocol.request.RouteRequest) {
                PropertyBag status = new PropertyBag();
                status.putBoolean("is.day", isDay(root));
                desk.status(account(session), root, status);
                return reply(replyId, status);
            } else if (request instanceof StatusRequest) {
                return tryOrBuy(replyId);
            } else if (request instanceof RouteDclRequest || request instanceof RouteOptionsRequest) {
                return route(replyId, request instanceof RouteOptionsRequest, root);
            } else if (request instanceof MapTilesRequest) {
                return tiles(replyId, (MapTilesRequest) request);
            } else if (request instanceof SearchRequest) {
                return search(replyId, (SearchRequest) request);
            } else if (desk.serves(request)) {
                return desk.answer(session, request, replyId, root);
            }
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "Not served by the stand-in: 0x" + Integer.toHexString(header.messageId));
        } catch (RuntimeException e) {
            log("request 0x" + Integer.toHexString(header.messageId) + " failed: " + e);
            return error(ServerExceptionIdentifiers.E_INTERNAL_SERVER_ERROR, e.toString());
        }
    }

    Message2 reply(int replyId, PropertyBag root) {
        return reply(replyId, new RecordSet(Integer.toHexString(replyId), root));
    }

    private Message2 reply(int replyId, RecordSet records) {
        return this.registry.createPacket(new MessageHeader(replyId), records);
    }

    Message2 error(int errno, String message) {
        PropertyBag bag = new PropertyBag();
        bag.putInt("errno", errno);
        bag.putString("loc.msg", message);
        return reply(0x28001, bag);
    }

    // ---- Accounts: made up per device, then checked against what they were made from ----

    static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ids and passwords are digits, as the app's login screens take them (10 and 8 digits). */
    private static boolean isAccountId(String id) {
        return id != null && id.matches("[0-9]{10}");
    }

    private static String digits(String text, int length) {
        return String.format(Locale.US, "%0" + length + "d", new BigInteger(sha1Hex(text), 16).mod(BigInteger.TEN.pow(length)));
    }

    private static String passFor(String id) {
        return digits("pass|" + id, 8);
    }

    /** The password the account's user set, or else the one made up for it. */
    String passwordOf(String id) {
        Account account = this.accounts.get(id);
        return account != null && account.password != null ? account.password : passFor(id);
    }

    private static String certFor(String id) {
        return sha1Hex("cert|" + id);
    }

    /**
     * The device is known by the first of its udid, imei, imsi, msisdn or e-mail that it sends;
     * one that sends none gets a new account each time.
     */
    private static String deviceKey(PropertyBag root) {
        PropertyBag config = root.getBag("config");
        PropertyBag device = config != null ? config.getBag("devinfo") : null;
        String[] imsi = config != null ? config.getStrings("imsi") : null;
        String[] keys = {
            device != null ? device.getString("udid") : null,
            device != null ? device.getString("imei") : null,
            imsi != null && imsi.length > 0 ? imsi[0] : null,
            root.getString("msisdn"),
            root.getString("email"),
        };
        for (String key : keys) {
            if (key != null && key.length() > 0) {
                return key;
            }
        }
        return UUID.randomUUID().toString();
    }

    private Message2 register(int replyId, PropertyBag root) {
        String id = root.getString("id");
        String pass = root.getString("pass");
        if (id == null && Boolean.TRUE.equals(root.getBoolean("login"))) {
            // An e-mail login logs in to the account that keeps the address.
            Account holder = this.desk.accountWithEmail(root.getString("email"));
            id = holder != null ? holder.id : "";
        }
        boolean known = true;
        if (id != null && pass != null) {
            // Registering with existing credentials logs in to that account.
            if (!isAccountId(id)) {
                return error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No such user");
            }
            if (!passwordOf(id).equals(pass)) {
                return error(ServerExceptionIdentifiers.E_WRONG_PASSWORD, "Wrong password");
            }
        } else {
            id = digits("id|" + deviceKey(root), 10);
            known = this.accounts.containsKey(id);
            this.desk.created(account(id), root);
        }
        PropertyBag account = new PropertyBag();
        account.putString("id", id);
        account.putString("pass", passwordOf(id));
        account.putString("cert", certFor(id));
        account.putBag("greeting.data", this.desk.greeting(account(id), known));
        return reply(replyId, account);
    }

    private Message2 login(int replyId, PropertyBag root) {
        String id = root.getString("id");
        if (!isAccountId(id)) {
            return error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No such user");
        }
        if (!passwordOf(id).equals(root.getString("pass"))) {
            return error(ServerExceptionIdentifiers.E_WRONG_PASSWORD, "Wrong password");
        }
        PropertyBag cert = new PropertyBag();
        cert.putString("cert", certFor(id));
        return reply(replyId, cert);
    }

    /** The account the connection logged in to; null before the login. */
    Account account(Session session) {
        return session.accountId != null ? account(session.accountId) : null;
    }

    /** The account's record, made at its first use. */
    Account account(String id) {
        Account account = this.accounts.get(id);
        if (account == null) {
            this.accounts.putIfAbsent(id, new Account(id));
            account = this.accounts.get(id);
        }
        return account;
    }

    private Message2 deviceLogin(Session session, int replyId, PropertyBag root) {
        String id = root.getString("id");
        if (!isAccountId(id)) {
            return error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No such user");
        }
        if (!certFor(id).equals(root.getString("cert"))) {
            return error(ServerExceptionIdentifiers.E_UNAUTHORIZED, "Unauthorized");
        }
        session.accountId = id;
        PropertyBag login = new PropertyBag();
        login.putLong("time", System.currentTimeMillis());
        // The client keeps the certificate of each login as its new one.
        login.putString("cert", certFor(id));
        // An empty list keeps the server list the client has.
        login.putObject("servers", new String[0]);
        this.desk.login(account(session), root, login);
        return reply(replyId, login);
    }

    // ---- Sync, status and try-or-buy ----

    /**
     * The server holds what the client holds: it answers with the client's own hashes, so
     * nothing is sent again.
     */
    private Message2 synchronize(int replyId, FavoritesSyncRequest request, PropertyBag root) {
        PropertyBag hashes = new PropertyBag();
        hashes.putBag("favorites.hash", request.getFavoritesHash());
        hashes.putBag("route.history.hash", request.getRouteHistoryHash());
        hashes.putBag("stored.declaration.data.list.hash", request.getStoredDeclarationDataListHash());
        hashes.putBag("settings.hash", root.getBag("settings.hash"));
        return reply(replyId, hashes);
    }

    /**
     * Day when the sun is above the horizon at the last reported fix; without a fix, between 6
     * and 18 o'clock in the client's time zone.
     */
    static boolean isDay(PropertyBag status) {
        long now = System.currentTimeMillis();
        PropertyBag locations = status.getBag("user.loc");
        PropertyBag[] fixes = locations != null ? locations.getBags("locations") : null;
        if (fixes != null && fixes.length > 0) {
            FixedPoint2 point = new LocationInfo(fixes[fixes.length - 1]).location;
            return sunAltitude(now, point.getLatitude(), point.getLongitude()) > -0.833;
        }
        String zone = status.getString("tz");
        Calendar calendar = Calendar.getInstance(zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    /**
     * The sun's altitude in degrees, from the low-precision solar position formulas.
     */
    static double sunAltitude(long millis, double latitude, double longitude) {
        double d = (millis - 946728000000L) / 86400000.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double declination = Math.asin(Math.sin(e) * Math.sin(l));
        double rightAscension = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double siderealDegrees = (18.697374558 + 24.06570982441908 * d) * 15.0;
        double hourAngle = Math.toRadians(siderealDegrees + longitude) - rightAscension;
        double lat = Math.toRadians(latitude);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)));
    }

    /**
     * The user has not paid: the prompt offers the trial or a purchase.
     */
    private Message2 tryOrBuy(int replyId) {
        PropertyBag prompt = new PropertyBag();
        prompt.putString("html.msg", "<p>No paid service is active on this account.</p><p>Try it or buy it to use it.</p>");
        prompt.putString("notify.msg", "No paid service is active on this account");
        prompt.putString("vague.msg", "Not paid");
        PropertyBag root = new PropertyBag();
        root.putBag("prompt", prompt);
        return reply(replyId, root);
    }

    // ---- Routes: straight segments between the requested points ----

    private Message2 route(int replyId, boolean summaryOnly, PropertyBag root) {
        PropertyBag declaration = root.getBag("route.dcl");
        if (declaration == null) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "No route declaration");
        }
        RouteRequest request = new RouteRequest(declaration);
        List<GeoLocation> points = new ArrayList<GeoLocation>();
        List<Waypoint> waypoints = new ArrayList<Waypoint>();
        List<Integer> waypointIndexes = new ArrayList<Integer>();
        int first = 0;
        LocationInfo user = request.userLocation.getLast();
        // With a user index the route starts where the user is and goes on to the waypoints from
        // that index.
        if (request.userLocationIndex != null) {
            first = request.userLocationIndex.intValue();
            if (user != null) {
                points.add(user.location);
            }
        }
        Waypoint[] requested = request.routePoints.items;
        for (int i = Math.max(first, 0); i < requested.length; ++i) {
            waypointIndexes.add(points.size());
            waypoints.add(requested[i]);
            points.add(requested[i].getLocation());
        }
        if (points.size() < 2) {
            return error(ServerExceptionIdentifiers.E_TOO_FEW_POINTS_FOR_TRIP, "Too few points for a route");
        }

        int segments = points.size() - 1;
        double[] along = new double[points.size()];
        for (int i = 1; i < along.length; ++i) {
            // Measured from the later point, as RouteDefinition.getDistance measures it.
            along[i] = along[i - 1] + FPSphericalProjection.distanceApproximated(points.get(i), points.get(i - 1));
        }
        double lengthKm = along[segments];
        long travelTime = Math.round(lengthKm / ROUTE_SPEED_KMH * 3600.0);
        Integer typeId = request.getTypeId();
        String description = name(waypoints.get(0)) + " - " + name(waypoints.get(waypoints.size() - 1));

        if (summaryOnly) {
            RouteInfo info = new RouteInfo(new PointArray(waypoints), null, typeId != null ? typeId.intValue() : 0,
                    description, travelTime, travelTime, null, Float.valueOf((float) lengthKm), null, null, null, null, false);
            return reply(replyId, new RecordSet("route.0", info.toBag()));
        }

        // Per segment: the seconds still to go from its start, and the name of the point it
        // leads to.
        int[] etas = new int[segments];
        short[] infoIndexes = new short[segments];
        List<String> infoNames = new ArrayList<String>();
        int nextWaypoint = 0;
        for (int i = 0; i < segments; ++i) {
            etas[i] = (int) Math.round((lengthKm - along[i]) / ROUTE_SPEED_KMH * 3600.0);
            while (waypointIndexes.get(nextWaypoint).intValue() <= i) {
                nextWaypoint++;
            }
            String target = name(waypoints.get(nextWaypoint));
            if (!infoNames.contains(target)) {
                infoNames.add(target);
            }
            infoIndexes[i] = (short) infoNames.indexOf(target);
        }
        PropertyBag roadData = new PropertyBag();
        roadData.putObject("eta", etas);
        roadData.putObject("speed.limits", new byte[segments]);
        roadData.putObject("z.levels", new byte[segments]);
        roadData.putObject("roundabouts", new boolean[segments]);
        roadData.putObject("category.ids", new byte[segments]);
        roadData.putObject("info.dict", infoNames.toArray(new String[infoNames.size()]));
        roadData.putObject("info.idxs", infoIndexes);

        PropertyBag[] cues = new PropertyBag[waypoints.size()];
        for (int i = 0; i < cues.length; ++i) {
            int index = waypointIndexes.get(i).intValue();
            cues[i] = new PropertyBag();
            cues[i].putInt("index", index);
            cues[i].putFloat("distance", (float) along[index]);
            cues[i].putShort("type", (short) 3);
            cues[i].putBag("data", waypoints.get(i));
        }

        PropertyBag route = new PropertyBag();
        route.putBag("route.token", new HashObject(ImageRef.fromObjects(request)));
        route.putBag("route.pts", new PackedLandmarks(points.toArray(new GeoLocation[points.size()])));
        route.putBag("road.data", roadData);
        route.putObject("navigation", cues);
        route.putString("description", description);
        route.putLong("travel.time", travelTime);
        route.putLong("free.flow.travel.time", travelTime);
        route.putInt("type.id", typeId != null ? typeId.intValue() : 0);
        route.putBoolean("ferry", false);
        // Read back by the app's own class, so a route it cannot take is never sent.
        new RouteDefinition(route);
        return reply(replyId, new RecordSet("route.0", route));
    }

    private static String name(Waypoint waypoint) {
        String text = waypoint.getText();
        return text != null ? text : "";
    }

    // ---- Map tiles: valid tiles with no features ----

    private Message2 tiles(int replyId, MapTilesRequest request) {
        int[] codes = request.getTileCodes();
        byte level = request.getTileLevel();
        RecordSet records = new RecordSet();
        PropertyBag emptyPoints = new PackedLandmarks(new GeoLocation[0]).toBag();
        ByteArrayOutputStream none = new ByteArrayOutputStream();
        Varint.writeVarint(none, 0);
        byte[] noItems = none.toByteArray();
        long validUntil = System.currentTimeMillis() + TILE_VALIDITY_MS;
        for (int code : codes != null ? codes : new int[0]) {
            PropertyBag lines = new PropertyBag();
            lines.putBag("points", emptyPoints);
            lines.putObject("lines", noItems);

            PropertyBag adminAreas = new PropertyBag();
            adminAreas.putBag("landmarks", emptyPoints);
            adminAreas.putObject("types", new byte[0]);
            adminAreas.putObject("populations", new long[0]);
            adminAreas.putObject("names", new String[0]);
            adminAreas.putObject("parent.area.names", new String[0]);

            PropertyBag roads = new PropertyBag();
            roads.putBag("lines", lines);
            for (String key : new String[]{"lanes", "z.levels", "category.ids"}) {
                roads.putObject(key, new byte[0]);
            }
            for (String key : new String[]{"rhs.driving", "exits", "tunnels", "roundabouts", "closed", "incomplete"}) {
                roads.putObject(key, new boolean[0]);
            }
            for (String key : new String[]{"admin.names", "street.names", "road.numbers"}) {
                roads.putObject(key + ".dict", new String[0]);
                roads.putObject(key + ".idxs", new short[0]);
            }
            roads.putObject("speed.limits", new short[0]);

            PropertyBag places = new PropertyBag();
            places.putBag("landmarks", emptyPoints);
            places.putObject("category.dict", new int[0]);
            places.putObject("category.idxs", new short[0]);
            places.putObject("names", new String[0]);
            places.putObject("place.types", new short[0]);

            PropertyBag tracks = new PropertyBag();
            tracks.putBag("lines", lines);
            tracks.putObject("category.dict", new int[0]);
            tracks.putObject("category.idxs", new short[0]);

            PropertyBag polygons = new PropertyBag();
            polygons.putBag("vertices", emptyPoints);
            polygons.putObject("polygons", noItems);
            PropertyBag landscape = new PropertyBag();
            landscape.putBag("polygons", polygons);
            landscape.putObject("names.dict", new String[0]);
            landscape.putObject("names.idxs", new short[0]);
            landscape.putObject("category.dict", new int[0]);
            landscape.putObject("category.idxs", new short[0]);
            landscape.putObject("levels", new short[0]);

            PropertyBag tile = new PropertyBag();
            tile.putBag("tile.id", new TileId(code, level));
            tile.putBag("admin.areas", adminAreas);
            tile.putBag("roads", roads);
            tile.putLong("valid.until", validUntil);
            tile.putBag("places", places);
            tile.putBag("tracks", tracks);
            tile.putBag("landscape", landscape);
            // Read back by the app's own class, so a tile it cannot take is never sent.
            new FullTile(tile);
            records.add("ts." + Integer.toHexString(code), tile);
        }
        return reply(replyId, records);
    }

    // ---- Search over the places held here ----

    private static String folded(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replace('ł', 'l').replace('Ł', 'L').toLowerCase(Locale.ROOT);
    }

    private Message2 search(int replyId, SearchRequest request) {
        String phrase = request.getSearchPhrase();
        if (phrase == null || phrase.trim().length() == 0) {
            phrase = request.getShortcutQuery();
        }
        final GeoLocation from = request.getRefLocation();
        List<Object[]> found = new ArrayList<Object[]>();
        if (phrase != null && phrase.trim().length() > 0) {
            String wanted = folded(phrase.trim());
            for (Object[] place : PLACES) {
                if (folded((String) place[0]).contains(wanted) || folded((String) place[1]).contains(wanted)) {
                    found.add(place);
                }
            }
        }
        if (found.isEmpty()) {
            return reply(replyId, new PropertyBag());
        }
        if (from != null) {
            Collections.sort(found, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Double.compare(distanceKm(from, a), distanceKm(from, b));
                }
            });
        }
        RecordSet records = new RecordSet();
        for (int i = 0; i < found.size(); ++i) {
            Object[] place = found.get(i);
            PropertyBag item = new PropertyBag();
            item.putString("type", "landmark");
            item.putString("name", (String) place[0]);
            PropertyBag address = new PropertyBag();
            address.putString("name", (String) place[0]);
            address.putString("area", (String) place[1]);
            PropertyBag location = new Position(new FixedPoint2((Double) place[2], (Double) place[3])).toBag();
            location.putBag("address", address);
            PropertyBag result = new PropertyBag();
            result.putBag("super", item);
            result.putBag("location", location);
            result.putDouble("distance", from != null ? distanceKm(from, place) : 0.0);
            // Read back by the app's own class, so a result it cannot take is never sent.
            new SearchResult(result);
            records.add("landmark." + i, result);
        }
        return reply(replyId, records);
    }

    static double distanceKm(GeoLocation from, Object[] place) {
        return FPSphericalProjection.distanceApproximated(from.getLatitude(), from.getLongitude(), (Double) place[2], (Double) place[3]);
    }
}
