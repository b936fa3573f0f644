/*
 * Turns a PropertyBag into a compact text string and back. encodeStorage writes the bag through
 * StorageWriter into a best-compression deflate stream and Base64-encodes the bytes. decodeStorage
 * runs those steps in reverse: Base64-decoding, inflating and reading a bag with StorageReader,
 * then wrapping it in a CompressedStorage whose bag getBag returns.
 */
package com.welrira.utils;

import com.welrira.io.StreamUtils;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressedStorage implements BagHolder {
  private final PropertyBag storage;

  private CompressedStorage(PropertyBag bag) {
    this.storage = bag;
  }

  @Override
  public final PropertyBag getBag() {
    return storage;
  }

  /**
   * Returns null for null input and after any IOException or Base64DecoderException, so callers
   * must check the result rather than catch an exception.
   */
  public static CompressedStorage decodeStorage(String encodedData) {
    if (encodedData != null) {
      InflaterInputStream input = null;

      try {
        PropertyBag bag;

        input = new InflaterInputStream(new ByteArrayInputStream(Base64.decode(encodedData)));
        bag = new StorageReader(input).read();
        return new CompressedStorage(bag);
      }
      catch (IOException exception) {
        // Unreadable data yields no storage
        CompressedStorage.class.getSimpleName();
      }
      catch (Base64DecoderException exception) {
        // Invalid Base64 yields no storage
        CompressedStorage.class.getSimpleName();
      }
      finally {
        StreamUtils.closeQuietly(input);
      }
    }

    return null;
  }

  public static String encodeStorage(PropertyBag.PropertyBagProvider propertiesProvider) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DeflaterOutputStream dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION));

    try {
      (new StorageWriter(dos)).write(propertiesProvider.toBag());
      // finish writes the remaining compressed data and the deflate trailer; reading baos before
      // it would give an incomplete stream.
      dos.finish();
      dos.close();
      return Base64.encode(baos.toByteArray());
    }
    catch (IOException exception) {
      throw new RuntimeException(exception);
    }
  }
}
