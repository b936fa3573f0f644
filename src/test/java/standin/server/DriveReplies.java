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
 * The app's server for the driving tests: the socket protocol of the stand-in server, answering
 * as it does, except for the request ids a test scripts (services the stand-in does not serve:
 * reports, voice packs, place data...). Keeps every request it was sent.
 */
public final class DriveReplies {
    private final StandInServer standIn;
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final Map<Integer, Message2> replies = new ConcurrentHashMap<Integer, Message2>();
    private final Map<Integer, Rewrite> rewrites = new ConcurrentHashMap<Integer, Rewrite>();
    private final List<Message2> received = new ArrayList<Message2>();

    public DriveReplies(StandInServer standIn) throws IOException {
        this.standIn = standIn;
        Thread acceptor = new Thread("DriveReplies") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = socket.accept();
                        Thread session = new Thread("DriveReplies session") {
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

    /** Answers the request id with these records under the reply id (request + 0x10000). */
    public void answer(int requestId, RecordSet records) {
        answer(requestId, requestId + 0x10000, records);
    }

    public void answer(int requestId, PropertyBag root) {
        answer(requestId, new RecordSet(Integer.toHexString(requestId + 0x10000), root));
    }

    /** Changes the stand-in's answers to the request id (adds what the stand-in leaves out). */
    public interface Rewrite {
        void rewrite(Message2 request, Message2 reply);
    }

    public void rewrite(int requestId, Rewrite rewrite) {
        rewrites.put(requestId, rewrite);
    }

    /** Answers the request id with an ErrorResponse (0x028001) of the given number and text. */
    public void fail(int requestId, int errno, String message) {
        PropertyBag error = new PropertyBag();
        error.putInt("errno", errno);
        error.putString("loc.msg", message);
        answer(requestId, 0x28001, new RecordSet("28001", error));
    }

    private void answer(int requestId, int replyId, RecordSet records) {
        replies.put(requestId, PacketRegistry.getInstance().createPacket(new MessageHeader(replyId), records));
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
                Message2 request = PacketRegistry.getInstance().createPacket(header, records);
                synchronized (received) {
                    received.add(request);
                }
                Message2 scripted = replies.get(header.messageId);
                Message2 reply = scripted != null ? scripted : standIn.answer(header, records);
                Rewrite rewrite = rewrites.get(header.messageId);
                if (rewrite != null) {
                    rewrite.rewrite(request, reply);
                }
                writer.write(reply, out);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("DriveReplies: connection ended: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
