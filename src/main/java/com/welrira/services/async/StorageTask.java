/*
 * Holds the context, cipher factory and CacheStorage shared by ReadStorageTask and
 * WriteStorageTask. It also holds the header string that writes put first and reads compare, so a
 * read rejects any file whose header differs.
 */
package com.welrira.services.async;

import android.content.Context;
import android.os.AsyncTask;

import com.welrira.prefs.CryptoFactory;

abstract class StorageTask<Params, Progress, Results> extends AsyncTask<Params, Progress, Results> {
    // Written at the start of every stored file and checked when reading it back.
    final String password = new String(
            new byte[]{'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'}
    );
    protected final Context context;
    protected final CryptoFactory cryptoFactory;
    final CacheStorage storage;

    StorageTask(Context context, CryptoFactory cryptoFactory, CacheStorage storage) {
        this.context = context;
        this.cryptoFactory = cryptoFactory;
        this.storage = storage;
    }
}
