/*
 * Stand-in for the app's own server (routes, search, map tiles, registration, login and sync),
 * which cannot be had. It is a plain server that lets the app's code run, not a routing service:
 * it listens on a localhost TCP port, speaks the app's socket protocol (socket://host:port) with
 * the app's own packet registry, readers and writers, leaves the channel plain (no session), and
 * answers each request from what the request carries: accounts made up per device (a 10-digit
 * id and an 8-digit password, as the app's login screens take them), routes made of the straight
 * segments between the requested points (with a detour alternative when asked), the live routes
 * of a route it sent (from the user's fix to the route's waypoints left), the car parks it
 * holds near a route's destination, map tiles with the few streets, speed limits and speed
 * cameras it holds, the configuration (Configuration), the status with the cameras near the
 * user's fixes, a search over a small list of places it holds (by name, or by the words of an
 * address), and a try-or-buy answer that the user has not paid. It also serves free voices with
 * samples and packs of silent sounds it makes (Voices), thanks for warning reports, a point's
 * address from the nearest of its places, a city's traffic messages, the rights a signed-in
 * account asks for, each account's favourites (their changes and the sync, with the points others
 * shared with the user) and links to shared points. What an account holds and what is computed
 * from it (profile, consents, stats, insurer pages, codes, push, logs) is answered by
 * AccountDesk. The addresses it hands out (EULA files, the operator's sign-in pages, the login's
 * xcg.url, the My CT terms, the cashback regulations) are those of its web stand-in
 * (WebStandIn, started with it), which also takes the place of the app's fixed web hosts.
 * Anything else gets an ErrorResponse.
 *
 * Run it with "java standin.server.StandInServer [port]" (0 or nothing: any free port; the web
 * stand-in takes any free port, printed at start) and point the app at it with the settings
 * RegistryKeys.SERVERS_LIST_KEY = "socket://localhost:PORT" and RegistryKeys.WEB_HOSTS_URL =
 * "http://localhost:WEBPORT/".
 */
