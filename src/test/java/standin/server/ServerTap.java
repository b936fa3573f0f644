/*
 * Listens on a free loopback port, accepts each of the app's socket connections on its own daemon
 * thread, and serves the app's packet protocol after a codec handshake. Every decoded request is
 * appended to received under its lock and then answered. The answer comes from a test's Answer for
 * the request's class, else from a fixed reply set up for its message id, else from the
 * StandInServer; a Rewrite for the id may then change that reply before it is written. Tests fill
 * the answer maps from their own thread while sessions read them, which is why the maps are
 * concurrent. On each connection, requests are read and answered one at a time, and all of them
 * share one Session.
 */
package standin.server;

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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For the tests: a second localhost endpoint that speaks the app's socket protocol like the
 * stand-in server and lets the stand-in answer, but keeps every request it was sent and lets a
 * test give its own answer to a kind or an id of request (what the stand-in does not serve, or an
 * error), or change the stand-in's answer.
 */
public final class ServerTap {
    /** A test's answer to one request; null leaves it to the stand-in. */
    public interface Answer {
        /**
         * Returning null lets the fixed replies or the StandInServer answer instead.
         */
        Packet answer(Packet request);
    }

    /** Changes the stand-in's answers to a request id (adds what the stand-in leaves out). */
    public interface Rewrite {
        /**
         * Called on the chosen reply, whichever source made it, just before it is written, so any
         * change has to be made in place.
         */
        void rewrite(Packet request, Packet reply);
    }

    private final StandInServer server;
    private final ServerSocket socket;
    private final PacketRegistry registry = PacketRegistry.getInstance();
    /** Every request received so far, oldest first. */
    public final List<Packet> received = new ArrayList<Packet>();
    /**
     * Keyed by the request's exact runtime class, so a request of a subclass is not matched.
     */
    private final Map<Class<?>, Answer> answers = new ConcurrentHashMap<Class<?>, Answer>();
    /**
     * replies and replyIds are filled together and keyed by request message id, so every key in
     * replies has its reply id.
     */
    private final Map<Integer, RecordSet> replies = new ConcurrentHashMap<Integer, RecordSet>();
    private final Map<Integer, Integer> replyIds = new ConcurrentHashMap<Integer, Integer>();
    private final Map<Integer, Rewrite> rewrites = new ConcurrentHashMap<Integer, Rewrite>();

    /** With a stand-in of its own for the requests no test answers. */
    public ServerTap() throws IOException {
        // The tap only ever calls this server's answer method, never its socket, and the server is
        // closed straight after construction.
        this(new StandInServer(0));
        this.server.close();
    }

