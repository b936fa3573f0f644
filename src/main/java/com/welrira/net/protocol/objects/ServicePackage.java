/*
 * Reads one service package from a PropertyBag and writes it back under the same keys: identifier,
 * name, hint, icon fields, description and an optional unsubscribe label. The marker icon uses the
 * short key mrk.icn and the description uses desc.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ServicePackage implements PropertyBagProvider {
	private final String identifier;
	public final String name;
	public final String hint;
	public final Integer iconId;
	public final String iconText;
	private final Integer markerIconId;
	public final String description;
	public final ServiceLabel unsubscribe;

	public ServicePackage(PropertyBag data) {
		this.identifier = data.getString("identifier");
		this.name = data.getString("name");
		this.hint = data.getString("hint");
		this.iconId = data.getInt("icon.id");
		this.iconText = data.getString("icon.text");
		this.markerIconId = data.getInt("mrk.icn"); 
		this.description = data.getString("desc");
		
        // Unsubscribe is a nested entry. When it is missing the field stays null, and otherwise
        // the holder's inner bag feeds ServiceLabel.
        final BagHolder unsubscribeBag = data.getBag("unsubscribe");
        this.unsubscribe = (unsubscribeBag != null) ? new ServiceLabel(unsubscribeBag.getBag()) : null; 
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("identifier", identifier);
		bag.putObject("name", name);
		bag.putObject("hint", hint);
		
		// The Integer ids are written only when present, while the string fields are put even when
		// null.
		if (iconId != null) {
			bag.putInt("icon.id", iconId);
		}
		
		bag.putObject("icon.text", iconText);
		
		if(markerIconId != null) {
			bag.putInt("mrk.icn", markerIconId);
		}

		bag.putObject("desc", description);
		bag.putBag("unsubscribe", this.unsubscribe);
		return bag;
	}

	@Override
	public final String toString() {
		// A null name makes the StringBuffer constructor throw NullPointerException. For example,
		// name Basic with hint monthly gives "Basic (monthly)", and without a hint just "Basic".
		StringBuffer sb = new StringBuffer(name);
		if (hint != null) {
			sb.append(" (").append(hint).append(')');
		}

		return sb.toString();
	}
}
