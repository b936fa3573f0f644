/*
 * Described, fixed-size collection of GraphValue items, held by the FixedArrayCollection base and
 * read from the "graphs" list of a PropertyBag. toBag writes the description itself and leaves the
 * items to the base's writeItems.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class GraphSet extends FixedArrayCollection<GraphValue> {

   public final String description;

   private GraphSet(String description, GraphValue[] graphs) {
      super(graphs);
      this.description = description;
   }

   public GraphSet(PropertyBag bag) {
      this(bag.getString("description"), parseGraphs(bag.getBags("graphs")));
   }

   /**
    * Every element must be non-null, because each one is passed straight to the GraphValue
    * constructor.
    */
   private static GraphValue[] parseGraphs(PropertyBag[] bags) {
      GraphValue[] graphs = new GraphValue[bags.length];
      for (int x = 0; x < bags.length; x++)
         graphs[x] = new GraphValue(bags[x]);
      return graphs;
   }

   @Override
   public final PropertyBag toBag() {
      PropertyBag bag = new PropertyBag();
      bag.putObject("description", this.description);
      // Passes the same key the constructor reads, so the write and read sides stay paired.
      return writeItems(bag, "graphs");
   }
}
