/*
 * Writes label vertices into a byte buffer in the order of the attributes declared in the
 * constructor. Each vertex takes six floats from the extent, then the key's two offsets, then four
 * colour bytes unpacked from the key's layer int. A single shared instance is exposed through
 * getInstance.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.Extent;
import com.welrira.opengl.nodes.LayerPointKey;

import java.nio.ByteBuffer;

final class LabelVertexFormat extends VertexBufferFiller<LayerPointKey> {

  private static final LabelVertexFormat INSTANCE = new LabelVertexFormat();

  @Override
  public final void writeVertex(ByteBuffer buf, LayerPointKey _key, Extent extent) {
    LayerPointKey key = _key;
    buf.putFloat(extent.getMinX());
    buf.putFloat(extent.getMinY());
    buf.putFloat(extent.getMaxX());
    buf.putFloat(extent.getMaxY());
    buf.putFloat(extent.getMinZ());
    buf.putFloat(extent.getMaxZ());
    buf.putFloat(key.offsetX);
    buf.putFloat(key.offsetY);
    int layer = key.layer;
    buf.put((byte) (layer >> 16));
    buf.put((byte) (layer >> 8));
    buf.put((byte) layer);
    // Bits 24-31 go last, so 0x80FF0000 is written as the bytes FF 00 00 80.
    buf.put((byte) (layer >> 24));
  }

  private LabelVertexFormat() {
    // This order and these sizes must match writeVertex: eight floats followed by four unsigned
    // bytes, 36 bytes per vertex.
    super(
        new VertexAttribute("aPosition", 2, ComponentType.FLOAT),
        new VertexAttribute("aOffset", 2, ComponentType.FLOAT),
        new VertexAttribute("aLength", 1, ComponentType.FLOAT),
        new VertexAttribute("aWidthToLength", 1, ComponentType.FLOAT),
        new VertexAttribute("aTextureCoord", 2, ComponentType.FLOAT),
        new VertexAttribute("aColor", 4, ComponentType.UBYTE, true)
    );
  }

  public static LabelVertexFormat getInstance() {
    return INSTANCE;
  }
}
