/*
 * Adapts hint points to MatchSorter: places are scored against the pattern and ordered by
 * PlaceComparator, and each point passes through unchanged as an IHint.
 */
package com.carrotsearch.naviexpert.cityhints;

import com.pellevio.util.Matcher;
import com.welrira.model.PlaceComparator;
import com.welrira.utils.MatchSorter;

/**
 * Sorts hint points matching a given pattern by {@link PlaceComparator}.
 */
class HintPointMatcher extends MatchSorter<HintPoint, IHint> {
	/**
	 * Only compare uses this field; match's parameter of the same name shadows it.
	 */
	private final PlaceComparator matcher = new PlaceComparator();

	public int compare(HintPoint lhs, HintPoint rhs) {
		return matcher.comparePlaces(lhs.getLocation(), rhs.getLocation());
	}

	public int match(Matcher matcher, HintPoint item) {
		return PlaceComparator.matchPlace(matcher, item.getLocation());
	}

	public IHint transform(HintPoint element) {
		return element;
	}
}
