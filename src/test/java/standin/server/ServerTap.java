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
 * test give its own answer to a kind of request (what the stand-in does not serve, or an error).
 */
public final class ServerTap {
    /** A test's answer to one request; null leaves it to the stand-in. */
    public interface Answer {
        Message2 answer(Message2 request);
    }

    private final StandInServer server;
    private final ServerSocket socket;
    private final PacketRegistry registry = PacketRegistry.getInstance();
    private final List<Message2> requests = new ArrayList<Message2>();
    private final Map<Class<?>, Answer> answers = new ConcurrentHashMap<Class<?>, Answer>();

    public ServerTap(StandInServer server) throws IOException {
        this.server = server;
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("ServerTap") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread session = new Thread("ServerTap session") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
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

    public void on(Class<? extends Message2> type, Answer answer) {
        answers.put(type, answer);
    }

    /** The requests of the type received so far, oldest first. */
    public <T extends Message2> List<T> received(Class<T> type) {
        List<T> found = new ArrayList<T>();
        synchronized (requests) {
            for (Message2 request : requests) {
                if (type.isInstance(request)) {
                    found.add(type.cast(request));
                }
            }
        }
        return found;
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** The first record of a message, where its fields are. */
    public static PropertyBag root(Message2 message) {
        return message.body.valueAt(0);
    }

    /** The reply with the given id and root record, as the server sends it. */
    public static Message2 reply(int replyId, PropertyBag root) {
        return PacketRegistry.getInstance().createPacket(new MessageHeader(replyId),
                new RecordSet(Integer.toHexString(replyId), root));
    }

    /** An ErrorResponse with the error number. */
    public static Message2 error(int errno) {
        PropertyBag bag = new PropertyBag();
        bag.putInt("errno", errno);
        bag.putString("loc.msg", "Error " + errno);
        return reply(0x28001, bag);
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
                for (int read = 0, n; read < 6; read += n) {
                    if ((n = in.read(headerBytes, read, 6 - read)) < 0) {
                        return;
                    }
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
                Message2 request = registry.createPacket(header, records);
                synchronized (requests) {
                    requests.add(request);
                }
                Answer answer = answers.get(request.getClass());
                Message2 reply = answer != null ? answer.answer(request) : null;
                if (reply == null) {
                    reply = server.answer(header, records);
                }
                writer.write(reply, out);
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