package standin.server;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.pellevio.geom.FPSphericalProjection;
import com.welrira.datamodel.FixedPointLocation;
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
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.Packet.MessageHeader;
import com.welrira.net.protocol.PacketReader;
import com.welrira.net.protocol.PacketRegistry;
import com.welrira.net.protocol.PacketWriter;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.LocationList;
import com.welrira.net.protocol.objects.MessageInfo;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteInfo;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.TripTimeInfo;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.net.protocol.objects.WarningListContainer;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.TwitterTrafficRequest;
import com.welrira.net.protocol.request.OauthUrlRequest;
import com.welrira.net.protocol.request.EulaFilesRequest;
import com.welrira.net.protocol.request.EulaRequest;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.request.FavoriteLocationOperationsRequest;
import com.welrira.net.protocol.request.ShareTextRequest;
import com.welrira.net.protocol.request.FavoritesSyncRequest;
import com.welrira.net.protocol.request.IdRequest;
import com.welrira.net.protocol.request.LocationDescriptorRequest;
import com.welrira.net.protocol.request.AddressRequest;
import com.welrira.net.protocol.request.LoginRequest;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.net.protocol.request.PoiReportRequest;
import com.welrira.net.protocol.request.SsoStatusRequest;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.net.protocol.request.ResourceManifestRequest;
import com.welrira.net.protocol.request.RouteDclRequest;
import com.welrira.net.protocol.request.ParkingRequest;
import com.welrira.net.protocol.request.RouteOptionsRequest;
import com.welrira.net.protocol.request.SearchRequest;
import com.welrira.net.protocol.request.StatusRequest;
import com.welrira.net.protocol.request.LandmarkRequest;
import com.welrira.net.protocol.request.LiveRoutesRequest;
import com.welrira.net.protocol.request.UserIdRequest;
import com.welrira.net.protocol.request.VoiceFileRequest;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    /** Average speed of the straight-line routes, in km/h. */
    static final double ROUTE_SPEED_KMH = 50.0;
    /** How long a served tile stays valid, in milliseconds. */
    private static final long TILE_VALIDITY_MS = 7L * 24 * 60 * 60 * 1000;
    static final String EULA_TEXT = "Terms of use\n\nThis server is a local stand-in. It keeps no "
            + "personal data beyond the running process, computes routes as straight lines between the "
            + "requested points and serves map tiles of a few streets. No paid service is provided.";

    /** The places the search looks in: name, area, latitude, longitude. */
    static final Object[][] PLACES = {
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
        /** The user's places (favourite, recent and received points) and their hash. */
        final List<FavoriteLocation> places = new ArrayList<FavoriteLocation>();
        /** At first the hash of no places, as the app's own store starts. */
        ContentHash placesHash = new ContentHash(null, -1, new byte[0]);
        /** Points others shared with the user, not yet sent to the app. */
        final List<FavoriteLocation> received = new ArrayList<FavoriteLocation>();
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
        /** The answers the user gave to the server's prompts, by prompt id. */
        final Map<String, String> promptAnswers = new HashMap<String, String>();
        /** The client logs the status requests carried. */
        final StringBuffer logs = new StringBuffer();

        Account(String id) {
            this.id = id;
        }
    }

    private final ServerSocket serverSocket;
    /** The web hosts' stand-in, on a port of its own. */
    public final WebStandIn web;
    private final PacketRegistry registry = PacketRegistry.getInstance();
    /** Each account's data, by account id, for as long as the server runs. */
    final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final AccountDesk desk = new AccountDesk(this);
    private volatile boolean closed;

    /**
     * Binds to the loopback address on the given port; 0 picks any free port (see getPort).
     */
    public StandInServer(int port) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.web = new WebStandIn();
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
        this.web.start();
    }

    public void close() throws IOException {
        this.closed = true;
        this.serverSocket.close();
        this.web.close();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        log("listening on socket://localhost:" + server.getPort() + " and " + server.web.url());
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
                Packet reply = answer(session, header, records);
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
    Packet answer(Session session, MessageHeader header, RecordSet records) {
        Packet request;
        try {
            request = this.registry.createPacket(header, records);
        } catch (RuntimeException e) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "Unknown request 0x" + Integer.toHexString(header.messageId));
        }
        int replyId = header.messageId + 0x10000;
        PropertyBag root = request.body.valueAt(0);
        try {
            if (request instanceof EulaRequest) {
                PropertyBag eula = new PropertyBag();
                eula.putString("eula", EULA_TEXT);
                return reply(replyId, eula);
            } else if (request instanceof EulaFilesRequest) {
                // The EULA files the web stand-in serves.
                PropertyBag urls = new PropertyBag();
                urls.putBag("urls", this.web.eulaFiles());
                return reply(replyId, urls);
            } else if (request instanceof RegistrationRequest) {
                return register(replyId, root);
            } else if (request instanceof LoginRequest) {
                return login(replyId, root);
            } else if (request instanceof DeviceRegistrationRequest) {
                return deviceLogin(session, replyId, root);
            } else if (request instanceof VoiceSampleHashRequest) {
                return reply(replyId, Voices.samples(root));
            } else if (request instanceof ResourceManifestRequest) {
                return reply(replyId, Configuration.records(Integer.toHexString(replyId), root));
            } else if (request instanceof FavoritesSyncRequest) {
                return synchronize(session, replyId, (FavoritesSyncRequest) request, root);
            } else if (request instanceof com.welrira.net.protocol.request.RouteRequest) {
                PropertyBag status = new PropertyBag();
                status.putBoolean("is.day", isDay(root));
                status.putBag("route.warnings", routeWarnings(root));
                desk.status(account(session), root, status);
                return reply(replyId, status);
            } else if (request instanceof StatusRequest) {
                return tryOrBuy(replyId);
            } else if (request instanceof RouteDclRequest || request instanceof RouteOptionsRequest) {
                return route(replyId, request instanceof RouteOptionsRequest, root);
            } else if (request instanceof LiveRoutesRequest) {
                return liveRoutes(replyId, root);
            } else if (request instanceof MapTilesRequest) {
                return tiles(replyId, (MapTilesRequest) request);
            } else if (request instanceof SearchRequest) {
                return search(replyId, (SearchRequest) request);
            } else if (request instanceof IdRequest) {
                return voicePack(replyId, root);
            } else if (request instanceof VoiceFileRequest) {
                return report(replyId, root);
            } else if (request instanceof PoiReportRequest) {
                // A place a user describes is taken; the reply carries nothing.
                return reply(replyId, new PropertyBag());
            } else if (request instanceof AddressRequest) {
                return address(replyId, root);
            } else if (request instanceof TwitterTrafficRequest) {
                return traffic(replyId, root);
            } else if (request instanceof UserIdRequest) {
                return rights(session, replyId);
            } else if (request instanceof FavoriteLocationOperationsRequest) {
                return favoriteOperations(session, replyId, root);
            } else if (request instanceof ShareTextRequest) {
                return share(session, replyId, root);
            } else if (request instanceof LandmarkRequest) {
                return sharedLink(session, replyId, root);
            } else if (request instanceof SsoStatusRequest) {
                return ssoStatus(replyId, root);
            } else if (request instanceof OauthUrlRequest) {
                return oauth(session, replyId, root);
            } else if (desk.serves(request)) {
                return desk.answer(session, request, replyId, root);
            } else if (request instanceof ParkingRequest) {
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

    Packet reply(int replyId, PropertyBag root) {
        return reply(replyId, new RecordSet(Integer.toHexString(replyId), root));
    }

    private Packet reply(int replyId, RecordSet records) {
        return this.registry.createPacket(new MessageHeader(replyId), records);
    }

    Packet error(int errno, String message) {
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
    static boolean isAccountId(String id) {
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

    private Packet register(int replyId, PropertyBag root) {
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
            // A token from the operator's sign-in page registers the subscriber it was handed to.
            PropertyBag tokens = root.getBag("token.set");
            String subscriber = tokens != null ? this.web.subscriber(tokens.getString("play-sso.token")) : null;
            id = subscriber != null ? subscriber : digits("id|" + deviceKey(root), 10);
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

    private Packet login(int replyId, PropertyBag root) {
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

    private Packet deviceLogin(Session session, int replyId, PropertyBag root) {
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
        // The operator's address that the client calls at each login (XcgInvoker).
        login.putString("xcg.url", this.web.url() + "xcg?usr=" + id);
        this.desk.login(account(session), root, login);
        return reply(replyId, login);
    }

    // ---- Operator sign-in: SSO status and OAuth address; the operator's pages are WebStandIn's ----

    /**
     * An account that the id and certificate name gets the operator's sign-in page; any other
     * gets the server's message. The operator's network is taken as the SIM's: any SIM.
     */
    private Packet ssoStatus(int replyId, PropertyBag root) {
        String id = root.getString("id");
        boolean known = isAccountId(id) && certFor(id).equals(root.getString("pass"));
        PropertyBag config = root.getBag("client.config");
        String[] imsi = config != null ? config.getStrings("imsi") : null;
        PropertyBag status = new PropertyBag();
        status.putBoolean("sso.status", known);
        status.putBoolean("correct.mnc", imsi != null && imsi.length > 0);
        if (known) {
            status.putString("url", this.web.url() + "sso");
            status.putString("user.agent", "StandInOperator/1.0");
        } else {
            status.putString("server.message", "No operator account for this device");
        }
        return reply(replyId, status);
    }

    /** The operator's OAuth page, for the account logged in, else the one the device's registration makes. */
    private Packet oauth(Session session, int replyId, PropertyBag root) {
        PropertyBag device = new PropertyBag();
        device.putBag("config", root.getBag("client.config"));
        String id = session.accountId != null ? session.accountId : digits("id|" + deviceKey(device), 10);
        PropertyBag page = new PropertyBag();
        page.putString("oauth.url", this.web.url() + "oauth?usr=" + id);
        return reply(replyId, page);
    }

    // ---- Sync, status and try-or-buy ----

    /**
     * The favourites are the account's (see favorites); for the rest the server holds what the
     * client holds: it answers with the client's own hashes, so nothing is sent again.
     */
    private Packet synchronize(Session session, int replyId, FavoritesSyncRequest request, PropertyBag root) {
        PropertyBag hashes = new PropertyBag();
        favorites(account(session), request, hashes);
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
            FixedPointLocation point = new LocationInfo(fixes[fixes.length - 1]).location;
            return sunAltitude(now, point.getLatitude(), point.getLongitude()) > -0.833;
        }
        String zone = status.getString("tz");
        Calendar calendar = Calendar.getInstance(zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    /**
     * The cameras within 5 km of the fixes the status carries, as a list with its hash; null
     * without fixes (the client keeps its list) or when the client holds that list already (the
     * hash it sends as warnings.hash).
     */
    private static WarningListContainer routeWarnings(PropertyBag status) {
        PropertyBag locations = status.getBag("user.loc");
        LocationInfo[] fixes = locations != null ? new LocationList(locations).items : new LocationInfo[0];
        if (fixes.length == 0) {
            return null;
        }
        List<Warning> near = new ArrayList<Warning>();
        for (int i = 0; i < CAMERAS.length; ++i) {
            for (LocationInfo fix : fixes) {
                if (FPSphericalProjection.distanceApproximated(fix.location.getLatitude(), fix.location.getLongitude(),
                        (Double) CAMERAS[i][0], (Double) CAMERAS[i][1]) < 5.0) {
                    near.add(new Warning(cameraWarning(i)));
                    break;
                }
            }
        }
        WarningListContainer list = WarningListContainer.wrapList(new WarningList(near.toArray(new Warning[near.size()])));
        PropertyBag held = status.getBag("warnings.hash");
        return held != null && list.hash.equals(new ContentHash(held)) ? null : list;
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
    private Packet tryOrBuy(int replyId) {
        PropertyBag prompt = new PropertyBag();
        prompt.putString("html.msg", "<p>No paid service is active on this account.</p><p>Try it or buy it to use it.</p>");
        prompt.putString("notify.msg", "No paid service is active on this account");
        prompt.putString("vague.msg", "Not paid");
        PropertyBag root = new PropertyBag();
        root.putBag("prompt", prompt);
        return reply(replyId, root);
    }

    // ---- Routes: straight segments between the requested points ----

    /** The speed limits the routes carry, in km/h: in town and outside (signs 5 and 9, see Configuration). */
    static final int TOWN_LIMIT = 50, ROAD_LIMIT = 90;
    /** A segment whose middle lies this close to one of the places (km) is in town. */
    private static final double TOWN_RADIUS_KM = 5.0;
    /** The routes sent, by their token: the declaration each was computed from and the route. */
    private final Map<RouteToken, PropertyBag[]> routesSent = new ConcurrentHashMap<RouteToken, PropertyBag[]>();

    private Packet route(int replyId, boolean summaryOnly, PropertyBag root) {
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
        // A route from the user's fix is named from the place nearest the fix.
        String start = request.userLocationIndex != null && user != null ? (String) nearest(user.location)[0] : name(requested[Math.max(first, 0)]);
        String description = start + " - " + name(requested[requested.length - 1]);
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
            detour.add(longest + 1, new FixedPointLocation((from.getLatitude() + to.getLatitude()) / 2 - (to.getLongitude() - from.getLongitude()) / 5,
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
            GeoLocation middle = new FixedPointLocation((points.get(i).getLatitude() + points.get(i + 1).getLatitude()) / 2,
                    (points.get(i).getLongitude() + points.get(i + 1).getLongitude()) / 2);
            limits[i] = ROAD_LIMIT / 10;
            for (Object[] place : PLACES) {
                if (distanceKm(middle, place) < TOWN_RADIUS_KM) {
                    limits[i] = TOWN_LIMIT / 10;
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
        route.putBag("route.token", new RouteToken(ContentHash.fromObjects(request, landmarks)));
        route.putBag("route.pts", landmarks);
        route.putBag("road.data", roadData);
        route.putObject("navigation", cues);
        route.putString("description", description);
        route.putLong("travel.time", travelTime);
        route.putLong("free.flow.travel.time", travelTime);
        route.putInt("type.id", typeId != null ? typeId.intValue() : 0);
        route.putBoolean("ferry", false);
        // Its live routes are computed when the app asks for them (liveRoutes).
        route.putBoolean("live.routes.computed", false);
        // Read back by the app's own class, so a route it cannot take is never sent.
        new RouteDefinition(route);
        this.routesSent.put(new RouteToken(route.getBag("route.token")), new PropertyBag[]{request.toBag(), route});
        return route;
    }

    /**
     * The live routes of a route sent before (known by its token): the routes from the user's
     * last fix on to its waypoints from the given index, with the detour, and the route itself,
     * its live routes now computed.
     */
    private Packet liveRoutes(int replyId, PropertyBag root) {
        PropertyBag[] sent = this.routesSent.get(new RouteToken(root.getBag("route.token")));
        if (sent == null) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "No such route");
        }
        PropertyBag declaration = new PropertyBag(sent[0]);
        // Without a fix since the app's last request the user is where the route was asked from.
        LocationList fixes = new LocationList(root.getBag("user.loc"));
        if (fixes.getLast() != null) {
            declaration.putBag("user.loc", fixes);
        }
        declaration.putObject("user.idx", root.getInt("wpt.idx"));
        declaration.putBoolean("alt", true);
        PropertyBag asked = new PropertyBag();
        asked.putBag("route.dcl", declaration);
        Packet routes = route(replyId, false, asked);
        if (routes.header.messageId != replyId) {
            return routes;
        }
        PropertyBag[] live = new PropertyBag[routes.body.size()];
        for (int i = 0; i < live.length; ++i) {
            live[i] = routes.body.valueAt(i);
        }
        PropertyBag current = new PropertyBag(sent[1]);
        current.putBoolean("live.routes.computed", true);
        PropertyBag reply = new PropertyBag();
        reply.putObject("live.routes", live);
        reply.putBag("current.route", current);
        return reply(replyId, reply);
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
    /** The car parks' place category (Car, Parking in Configuration's categories). */
    private static final int CAR_PARK_CATEGORY = 202;

    /** The car parks near the route's destination, nearest first, with the walk to it. */
    private Packet carParks(int replyId, PropertyBag root) {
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
            result.putBag("location", new Position(new FixedPointLocation((Double) carPark[2], (Double) carPark[3])).toBag());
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
    private Packet placeInfo(int replyId, PropertyBag root) {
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

    // ---- Map tiles: the streets, their speed limits and the speed cameras held here ----

    /**
     * The streets on the map: name, the place it is in, speed limit in km/h, and its points
     * (latitude and longitude of each). All are in countries that drive on the right.
     */
    static final Object[][] ROADS = {
        {"Marszałkowska", "Warsaw", 50, new double[]{52.2200, 21.0122, 52.2297, 21.0122, 52.2400, 21.0122}},
        {"Karlova", "Prague", 30, new double[]{50.0865, 14.4145, 50.0862, 14.4170, 50.0861, 14.4203}},
        {"Legnicka", "Wrocław", 70, new double[]{51.1140, 16.9700, 51.1128, 16.9950, 51.1115, 17.0200}},
    };

    /** The speed cameras on those streets: latitude, longitude and warning type (1, a speed camera). */
    private static final Object[][] CAMERAS = {
        {52.2335, 21.0122, 1},
        {51.11275, 16.9950, 1},
    };

    /** The camera as a warning; its id is its place in CAMERAS, counted from 1. */
    private static PropertyBag cameraWarning(int index) {
        Object[] camera = CAMERAS[index];
        PropertyBag warning = new PropertyBag();
        warning.putLong("id", index + 1);
        warning.putInt("type.id", (Integer) camera[2]);
        warning.putLong("location", new FixedPointLocation((Double) camera[0], (Double) camera[1]).toKey());
        // In metres: the camera is watched for and warned of from 500 m before it.
        warning.putFloat("radius", 500f);
        warning.putFloat("alert.before", 500f);
        return warning;
    }

    /** Whether the part of a street between the two points meets the tile: their bounding boxes overlap. */
    private static boolean meets(TileId tile, FixedPointLocation from, FixedPointLocation to) {
        long size = 1L << (32 - tile.level);
        long latitude = tile.code & 0xFFFF0000;
        long longitude = tile.code << 16;
        return Math.min(from.latitude, to.latitude) < latitude + size && Math.max(from.latitude, to.latitude) >= latitude
                && Math.min(from.longitude, to.longitude) < longitude + size && Math.max(from.longitude, to.longitude) >= longitude;
    }

    /**
     * The streets that meet the tile, each a line strip through its points with its limit sign
     * (the limit in tens of km/h, see Configuration) both ways, and the cameras that lie in the
     * tile.
     */
    private static PropertyBag roads(TileId tile, long validUntil) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] road : ROADS) {
            double[] line = (double[]) road[3];
            for (int i = 2; i < line.length; i += 2) {
                if (meets(tile, new FixedPointLocation(line[i - 2], line[i - 1]), new FixedPointLocation(line[i], line[i + 1]))) {
                    found.add(road);
                    break;
                }
            }
        }
        int count = found.size();
        List<GeoLocation> points = new ArrayList<GeoLocation>();
        ByteArrayOutputStream strips = new ByteArrayOutputStream();
        Varint.writeVarint(strips, count);
        byte[] lanes = new byte[count];
        byte[] categories = new byte[count];
        boolean[] rhsDriving = new boolean[count];
        String[] streets = new String[count];
        String[] places = new String[count];
        short[] indexes = new short[count];
        short[] limits = new short[count];
        for (int i = 0; i < count; ++i) {
            Object[] road = found.get(i);
            double[] line = (double[]) road[3];
            // A line strip (type 2) through its points.
            Varint.writeVarint(strips, 2);
            Varint.writeVarint(strips, line.length / 2);
            for (int j = 0; j < line.length; j += 2) {
                Varint.writeVarint(strips, points.size());
                points.add(new FixedPointLocation(line[j], line[j + 1]));
            }
            // One lane each way, an ordinary street.
            lanes[i] = 0x11;
            categories[i] = 3;
            rhsDriving[i] = true;
            streets[i] = (String) road[0];
            places[i] = (String) road[1];
            indexes[i] = (short) i;
            int sign = (Integer) road[2] / 10;
            limits[i] = (short) (sign << 8 | sign);
        }
        PropertyBag lines = new PropertyBag();
        lines.putBag("points", new PackedLandmarks(points.toArray(new GeoLocation[points.size()])));
        lines.putObject("lines", strips.toByteArray());

        PropertyBag roads = new PropertyBag();
        roads.putBag("lines", lines);
        roads.putObject("lanes", lanes);
        roads.putObject("z.levels", new byte[count]);
        roads.putObject("category.ids", categories);
        roads.putObject("rhs.driving", rhsDriving);
        for (String key : new String[]{"exits", "tunnels", "roundabouts", "closed", "incomplete"}) {
            roads.putObject(key, new boolean[count]);
        }
        roads.putObject("street.names.dict", streets);
        roads.putObject("street.names.idxs", indexes);
        roads.putObject("admin.names.dict", places);
        roads.putObject("admin.names.idxs", indexes);
        // No road numbers: every street has the empty one.
        roads.putObject("road.numbers.dict", new String[]{""});
        roads.putObject("road.numbers.idxs", new short[count]);
        roads.putObject("speed.limits", limits);

        List<PropertyBag> warnings = new ArrayList<PropertyBag>();
        for (int i = 0; i < CAMERAS.length; ++i) {
            if (TileId.tileOfPoint(tile.level, new FixedPointLocation((Double) CAMERAS[i][0], (Double) CAMERAS[i][1])).equals(tile)) {
                warnings.add(cameraWarning(i));
            }
        }
        PropertyBag warningList = new PropertyBag();
        warningList.putObject("warnings", warnings.toArray(new PropertyBag[warnings.size()]));
        // No traffic: an empty index of the roads' traffic levels.
        PropertyBag traffic = new PropertyBag();
        traffic.putObject("along", new byte[0]);
        traffic.putObject("against", new byte[0]);
        traffic.putObject("indices", new byte[]{0});
        PropertyBag dynamic = new PropertyBag();
        dynamic.putLong("valid.until", validUntil);
        dynamic.putBag("traffic", traffic);
        dynamic.putBag("warnings", warningList);
        roads.putBag("dynamic.data", dynamic);
        return roads;
    }

    private Packet tiles(int replyId, MapTilesRequest request) {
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
            tile.putBag("roads", roads(new TileId(code, level), validUntil));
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

    private Packet search(int replyId, SearchRequest request) {
        String phrase = request.getSearchPhrase();
        if (phrase == null || phrase.trim().length() == 0) {
            phrase = request.getShortcutQuery();
        }
        final GeoLocation from = request.getRefLocation();
        List<Object[]> found = new ArrayList<Object[]>();
        if (phrase != null && phrase.trim().length() > 0) {
            // Coordinates ("48.208200, 16.373800") find the point there, named by the nearest place.
            java.util.regex.Matcher point = java.util.regex.Pattern.compile("(-?\\d+(?:[.,]\\d+)?), (-?\\d+(?:[.,]\\d+)?)").matcher(phrase.trim());
            if (point.matches()) {
                double latitude = Double.parseDouble(point.group(1).replace(',', '.'));
                double longitude = Double.parseDouble(point.group(2).replace(',', '.'));
                Object[] near = nearest(new FixedPointLocation(latitude, longitude));
                found.add(new Object[]{near[0], near[1], latitude, longitude});
            }
            String wanted = folded(phrase.trim());
            for (Object[] place : PLACES) {
                if (folded((String) place[0]).contains(wanted) || folded((String) place[1]).contains(wanted)) {
                    found.add(place);
                }
            }
            // An address ("Karlova 12 Prague") finds the places its words of three letters or
            // more name.
            for (String word : found.isEmpty() ? wanted.split("[^\\p{L}]+") : new String[0]) {
                for (Object[] place : PLACES) {
                    if (word.length() >= 3 && !found.contains(place) && (folded((String) place[0]).equals(word) || folded((String) place[1]).equals(word))) {
                        found.add(place);
                    }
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
            PropertyBag location = new Position(new FixedPointLocation((Double) place[2], (Double) place[3])).toBag();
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

    // ---- Voices: the list and samples (see Voices), and a voice's pack ----

    private Packet voicePack(int replyId, PropertyBag root) {
        PropertyBag pack = Voices.pack(root.getString("id"));
        if (pack == null) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "No such voice");
        }
        PropertyBag sound = new PropertyBag();
        sound.putBag("sound.data", pack);
        return reply(replyId, sound);
    }

    // ---- Reports: warnings, and the address of a point ----

    private static Object[] nearest(GeoLocation point) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distanceKm(point, place) < distanceKm(point, nearest)) {
                nearest = place;
            }
        }
        return nearest;
    }

    /**
     * A warning report is taken with thanks that name its type and the place nearest the user's
     * last fix.
     */
    private Packet report(int replyId, PropertyBag root) {
        LocationInfo[] track = new LocationList(root.getBag("user.loc")).items;
        Object[] place = nearest(track[track.length - 1].location);
        PropertyBag thanks = new PropertyBag();
        thanks.putString("message", String.format(Locale.US, "Thank you: your report (type %d) near %s is taken",
                root.getInt("type.id"), place[0]));
        return reply(replyId, thanks);
    }

    /**
     * The address of a point: the city and the country of the place held here nearest it.
     */
    private Packet address(int replyId, PropertyBag root) {
        Object[] place = nearest(FixedPointLocation.fromKey(root.getLong("location")));
        PropertyBag address = new PropertyBag();
        address.putString("country", (String) place[1]);
        address.putString("city", (String) place[0]);
        PropertyBag found = new PropertyBag();
        found.putBag("address.structure", address);
        return reply(replyId, found);
    }

    // ---- Traffic: messages on the roads out of a city ----

    /**
     * The traffic messages of a city, its id the position of its place in PLACES from 1: one for
     * the road to each of the two places nearest it, dated at the last quarter of an hour.
     */
    private Packet traffic(int replyId, PropertyBag root) {
        Long city = root.getLong("owner.id");
        if (city == null || city < 1 || city > PLACES.length) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "No traffic information for this city");
        }
        final Object[] from = PLACES[(int) (city - 1)];
        final GeoLocation at = new FixedPointLocation((Double) from[2], (Double) from[3]);
        List<Object[]> others = new ArrayList<Object[]>(Arrays.asList(PLACES));
        others.remove(from);
        Collections.sort(others, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare(distanceKm(at, a), distanceKm(at, b));
            }
        });
        long date = System.currentTimeMillis() / 900000L * 900000L;
        PropertyBag[] messages = new PropertyBag[2];
        for (int i = 0; i < messages.length; ++i) {
            messages[i] = new PropertyBag();
            messages[i].putString("message", String.format(Locale.US, "%s: traffic flows on the road to %s (%d km)",
                    from[0], others.get(i)[0], Math.round(distanceKm(at, others.get(i)))));
            messages[i].putLong("date", date);
        }
        PropertyBag traffic = new PropertyBag();
        traffic.putObject("twrt.messages", messages);
        return reply(replyId, traffic);
    }

    // ---- Rights ----

    /**
     * A signed-in account is granted the rights it asks for.
     */
    private Packet rights(Session session, int replyId) {
        if (account(session) == null) {
            return error(ServerExceptionIdentifiers.E_UNAUTHORIZED, "Unauthorized");
        }
        return reply(replyId, new PropertyBag());
    }

    // ---- Favourites: each account's places, and the points others share with it ----

    /** One revision on from the account's hash, over the places it holds. */
    private static ContentHash nextHash(Account account) {
        return new ContentHash(null, account.placesHash.revision + 1,
                ContentHash.fromObjects(account.places.toArray(new FavoriteLocation[account.places.size()])).sha1);
    }

    /** The places the app added or removed, each known by its point; the new hash. */
    private Packet favoriteOperations(Session session, int replyId, PropertyBag root) {
        Account account = account(session);
        if (account == null) {
            return error(ServerExceptionIdentifiers.E_UNAUTHORIZED, "Unauthorized");
        }
        PropertyBag hash = new PropertyBag();
        synchronized (account) {
            for (PropertyBag operation : root.getBags("operations")) {
                FavoriteLocation place = new FavoriteLocation(operation.getBag("location"));
                for (int i = account.places.size() - 1; i >= 0; --i) {
                    if (account.places.get(i).location.equals(place.location)) {
                        account.places.remove(i);
                    }
                }
                if ("ADD".equals(operation.getString("type"))) {
                    account.places.add(0, place);
                }
            }
            account.placesHash = nextHash(account);
            hash.putBag("hash", account.placesHash);
        }
        return reply(replyId, hash);
    }

    /**
     * The favourites part of the sync. Points shared with the user make the hash differ from the
     * app's, so the app sends its places; then the places of the newer side (the app's when its
     * revision is past the account's) and the shared points go back to it as the account's.
     */
    private static void favorites(Account account, FavoritesSyncRequest request, PropertyBag hashes) {
        if (account == null) {
            hashes.putBag("favorites.hash", request.getFavoritesHash());
            return;
        }
        synchronized (account) {
            FavoriteLocationList sent = request.getFavorites();
            if (sent != null) {
                if (request.getFavoritesHash().revision > account.placesHash.revision) {
                    account.places.clear();
                    account.places.addAll(Arrays.asList(sent.items));
                }
                // First, each in place of the account's own entry for the same point, whose name it keeps.
                for (int n = 0; n < account.received.size(); ++n) {
                    FavoriteLocation received = account.received.get(n);
                    String label = received.label;
                    for (int i = account.places.size() - 1; i >= 0; --i) {
                        if (account.places.get(i).location.equals(received.location)) {
                            label = account.places.get(i).label != null ? account.places.get(i).label : label;
                            account.places.remove(i);
                        }
                    }
                    account.places.add(n, new FavoriteLocation(label, received.getLastModified(), received.location, received.messageInfo));
                }
                account.received.clear();
                account.placesHash = nextHash(account);
                hashes.putBag("favorites.updated", new FavoriteLocationList(account.places.toArray(new FavoriteLocation[account.places.size()])));
            }
            hashes.putBag("favorites.hash", account.received.isEmpty() ? account.placesHash : nextHash(account));
        }
    }

    // ---- Share: links to points, opened by the app ----

    /** A point shared by an account, under its token. */
    private static final class SharedPoint {
        final String accountId;
        final FavoriteLocation point;

        SharedPoint(String accountId, FavoriteLocation point) {
            this.accountId = accountId;
            this.point = point;
        }
    }

    /** Where the app opens the links it is given, with a token after the slash. */
    private static final String LINKS = "https://links.vendor.example/";
    private final Map<String, SharedPoint> shared = new ConcurrentHashMap<String, SharedPoint>();

    /**
     * A point to share: a line with the link to it, and its name as the topic.
     */
    private Packet share(Session session, int replyId, PropertyBag root) {
        Account account = account(session);
        if (account == null) {
            return error(ServerExceptionIdentifiers.E_UNAUTHORIZED, "Unauthorized");
        }
        FavoriteLocation point = new FavoriteLocation(root.getBag("location"));
        String name = point.getName();
        String token = sha1Hex("share|" + account.id + "|" + FixedPointLocation.fromLocation(point.location.getLocation()).toKey() + "|" + name).substring(0, 12);
        this.shared.put(token, new SharedPoint(account.id, point));
        PropertyBag text = new PropertyBag();
        text.putString("content", name + " " + LINKS + token);
        text.putString("topic", name);
        return reply(replyId, text);
    }

    /**
     * A link opened: the point of a token issued here (type 1, a point), which another account's
     * link also adds to the user's received points. A token not issued here, or none, is an error.
     */
    private Packet sharedLink(Session session, int replyId, PropertyBag root) {
        SharedPoint link = root.getString("token") != null ? this.shared.get(root.getString("token")) : null;
        if (link == null) {
            return error(ServerExceptionIdentifiers.E_INVALID_REQUEST, "This link leads to no shared place");
        }
        Account account = account(session);
        if (account != null && !account.id.equals(link.accountId)) {
            PropertyBag message = new PropertyBag();
            Account sender = accounts.get(link.accountId);
            message.putString("sender", sender != null && sender.nickname != null ? sender.nickname : link.accountId);
            message.putString("text", link.point.getName());
            message.putLong("received", System.currentTimeMillis());
            synchronized (account) {
                // Under the name it was shared with: the app shows a point by its label.
                account.received.add(new FavoriteLocation(link.point.getName(), new Date(), link.point.location, new MessageInfo(message)));
            }
        }
        PropertyBag landmark = new PropertyBag();
        landmark.putInt("token.type", 1);
        Waypoint point = link.point.location;
        landmark.putBag(point.location instanceof PlaceDescriptor ? "interesting.place.descriptor" : "landmark.wrapper", point.location);
        return reply(replyId, landmark);
    }
}
