/*
 * Holds place candidates and turns a random subset of at most 40 of them into place-category icon
 * items. Callers fill candidates with Candidate objects copied from NamedPlace values. sample then
 * walks that list once and turns each accepted candidate into a waypoint-backed IconItem, keeping
 * list order.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.datamodel.maps.NamedPlace;
import com.welrira.model.IdPredicate;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

final class CandidateSampler {

    /**
     * Snapshot of a NamedPlace: rank holds the place's identifier and kind holds its getRank
     * value, and sample passes both on to the place descriptor unchanged.
     */
    static final class Candidate extends BaseItem {

        final String name;
        final int rank;
        final short kind;

        Candidate(NamedPlace localPlace) {
            super(localPlace);
            this.name = localPlace.getName();
            this.rank = localPlace.getIdentifier();
            this.kind = localPlace.getRank();
        }

    }

    final List<Candidate> candidates = new ArrayList<Candidate>();

    final IdPredicate model;

    private final Random random;

    CandidateSampler(IdPredicate surface) {
        this.model = surface;
        this.random = new Random();
    }

    // randomly picks at most 40 of the candidates
    final Collection<RankedIconItem> sample() {
        // matches counts the candidates not yet visited and remaining counts the picks still
        // allowed. A candidate is taken when a draw from 0 up to the unvisited count is at most
        // remaining. With 10 candidates, remaining starts at 10 and every draw passes, so lists of
        // 40 or fewer come back whole.
        int matches = candidates.size();
        int remaining = Math.min(40, matches);
        Collection<RankedIconItem> sampled = new ArrayList<RankedIconItem>(remaining);
        for (Candidate candidate : candidates) {
            if (random.nextInt(matches-- + 1) <= remaining) {
                Position position = new Position(
                    FixedPointLocation.fromLocation(candidate.position));
                PlaceDescriptor descriptor = new PlaceDescriptor(candidate.name,
                    candidate.kind, null, candidate.rank, position, null);
                Waypoint point = new Waypoint(descriptor);
                LocatedItem item = new PoiObjectWrapper(point);
                IconStoreKind kind = IconStoreKind.PLACE_CATEGORY;
                IconItem poi = new IconItem(item, kind, candidate.rank);
                sampled.add(poi);
                if (--remaining == 0) {
                    break;
                }
            }
        }
        return sampled;
    }

}
