/*
 * Turns a type-131077 response made of named records into typed configuration objects. Unlike most
 * responses here, it reads whole records with getRecord(name) rather than keys of the root record.
 * Every accessor hands its record to that type's static factory without checking for absence.
 * Icons differ in that one call reads many records, one per name listed in IconNames, and gathers
 * them into a single registry. Nothing is cached in this class, so each call reads the record and
 * invokes the factory again.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.icons.IconNames;
import com.welrira.net.protocol.objects.CategoryFilterHolder;
import com.welrira.net.protocol.objects.BrushSetHolder;
import com.welrira.net.protocol.objects.CompactMapDictionary;
import com.welrira.net.protocol.objects.LimitListHolder;
import com.welrira.net.protocol.objects.ColorLevelListHolder;
import com.welrira.net.protocol.objects.HtmlContentHolder;
import com.welrira.net.protocol.objects.IconLibraryEntry;
import com.welrira.net.protocol.objects.IconLibraryRegistry;
import com.welrira.net.protocol.objects.PaymentsAndOperatorsObject;
import com.welrira.net.protocol.objects.PoiDescriptorsObject;
import com.welrira.net.protocol.objects.ShortcutListHolder;
import com.welrira.net.protocol.objects.RouteSummaryHolder;
import com.welrira.net.protocol.objects.RouteTypesHolder;
import com.welrira.net.protocol.objects.SoundSet;
import com.welrira.net.protocol.objects.TwitterTrafficCitiesHolder;
import com.welrira.net.protocol.objects.WarningTypeListContainer;

/**
 * Reads the configuration records by name; each accessor passes its record to a fromStorage or
 * from factory.
 */
public final class ResourceManifestResponse extends Packet {
    public ResourceManifestResponse()
    {
        super(131077);
    }

    /**
     * The caller chooses which record to read, and a record that is absent is still passed on to
     * the factory.
     */
    public final CategoryFilterHolder getConfig(String fileName)
    {
        // Example: getConfig("routes") reads the same record as getRoutes but builds a
        // CategoryFilterHolder from it, because the name chooses the record and the method chooses
        // the type.
        return CategoryFilterHolder.fromStorage(getRecord(fileName));
    }

    /**
     * The registry holds one entry for every name in IconNames.iconFileNames, keyed by that name.
     */
    public final IconLibraryRegistry getIcons(){
        // A new registry is built on every call, and the loop visits the names in array order.
        IconLibraryRegistry ior = new IconLibraryRegistry();

        // The names come from IconNames, so a new icon set only needs to be added to that array.
        for (String iconFile : IconNames.iconFileNames)
            ior.put(iconFile, IconLibraryEntry.fromStorage(getRecord(iconFile)));

        // This is returned even when IconNames.iconFileNames is empty, in which case the registry
        // has no entries.
        return ior;
    }

    /**
     * Every named accessor below has the same shape: one fixed record name, one factory call and
     * no null check.
     */
    public final CompactMapDictionary getDictionary(){
        return CompactMapDictionary.fromStorage(getRecord("dictionary"));
    }

    public final RouteSummaryHolder getRoadCategories()
    {
        return RouteSummaryHolder.fromStorage(getRecord("road.cat"));
    }

    public final LimitListHolder getSpeedLimits()
    {
        return LimitListHolder.fromStorage(getRecord("speed.lmt"));
    }

    public final ColorLevelListHolder getTrafficLevels()
    {
        return ColorLevelListHolder.fromStorage(getRecord("traffic.lvl"));
    }

    public final BrushSetHolder getGeometry()
    {
        return BrushSetHolder.fromStorage(getRecord("geometry.brs"));
    }

    public final ShortcutListHolder getSearchSort()
    {
        return ShortcutListHolder.fromStorage(getRecord("search.srt"));
    }

    public final SoundSet getSounds()
    {
        return SoundSet.fromStorage(getRecord("sounds"));
    }

    public final RouteTypesHolder getRoutes()
    {
        return RouteTypesHolder.fromStorage(getRecord("routes"));
    }

    public final WarningTypeListContainer getWarnings()
    {
        return WarningTypeListContainer.fromStorage(getRecord("warnings"));
    }

    public final HtmlContentHolder getRoamingWizard()
    {
        // The "roaming.wiz" record is handed to HtmlContentHolder.fromStorage unchecked, so that
        // factory decides how an absent record is represented.
        return HtmlContentHolder.fromStorage(getRecord("roaming.wiz"));
    }

    public final PaymentsAndOperatorsObject getParkingPay()
    {
        return PaymentsAndOperatorsObject.fromStorage(getRecord("park.pay"));
    }

    public final TwitterTrafficCitiesHolder getTwitterCities()
    {
        return TwitterTrafficCitiesHolder.fromStorage(getRecord("twtr.cities"));
    }

    /**
     * Uses from() rather than fromStorage(), unlike the other accessors in this class.
     */
    public final PoiDescriptorsObject getPoiDescriptors()
    {
        return PoiDescriptorsObject.from(getRecord("poi.descriptors"));
    }

}
