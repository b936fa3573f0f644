/*
 * A buffered layer of route nodes, written in the RouteVertexFormat vertex layout.
 */
package com.welrira.opengl;

import com.welrira.opengl.nodes.GroupPointKey;
import com.welrira.opengl.nodes.NodeDescriptor;

final class RouteGeometry extends BufferedLayer<GroupPointKey> {

  RouteGeometry(NodeDescriptor<GroupPointKey> geometry) {
    super(RouteVertexFormat.getInstance(), geometry);
  }
}
