/*
 * Parcelable summary of one route alternative, built from a protocol RouteDefinition and its
 * RouteRequest. The main constructor derives bounds and warning counts per type. When no cities
 * list is given, it also collects transit line names, the first departure time and the segment
 * count from the route's public transport cues. writeToParcel and the parcel constructor must keep
 * the same field order. countByType goes across as two parallel int arrays and is rebuilt by
 * zipToMap. The display helpers format the duration, the departure and arrival times, the transfer
 * count and the per-type warning counts.
 */
package com.welrira.services.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.datamodel.geometry.PathPoint;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.net.protocol.objects.CueData;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.RouteSettings;
import com.welrira.net.protocol.objects.RouteOptions;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.net.protocol.objects.WarningList;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteSummary implements Parcelable {
	public static final Creator<RouteSummary> CREATOR = new Creator<RouteSummary>() {
		@Override
		public RouteSummary createFromParcel(Parcel parcel) {
			return new RouteSummary(parcel);
		}

		@Override
		public RouteSummary[] newArray(int size) {
			return new RouteSummary[size];
		}
	};
	/**
	 * Hex form of the route token; package-private so RouteAlternativesInfo.getSummaryName can
	 * return it.
	 */
	final String routeId;
	public final Bounds bounds;
	public final int routeType;
	public final double distance;
	public final long durationSeconds;
	public final String name;
	public final String description;
	public final String startLabel;
	public final String endLabel;
	public final Float startCost;
	public final Float endCost;
	public final Map<Integer, Integer> countByType;
	public final List<String> cities;
	public final Long startTime;
	public final Integer segmentCount;
	public final Integer transferCount;
	private final boolean hasTolls;
	public final RouteToken routeKey;

	public RouteSummary(RouteDefinition data, RouteRequest request) {
		// Passing null cities makes the main constructor derive cities, start time and segment
		// count from the cues, so the null start time and -1 here are replaced.
		this(data, request, (List)null, (Long)null, -1, (List)null);
	}

	protected RouteSummary(Parcel parcel) {
		this.routeId = parcel.readString();
		// Bounds were written as minY, maxY, minX, maxX and are read back in that order.
		double minY = parcel.readDouble();
		double maxY = parcel.readDouble();
		double minX = parcel.readDouble();
		double maxX = parcel.readDouble();
		this.bounds = (new com.welrira.datamodel.maps.compact.PointPair.CartesianBounds()).extend(minY, maxY).extend(minX, maxX).build();
		this.routeType = parcel.readInt();
		this.distance = parcel.readDouble();
		this.durationSeconds = parcel.readLong();
		this.name = parcel.readString();
		this.description = parcel.readString();
		this.startLabel = parcel.readString();
		this.endLabel = parcel.readString();
		// readValue is used for the fields written with writeValue, so boxed values that may be
		// null survive.
		this.startCost = (Float)parcel.readValue((ClassLoader)null);
		this.endCost = (Float)parcel.readValue((ClassLoader)null);
		// Arguments are evaluated left to right, so the keys array is read before the values
		// array, matching the write order.
		this.countByType = zipToMap(parcel.createIntArray(), parcel.createIntArray());
		this.cities = parcel.createStringArrayList();
		this.startTime = (Long)parcel.readValue((ClassLoader)null);
		this.segmentCount = (Integer)parcel.readValue((ClassLoader)null);
		this.transferCount = (Integer)parcel.readValue((ClassLoader)null);
		// Unboxing is fine here because writeToParcel always writes a non-null Boolean.
		this.hasTolls = (Boolean)parcel.readValue((ClassLoader)null);
		this.routeKey = RouteToken.fromStorage(DataChunkParcelable.readFromParcel(parcel));
	}

	public RouteSummary(RouteDefinition data, RouteRequest request, List<String> cities, Long startTime, int segmentCount, List<PathPoint> segments) {
		this.routeId = data.getRouteTokenHex();
		// Uses the given segments when the list is non-empty; otherwise the bounds come from the
		// definition's route points.
		this.bounds = segments != null && !segments.isEmpty()? boundsOfSegments(segments): boundsOfPath(
				data.routePoints);
		this.routeType = data.typeId;
		this.distance = data.getDistance();
		this.durationSeconds = data.travelTime;
		this.name = data.description;
		this.description = data.provider;
		this.startLabel = data.label;
		this.endLabel = data.stats;
		this.startCost = data.cost;
		this.endCost = data.fuel;
		this.countByType = buildCountByType(data);
		this.cities = cities != null?cities: new ArrayList();
		// Without a cities list, the startTime and segmentCount arguments are discarded and
		// recomputed. For example, transit orders on lines A, B and A with vehicle types 3, 6 and
		// 3 give cities [A, B] and segmentCount 2, and startTime takes the first non-null stop
		// time.
		if(cities == null) {
			startTime = null;
			segmentCount = 0;

			for(int i = 0; i < data.navigation.length; ++i) {
				CueData cueData = data.navigation[i].data;
				if(cueData instanceof PublicTransportOrder) {
					PublicTransportOrder order = (PublicTransportOrder)cueData;
					String orderLine = order.lineName;
					// Null and repeated line names are skipped, so cities holds distinct lines in
					// first-seen order.
					if(!this.cities.contains(orderLine) && orderLine != null) {
						this.cities.add(orderLine);
					}

					if(startTime == null) {
						startTime = order.stop.time;
					}

					// Orders whose vehicle type is 6 are left out of the segment count.
					if(order.vehicleType != 6) {
						++segmentCount;
					}
				}
			}
		}

		RouteSettings routeSettings = request.routeSettings;
		Integer transferCount = null;
		// transferCount stays null unless the request settings are RouteOptions, in which case it
		// takes their mode.
		if(routeSettings instanceof RouteOptions) {
			RouteOptions options = (RouteOptions)routeSettings;
			transferCount = options.mode;
		}

		this.startTime = startTime;
		this.segmentCount = segmentCount;
		this.transferCount = transferCount;
		// True exactly when the definition carries live route data.
		this.hasTolls = data.liveRouteData != null;
		this.routeKey = data.routeToken;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.routeId);
		parcel.writeDouble(this.bounds.getMinY());
		parcel.writeDouble(this.bounds.getMaxY());
		parcel.writeDouble(this.bounds.getMinX());
		parcel.writeDouble(this.bounds.getMaxX());
		parcel.writeInt(this.routeType);
		parcel.writeDouble(this.distance);
		parcel.writeLong(this.durationSeconds);
		parcel.writeString(this.name);
		parcel.writeString(this.description);
		parcel.writeString(this.startLabel);
		parcel.writeString(this.endLabel);
		parcel.writeValue(this.startCost);
		parcel.writeValue(this.endCost);
		// The map is flattened into parallel key and value arrays in iteration order; the parcel
		// constructor rebuilds it with zipToMap.
		int mapSize = this.countByType.size();
		int i = 0;
		int[] keys = new int[mapSize];
		int[] values = new int[mapSize];
		Iterator iterator = this.countByType.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			keys[i] = ((Integer)entry.getKey()).intValue();
			values[i] = ((Integer)entry.getValue()).intValue();
			++i;
		}

		parcel.writeIntArray(keys);
		parcel.writeIntArray(values);
		parcel.writeStringList(this.cities);
		parcel.writeValue(this.startTime);
		parcel.writeValue(this.segmentCount);
		parcel.writeValue(this.transferCount);
		parcel.writeValue(Boolean.valueOf(this.hasTolls));
		parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.routeKey), flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Counts warnings per type id; for example, types 2, 5 and 2 give {2=2, 5=1}. If the
	 * definition holds no warning list, the map is empty. A LinkedHashMap keeps the types in the
	 * order they first appear.
	 */
	private static Map<Integer, Integer> buildCountByType(RouteDefinition data) {
		LinkedHashMap countByType = new LinkedHashMap();
		WarningList warnings = (WarningList)HashedObject.objectOf(data.warnings);
		if(warnings != null) {
			Iterator i = warnings.iterator();

			while(i.hasNext()) {
				Warning warning = (Warning)i.next();
				int key = warning.typeId;
				int value = 0;
				if(countByType.containsKey(Integer.valueOf(key))) {
					value = ((Integer)countByType.get(Integer.valueOf(key))).intValue();
				}

				countByType.put(Integer.valueOf(key), Integer.valueOf(value + 1));
			}
		}

		return countByType;
	}

	/**
	 * Pairs keys[i] with values[i], so values must be at least as long as keys; any extra values
	 * are ignored.
	 */
	private static Map<Integer, Integer> zipToMap(int[] keys, int[] values) {
		LinkedHashMap map = new LinkedHashMap();

		for(int i = 0; i < keys.length; ++i) {
			map.put(Integer.valueOf(keys[i]), Integer.valueOf(values[i]));
		}

		return map;
	}

	private static Bounds boundsOfSegments(List<PathPoint> segments) {
		com.welrira.datamodel.maps.Bounds.BoundsBuilder builder = new com.welrira.datamodel.maps.compact.PointPair.GeodeticBounds();

		for(int i = 0; i < segments.size(); ++i) {
			builder.extend(segments.get(i).getPoint());
		}

		return builder.build();
	}

	private static Bounds boundsOfPath(PackedLandmarks points) {
		com.welrira.datamodel.maps.Bounds.BoundsBuilder builder = new com.welrira.datamodel.maps.compact.PointPair.GeodeticBounds();

		for(int i = 0; i < points.landmarks.length; ++i) {
			builder.extend(points.landmarks[i]);
		}

		return builder.build();
	}

	public final String formatDuration() {
		// The duration is narrowed to int seconds before formatting.
		return Formatter.formatClockRounded((int)this.durationSeconds);
	}

	/**
	 * One less than the number of distinct lines, so 3 lines give 2. With zero or one line it
	 * returns null.
	 */
	public final Integer getTransferCount() {
		return this.cities.size() > 1?Integer.valueOf(this.cities.size() - 1):null;
	}

	/**
	 * The number of warnings of the given type along the route, 0 when it has none.
	 */
	public final int getSummaryValue(int type) {
		Integer count = this.countByType.get(type);
		return count != null ? count : 0;
	}

	public final String getDisplayText(int style) {
		// Style 3 needs a start time in milliseconds: the end is the start plus durationSeconds
		// times 1000, so 900 s adds 900000. Any other style returns the name.
		return style == 3?Formatter.formatTimeOfDay(this.startTime.longValue()) + " - " + Formatter.formatTimeOfDay(this.startTime.longValue() + this.durationSeconds * 1000L):this.name;
	}
}
