/*
 * Builds message type 65605, which pairs a place descriptor with either a POI descriptor or a
 * parking descriptor. Both public constructors chain through the private one, which writes
 * "place.descriptor" first. Each then adds its own key, so no single constructor writes both.
 */
package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ParkingDescriptor;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PoiDescriptor;

/**
 * Request for place descriptors.
 */
public final class PoiReportRequest extends Packet {

	public PoiReportRequest() {
		super(65605);
	}

	/**
	 * Private: every public path adds a POI or parking descriptor after the place.
	 */
	private PoiReportRequest(PlaceDescriptor location) {
		this();
		this.getRootRecord().putBag("place.descriptor", location);
	}

	public PoiReportRequest(PlaceDescriptor location, PoiDescriptor poi) {
		this(location);
		this.getRootRecord().putBag("poi.descriptor", poi);
	}

	public PoiReportRequest(PlaceDescriptor location, ParkingDescriptor parking) {
		this(location);
		this.getRootRecord().putBag("parking.descriptor", parking);
	}
}
