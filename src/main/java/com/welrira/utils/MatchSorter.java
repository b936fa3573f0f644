/*
 * Filters items by a Matcher score and orders the survivors. Subclasses supply match (a negative
 * score rejects the item), transform (which maps kept items to the output type) and, through
 * Comparator, compare (which breaks ties). matchAll scores every item, sorts by ascending score
 * and then by compare, and only then transforms. This means transform is called only for matched
 * items.
 */
package com.welrira.utils;

import android.support.annotation.NonNull;

import com.pellevio.util.Matcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MatchSorter<T, U> implements Comparator<T> {

    public abstract int match(Matcher matcher, T t);

    protected abstract U transform(T t);

    public List<U> matchAll(Iterable<T> c, Matcher matcher) {
        List<ScoredItem> matched = new ArrayList<>();
        for (T t : c) {
            int score = match(matcher, t);
            if (score >= 0)
                matched.add(new ScoredItem(t, score));
        }
        // Collections.sort is stable, so items tied on both score and compare keep their input
        // order.
        Collections.sort(matched);
        List<U> ret = new ArrayList<>(matched.size());
        for (ScoredItem item : matched)
            ret.add(transform(item.item));
        return ret;
    }

    /**
     * An inner class rather than a static one, so compareTo can reach the enclosing sorter's
     * compare for tie-breaking.
     */
    private final class ScoredItem implements Comparable {
        final T item;
        private final int score;

        @Override
        public final int compareTo(@NonNull Object o) {
            ScoredItem other = (ScoredItem) o;

            // Both scores are at least 0 because matchAll wraps only non-negative scores. The
            // subtraction therefore cannot overflow and puts lower scores first.
            int ret = score - other.score;

            if (ret == 0)
                ret = compare(item, other.item);

            return ret;
        }

        ScoredItem(T item, int score) {
            this.item = item;
            this.score = score;
        }
    }
}
