/*
 * Collects the names of the device's accounts of type "com.google" and turns each name into a
 * lowercase hex MD5 digest. getGoogleAccountHashes calls getGoogleAccountNames first and hashes
 * the names in the same order, so hash x belongs to name x. Blank names are dropped before
 * hashing. Both methods return null when no AccountManager is available, and the hash method also
 * returns null if MD5 cannot be obtained.
 */
package com.welrira.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AccountHasher {

    /**
     * Returns only non-blank names. The result is an empty array, not null, when the device has no
     * Google account.
     */
    public static String[] getGoogleAccountNames(Context context) {
        List<String> tmp = new ArrayList<String>();
        AccountManager manager = AccountManager.get(context);
        if (manager == null) {
            return null;
        }

        Account[] accounts = manager.getAccountsByType("com.google");
        for (Account account : accounts) {
            String name = account.name;
            if (Formatter.isNotBlank(name)) {
                tmp.add(name);
            }
        }
        return tmp.toArray(new String[tmp.size()]);
    }

    public static String[] getGoogleAccountHashes(Context context) {
        String[] accountNames = getGoogleAccountNames(context);
        if (accountNames != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                String[] hashes = new String[accountNames.length];
                for (int x = 0; x < accountNames.length; x++) {
                    md.reset();
                    // Names are encoded with the platform default charset, and each digest is 16
                    // bytes, giving a 32-character hex string.
                    byte[] hash = md.digest(accountNames[x].getBytes());
                    StringBuilder strHash = new StringBuilder();
                    for (byte b : hash) {
                        // Masking with 0xff maps the signed byte to 0..255, so a negative byte
                        // prints as two digits and not as "ffffffxx". For example, byte -1 gives
                        // "ff", and byte 10 gives "a", which is padded to "0a".
                        String bstr = Integer.toHexString(b & 0xff);
                        if (bstr.length() == 1)
                            strHash.append('0');
                        strHash.append(bstr);
                    }
                    hashes[x] = strHash.toString();
                }
                return hashes;
            } catch (NoSuchAlgorithmException e) {
                // silent return
            }
        }
        return null;
    }

}
