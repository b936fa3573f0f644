package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Marker type for the payloads a NavigationCue2 can carry.
 */
public interface CueData extends PropertyBagProvider {
}
