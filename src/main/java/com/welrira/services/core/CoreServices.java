/*
 * Adds getters for navigation, voice samples, volume, layered map data, preferences and compact
 * map service.
 */
package com.welrira.services.core;

import com.welrira.services.LayeredMapData;
import com.welrira.services.navigation.RouteListener;

public interface CoreServices extends CoreDataAccess {

	RouteListener getNavigation();
	
	VoiceSampleStore getVoiceData();

	VolumeProvider getSyncRequest();

    LayeredMapData getServices();

    PreferenceStore getPlanner();

    CompactMapService getRemoteData();

}
