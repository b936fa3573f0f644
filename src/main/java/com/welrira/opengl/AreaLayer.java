/*
 * Binds a node descriptor of layer point keys to the shared LabelVertexFormat instance. Mesh
 * building, drawing and release all come from BufferedLayer.
 */
package com.welrira.opengl;

import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.opengl.nodes.NodeDescriptor;

/**
 * The roads of a tile, written with LabelVertexFormat for the offset shader that widens them.
 */
public final class AreaLayer extends BufferedLayer<LayerPointKey> {
	AreaLayer(NodeDescriptor<LayerPointKey> geometry) {
		super(LabelVertexFormat.getInstance(), geometry);
	}
}
