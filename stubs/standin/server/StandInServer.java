/*
 * Stand-in for the app's own server (routes, search, map tiles, registration, login and sync),
 * which cannot be had. It is a plain server that lets the app's code run, not a routing service:
 * it listens on a localhost TCP port, speaks the app's socket protocol (socket://host:port) with
 * the app's own packet registry, readers and writers, leaves the channel plain (no session), and
 * answers each request from what the request carries: accounts made up per device, routes made
 * of the straight segments between the requested points (with a detour alternative when asked),
 * the car parks it holds near a route's destination, map tiles with no features, a search
 * over a small list of places it holds, and a try-or-buy answer that the user has not paid.
 * Anything else gets an ErrorResponse.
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
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.HashObject;
import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.TripTimeInfo;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.ConfigEmailRequest2;
import com.welrira.net.protocol.request.ConfigIdentifierRequest;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.request.FavoritesSyncRequest;
import com.welrira.net.protocol.request.LocationDescriptorRequest;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.net.protocol.request.ResourceManifestRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.net.protocol.request.RouteLocationRequest;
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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

        Account(String id) {
            this.id = id;
        }
    }

    private final ServerSocket serverSocket;
    private final PacketRegistry registry = PacketRegistry.getInstance();
    /** Each account's data, by account id, for as long as the server runs. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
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
                return reply(replyId, status);
            } else if (request instanceof StatusRequest) {
                return tryOrBuy(replyId);
            } else if (request instanceof RouteDclRequest || request instanceof RouteOptionsRequest) {
                return route(replyId, request instanceof RouteOptionsRequest, root);
            } else if (request instanceof MapTilesRequest) {
                return tiles(replyId, (MapTilesRequest) request);
            } else if (request instanceof SearchRequest) {
                return search(replyId, (SearchRequest) request);
            } else if (request instanceof RouteLocationRequest) {
                return carParks(replyId, root);
            } else if (request instanceof LocationDescriptorRequest) {
                return placeInfo(replyId, root);
            }
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "Not served by the stand-in: 0x" + Integer.toHexString(header.messageId));
        } catch (RuntimeException e) {
            log("request 0x" + Integer.toHexString(header.messageId) + " failed: " + e);
            return error(ServerExceptionIdentifiers.E_INTERNAL_SERVER_ERROR, e.toString());
        }
    }

    private Message2 reply(int replyId, PropertyBag root) {
        return reply(replyId, new RecordSet(Integer.toHexString(replyId), root));
    }

    private Message2 reply(int replyId, RecordSet records) {
        return this.registry.createPacket(new MessageHeader(replyId), records);
    }

    private Message2 error(int errno, String message) {
        PropertyBag bag = new PropertyBag();
        bag.putInt("errno", errno);
        bag.putString("loc.msg", message);
        return reply(0x28001, bag);
    }

    // ---- Accounts: made up per device, then checked against what they were made from ----

    private static String sha1Hex(String text) {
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

    private static boolean isAccountId(String id) {
        return id != null && id.matches("d[0-9a-f]{16}");
    }

    private static String passFor(String id) {
        return sha1Hex("pass|" + id).substring(0, 16);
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
        if (id != null && pass != null) {
            // Registering with existing credentials logs in to that account.
            if (!isAccountId(id)) {
                return error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No such user");
            }
            if (!passFor(id).equals(pass)) {
                return error(ServerExceptionIdentifiers.E_WRONG_PASSWORD, "Wrong password");
            }
        } else {
            id = "d" + sha1Hex("id|" + deviceKey(root)).substring(0, 16);
        }
        PropertyBag account = new PropertyBag();
        account.putString("id", id);
        account.putString("pass", passFor(id));
        account.putString("cert", certFor(id));
        return reply(replyId, account);
    }

    private Message2 login(int replyId, PropertyBag root) {
        String id = root.getString("id");
        if (!isAccountId(id)) {
            return error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No such user");
        }
        if (!passFor(id).equals(root.getString("pass"))) {
            return error(ServerExceptionIdentifiers.E_WRONG_PASSWORD, "Wrong password");
        }
        PropertyBag cert = new PropertyBag();
        cert.putString("cert", certFor(id));
        return reply(replyId, cert);
    }

    /** The account the connection logged in to; null before the login. */
    Account account(Session session) {
        String id = session.accountId;
        if (id == null) {
            return null;
        }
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

    /** The configuration's speed limit signs the routes carry: 1 in town (50 km/h), 2 outside (90 km/h). */
    private static final byte TOWN_LIMIT = 1, ROAD_LIMIT = 2;
    /** A segment whose middle lies this close to one of the places (km) is in town. */
    private static final double TOWN_RADIUS_KM = 5.0;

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
        // that index; the start is a waypoint of the route as each requested point is.
        if (request.userLocationIndex != null) {
            first = request.userLocationIndex.intValue();
            if (user != null) {
                waypointIndexes.add(0);
                waypoints.add(new Waypoint(new Position(user.location)));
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
        String description = name(requested[Math.max(first, 0)]) + " - " + name(requested[requested.length - 1]);
        RecordSet routes = new RecordSet();
        routes.add("route.0", route(request, summaryOnly, points, waypoints, waypointIndexes, description));
        if (Boolean.TRUE.equals(request.computeAlternative)) {
            // The alternative leaves the longest leg at its middle for a point beside it, a fifth
            // of the leg away.
            int longest = 0;
            for (int i = 1; i < points.size() - 1; ++i) {
                if (FPSphericalProjection.distanceApproximated(points.get(i), points.get(i + 1))
                        > FPSphericalProjection.distanceApproximated(points.get(longest), points.get(longest + 1))) {
                    longest = i;
                }
            }
            GeoLocation from = points.get(longest);
            GeoLocation to = points.get(longest + 1);
            List<GeoLocation> detour = new ArrayList<GeoLocation>(points);
            detour.add(longest + 1, new FixedPoint2((from.getLatitude() + to.getLatitude()) / 2 - (to.getLongitude() - from.getLongitude()) / 5,
                    (from.getLongitude() + to.getLongitude()) / 2 + (to.getLatitude() - from.getLatitude()) / 5));
            List<Integer> detourIndexes = new ArrayList<Integer>();
            for (Integer index : waypointIndexes) {
                detourIndexes.add(index.intValue() > longest ? index.intValue() + 1 : index.intValue());
            }
            routes.add("route.1", route(request, summaryOnly, detour, waypoints, detourIndexes, description));
        }
        return reply(replyId, routes);
    }

    /** One route through the points, with the waypoints at the given point indexes. */
    private PropertyBag route(RouteRequest request, boolean summaryOnly, List<GeoLocation> points, List<Waypoint> waypoints,
            List<Integer> waypointIndexes, String description) {
        int segments = points.size() - 1;
        double[] along = new double[points.size()];
        for (int i = 1; i < along.length; ++i) {
            // Measured from the later point, as RouteDefinition.getDistance measures it.
            along[i] = along[i - 1] + FPSphericalProjection.distanceApproximated(points.get(i), points.get(i - 1));
        }
        double lengthKm = along[segments];
        long travelTime = Math.round(lengthKm / ROUTE_SPEED_KMH * 3600.0);
        Integer typeId = request.getTypeId();

        if (summaryOnly) {
            RouteInfo info = new RouteInfo(new PointArray(waypoints), null, typeId != null ? typeId.intValue() : 0,
                    description, travelTime, travelTime, null, Float.valueOf((float) lengthKm), null, null, null, null, false);
            return info.toBag();
        }

        // Per segment: the seconds still to go from its start, the speed limit sign of where its
        // middle lies and the name of the point it leads to.
        int[] etas = new int[segments];
        byte[] limits = new byte[segments];
        short[] infoIndexes = new short[segments];
        List<String> infoNames = new ArrayList<String>();
        int nextWaypoint = 0;
        for (int i = 0; i < segments; ++i) {
            etas[i] = (int) Math.round((lengthKm - along[i]) / ROUTE_SPEED_KMH * 3600.0);
            GeoLocation middle = new FixedPoint2((points.get(i).getLatitude() + points.get(i + 1).getLatitude()) / 2,
                    (points.get(i).getLongitude() + points.get(i + 1).getLongitude()) / 2);
            limits[i] = ROAD_LIMIT;
            for (Object[] place : PLACES) {
                if (distanceKm(middle, place) < TOWN_RADIUS_KM) {
                    limits[i] = TOWN_LIMIT;
                }
            }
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
        roadData.putObject("speed.limits", limits);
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

        PackedLandmarks landmarks = new PackedLandmarks(points.toArray(new GeoLocation[points.size()]));
        PropertyBag route = new PropertyBag();
        route.putBag("route.token", new HashObject(ImageRef.fromObjects(request, landmarks)));
        route.putBag("route.pts", landmarks);
        route.putBag("road.data", roadData);
        route.putObject("navigation", cues);
        route.putString("description", description);
        route.putLong("travel.time", travelTime);
        route.putLong("free.flow.travel.time", travelTime);
        route.putInt("type.id", typeId != null ? typeId.intValue() : 0);
        route.putBoolean("ferry", false);
        // Read back by the app's own class, so a route it cannot take is never sent.
        new RouteDefinition(route);
        return route;
    }

    private static String name(Waypoint waypoint) {
        String text = waypoint.getText();
        return text != null ? text : "";
    }

    // ---- Parking: the car parks near a destination ----

    /** The car parks held here: name, town, latitude, longitude, whether it is a shopping centre's. */
    private static final Object[][] CAR_PARKS = {
        {"Galeria Kazimierz car park", "Kraków", 50.0532, 19.9556, true},
        {"Wawel car park", "Kraków", 50.0540, 19.9350, false},
        {"Old Town mall car park", "Prague", 50.0770, 14.4360, true},
        {"Main station car park", "Prague", 50.0830, 14.4350, false},
        {"Central mall car park", "Warsaw", 52.2299, 21.0031, true},
    };
    /** Car parks this close to the destination (km) are offered. */
    private static final double CAR_PARK_RADIUS_KM = 2.0;
    /** The destination is at a shopping centre's car park when one is this close (km). */
    private static final double MALL_RADIUS_KM = 0.5;
    /** Walking speed from a car park to the destination, in km/h. */
    private static final double WALK_SPEED_KMH = 5.0;
    /** The car parks' place category. */
    private static final int CAR_PARK_CATEGORY = 3;

    /** The car parks near the route's destination, nearest first, with the walk to it. */
    private Message2 carParks(int replyId, PropertyBag root) {
        final GeoLocation destination = new FavoriteLocation(root.getBag("destination")).location.getLocation();
        List<Object[]> near = new ArrayList<Object[]>();
        for (Object[] carPark : CAR_PARKS) {
            if (distanceKm(destination, carPark) < CAR_PARK_RADIUS_KM) {
                near.add(carPark);
            }
        }
        Collections.sort(near, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare(distanceKm(destination, a), distanceKm(destination, b));
            }
        });
        PropertyBag[] parkings = new PropertyBag[near.size()];
        for (int i = 0; i < parkings.length; ++i) {
            Object[] carPark = near.get(i);
            double distance = distanceKm(destination, carPark);
            PropertyBag item = new PropertyBag();
            item.putString("type", "place");
            item.putString("name", (String) carPark[0]);
            PropertyBag result = new PropertyBag();
            result.putBag("super", item);
            result.putBag("location", new Position(new FixedPoint2((Double) carPark[2], (Double) carPark[3])).toBag());
            result.putDouble("distance", distance);
            PropertyBag place = new PropertyBag();
            place.putBag("super", result);
            place.putShort("place.type", (short) 1);
            place.putString("description", (String) carPark[0]);
            place.putLong("id", 100L + Arrays.asList(CAR_PARKS).indexOf(carPark));
            place.putInt("category", CAR_PARK_CATEGORY);
            place.putBoolean("bold.font", false);
            place.putBoolean("highlight", false);
            parkings[i] = new PropertyBag();
            parkings[i].putBag("super", place);
            parkings[i].putFloat("tr.time", (float) (distance / WALK_SPEED_KMH * 3600.0));
            // Read back by the app's own class, so a car park it cannot take is never sent.
            new TripTimeInfo(parkings[i]);
        }
        PropertyBag answer = new PropertyBag();
        answer.putObject("parkings", parkings);
        return reply(replyId, answer);
    }

    /** A place's details: whether it is at a shopping centre's car park. */
    private Message2 placeInfo(int replyId, PropertyBag root) {
        PropertyBag place = root.getBag("place.descriptor");
        GeoLocation at = (place != null ? new PlaceDescriptor(place).location : new Position(root.getBag("position"))).getLocation();
        boolean mall = false;
        for (Object[] carPark : CAR_PARKS) {
            if ((Boolean) carPark[4] && distanceKm(at, carPark) < MALL_RADIUS_KM) {
                mall = true;
            }
        }
        PropertyBag info = new PropertyBag();
        info.putBoolean("mall.parking", mall);
        PropertyBag answer = new PropertyBag();
        answer.putBag("info", info);
        return reply(replyId, answer);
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
