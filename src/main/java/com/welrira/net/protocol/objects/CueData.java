package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Marker type for the payloads a RouteCue can carry.
 */
public interface CueData extends PropertyBagProvider {
}
