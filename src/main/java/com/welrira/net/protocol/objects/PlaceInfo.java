/*
 * Extends a PlaceDescriptor with opening hours, an icon, HTML text, attribute elements, parking
 * attributes and an image reference, all read from and written to a PropertyBag. Nested bags for
 * the icon and parking attributes become null when absent, and the image reference goes through
 * ContentHash.fromStorage. equals compares every field null-safely and compares the element array
 * by content. hashCode uses only the two strings.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.utils.GeoUtils;
import java.util.Arrays;

public final class PlaceInfo implements PropertyBagProvider {
	public final PlaceDescriptor descriptor;
	public final String hours;
	public final MediaFile icon;
	public final String htmlInfo;
	public final ObjectAttribute[] activeElements;
	public final ParkingAttributes parkingAttributes;
	public final ContentHash imageRef;

	public PlaceInfo(PropertyBag obj) {
		this.descriptor = new PlaceDescriptor(obj.getBag("descriptor"));
		this.hours = obj.getString("hours");
		// The icon bag is checked first, so a missing icon stays null instead of being passed to
		// the MediaFile constructor.
		PropertyBag iconBag = obj.getBag("icon");
		this.icon = iconBag == null
				? null
				: new MediaFile(iconBag);
		this.htmlInfo = obj.getString("html.info");
		this.activeElements = parseElements(obj.getBags("active.elements"));
		PropertyBag attributesBag = obj.getBag("parking.attributes");
		this.parkingAttributes = attributesBag != null ? new ParkingAttributes(attributesBag) : null;
		this.imageRef = ContentHash.fromStorage(obj.getBag("image.ref"));
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putBag("descriptor", descriptor);
		bag.putObject("hours", hours);
		bag.putBag("icon", this.icon);
		bag.putObject("html.info", this.htmlInfo);
		bag.putBags("active.elements", this.activeElements);
		bag.putBag("parking.attributes", this.parkingAttributes);
		bag.putBag("image.ref", this.imageRef);
		return bag;
	}
	
	/**
	 * Builds one ObjectAttribute per bag in stored order, which matters because equals compares
	 * the arrays position by position.
	 */
	private static ObjectAttribute[] parseElements(PropertyBag[] bags) {
		ObjectAttribute[] activeElements = new ObjectAttribute[bags.length];
		for (int i = 0; i < activeElements.length; i++) {
			activeElements[i] = new ObjectAttribute(bags[i]);
		}
		return activeElements;
	}
	
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.descriptor);
		if (this.hours != null) {
			buffer.append(", hrs=").append(this.hours);
		}
		if (this.activeElements != null && this.activeElements.length > 0) {
			buffer.append(", Active={");
			// Elements are appended back to back with no separator between them.
			for (int i = 0; i < this.activeElements.length; i++) {
				buffer.append(this.activeElements[i]);
			}
			buffer.append('}');
		}

		if (this.htmlInfo != null) {
			buffer.append(", HTML=").append(this.htmlInfo);
		}
		if (this.parkingAttributes != null) {
			// Parking attributes follow directly, with no leading label or comma.
			buffer.append(parkingAttributes.toString());
		}
		return buffer.toString();
	}
	
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || !(o instanceof PlaceInfo)) {
			return false;
		}
		// Arrays.equals below also treats two null element arrays as equal and compares elements
		// in order.
		PlaceInfo t = (PlaceInfo) o;
		return
			GeoUtils.equalsNullSafe(descriptor, t.descriptor) &&
			GeoUtils.equalsNullSafe(this.hours, t.hours) &&
			GeoUtils.equalsNullSafe(this.icon, t.icon) &&
			GeoUtils.equalsNullSafe(this.htmlInfo, t.htmlInfo) &&
			GeoUtils.equalsNullSafe(parkingAttributes, t.parkingAttributes) &&
			GeoUtils.equalsNullSafe(this.imageRef, t.imageRef) &&
			Arrays.equals(this.activeElements, t.activeElements) ;
	}

	@Override
	public final int hashCode() {
		// Only the string fields are hashed; equal objects always have equal strings.
		return Arrays.hashCode(new Object[] { this.hours, this.htmlInfo });
	}
}
