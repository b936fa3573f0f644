/*
 * Writes one bag or a whole record set, then flushes buffered output.
 */
package com.welrira.model.storage;

import java.io.IOException;

interface RecordSink {
   void writeRecord(PropertyBag bag) throws IOException;

   void writeTable(RecordSet records) throws IOException;

   void flush() throws IOException;
}
