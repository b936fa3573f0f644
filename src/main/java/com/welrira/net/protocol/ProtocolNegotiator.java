/*
 * Runs the client side of connection setup and returns a ProtocolSession. It writes the protocol
 * version byte and the SessionParams record, then reads the server's session record. When that
 * record carries a session id, it stores the id, and at secure level 1 it agrees on combined keys
 * before wrapping the channel for encryption. Codec sets for each direction are built last from
 * the params' codec id lists.
 */
package com.welrira.net.protocol;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public final class ProtocolNegotiator implements Negotiator {
    private final SessionParams params;
    private final int version;
    private final PacketFactory factory;

    public ProtocolNegotiator(SessionParams params, PacketFactory factory) {
        this.version = 3;
        this.params = params;
        this.factory = factory;
    }

    @Override
    public final ProtocolChannel negotiate(Connection channel) throws NegotiationException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.version);
        PropertyBag paramsBag = this.params.toBag();
        StorageWriter writer = new StorageWriter(stream);
        writer.write(paramsBag);
        OutputStream out = channel.getOutputStream();
        out.write(stream.toByteArray());
        out.flush();
        // Each handshake write is followed by checkResponse before the reply is read.
        channel.checkResponse();
        MessageReader msgReader = new MessageReader(channel);
        PropertyBag sessionBag = msgReader.readRecord();
        SessionInfo sessionInfoObj = new SessionInfo(sessionBag);
        // Without a session id, no keys are exchanged and the channel stays as given, whatever the
        // secure level.
        if (sessionInfoObj.sessionId != null) {
            this.params.setSessionId(sessionInfoObj.sessionId);
            switch (this.params.secureLevel) {
                case 0:
                    break;
                case 1:
                    byte[] keyBuffer = new byte[32];
                    byte[] ivBuffer = new byte[16];
                    SecureRandom random = new SecureRandom();
                    random.nextBytes(keyBuffer);
                    random.nextBytes(ivBuffer);
                    SessionKeys sessionKeys = new SessionKeys(keyBuffer, ivBuffer);
                    PropertyBag.PropertyBagProvider encryptedKeys = Crypto.encryptKeys(Crypto.parsePublicKey(sessionInfoObj.token), sessionKeys);
                    out = msgReader.connection.getOutputStream();
                    writer = new StorageWriter(out);
                    writer.write(encryptedKeys.toBag());
                    writer.flush();
                    msgReader.connection.checkResponse();
                    // This channel, keyed with the client's half alone, is used only to read the
                    // server's half.
                    EncryptedTransport handshakeChannel = Crypto.encryptedTransport(channel, sessionKeys);
                    msgReader = new MessageReader(handshakeChannel);
                    PropertyBag resultBag = msgReader.readRecord();
                    SessionKeys resultKeys = new SessionKeys(resultBag);
                    // The final keys combine the server's and the client's halves.
                    byte[] k = SessionKeys.xor(resultKeys.key, sessionKeys.key);
                    byte[] i = SessionKeys.xor(resultKeys.iv, sessionKeys.iv);
                    // Wraps the original channel, not the handshake one, so traffic is encrypted
                    // once with the combined keys.
                    channel = Crypto.encryptedTransport(channel, new SessionKeys(k, i));
                    break;
                default:
                    // SessionParams rejects other levels in its constructor, so params built there
                    // never reach this.
                    String errorMsg = "sA:" + this.params.secureLevel;
                    throw new IllegalStateException(errorMsg);
            }
        }
        ProtocolSession session = new ProtocolSession(channel, this.factory);
        KeyParams keyParams = this.params.codecs;
        // Copies give each DeflateCodecSet its own array: decryptKey lists the ids for incoming
        // messages and encryptKey the ids for outgoing ones.
        byte[] keyData = new byte[keyParams.decryptKey.length];
        System.arraycopy(keyParams.decryptKey, 0, keyData, 0, keyData.length);
        session.readCodecs = new DeflateCodecSet(keyData);
        keyData = new byte[keyParams.encryptKey.length];
        System.arraycopy(keyParams.encryptKey, 0, keyData, 0, keyData.length);
        // Only the chosen writer is kept for sending, while the read side keeps the whole set,
        // since each incoming header names its codec.
        session.writeCodec = new DeflateCodecSet(keyData).openWriter();
        return session;
    }
}
