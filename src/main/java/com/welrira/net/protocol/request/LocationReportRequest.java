/*
 * Abstract packet base. One constructor passes any message type through unchanged. The other
 * always uses type 65549 and fills the root record with a required location list, a type id and
 * optional extras.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.LocationList;

/**
 * Request for location report.
 */
public abstract class LocationReportRequest extends Packet {

	public LocationReportRequest(int messageType) {
		super(messageType);
	}
	
	/**
	 * Ignores any type a subclass might want and always sends 65549. A null location throws after
	 * the packet is created. Each optional value is written only when it is non-null, so an absent
	 * key means the value was not supplied.
	 */
	public LocationReportRequest(LocationList location, int typeId, Boolean support, String nickname, Boolean mockLocations, Boolean warningOppositeLane, Long warningId) {
		super(65549);
		
		if (location == null) {
			throw new NullPointerException();
		}
		
		PropertyBag bag = this.getRootRecord();
		bag.putBag("user.loc", location);
		bag.putInt("type.id", typeId);
		if (support != null) {
			bag.putBoolean("support", support.booleanValue());
		}
		if (nickname != null) {
			bag.putObject("nickname", nickname);
		}
		if (mockLocations != null) {
			bag.putObject("mock.locations", mockLocations);
		}
		if (warningOppositeLane != null) {
			bag.putObject("opposite.lane", warningOppositeLane);
		}
		if (warningId != null) {
			bag.putObject("warning.id", warningId);
		}
	}
}
