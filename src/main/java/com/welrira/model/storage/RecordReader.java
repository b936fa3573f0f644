/*
 * Reads a stored record as a bag, or streams records into a visitor.
 */
package com.welrira.model.storage;

import java.io.IOException;

public interface RecordReader {
   PropertyBag readMap() throws IOException;

   void readInto(RecordSet.RecordVisitor visitor) throws IOException;
}
