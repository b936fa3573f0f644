package com.welrira.services.map;

import com.welrira.net.protocol.objects.HashObject;

public interface MapDataListener {

    /**
     * Called with the request object the map data answers.
     */
    void onMapData(HashObject request);

}
