/*
 * Writes route vertices: the same eight floats as the label format, then the key's group split
 * into two unsigned shorts for aRouteProgress. quantizeProgress turns a partial distance into the
 * integer order used as that group. A single shared instance is exposed through getInstance.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.Extent;
import com.welrira.opengl.nodes.GroupPointKey;

import java.nio.ByteBuffer;

final class RouteVertexFormat extends VertexBufferFiller<GroupPointKey> {

  private static final RouteVertexFormat INSTANCE = new RouteVertexFormat();

  @Override
  public final void writeVertex(ByteBuffer buf, GroupPointKey _key, Extent extent) {
    GroupPointKey key = _key;
    buf.putFloat(extent.getMinX());
    buf.putFloat(extent.getMinY());

    buf.putFloat(extent.getMaxX());
    buf.putFloat(extent.getMaxY());

    buf.putFloat(extent.getMinZ());
    buf.putFloat(extent.getMaxZ());

    buf.putFloat(key.offsetX);
    buf.putFloat(key.offsetY);
    int v = key.group;
    short high = highBits(v);
    short low = lowBits(v);
    // High bits come first, then low, matching the shader's recombination as high * 1024 + low.
    buf.putShort(high);
    buf.putShort(low);
  }

  private RouteVertexFormat() {
    super(
        new VertexAttribute("aPosition", 2, ComponentType.FLOAT),
        new VertexAttribute("aOffset", 2, ComponentType.FLOAT),
        new VertexAttribute("aLength", 1, ComponentType.FLOAT),
        new VertexAttribute("aWidthToLength", 1, ComponentType.FLOAT),
        new VertexAttribute("aTextureCoord", 2, ComponentType.FLOAT),
        new VertexAttribute("aRouteProgress", 2, ComponentType.USHORT)
    );
  }

  static int quantizeProgress(double distanceMetres, double partialMetres, byte zoom) {
    // A total of 67108863 gives a unit of 1, so a partial of 1024 gives order 1024, and zoom 14
    // shifts it by 2 to 256. The 0.0005 floor keeps a zero total from dividing by zero.
    distanceMetres = Math.max(0.0005, distanceMetres / 6.7108863E07);
    int order = (int) (partialMetres / distanceMetres);
    int shift = 16 - zoom;
    return order >> shift;
  }

  static short lowBits(int v) {
    // lowBits keeps bits 0-9 and highBits the next 16, so 5130 = 5 * 1024 + 10 splits into high 5
    // and low 10.
    return (short) (v & 0x3FF);
  }

  static short highBits(int v) {
    return (short) (v >> 10 & 0xFFFF);
  }

  public static RouteVertexFormat getInstance() {
    return INSTANCE;
  }
}
