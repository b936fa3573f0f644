/*
 * Holds the drawing resources for order markers. These are one symbol layer that loads the same
 * drawable for both of its slots, two icon batches built from that drawable's frame with the same
 * byte argument, an initially empty list of located orders, and a uniform state for rendering.
 */
package com.welrira.opengl;

import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.datamodel.geometry.LocatedItem;

import java.util.ArrayList;
import java.util.List;

final class PointOrderSymbols {

	final DrawableSetLayer symbolProvider;
	final VertexBatch firstOrderIcon;
	final VertexBatch secondOrderIcon;
	final List<LocatedItem> orders;
	final UniformState renderer;

	PointOrderSymbols(GlFactory loader, Resources res) {
		symbolProvider = new DrawableSetLayer(loader, res, R.drawable.pt_order, R.drawable.pt_order);
		firstOrderIcon = new VertexBatch(symbolProvider, symbolProvider.getFrame(R.drawable.pt_order), (byte) 0).build();
		secondOrderIcon = new VertexBatch(symbolProvider, symbolProvider.getFrame(R.drawable.pt_order), (byte) 0).build();
		orders = new ArrayList<LocatedItem>();
		renderer = new UniformState();
	}
}
