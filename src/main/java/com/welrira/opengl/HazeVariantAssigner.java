/*
 * Chooses one display variant for each haze entry from that entry's map of variant to visibility
 * info. Entries that are not in VALID_POSITION lose their variant first. Valid entries keep
 * theirs, and when it is occluded, the occluders' variants are flagged on the entries they sit on.
 * Non-valid entries then take the first clean variant in map order. After that the list is
 * reordered by three stable sorts, and each entry still without a variant gets its best-ranked
 * usable one in that order, so flags set by earlier entries limit later ones.
 */
package com.welrira.opengl;

import android.util.Pair;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeVariantSource;
import com.welrira.opengl.api.LabelMapListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HazeVariantAssigner implements LabelMapListener {
    private final VisibleCountComparator countComparator = new VisibleCountComparator();
    private final FirstCoordComparator coordComparator = new FirstCoordComparator();
    private final PairFirstComparator pairComparator = new PairFirstComparator();

    @Override
    public final void accept(Map<HazeEntry, Map<EHazeVariant, VisibilityInfo>> input) {
        long start = System.currentTimeMillis();
        for (HazeEntry hazeEntry : input.keySet()) {
            // Cleared before any assignment so that the later null checks treat every non-valid
            // entry as unassigned.
            if (hazeEntry.getState() != HazeState.VALID_POSITION) {
                hazeEntry.setVariant((EHazeVariant) null);
            }
        }

        // Entry and map are kept together in pairs so the sorts below can reorder them as units.
        List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> entries = new ArrayList<>();

        for (Map.Entry<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : input.entrySet()) {
            HazeEntry junctionRegistration = entry.getKey();
            Map<EHazeVariant, VisibilityInfo> variant = entry.getValue();
            entries.add(new Pair<>(junctionRegistration, variant));
        }

        markValid(entries);
        assignNonValid(entries);

        logRoutes(entries);

        // Collections.sort is stable, so the last sort sets the primary order and the earlier ones
        // only break ties. Entries equal under pairComparator stay in coordinate order, and
        // entries equal under both stay in visible-count order.
        Collections.sort(entries, this.countComparator);
        Collections.sort(entries, this.coordComparator);
        Collections.sort(entries, this.pairComparator);

        logRoutes(entries);

        // Runs after sorting because each assignment can flag variants of later entries through
        // propagate.
        assignFallback(entries);

    }

    private static void logRoutes(List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> entries) {
        for (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : entries) {
            new StringBuilder("dbg --> trasa: [rt]: ").append(entry.first.getSegment().getRequest())
                    .append(", [q]: ")
                    .append(entry.first.getSegment().getDuration() != null
                            ? (Object) entry.first.getSegment().getDuration() : "quality is null")
                    .append(", [position]: ")
                    .append(entry.first.getPosition() != null
                            ? entry.first.getPosition().getLatitude() + ", "
                            + entry.first.getPosition().getLongitude() : "null pinpoint")
                    .append(", [variant]: ")
                    .append(entry.first.getVariantValue());
        }
    }

    private static void markValid(List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> input) {
        for (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : input) {
            HazeEntry hazeEntry = entry.first;
            Map<EHazeVariant, VisibilityInfo> variantMap = entry.second;

            if (hazeEntry.getState() == HazeState.VALID_POSITION) {
                // Reads the info for the variant the valid entry already holds; the map is
                // expected to contain that variant.
                VisibilityInfo info = variantMap.get(hazeEntry.getVariantValue());

                if (info.occluded) {
                    propagate(info, input);
                }
            }
        }
    }

    /**
     * For each occluder, finds the first entry whose position is the same object as the occluder's
     * location (a reference comparison, not equals). It flags that entry's info for the occluder's
     * variant so later assignment passes skip that variant.
     */
    private static void propagate(VisibilityInfo occludedInfo, List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> input) {
        for (HazeVariantSource occluder : occludedInfo.occluders) {
            GeoLocation location = occluder.getLocation();
            EHazeVariant variant = occluder.getVariant();

            for (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : input) {
                HazeEntry hazeEntry = entry.first;
                Map<EHazeVariant, VisibilityInfo> variantMap = entry.second;

                if (hazeEntry.getPosition() == location) {
                    VisibilityInfo info = variantMap.get(variant);
                    info.flagged = true;
                    break;
                }
            }
        }
    }

    private static void assignFallback(List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> input) {
        for (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : input) {
            HazeEntry hazeEntry = entry.first;
            Map<EHazeVariant, VisibilityInfo> variantMap = entry.second;

            // Only entries still without a variant are handled, so variants kept or set earlier
            // are never replaced.
            if (hazeEntry.getVariantValue() == null) {
                List<Map.Entry<EHazeVariant, VisibilityInfo>> entries = new ArrayList<>(variantMap.entrySet());
                // Ranks this entry's variants with VisibilityComparator and takes the first that
                // is inside the viewport, not flagged and not occluding the main route. Unlike
                // assignNonValid, an occluded variant is allowed here, and its occluders are then
                // flagged in turn.
                Collections.sort(entries, new VisibilityComparator());

                for (Map.Entry<EHazeVariant, VisibilityInfo> innerEntry : entries) {
                    EHazeVariant variant = innerEntry.getKey();
                    VisibilityInfo info = innerEntry.getValue();

                    if (!info.outsideViewport && !info.flagged && !info.occludingMainRoute) {
                        hazeEntry.setVariant(variant);

                        if (info.occluded) {
                            propagate(info, input);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Takes the first variant, in the map's own iteration order, that meets none of the four
     * conditions. If none qualifies, the variant stays null and assignFallback handles the entry.
     */
    private static void assignNonValid(List<Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>>> input) {
        for (Pair<HazeEntry, Map<EHazeVariant, VisibilityInfo>> entry : input) {
            HazeEntry hazeEntry = entry.first;
            Map<EHazeVariant, VisibilityInfo> variantMap = entry.second;

            if (hazeEntry.getState() != HazeState.VALID_POSITION) {
                for (Map.Entry<EHazeVariant, VisibilityInfo> varianEntry1 : variantMap.entrySet()) {
                    EHazeVariant el = varianEntry1.getKey();
                    VisibilityInfo info = varianEntry1.getValue();

                    if (!info.occluded && !info.outsideViewport && !info.flagged && !info.occludingMainRoute) {
                        hazeEntry.setVariant(el);
                        break;
                    }
                }
            }
        }
    }
}
