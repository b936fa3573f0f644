/*
 * Reads one PropertyBag either from a byte stream through StreamMapReader, with an optional string
 * interner, or from a character reader through JSONDeserializer; read delegates to whichever was
 * built.
 */
package com.welrira.model.storage;

import com.welrira.utils.StringInterner;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class StorageReader {
   public final RecordReader reader;

   public StorageReader(InputStream in) {
      this(in, (StringInterner)null);
   }

   public StorageReader(InputStream in, StringInterner interner) {
      this.reader = new StreamMapReader(in, interner);
   }

   public StorageReader(Reader reader) {
      this.reader = new JSONDeserializer(reader);
   }

   public final PropertyBag read() throws IOException {
      return this.reader.readMap();
   }
}
