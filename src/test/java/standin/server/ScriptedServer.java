package standin.server;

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
 * Test side of the stand-in server: the same socket protocol, answering every request as the given
 * StandInServer does, except the request ids a test gives its own reply for (services the stand-in
 * does not serve: stats, rights, purchases...). Keeps every request it was sent.
 */
public final class ScriptedServer {
    private final StandInServer standIn;
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final Map<Integer, PropertyBag> replies = new ConcurrentHashMap<Integer, PropertyBag>();
    private final Map<Integer, Integer> replyIds = new ConcurrentHashMap<Integer, Integer>();
    public final List<Message2> received = new ArrayList<Message2>();

    /** With a stand-in of its own for the requests no test scripts. */
    public ScriptedServer() throws IOException {
        this(new StandInServer(0));
        this.standIn.close();
    }

    public ScriptedServer(StandInServer standIn) throws IOException {
        this.standIn = standIn;
        Thread acceptor = new Thread("ScriptedServer") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = socket.accept();
                        Thread session = new Thread() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
                        session.setDaemon(true);
                        session.start();
                    }
                } catch (IOException closed) {
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "socket://localhost:" + socket.getLocalPort();
    }

    /** Answers the request id with the given root record under the reply id (request + 0x10000). */
    public void answer(int requestId, PropertyBag root) {
        answer(requestId, requestId + 0x10000, root);
    }

    /** Answers the request id with the given message id (an ErrorResponse is 0x028001). */
    public void answer(int requestId, int replyId, PropertyBag root) {
        replies.put(requestId, root);
        replyIds.put(requestId, replyId);
    }

    /** The request with this id gets a reply (its id + 0x10000) carrying this root record. */
    public void script(int requestId, PropertyBag reply) {
        answer(requestId, reply);
    }

    /** The first request of the given class the app sent, or null. */
    public <T extends Message2> T request(Class<T> type) {
        synchronized (received) {
            for (Message2 message : received) {
                if (type.isInstance(message)) {
                    return type.cast(message);
                }
            }
        }
        return null;
    }

    /** The requests of the given id received so far, oldest first. */
    public List<Message2> received(int requestId) {
        List<Message2> found = new ArrayList<Message2>();
        synchronized (received) {
            for (Message2 message : received) {
                if (message.header.messageId == requestId) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    public void close() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            if (in.read() != 3) {
                return;
            }
            PropertyBag codecs = new StorageReader(in).read().getBag("codecs");
            DeflateCodecSet readers = new DeflateCodecSet(codecs.getBytes("co"));
            PacketWriter writer = new DeflateCodecSet(codecs.getBytes("dec")).openWriter();
            StorageWriter handshake = new StorageWriter(out);
            handshake.write(new PropertyBag());
            handshake.flush();
            byte[] headerBytes = new byte[6];
            while (true) {
                try {
                    new DataInputStream(in).readFully(headerBytes);
                } catch (EOFException end) {
                    return;
                }
                MessageHeader header = new MessageHeader(headerBytes);
                PacketReader reader = readers.openReader(headerBytes[5]);
                final RecordSet records = new RecordSet();
                new StorageReader(reader.wrap(in)).reader.readInto(new RecordSet.RecordVisitor() {
                    @Override
                    public void visit(String name, PropertyBag value) {
                        records.add(name, value);
                    }
                });
                reader.flush();
                synchronized (received) {
                    received.add(PacketRegistry.getInstance().createPacket(header, records));
                }
                PropertyBag scripted = replies.get(header.messageId);
                Message2 reply = scripted == null ? standIn.answer(header, records)
                        : PacketRegistry.getInstance().createPacket(new MessageHeader(replyIds.get(header.messageId)),
                                new RecordSet(Integer.toHexString(replyIds.get(header.messageId)), scripted));
                if (reply.header.messageId == 0x20003 && reply.body.valueAt(0).getString("cert") == null) {
                    // The app keeps the login's cert as its token (ServerResponseHandler.onAuthorized);
                    // the stand-in sends none, so the device's own cert is handed back.
                    reply.body.valueAt(0).putString("cert", records.valueAt(0).getString("cert"));
                }
                writer.write(reply, out);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("ScriptedServer: connection ended: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
