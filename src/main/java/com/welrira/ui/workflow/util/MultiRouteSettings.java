/*
 * Route-planning preferences: trip type, car avoidances, public-transport options, alternatives
 * mode and departure time. They are loaded from stored settings, carried between components as a
 * Parcelable and turned into a RouteRequest. writeToParcel and the Parcel constructor must keep
 * the same field order. buildRouteRequest picks the settings object and trip type id that match
 * the requested route kind.
 */
package com.welrira.ui.workflow.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.objects.RouteSettings;
import com.welrira.net.protocol.objects.RoadWidths;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.RouteOptions;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.GeoUtils;

import java.util.Date;
import java.util.Iterator;

public class MultiRouteSettings implements Parcelable {

    public static final Parcelable.Creator<MultiRouteSettings> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new MultiRouteSettings(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new MultiRouteSettings[size];
        }
    };
    /**
     * Mutable.
     */
    public Integer tripType;
    /**
     * Mutable.
     */
    public RouteAvoidances carSettings;
    /**
     * Mutable.
     */
    public AlternativesSuggestionMode alternativesMode;
    /**
     * Mutable.
     */
    public RouteOptions publicSettings;

    public Date departureTime;

    /**
     * Every value comes from the settings store. The public-transport mode string goes through
     * Integer.parseInt, so a stored value that is not an integer throws NumberFormatException.
     * departureTime is left null here.
     */
    private MultiRouteSettings(DefaultSettingsStore settings) {
        this(
                settings.getIntFromString(RegistryKeys.SETTINGS_TRIP_TYPE),
                AlternativesSuggestionMode.fromSettings(settings),
                new RouteAvoidances(
                        settings.getBoolean(RegistryKeys.SETTINGS_TRIP_CAR_AVOID_TOLL_ROADS),
                        settings.getBoolean(RegistryKeys.SETTINGS_TRIP_CAR_AVOID_FERRIES),
                        new RoadWidths(
                                settings.getFloat(RegistryKeys.FUEL_CONSUMPTION_MAX),
                                settings.getFloat(RegistryKeys.FUEL_CONSUMPTION_MIN),
                                settings.getFloat(RegistryKeys.FUEL_CONSUMPTION_HWS)
                        ),
                        settings.getBoolean(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE)
                ),
                new RouteOptions(
                        null,
                        settings.getBoolean(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_CHANGES),
                        settings.getBoolean(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_BUSES),
                        settings.getString(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_LINES),
                        settings.getString(RegistryKeys.SETTINGS_TRIP_PUBLIC_PREFER_LINES),
                        Integer.parseInt(settings.getString(RegistryKeys.SETTINGS_TRIP_PUBLIC_MODE))
                )

        );
    }

    /**
     * A stored trip type of -1 becomes null, meaning no trip type is chosen.
     */
    private MultiRouteSettings(int tripType, AlternativesSuggestionMode alternativesMode, RouteAvoidances carSettings, RouteOptions publicSettings) {
        this.tripType = (tripType == -1) ? null : tripType;
        this.carSettings = carSettings;
        this.alternativesMode = alternativesMode;
        this.publicSettings = publicSettings;
    }

    /**
     * Reads in the order writeToParcel writes: trip type, departure millis, car settings chunk,
     * public settings chunk, then mode code. A null chunk leaves the matching settings null.
     */
    public MultiRouteSettings(Parcel parcel) {
        this.tripType = (Integer) parcel.readValue(null);

        Long departureTimeMillis = (Long) parcel.readValue(null);
        this.departureTime = departureTimeMillis != null ? new Date(departureTimeMillis) : null;

        BagHolder carSettingsBag = DataChunkParcelable.readFromParcel(parcel);
        this.carSettings = (carSettingsBag != null) ? new RouteAvoidances(carSettingsBag.getBag()) : null;
        BagHolder publicSettingsBag = DataChunkParcelable.readFromParcel(parcel);
        this.publicSettings = (publicSettingsBag != null) ? new RouteOptions(publicSettingsBag.getBag()) : null;

        // The boxed code is unboxed for fromCode. writeToParcel always writes a non-null code, so
        // parcels it wrote never fail here.
        this.alternativesMode = AlternativesSuggestionMode.fromCode((Integer) parcel.readValue(null));
    }

    /**
     * Copies all five fields as given, including departureTime, which the settings-based
     * constructor does not set.
     */
    private MultiRouteSettings(Integer tripType, RouteAvoidances carSettings, RouteOptions publicSettings, AlternativesSuggestionMode alternativesMode, Date date) {
        this.tripType = tripType;
        this.carSettings = carSettings;
        this.publicSettings = publicSettings;
        this.alternativesMode = alternativesMode;
        this.departureTime = date;
    }

    public MultiRouteSettings(Context context) {
        this(new DefaultSettingsStore(context));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.tripType);
        // Stored as epoch millis, or null when there is no departure time, so the reader can
        // rebuild a null Date.
        parcel.writeValue((departureTime != null) ? departureTime.getTime() : null);
        parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.carSettings), flags);
        parcel.writeParcelable(DataChunkParcelable.fromBuilder(this.publicSettings), flags);
        // A null mode is written as ALWAYS's code 2, so after a round trip a null mode comes back
        // as ALWAYS.
        parcel.writeValue(this.alternativesMode != null ? this.alternativesMode.code : AlternativesSuggestionMode.ALWAYS.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Kind 1 returns the car settings and kind 3 the public-transport settings. Any other kind,
     * for example 2, returns null. The live field is returned, so changes to it change this
     * object.
     */
    public final RouteSettings getSettingByType(int type) {
        switch (type) {
            case 1:
                return this.carSettings;
            case 3:
                return this.publicSettings;
            default:
                return null;
        }
    }

    public final void setSuggestAlternatives(boolean suggest) {
        this.alternativesMode = suggest ? AlternativesSuggestionMode.ALWAYS : AlternativesSuggestionMode.NEVER;
    }

    /**
     * True only for ALWAYS; a null mode gives false here but true from isSuggestAlternatives.
     */
    public final boolean isAlwaysSuggestAlternatives() {
        return this.alternativesMode == AlternativesSuggestionMode.ALWAYS;
    }

    public final boolean isSuggestAlternatives() {
        return this.alternativesMode != AlternativesSuggestionMode.NEVER;
    }

    /**
     * Kind of the route type whose id matches tripType. When findById returns null the result is
     * 1, the car kind in getSettingByType.
     */
    public static int getTypeCode(RouteTypes routeTypes, Integer tripType) {
        RouteType routeType;
        return (routeType = routeTypes.findById(tripType)) != null ? routeType.kind : 1;
    }

    public final int getTypeCodeFor(RouteTypes routeTypes) {
        return getTypeCode(routeTypes, this.tripType);
    }

    /**
     * carSettings must be non-null because its fields are read. Only the avoidances object is
     * rebuilt; publicSettings, tripType, mode and date are passed on by reference.
     */
    public static MultiRouteSettings withTollRoadsAvoided(MultiRouteSettings settings, boolean avoidTollRoads) {
        return new MultiRouteSettings(settings.tripType, new RouteAvoidances(avoidTollRoads, settings.carSettings.ferry, settings.carSettings.fuel, settings.carSettings.liveTrips), settings.publicSettings, settings.alternativesMode,settings.departureTime);
    }

    /**
     * Two settings are equal when all five fields match, each compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && MultiRouteSettings.class.isInstance(o)) {
            MultiRouteSettings other;
            if (GeoUtils.equalsNullSafe(this.tripType, (other = (MultiRouteSettings) o).tripType) && GeoUtils.equalsNullSafe(this.carSettings, other.carSettings) && GeoUtils.equalsNullSafe(this.publicSettings, other.publicSettings) && GeoUtils.equalsNullSafe(this.alternativesMode, other.alternativesMode) && GeoUtils.equalsNullSafe(this.departureTime, other.departureTime)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Keeps tripType if its route type already has the requested kind. Otherwise it takes the id
     * of the first route type of that kind, in iteration order. For example, trip type 7 of kind 3
     * asked for kind 1 gives the first kind-1 id. If no entry has the kind, the original tripType
     * is returned unchanged, which may be null.
     */
    public final Integer findTripTypeId(RouteTypes routeTypes, int kind) {
        Integer tripTypeId = this.tripType;
        RouteType current;
        if ((current = routeTypes.findById(tripTypeId)) == null || current.kind != kind) {
            Iterator iterator = routeTypes.iterator();

            while (iterator.hasNext()) {
                RouteType candidate = (RouteType) iterator.next();
                if (candidate.kind == kind) {
                    tripTypeId = candidate.identifier;
                    break;
                }
            }
        }

        return tripTypeId;
    }

    /**
     * Builds a request for a single waypoint. Alternatives along the route are enabled only in
     * ALWAYS mode; a null mode leaves them off.
     */
    public final RouteRequest buildRouteRequest(Waypoint waypoint, int type, RouteTypes routeTypes) {
        RouteBuilder builder = new RouteBuilder(new PointArray(new Waypoint[]{waypoint}), type);
        if (this.isAlwaysSuggestAlternatives()) {
            builder.enableAlong();
        }

        // Point index 0 is the only point; its route info, level and date come from the settings
        // for the given kind.
        RouteBuilder pointBuilder = builder.setPointIndex(0);
        pointBuilder.routeInfo = this.getSettingByType(type);
        pointBuilder.level = this.findTripTypeId(routeTypes, type);
        pointBuilder.date = this.departureTime;
        return pointBuilder.build();
    }

    /**
     * The route kind comes from the current trip type, falling back to kind 1 when the type is
     * unknown.
     */
    public final RouteRequest buildRouteRequestForType(Waypoint waypoint, RouteTypes routeTypes) {
        return this.buildRouteRequest(waypoint, this.getTypeCodeFor(routeTypes), routeTypes);
    }

    /**
     * Returns the raw stored value; unlike the settings-based constructor, -1 is not turned into
     * null.
     */
    public static int getTripType(Context context) {
        return new DefaultSettingsStore(context).getIntFromString(RegistryKeys.SETTINGS_TRIP_TYPE);
    }
}
