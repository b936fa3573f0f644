/*
 * Part of the stand-in for the app's own server (see StandInServer): what it answers about an
 * account and what the account holds. The migration of the old app's files, the privacy policy and
 * the My CT terms (documents of a few plain lines of its own), the e-mail, nickname, password
 * reminder, profile and Facebook link kept per account, the points, ranking and insurer pages
 * computed from the fixes the account's status requests carried, the packages (a free one, and a
 * paid one offered through the operator and by SMS; the operator's order is refused), service codes
 * of its insurer programmes and the offer of My CT to their members, the offer of the profile to an
 * account that has none, the update check, push tokens, notifications of the account's driving and
 * the reports on them, and the client logs the status replies ask for and keep.
 */
package standin.server;

import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.pellevio.geom.FPSphericalProjection;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.Identifier;
import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.net.protocol.request.PzuStatsRequest;
import com.welrira.net.protocol.request.VersionCheckRequest;
import com.welrira.net.protocol.request.CodeRequest;
import com.welrira.net.protocol.request.PolicyRequest;
import com.welrira.net.protocol.request.PasswordRecoveryRequest;
import com.welrira.net.protocol.request.ConnectionInfoRequest;
import com.welrira.net.protocol.request.EulaUrlRequest;
import com.welrira.net.protocol.request.RankingRequest;
import com.welrira.net.protocol.request.PushTokenRequest;
import com.welrira.net.protocol.request.MarketingConsentRequest;
import com.welrira.net.protocol.request.MessageAnswerRequest;
import com.welrira.net.protocol.request.NotificationsRequest;
import com.welrira.net.protocol.request.ProductRequest;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.net.protocol.request.PromptAnswerRequest;
import com.welrira.net.protocol.request.SetFacebookIdentifierRequest;
import com.welrira.net.protocol.request.UBIStatsRequest;
import com.welrira.net.protocol.request.ThanksRequest;
import com.welrira.net.protocol.request.NotificationReportRequest;
import com.welrira.net.protocol.request.UserDataSyncRequest;
import com.welrira.net.protocol.request.UserNicknameRequest;
import com.welrira.net.protocol.request.StatsConfigRequest;
import com.welrira.net.protocol.request.VariantTypeRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class AccountDesk {
    private static final String PRIVACY_POLICY = "Privacy policy\n\nThis local stand-in server keeps what the app sends "
            + "(its fixes, profile and logs) only while it runs, for the answers it gives to the same account. "
            + "Nothing is passed on to anyone.";
    static final String MY_CT_TERMS = "My CT terms\n\nWith My CT on, the fixes the app sends are kept for your trips, "
            + "points and insurer pages. Turn it off in the settings at any time.";
    /** The version of the app the stand-in offers; an older client is told of it. */
    private static final String OFFERED_VERSION = "1.0";
    /** The sender id of this server's push messages, sent with each login. */
    private static final String PUSH_SENDER = "standin-push";
    /** The id of the prompt that offers My CT. */
    private static final String MY_CT_PROMPT = "my.ct";
    /** The id of the prompt that offers the profile. */
    private static final String PROFILE_PROMPT = "profile";
    /** The log category the status replies ask for: the status checks' own log. */
    private static final String LOG_CATEGORY = "live_trips";
    /** Fixes further apart than this belong to two trips. */
    private static final long TRIP_GAP_MS = 10 * 60 * 1000L;
    /** The speed above which a fix counts as unlawful driving (140 km/h), and the change of speed that counts as harsh. */
    private static final double FAST_MS = 140 / 3.6, HARSH_MS2 = 3.0;
    /** The insurer programmes: service code, promo variant, name. */
    private static final String[][] PROGRAMMES = {
        {"PZUDRIVE", "pzu_drive_ne", "PZU safe driving"},
        {"CASHBACK", "link4_cashback", "Link4 cashback for safe driving"},
    };
    private static final List<Class<?>> SERVED = Arrays.<Class<?>>asList(UserDataSyncRequest.class,
            PolicyRequest.class, EulaUrlRequest.class, AcceptEulaRequest.class, MarketingConsentRequest.class,
            UserNicknameRequest.class, PasswordRecoveryRequest.class, UserProfileRequest.class, SetFacebookIdentifierRequest.class,
            StatsConfigRequest.class, VariantTypeRequest.class, ThanksRequest.class, RankingRequest.class,
            PzuStatsRequest.class, UBIStatsRequest.class, ConnectionInfoRequest.class, CodeRequest.class,
            ProductRequest.class, VersionCheckRequest.class, PushTokenRequest.class, NotificationsRequest.class,
            NotificationReportRequest.class, MessageAnswerRequest.class, PromptAnswerRequest.class);

    private final StandInServer server;
    private long lastNotificationId;

    AccountDesk(StandInServer server) {
        this.server = server;
    }

    boolean serves(Packet request) {
        return SERVED.contains(request.getClass());
    }

    Packet answer(StandInServer.Session session, Packet request, int replyId, PropertyBag root) {
        StandInServer.Account account = server.account(session);
        if (request instanceof UserDataSyncRequest) {
            return server.reply(replyId, migrate(root));
        } else if (request instanceof PolicyRequest) {
            return server.reply(replyId, bag("plain.text.policy", PRIVACY_POLICY));
        } else if (request instanceof EulaUrlRequest) {
            return server.reply(replyId, bag("ct.eula.plaintext", MY_CT_TERMS, "ct.eula.url", bag("url", server.web.url() + "eula/my-ct.txt",
                    "filename", "my-ct.txt", "hash", StandInServer.sha1Hex(MY_CT_TERMS))));
        } else if (request instanceof UserNicknameRequest) {
            return server.reply(replyId, nickname(root.getString("email"), root.getString("nickname")));
        } else if (request instanceof PasswordRecoveryRequest) {
            // There is no mail service: a reminder to a known address is only accepted.
            if (accountWithEmail(root.getString("email")) == null) {
                return server.error(ServerExceptionIdentifiers.E_USER_NOT_FOUND, "No account has this e-mail address");
            }
            return server.reply(replyId, new PropertyBag());
        } else if (request instanceof ConnectionInfoRequest) {
            return server.reply(replyId, packages());
        } else if (request instanceof ProductRequest) {
            return server.error(ServerExceptionIdentifiers.E_CANNOT_PURCHASE, "Nothing is on sale here");
        } else if (request instanceof VersionCheckRequest) {
            PropertyBag config = root.getBag("client.config");
            return server.reply(replyId, older(config) ? bag("url", server.web.url() + "app/welrira.apk", "text", "Version " + OFFERED_VERSION) : new PropertyBag());
        } else if (request instanceof NotificationReportRequest) {
            // The report on a notification names its account itself.
            String id = root.getString("id");
            if (id != null) {
                StandInServer.Account reporter = server.account(id);
                synchronized (reporter) {
                    reporter.reports.add(bag("notification.id", root.getLong("notification.id"), "displayed", root.getBoolean("displayed"),
                            "forwarded", root.getBoolean("forwarded"), "cancelled", root.getBoolean("cancelled")));
                }
            }
            return server.reply(replyId, new PropertyBag());
        } else if (account == null) {
            return server.error(ServerExceptionIdentifiers.E_UNAUTHORIZED, "Not logged in");
        }
        synchronized (account) {
            return answer(account, request, replyId, root);
        }
    }

    /** The answers for the account the connection logged in to. */
    private Packet answer(StandInServer.Account account, Packet request, int replyId, PropertyBag root) {
        if (request instanceof AcceptEulaRequest) {
            account.ctAgreement = root.getBoolean("agree");
        } else if (request instanceof MarketingConsentRequest) {
            account.email = root.getString("email") != null ? root.getString("email") : account.email;
            account.marketingConsent = root.getBoolean("mktg.consent") != null ? root.getBoolean("mktg.consent") : account.marketingConsent;
            account.nickname = root.getString("nickname") != null ? root.getString("nickname") : account.nickname;
            return server.reply(replyId, bag("mm.buy", Boolean.FALSE));
        } else if (request instanceof UserProfileRequest) {
            PropertyBag saved = root.getBag("profile");
            if (saved != null && saved.getString("password") != null) {
                if (!server.passwordOf(account.id).equals(saved.getString("old.password"))) {
                    return server.error(ServerExceptionIdentifiers.E_WRONG_PASSWORD, "Wrong password");
                }
                account.password = saved.getString("password");
            }
            if (saved != null) {
                saved.putObject("password", null);
                saved.putObject("old.password", null);
                account.profile = saved;
                account.email = saved.getString("email");
                account.nickname = saved.getString("nickname");
                account.marketingConsent = saved.getBoolean("mktg.consent");
            }
            return server.reply(replyId, bag("profile", profile(account)));
        } else if (request instanceof SetFacebookIdentifierRequest) {
            account.facebookId = root.getString("id");
        } else if (request instanceof StatsConfigRequest) {
            return server.reply(replyId, bag("stats.config", new IdentifierList(new Identifier[]{new Identifier(1, "Driving")}),
                    "ranking.config", new IdentifierList(new Identifier[]{new Identifier(0, "All drivers")}),
                    "facebook.ranking.config", new IdentifierList(new Identifier[]{new Identifier(0, "Friends")})));
        } else if (request instanceof VariantTypeRequest) {
            return server.reply(replyId, points(account));
        } else if (request instanceof ThanksRequest) {
            // Only this account's user drives here, so nobody has thanked them.
            return server.reply(replyId, bag("thanks", new PropertyBag[0]));
        } else if (request instanceof RankingRequest) {
            return server.reply(replyId, ranking(account, root.getString("label") != null, root.getInt("end.idx")));
        } else if (request instanceof PzuStatsRequest || request instanceof UBIStatsRequest) {
            return server.reply(replyId, insurer(account, request instanceof PzuStatsRequest));
        } else if (request instanceof CodeRequest) {
            String code = root.getString("code");
            for (String[] programme : PROGRAMMES) {
                if (programme[0].equalsIgnoreCase(code != null ? code.trim() : "")) {
                    if (account.usedCodes.contains(programme[0])) {
                        return server.error(ServerExceptionIdentifiers.E_SERVICECODE_USED, "This code has been used");
                    }
                    account.usedCodes.add(programme[0]);
                    account.variant = programme[1];
                    return server.reply(replyId, bag("message", "You have joined " + programme[2] + ".", "variant", programme[1]));
                }
            }
            return server.error(ServerExceptionIdentifiers.E_SERVICECODE_NOT_FOUND, "No such code");
        } else if (request instanceof PushTokenRequest) {
            account.pushToken = root.getString("id");
        } else if (request instanceof NotificationsRequest) {
            // The news a push announces: the account's driving so far; it opens the stats.
            List<double[]> trips = trips(account);
            double[] total = total(trips);
            return server.reply(replyId, bag("not", bag("id", ++lastNotificationId, "title", "Your driving", "action", 5,
                    "message", String.format(Locale.US, "%d pts: %.1f km in %d trips", points(total), total[2] / 1000, trips.size()))));
        } else if (request instanceof MessageAnswerRequest) {
            account.messageAnswers.put(root.getLong("navi.message.id"), root.getLong("answer.id"));
        } else if (request instanceof PromptAnswerRequest) {
            account.promptAnswers.put(root.getString("prompt.id"), root.getString("answer.id"));
        }
        return server.reply(replyId, new PropertyBag());
    }

    private static PropertyBag bag(Object... keysAndValues) {
        PropertyBag bag = new PropertyBag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bag.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bag;
    }

    // ---- Login, registration and the status: what the account holds ----

    /** What the login reply carries of the account. */
    void login(StandInServer.Account account, PropertyBag root, PropertyBag login) {
        login.putObject("email", account.email);
        login.putObject("mktg.consent", account.marketingConsent);
        login.putObject("variant", account.variant);
        login.putObject("individual.ct.agreement", account.ctAgreement);
        login.putObject("gcm.reg", new String[]{PUSH_SENDER});
        if (older(root.getBag("config"))) {
            login.putBag("update", bag("url", server.web.url() + "app/welrira.apk", "desc", "Version " + OFFERED_VERSION));
        }
    }

    /** A new account keeps the e-mail, nickname and password it was registered with. */
    void created(StandInServer.Account account, PropertyBag root) {
        account.email = root.getString("email");
        account.nickname = root.getString("nickname");
        account.password = root.getString("pass");
    }

    /** The greeting after a registration; a new account is told its number and password. */
    PropertyBag greeting(StandInServer.Account account, boolean known) {
        return known ? bag("greeting.title", "Welcome back", "greeting.content", "<p>You are signed in to account <b>" + account.id + "</b>.</p>")
                : bag("greeting.title", "Welcome", "greeting.content", "<p>Your account number is <b>" + account.id
                        + "</b> and your password <b>" + server.passwordOf(account.id) + "</b>.</p>");
    }

    /**
     * The status keeps the fixes it carries and the client log; it asks for the status checks'
     * log until one has come.
     */
    void status(StandInServer.Account account, PropertyBag root, PropertyBag status) {
        PropertyBag locations = root.getBag("user.loc");
        PropertyBag[] fixes = locations != null ? locations.getBags("locations") : null;
        String log = root.getString("client.log");
        synchronized (account) {
            for (PropertyBag fix : fixes != null ? fixes : new PropertyBag[0]) {
                LocationInfo info = new LocationInfo(fix);
                Date time = info.realTime != null ? info.realTime : info.gpsTime != null ? info.gpsTime : new Date();
                account.fixes.add(new double[]{info.location.getLatitude(), info.location.getLongitude(), time.getTime(),
                        info.speed != null ? info.speed : 0});
            }
            if (log != null && log.length() > 0) {
                account.logs.append(log);
            }
        }
        boolean wanted = account.logs.indexOf(LOG_CATEGORY) < 0;
        status.putBoolean("client.logs.stored", log != null && log.length() > 0);
        status.putBoolean("send.logs", wanted);
        if (wanted) {
            status.putObject("send.logs.categories", new String[]{LOG_CATEGORY});
        }
        // An insurer's programme rates the driving: its member who has not chosen My CT is offered
        // it until the offer is answered.
        synchronized (account) {
            if (account.variant != null && account.ctAgreement == null && !account.promptAnswers.containsKey(MY_CT_PROMPT)) {
                status.putBag("prompt", bag("prompts", new PropertyBag[]{bag("id", MY_CT_PROMPT, "priority", (byte) 0,
                        "text", "Your insurer's programme rates your driving. Turn on My CT to keep your trips for it?",
                        "answers", new PropertyBag[]{bag("id", "on", "label", "Turn on", "type", 0, "action", "ENABLE_MY_CT"),
                                bag("id", "later", "label", "Not now", "type", 1)})}));
            } else if (account.profile == null && !account.promptAnswers.containsKey(PROFILE_PROMPT)) {
                // An account with no profile is offered its profile, on the main menu, until the
                // offer is answered.
                status.putBag("prompt", bag("prompts", new PropertyBag[]{bag("id", PROFILE_PROMPT, "priority", (byte) -128,
                        "text", "Your profile is empty. Fill it in: your nickname names you in the drivers' ranking.",
                        "answers", new PropertyBag[]{bag("id", "show", "label", "Show profile", "type", 0, "action", "SHOW_PROFILE"),
                                bag("id", "later", "label", "Not now", "type", 1)})}));
            }
        }
    }

    StandInServer.Account accountWithEmail(String email) {
        for (StandInServer.Account account : server.accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private static boolean older(PropertyBag config) {
        String[] version = (config != null && config.getString("ver") != null ? config.getString("ver") : OFFERED_VERSION).split("\\.");
        String[] offered = OFFERED_VERSION.split("\\.");
        for (int i = 0; i < Math.max(version.length, offered.length); ++i) {
            int have = i < version.length ? Integer.parseInt(version[i].replaceAll("\\D", "0")) : 0;
            int offer = i < offered.length ? Integer.parseInt(offered[i]) : 0;
            if (have != offer) {
                return have < offer;
            }
        }
        return false;
    }

    // ---- Migration of the old app's files ----

    /**
     * The old app kept its places in the protocol's own storage format: they are read back as
     * written; a file that cannot be read gives no places.
     */
    private static PropertyBag migrate(PropertyBag root) {
        PropertyBag data = new PropertyBag();
        PropertyBag points = stored(root.getBytes("points"));
        if (points != null) {
            data.putBag("locations", FavoriteLocationList.fromStorage(points));
        }
        PropertyBag recent = stored(root.getBytes("recent.points"));
        if (recent != null) {
            data.putBag("route.history", new RouteDestinations(recent));
        }
        return data;
    }

    private static PropertyBag stored(byte[] file) {
        try {
            return file != null ? new StorageReader(new ByteArrayInputStream(file)).read() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- Account: nickname, profile ----

    /**
     * Whether an account has the e-mail address; a nickname another account has is offered with
     * free variants, a free one is confirmed; with no nickname the address's name is proposed.
     */
    private PropertyBag nickname(String email, String nickname) {
        String wanted = nickname != null ? nickname : email != null ? email.replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]", "") : null;
        PropertyBag reply = bag("exist.account", accountWithEmail(email) != null);
        if (wanted != null && taken(wanted, email)) {
            List<String> proposals = new ArrayList<String>();
            for (int i = 1; proposals.size() < 2; ++i) {
                if (!taken(wanted + i, email)) {
                    proposals.add(wanted + i);
                }
            }
            reply.putObject("proposals", proposals.toArray(new String[0]));
        } else {
            reply.putObject("nickname", wanted);
        }
        return reply;
    }

    private boolean taken(String nickname, String email) {
        for (StandInServer.Account account : server.accounts.values()) {
            if (nickname.equalsIgnoreCase(account.nickname) && (email == null || !email.equalsIgnoreCase(account.email))) {
                return true;
            }
        }
        return false;
    }

    /** The profile as saved, or made of what the account holds; the account always has a password. */
    private static PropertyBag profile(StandInServer.Account account) {
        PropertyBag profile = account.profile != null ? account.profile : bag("personal.consent", Boolean.FALSE);
        profile.putObject("nickname", account.nickname);
        profile.putObject("email", account.email);
        profile.putBoolean("mktg.consent", Boolean.TRUE.equals(account.marketingConsent));
        profile.putBoolean("empty.password", false);
        return profile;
    }

    // ---- Packages: a free one, and a paid one offered through the operator and by SMS ----

    private static PropertyBag packages() {
        PropertyBag basic = bag("identifier", "basic", "name", "Basic navigation", "desc", "Maps, routes and search from this server");
        return bag("granted.pkgs", bag("package.groups", new PropertyBag[]{bag("name", "Free", "packages", new PropertyBag[]{basic})}),
                "available.pkgs", bag("title", "Shop", "providers", new PropertyBag[]{
                        bag("name", "Operator", "packages", new PropertyBag[]{paid("ne.product", "nav30", "sms", new PropertyBag[0])}),
                        bag("name", "SMS", "packages", new PropertyBag[]{paid("sms", new PropertyBag[]{bag("number", "7955", "content", "NAV30")})})}),
                "eula.required", Boolean.FALSE);
    }

    /** The paid package, as one provider sells it (its product or its messages). */
    private static PropertyBag paid(Object... provider) {
        PropertyBag product = bag("identifier", "nav30", "name", "Navigation 30 days", "name.short", "Navigation 30 days", "price", "9.99 PLN",
                "prompt", "Navigation with live traffic for 30 days.", "success", "Navigation 30 days is on.");
        for (int i = 0; i < provider.length; i += 2) {
            product.putObject((String) provider[i], provider[i + 1]);
        }
        return product;
    }

    // ---- Stats: trips and points from the account's fixes ----

    /** One trip: start and end time, metres, fixes, fixes over the fast speed, harsh speed changes. */
    private static List<double[]> trips(StandInServer.Account account) {
        List<double[]> fixes = new ArrayList<double[]>(account.fixes);
        Collections.sort(fixes, new Comparator<double[]>() {
            @Override
            public int compare(double[] a, double[] b) {
                return Double.compare(a[2], b[2]);
            }
        });
        List<double[]> trips = new ArrayList<double[]>();
        double[] trip = null, last = null;
        for (double[] fix : fixes) {
            if (trip == null || fix[2] - last[2] > TRIP_GAP_MS) {
                trip = new double[]{fix[2], fix[2], 0, 0, 0, 0};
                trips.add(trip);
            } else {
                trip[2] += 1000 * FPSphericalProjection.distanceApproximated(last[0], last[1], fix[0], fix[1]);
                trip[5] += Math.abs(fix[3] - last[3]) / Math.max(1, (fix[2] - last[2]) / 1000) > HARSH_MS2 ? 1 : 0;
            }
            trip[1] = fix[2];
            trip[3]++;
            trip[4] += fix[3] > FAST_MS ? 1 : 0;
            last = fix;
        }
        return trips;
    }

    /** Totals of the trips: start, end, metres, fixes, fast fixes, harsh changes, driving ms. */
    private static double[] total(List<double[]> trips) {
        double[] total = new double[7];
        for (double[] trip : trips) {
            for (int i = 2; i < 6; ++i) {
                total[i] += trip[i];
            }
            total[6] += trip[1] - trip[0];
        }
        return total;
    }

    /** A point a kilometre. */
    private static long points(double[] total) {
        return Math.round(total[2] / 1000);
    }

    private PropertyBag points(StandInServer.Account account) {
        List<double[]> trips = trips(account);
        double[] total = total(trips);
        long points = points(total);
        return bag("total.points", points, "user.level", points < 50 ? "Beginner" : points < 500 ? "Driver" : "Expert",
                "timestamp", System.currentTimeMillis(), "sections", new PropertyBag[]{bag("name", "Driving", "description", "All your trips",
                        "entries", new PropertyBag[]{bag("entry", "Distance", "entry.right", String.format(Locale.US, "%.1f km", total[2] / 1000)),
                                bag("entry", "Trips", "entry.right", Integer.toString(trips.size())),
                                bag("entry", "Time at the wheel", "entry.right", String.format(Locale.US, "%d min", Math.round(total[6] / 60000))),
                                bag("entry", "Thanks from other drivers", "entry.right", "0", "details.type", 1)})});
    }

    /** The drivers by points, best first; the friends ranking has those who linked Facebook. */
    private PropertyBag ranking(StandInServer.Account account, boolean friends, Integer count) {
        List<Object[]> drivers = new ArrayList<Object[]>();
        for (StandInServer.Account driver : server.accounts.values()) {
            if (driver == account || !friends || driver.facebookId != null) {
                synchronized (driver) {
                    drivers.add(new Object[]{driver, points(total(trips(driver)))});
                }
            }
        }
        Collections.sort(drivers, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[1], (Long) a[1]);
            }
        });
        List<PropertyBag> entries = new ArrayList<PropertyBag>();
        int rank = 0;
        for (int i = 0; i < drivers.size(); ++i) {
            StandInServer.Account holder = (StandInServer.Account) drivers.get(i)[0];
            if (i < (count != null ? count : 100)) {
                entries.add(bag("nickname", holder.nickname != null ? holder.nickname : holder.id, "points", drivers.get(i)[1]));
            }
            rank = holder == account ? i + 1 : rank;
        }
        return bag("ranking.page", bag("offset", 0, "entries", entries.toArray(new PropertyBag[0])), "user.rank", rank,
                "user.points", points(total(trips(account))), "user.nickname", account.nickname != null ? account.nickname : account.id);
    }

    // ---- Insurer pages (the promo variant's safe-driving stats) ----

    private static PropertyBag[] graphs(double[] trip) {
        double fixes = Math.max(1, trip[3]);
        return new PropertyBag[]{bag("name", "Lawful", "description", "Share of the drive within 140 km/h", "normalized.value", (float) (1 - trip[4] / fixes)),
                bag("name", "Smooth", "description", "Share of the drive without harsh speed changes", "normalized.value", (float) (1 - trip[5] / fixes))};
    }

    private PropertyBag insurer(StandInServer.Account account, boolean cardPages) {
        List<double[]> trips = trips(account);
        double[] total = total(trips);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        List<PropertyBag> summaries = new ArrayList<PropertyBag>();
        for (int i = trips.size() - 1; i >= 0; --i) {
            summaries.add(bag("date", format.format(new Date((long) trips.get(i)[0])), "graphs", graphs(trips.get(i)),
                    "total.distance", Math.round(trips.get(i)[2])));
        }
        // The app shows the hint whenever it is sent: only with no trips.
        PropertyBag tripsPage = bag("trips", summaries.toArray(new PropertyBag[0]), "no.data.hint", trips.isEmpty() ? "No trips yet: drive with the app on" : null);
        PropertyBag allTrips = bag("description", "All trips", "graphs", graphs(total));
        long kilometres = Math.round(total[2] / 1000);
        if (cardPages) {
            return bag("trips.page", tripsPage, "stats.page", bag("graphs", allTrips, "total.distance", Math.round(total[2]), "total.time", (long) total[6]),
                    "help.page", bag("lawfully.driving.description", "Keep within 140 km/h", "smooth.driving.description", "Speed up and slow down gently"),
                    "card.page", bag("card.no", "PZU " + account.id, "card.activated", Boolean.FALSE, "current.distance", kilometres,
                            "goal.distance", 1000L, "hint", "Drive 1000 km safely to activate the card",
                            "promotion.details.uri", server.web.url() + "programmes/pzu_card.html"),
                    "color.mappings", new PropertyBag[]{bag("color", 0xffcc0000, "lower.bound", 0f, "name", "Risky"),
                            bag("color", 0xffcccc00, "lower.bound", 0.4f, "name", "Fair"), bag("color", 0xff00cc00, "lower.bound", 0.7f, "name", "Safe")});
        }
        PropertyBag rewards = bag("summary", bag("main.text", "Cashback", "additional.text", kilometres >= 100 ? "Earned" : "Not yet earned"),
                "previous.periods", new PropertyBag[0], "hint", "Drive 100 km safely in the period");
        return bag("html.info", "<p>Cashback for safe driving: drive 100 km in a period within the limits.</p>",
                "regulations.url", server.web.url() + "programmes/link4_cashback.html", "trips.page", tripsPage,
                "current.period.page", bag("date", (long) (trips.isEmpty() ? System.currentTimeMillis() : trips.get(0)[0]),
                        "score", graphs(total)[0], "graphs", allTrips, "current.distance", Math.round(total[2]), "total.distance", 100000L,
                        "rewards", rewards, "conditions", bag("days.current", trips.size(), "days.required", 10,
                                "distance.current", Math.round(total[2]), "distance.required", 100000L, "daily.distance.requirement", 10000)));
    }
}
