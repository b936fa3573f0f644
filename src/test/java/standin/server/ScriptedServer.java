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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server for tests that need a reply it does not give: the same socket protocol, a
 * test's own reply for the request ids it scripts, StandInServer's answer for the rest. It keeps
 * every request it was sent, so a test can check what the app asked.
 */
public final class ScriptedServer {
    private final StandInServer standIn;
    private final ServerSocket socket;
    private final Map<Integer, PropertyBag> scripted = new ConcurrentHashMap<>();
    public final List<Message2> received = new CopyOnWriteArrayList<>();

    public ScriptedServer() throws IOException {
        this.standIn = new StandInServer(0);
        this.standIn.close();
        this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    Thread session = new Thread(() -> serve(client));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException ignored) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "socket://localhost:" + socket.getLocalPort();
    }

    /** The request with this id gets a reply (its id + 0x10000) carrying this root record. */
    public void script(int requestId, PropertyBag reply) {
        scripted.put(requestId, reply);
    }

    /** The first request of the given class the app sent, or null. */
    public <T extends Message2> T request(Class<T> type) {
        for (Message2 message : received) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        return null;
    }

    /** Whether the app sent a request with this id. */
    public boolean received(int requestId) {
        for (Message2 message : received) {
            if (message.header.messageId == requestId) {
                return true;
            }
        }
        return false;
    }

    public void close() throws IOException {
        socket.close();
    }

    private Message2 answer(MessageHeader header, RecordSet records) {
        try {
            received.add(PacketRegistry.getInstance().createPacket(header, records));
        } catch (RuntimeException ignored) {
        }
        PropertyBag reply = scripted.get(header.messageId);
        if (reply == null) {
            return standIn.answer(header, records);
        }
        int replyId = header.messageId + 0x10000;
        return PacketRegistry.getInstance().createPacket(new MessageHeader(replyId),
                new RecordSet(Integer.toHexString(replyId), reply));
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
                PacketReader reader = readers.openReader(headerBytes[5]);
                final RecordSet records = new RecordSet();
                new StorageReader(reader.wrap(in)).reader.readInto((name, value) -> records.add(name, value));
                reader.flush();
                writer.write(answer(new MessageHeader(headerBytes), records), out);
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
