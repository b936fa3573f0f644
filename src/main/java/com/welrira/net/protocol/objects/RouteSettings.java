/*
 * Declares no members of its own; route settings types share only the property bag conversion.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public interface RouteSettings extends PropertyBag.PropertyBagProvider {
}
