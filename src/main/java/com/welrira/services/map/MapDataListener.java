/*
 * Callback that receives a RouteToken through onMapData.
 */
package com.welrira.services.map;

import com.welrira.net.protocol.objects.RouteToken;

public interface MapDataListener {

    void onMapData(RouteToken request);

}
