/*
 * Callback that receives one FullTile map chunk at a time.
 */
package com.welrira.services.map;

import com.welrira.datamodel.maps.compact.FullTile;

public interface MapChunkListener {
    public void onMapChunk(FullTile chunk);

}
