/*
 * Holds one road tile as parallel per-road arrays loaded from a PropertyBag, and serves each road
 * as a RoadItem view that reads those arrays by index. Names, road numbers and parking payments
 * are stored as dictionaries plus per-road unsigned short indices. Lanes, z levels and speed
 * limits are packed several values per element and unpacked in the view's getters. toBag writes
 * the same keys the constructor reads.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RoadData extends CompactTileSource implements PropertyBagProvider {
	final CompactLines lines;
	final byte[] lanes;
	final byte[] zLevels;
	final boolean[] rhsDriving;
	private final boolean[] exits;
	private final boolean[] tunnels;
	private final boolean[] roundabouts;
	final String[] adminNames;
	final short[] adminNameIdxs;
	final String[] streetNames;
	final short[] streetNameIdxs;
	final String[] roadNumbers;
	final short[] roadNumberIdxs;
	final short[] speedLimits;
	final byte[] categoryIds;
	private final boolean[] closed;
	private final boolean[] incomplete;
	TrafficWarnings dynamicData;
	final ParkingPayments[] parkingPayments;
	final short[] parkingPaymentIdxs;
	private final short[] exitCounts;

	public RoadData(PropertyBag bag) {
		lines = new CompactLines(bag.getBag("lines"));
		lanes = bag.getBytes("lanes");
		zLevels = bag.getBytes("z.levels");
		rhsDriving = bag.getBooleans("rhs.driving");
		exits = bag.getBooleans("exits");
		tunnels = bag.getBooleans("tunnels");
		roundabouts = bag.getBooleans("roundabouts");
		adminNames = bag.getStrings("admin.names.dict");
		adminNameIdxs = bag.getShorts("admin.names.idxs");
		streetNames = bag.getStrings("street.names.dict");
		streetNameIdxs = bag.getShorts("street.names.idxs");
		roadNumbers = bag.getStrings("road.numbers.dict");
		roadNumberIdxs = bag.getShorts("road.numbers.idxs");
		speedLimits = bag.getShorts("speed.limits");
		categoryIds = bag.getBytes("category.ids");
		closed = bag.getBooleans("closed");
		incomplete = bag.getBooleans("incomplete");
		// Dynamic data is optional: when the key is absent the field stays null and both dynamic
		// getters return -1.
		if(bag.containsKey("dynamic.data")) {
			dynamicData = new TrafficWarnings(bag.getBag("dynamic.data"));
		}
		parkingPayments = ParkingPayments.parseAll(bag.getBags("parking.payments.dict"));
		parkingPaymentIdxs = bag.getShorts("parking.payments.idxs");
	
		// Sized from the exits array, with every count starting at zero, and not written by toBag.
		this.exitCounts = new short[exits.length];
	}

	@Override
	public PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("lines", this.lines);
		bag.putObject("lanes", this.lanes);
		bag.putObject("z.levels", this.zLevels);
		bag.putObject("rhs.driving", this.rhsDriving);
		bag.putObject("exits", this.exits);
		bag.putObject("tunnels", this.tunnels);
		bag.putObject("roundabouts", this.roundabouts);

		bag.putObject("admin.names.dict", this.adminNames);
		bag.putObject("admin.names.idxs", this.adminNameIdxs);
		bag.putObject("street.names.dict", this.streetNames);
		bag.putObject("street.names.idxs", this.streetNameIdxs);
		bag.putObject("road.numbers.dict", this.roadNumbers);
		bag.putObject("road.numbers.idxs", this.roadNumberIdxs);
		bag.putObject("speed.limits", this.speedLimits);
		bag.putObject("category.ids", this.categoryIds);

		bag.putObject("closed", this.closed);
		bag.putObject("incomplete", this.incomplete);
		bag.putObject("dynamic.data", this.dynamicData);

		bag.putObject("parking.payments.dict", this.parkingPayments);
		bag.putObject("parking.payments.idxs", this.parkingPaymentIdxs);

		return bag;
	}

	@Override
	public LandmarkedItem get(int i) {
		return new RoadItem(i);
	}

	@Override
	public int size() {
		// The road count is taken from the number of lines, and every per-road array is indexed by
		// that same road index.
		return lines.lines.length;
	}

	private final class RoadItem extends CompactBase implements RoadSegment {
		private RoadItem(int index) {
			super(index);
		}

		@Override
		public String getStreetName() {
			short streetId = streetNameIdxs[index];
			// The mask reads the short as unsigned, so dictionaries can hold up to 65536 entries.
			return streetNames[streetId & 65535];
		}

		@Override
		public String getAdminName() {
			short adminId = adminNameIdxs[index];
			return adminNames[adminId & 65535];
		}

		@Override
		public int getClassId() {
			return categoryIds[index];
		}

		@Override
		public int getForwardLanes() {
			// Forward lanes are the low nibble; a lanes byte of 0x32 gives 2 forward and 3
			// backward lanes.
			return lanes[index] & 15;
		}

		@Override
		public int getBackwardLanes() {
			// The shift binds before the mask, and the mask drops sign-extension bits, so a byte
			// of 0xF2 gives 15, not -1.
			return lanes[index] >> 4 & 15;
		}

		// low nibble, sign-extended
		@Override
		public int getZFrom() {
			// Shifting the nibble into the top of a byte and back spreads its sign; 0x0F gives -1
			// and 0x07 gives 7.
			return (byte)((zLevels[index] & 15) << 4) >> 4;
		}

		// high nibble, sign-extended
		@Override
		public int getZTo() {
			// Masking keeps the high nibble in place and the byte cast makes it signed; 0x20 gives
			// 2 and 0xE0 gives -2.
			return (byte)(zLevels[index] & 240) >> 4;
		}

		@Override
		public boolean isRhsDriving() {
			return rhsDriving[index];
		}


		@Override
		public int getSpeedLimitForward() {
			// The forward limit is the low byte, cast to signed; 0x3250 gives 80 forward and 50
			// backward, and a low byte of 0x82 gives -126.
			return (byte)speedLimits[index];
		}

		@Override
		public int getSpeedLimitBackward() {
			// The high byte is shifted down and cast to signed, just like the forward limit.
			return (byte)(speedLimits[index] >> 8);
		}

		@Override
		public String getRoadNumber() {
			short id = roadNumberIdxs[index];
			return roadNumbers[id & 65535];
		}


		@Override
		public int getDynamicForward() {
			// Uses the traffic table's along column for forward and its against column for
			// backward.
			if(dynamicData != null) {
				IndexTable traffic = dynamicData.traffic;
				return traffic.lookup(index, traffic.along);
			}
			else {
				return -1;
			}
		}

		@Override
		public int getDynamicBackward() {
			if(dynamicData != null) {
				IndexTable traffic = dynamicData.traffic;
				return traffic.lookup(index, traffic.against);
			}
			else {
				return -1;
			}
		}

		@Override
		public LandmarkSet getLandmarks() {
			return lines.getLine(this.index);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (obj == null) { return false; }
			if(obj instanceof RoadItem) {
				RoadItem other = (RoadItem)obj;
				// Views are equal only when they come from the same RoadData instance and share an
				// index.
				return outer() == other.outer() && (this.index == other.index);
			}
			else {
				return false;
			}
		}

		@Override
		public ParkingPayments getParkingPayments() {
			// Returns null when either parking array is absent; otherwise the per-road index is
			// read as unsigned.
			return parkingPaymentIdxs == null || parkingPayments == null ? null : parkingPayments[parkingPaymentIdxs[index] & 65535];
		}

		private RoadData outer() {
			return RoadData.this;
		}
	}

}
