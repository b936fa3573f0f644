/*
 * Orders and searches favorite locations for MatchSorter. compare sorts by display name under the
 * default-locale collator and breaks ties by waypoint description. match scores a location against
 * a Matcher.
 */
package com.welrira.model;

import com.pellevio.util.Matcher;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.utils.Formatter;
import com.welrira.utils.MatchSorter;

import java.text.Collator;

public final class PlaceComparator extends MatchSorter {

    private final Collator collator;

    public PlaceComparator() {
        collator = Collator.getInstance();
        // Tertiary strength makes case and accent differences count.
        collator.setStrength(Collator.TERTIARY);
    }

    @Override
    public final int compare(Object object1, Object object2) {
        return comparePlaces((FavoriteLocation) object1, (FavoriteLocation) object2);
    }

    @Override
    public final int match(Matcher matcher, Object object) {
        return matchPlace(matcher, (FavoriteLocation) object);
    }

    @Override
    protected final Object transform(Object id) {
        return (FavoriteLocation) id;
    }

    public final int comparePlaces(FavoriteLocation l1, FavoriteLocation l2) {

        int compared = collator.compare(l1.getName(), l2.getName());

        if (compared == 0) {
            final Waypoint wp1 = l1.location;
            final Waypoint wp2 = l2.location;
            compared = collator.compare(wp1.getDescription(), wp2.getDescription());
        }

        return compared;
    }

    public static int matchPlace(Matcher matcher, FavoriteLocation l) {

        int score = -1;

        String name = Formatter.nullToEmpty(l.label);

        // Tries the label first, then the waypoint text, then its description. The first
        // non-negative score is returned, and otherwise the description's score.
        if ((score = matcher.match(name)) < 0) {

            final Waypoint wp = l.location;

            name = wp.getText();

            if ((score = matcher.match(name)) < 0) {
                score = matcher.match(wp.getDescription());
            }
        }

        return score;
    }
}
