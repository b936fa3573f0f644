/*
 * Static helpers for session setup: parse an X.509-encoded RSA public key, encrypt a SessionKeys
 * pair under it, and wrap a connection in AES encryption built from such a pair. Security-library
 * failures surface as NegotiationException carrying only the original exception's text.
 */
package com.welrira.net.protocol;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    public static SessionKeys encryptKeys(PublicKey pubKey, SessionKeys keys) throws NegotiationException {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Key and IV are encrypted separately with the same Cipher, which rsaEncrypt
            // re-initialises before each use.
            return new SessionKeys(rsaEncrypt(rsa, pubKey, keys.key), rsaEncrypt(rsa, pubKey, keys.iv));
        } catch (GeneralSecurityException e) {
            throw new NegotiationException(e.toString());
        }
    }

    private static byte[] rsaEncrypt(Cipher cipher, PublicKey key, byte[] input) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(input, 0, input.length);
    }

    public static PublicKey parsePublicKey(byte[] buf) throws NegotiationException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buf));
        } catch (GeneralSecurityException e) {
            throw new NegotiationException(e.toString());
        }
    }

    public static EncryptedTransport encryptedTransport(Connection inner, SessionKeys keys) {
        // The key bytes become an AES key and the iv bytes the IV for both directions of the
        // wrapped connection.
        return new EncryptedTransport(inner, "", new SecretKeySpec(keys.key, "AES"), new IvParameterSpec(keys.iv));
    }
}
