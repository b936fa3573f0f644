/*
 * Reads a list of records back from a CacheStorage on the AsyncTask worker thread. The stream is
 * decrypted through cryptoFactory and must hold the shared header string, then a record count,
 * then that many maps. Each map is turned into a Results by the subclass's parseRecord. This is
 * the layout WriteStorageTask writes.
 */
package com.welrira.services.async;

import android.content.Context;

import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StreamMapReader;
import com.welrira.prefs.CryptoFactory;
import com.welrira.utils.StringInterner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ReadStorageTask<Results extends PropertyBag.PropertyBagProvider>
        extends StorageTask<Void, Void, List<Results>> {
    @Override
    protected List<Results> doInBackground(Void... params) {
        return readRecords();
    }

    protected ReadStorageTask(Context context, CryptoFactory cryptoFactory, CacheStorage storage) {
        super(context, cryptoFactory, storage);
    }

    protected abstract Results parseRecord(PropertyBag bag);

    private List<Results> readRecords() {
        List<Results> records = new ArrayList<>();

        InputStream inputStream = this.storage.openInput();
        // A null stream, from a missing cache file or a failed open, yields an empty list.
        if (inputStream != null) {
            try {
                DataInputStream inputCryptorInputStream = new DataInputStream(this.cryptoFactory.wrapInput(inputStream));
                String pwd = inputCryptorInputStream.readUTF();
                // A mismatched header is handled like any read error: nothing is parsed and an
                // empty list is returned.
                if (!this.password.equals(pwd)) {
                    throw new IOException("Bad Password");
                }

                int size = inputCryptorInputStream.readInt();
                DebugLog.getInstance();
                StreamMapReader smRecordsReader = new StreamMapReader(inputCryptorInputStream, StringInterner.getInstance());

                // If a read fails partway through, the records already parsed are kept and
                // returned.
                for (int i = 0; i < size; ++i) {
                    records.add(this.parseRecord(smRecordsReader.readMap()));
                }
            } catch (IOException e) {
                DebugLog.getInstance();
                e.printStackTrace();
            } finally {
                try {
                    // Closing the raw stream also deletes the cache file when the storage is a
                    // FileCacheStorage.
                    inputStream.close();
                } catch (IOException closeError) {
                    DebugLog.getInstance();
                }

            }
        }

        DebugLog.getInstance();
        return records;
    }
}
