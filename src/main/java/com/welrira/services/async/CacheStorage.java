/*
 * Supplies fresh byte streams to write and read one cached payload.
 */
package com.welrira.services.async;

import java.io.InputStream;
import java.io.OutputStream;

public interface CacheStorage {

    OutputStream openOutput();
    InputStream openInput();

}