    public ServerTap(StandInServer server) throws IOException {
        this.server = server;
        // Port 0 lets the system pick a free port, which url reports; the socket is bound to
        // loopback with a backlog of 50.
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("ServerTap") {
            @Override
            public void run() {
                // Once close shuts the socket, accept throws an IOException and the loop condition
                // then ends the thread; any other accept failure is skipped and the loop goes on.
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread session = new Thread("ServerTap session") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
                        // Session and acceptor threads are daemons, so open connections do not
                        // keep the test JVM alive.
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The server list setting that points the app here. */
    public String url() {
        return "socket://localhost:" + socket.getLocalPort();
    }

    public void on(Class<? extends Packet> type, Answer answer) {
        // A later call for the same class replaces the earlier Answer.
        answers.put(type, answer);
    }

    /** Answers the request id with these records under the reply id (request + 0x10000). */
    public void answer(int requestId, RecordSet records) {
        replies.put(requestId, records);
        // For example, request 0x0101 is answered under 0x10101.
        replyIds.put(requestId, requestId + 0x10000);
    }

    /** Answers the request id with the given root record under the reply id (request + 0x10000). */
    public void answer(int requestId, PropertyBag root) {
        answer(requestId, requestId + 0x10000, root);
    }

    /** Answers the request id with the given message id (an ErrorResponse is 0x028001). */
    public void answer(int requestId, int replyId, PropertyBag root) {
        // The record set is named by the reply id in lower-case hex without leading zeros, so
        // 0x28001 gives "28001".
        replies.put(requestId, new RecordSet(Integer.toHexString(replyId), root));
        replyIds.put(requestId, replyId);
    }

    public void rewrite(int requestId, Rewrite rewrite) {
        // Each request id has one Rewrite, and a later call replaces it.
        rewrites.put(requestId, rewrite);
    }

    /** Answers the request id with an ErrorResponse (0x028001) of the given number and text. */
    public void fail(int requestId, int errno, String message) {
        PropertyBag error = new PropertyBag();
        error.putInt("errno", errno);
        error.putString("loc.msg", message);
        answer(requestId, 0x28001, error);
    }

    /** The first request of the given class the app sent, or null. */
    public <T extends Packet> T request(Class<T> type) {
        List<T> found = received(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The requests of the type received so far, oldest first. */
    public <T extends Packet> List<T> received(Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The list is copied under the lock on received, the same lock sessions take to append, so
        // a test never iterates it while a session adds to it.
        synchronized (received) {
            for (Packet request : received) {
                if (type.isInstance(request)) {
                    found.add(type.cast(request));
                }
            }
        }
        return found;
    }

    /** The requests of the given id received so far, oldest first. */
    public List<Packet> received(int requestId) {
        List<Packet> found = new ArrayList<Packet>();
        synchronized (received) {
            for (Packet message : received) {
                if (message.header.messageId == requestId) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    public void close() throws IOException {
        // Closing the listening socket ends the acceptor; sessions that are already open keep
        // running until their client disconnects.
        socket.close();
    }

    /** The stand-in's reply to a request another user's app sends, signed in to the account. */
    public Packet send(String accountId, Packet request) {
        // A fresh Session with only accountId set, separate from any connection's Session.
        StandInServer.Session session = new StandInServer.Session();
        session.accountId = accountId;
        return server.answer(session, request.header, request.body);
    }

    /** The first record of a message, where its fields are. */
    public static PropertyBag root(Packet message) {
        // valueAt(0) is the first record in the body.
        return message.body.valueAt(0);
    }

    /** The reply with the given id and root record, as the server sends it. */
    public static Packet reply(int replyId, PropertyBag root) {
        return PacketRegistry.getInstance().createPacket(new MessageHeader(replyId),
                new RecordSet(Integer.toHexString(replyId), root));
    }

    /** An ErrorResponse with the error number. */
    public static Packet error(int errno) {
        PropertyBag bag = new PropertyBag();
        bag.putInt("errno", errno);
        bag.putString("loc.msg", "Error " + errno);
        return reply(0x28001, bag);
    }

    private Packet answer(StandInServer.Session session, MessageHeader header, RecordSet records, Packet request) {
        // Order of precedence: a test's Answer for the class, then a fixed reply for the id, then
        // the StandInServer. The Rewrite applies to whichever reply results.
        Answer answer = answers.get(request.getClass());
        Packet reply = answer != null ? answer.answer(request) : null;
        if (reply == null && replies.containsKey(header.messageId)) {
            int replyId = replyIds.get(header.messageId);
            reply = registry.createPacket(new MessageHeader(replyId), replies.get(header.messageId));
        }
        if (reply == null) {
            reply = server.answer(session, header, records);
        }
        Rewrite rewrite = rewrites.get(header.messageId);
        if (rewrite != null) {
            rewrite.rewrite(request, reply);
        }
        return reply;
    }

    private void serve(Socket client) {
        // Any IOException or RuntimeException, including an end of stream inside a message, ends
        // the session silently, and the client socket is always closed.
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            // The connection must open with the single byte 3; anything else closes it without a
            // reply.
            if (in.read() != 3) {
                return;
            }
            // The client's opening bag names its codecs: the "co" bytes set up how its requests
            // are read, and the "dec" bytes set up how replies are written.
            PropertyBag codecs = new StorageReader(in).read().getBag("codecs");
            DeflateCodecSet readers = new DeflateCodecSet(codecs.getBytes("co"));
            PacketWriter writer = new DeflateCodecSet(codecs.getBytes("dec")).openWriter();
            StorageWriter handshake = new StorageWriter(out);
            // An empty bag answers the handshake, and message headers are read only after it.
            handshake.write(new PropertyBag());
            handshake.flush();
            // One Session per connection is passed to every answer on it, so whatever the
            // StandInServer keeps there lasts for the whole connection.
            StandInServer.Session session = new StandInServer.Session();
            byte[] headerBytes = new byte[6];
            while (true) {
                try {
                    // DataInputStream adds no buffer of its own, so wrapping in afresh on each
                    // pass loses no bytes. An end of stream here, between messages, ends the
                    // session normally.
                    new DataInputStream(in).readFully(headerBytes);
                } catch (EOFException end) {
                    return;
                }
                MessageHeader header = new MessageHeader(headerBytes);
                // The sixth header byte selects the reader for this message's body.
                PacketReader reader = readers.openReader(headerBytes[5]);
                final RecordSet records = new RecordSet();
                new StorageReader(reader.wrap(in)).reader.readInto(new RecordSet.RecordVisitor() {
                    @Override
                    public void visit(String name, PropertyBag value) {
                        records.add(name, value);
                    }
                });
                // The body's reader is flushed before the next header is read from in.
                reader.flush();
                Packet request = registry.createPacket(header, records);
                // The request is recorded before it is answered, so a test that sees the reply
                // also finds the request in received.
                synchronized (received) {
                    received.add(request);
                }
                // Each reply is flushed at once, because out is buffered and the app waits for the
                // reply.
                writer.write(answer(session, header, records, request), out);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
