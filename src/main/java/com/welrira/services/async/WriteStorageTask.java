/*
 * Serialises the task's params to a CacheStorage on the AsyncTask worker thread. Through the
 * cryptoFactory output wrapper it writes the header string, the record count, and then each
 * record's bag. Any IOException, including the one raised for a null stream from openOutput, is
 * caught, and the task completes with null.
 */
package com.welrira.services.async;

import android.content.Context;

import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageWriter;
import com.welrira.prefs.CryptoFactory;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public abstract class WriteStorageTask<Params extends PropertyBag.PropertyBagProvider> extends StorageTask<Params, Void, Void> {

    @Override
    protected Void doInBackground(Params[] params) {
        return writeRecords(params);
    }

    protected WriteStorageTask(Context context, CryptoFactory cryptoFactory, CacheStorage storage) {
        super(context, cryptoFactory, storage);
    }

    private Void writeRecords(Params[] records) {
        OutputStream outputStream = this.storage.openOutput();

        try {
            // Thrown only to reach the shared catch, so a missing stream ends the task without
            // writing anything.
            if (outputStream == null) {
                throw new FileNotFoundException();
            }

            DataOutputStream cryptorOutputStream = new DataOutputStream(this.cryptoFactory.wrapOutput(outputStream));
            cryptorOutputStream.writeUTF(this.password);

            int size = records.length;
            DebugLog.getInstance();
            cryptorOutputStream.writeInt(size);
            StorageWriter storageWriter = new StorageWriter(cryptorOutputStream);
            for(Params record: records) {
                storageWriter.write(record.toBag());
            }

            // Closing the DataOutputStream also closes the stream returned by wrapOutput; this
            // runs only when every write succeeded.
            cryptorOutputStream.close();
        } catch (IOException e) {
            DebugLog.getInstance();
        }

        return null;
    }
}
