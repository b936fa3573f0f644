/*
 * Sends bags or record sets through a BinaryRecordWriter wrapped around the given stream; write
 * and flush pass straight to that sink, the only one this class creates.
 */
package com.welrira.model.storage;

import java.io.IOException;
import java.io.OutputStream;

public final class StorageWriter {
   private final RecordSink sink;

   private StorageWriter(RecordSink sink) {
      this.sink = sink;
   }

   public StorageWriter(OutputStream out) {
      this(new BinaryRecordWriter(out));
   }

   public final void write(PropertyBag bag) throws IOException {
      this.sink.writeRecord(bag);
   }

   public final void write(RecordSet records) throws IOException {
      this.sink.writeTable(records);
   }

   public final void flush() throws IOException {
      this.sink.flush();
   }
}
