/*
 * Carries the parts of a dialog (message, action code, popup, variant, info link and optional
 * agreements) between a property bag and an object; toBag writes each field under the key the
 * constructor reads it from, so a round trip keeps the same layout.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class DialogInfo implements PropertyBag.PropertyBagProvider {

	public String message;
	
	public Integer action;
	
	public PopupDialog popup;

	public String variant;
	
	public String infoUrl;

	public final AgreementsData agreementsData;

	public DialogInfo(PropertyBag bag) {
		this.message = bag.getString("message");
		this.action = bag.getInt("action");
		// PopupDialog.from receives the raw nested bag; how it handles absence is up to that method.
		this.popup = PopupDialog.from(bag.getBag("popup"));
		this.variant = bag.getString("variant");
		this.infoUrl = bag.getString("info.url");
		// When the nested bag is null, fromStorage returns null, so agreementsData may be null and
		// toBag then hands that null to putBag.
		this.agreementsData = AgreementsData.fromStorage(bag.getBag("agreements.data"));
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		
		bag.putObject("message", this.message);

		bag.putObject("action", this.action);
		
		bag.putBag("popup", this.popup);

		bag.putObject("variant", this.variant);
		
		bag.putObject("info.url", this.infoUrl);

		bag.putBag("agreements.data", this.agreementsData);

		return bag;
	}
}
