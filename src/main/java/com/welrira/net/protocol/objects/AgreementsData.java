/*
 * Holds the title, message, agreement list and button label of an agreements screen, read from a
 * property bag and written back under the same keys by toBag. Instances come only from
 * fromStorage, which turns a null holder into null instead of an empty object.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

public final class AgreementsData implements PropertyBag.PropertyBagProvider {
	public final String title;
	public final String message;
	public final RegulationContent[] agreements;
	public final String positiveButton;
	public final String serviceCode;

	private AgreementsData(PropertyBag bag) {
		this.title = bag.getString("title");
		this.message = bag.getString("message");
		// The agreements list must be present because its length is read directly, so a null array
		// would throw; an empty one yields no entries.
		final PropertyBag[] bags = bag.getBags("agreements");
		this.agreements = new RegulationContent[bags.length];
		for (int i = 0; i < bags.length; i++) {
			agreements[i] = RegulationContent.from(bags[i]);
		}
		this.positiveButton = bag.getString("positive.button");
		this.serviceCode = bag.getString("service.code");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("title", title);
		bag.putObject("message", message);
		bag.putBags("agreements", agreements);
		bag.putObject("positive.button", positiveButton);
		bag.putObject("service.code", serviceCode);
		return bag;
	}

	public static AgreementsData fromStorage(BagHolder bagHolder) {
		return bagHolder != null ? new AgreementsData(bagHolder.getBag()) : null;
	}
}
