package com.carrotsearch.naviexpert.cityhints;

import com.carrotsearch.naviexpert.cityhints.generators.HintGenerator;
import com.pellevio.util.PatternMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import morfologik.fsa.CFSA2;

/**
 * Provides search hints from a hint dictionary and hint points.
 */
public final class Hints implements HintsContainer  {

	private final static int HINT_POINTS_LIMIT = 20;

	private final CFSA2 hints;

	private int maxMatches;

	private Iterable<HintPoint> hintPoints;

	private int [] rootArcs;

	public Hints(CFSA2 hints, int maxMatches) {
		this.hints = hints;
		this.maxMatches = maxMatches;
		this.hintPoints = Collections.emptyList();

		if (hints != null) {
			// Collect all root arcs into a separate array.
			int [] tmp = new int [256];
			int n = 0;
			int arc = hints.getFirstArc(hints.getRootNode());
			while (arc != 0) {
				tmp[n++] = arc;
				arc = hints.getNextArc(arc);
			}
			rootArcs = new int [n];
			System.arraycopy(tmp, 0, rootArcs, 0, n);
		}
	}

	/**
	 * Setup hint points.
	 */
	public final void setHintPoints(Iterable<HintPoint> hintPoints) {
		this.hintPoints = hintPoints;
	}

	/**
	 * Return a collection of {@link IHint} objects matching the given hint <code>text</code>, optionally
	 * including the matching hint points or additional dictionary results.
	 */
	public final Collection<IHint> getHints(String text, boolean includeHintPoints, boolean includeAdditionalEntries,
			HintGenerator hintGenerator) {
		Collection<IHint> h;
		if (isInvalid(text)) {
			// Empty or digit-leading text yields every hint point with no limit, or nothing.
			h = includeHintPoints ? convert(this.hintPoints) : Collections.<IHint>emptyList();
		} else {
			h = new ArrayList<IHint>();
			if (includeHintPoints) {
				h.addAll(getPointsMatching(new PatternMatcher(text), HINT_POINTS_LIMIT));
			}
			if (includeAdditionalEntries) {
				List<HintEntry> all = new ArrayList<HintEntry>();
				boolean newDifferent = false;
				for (String altHint : hintGenerator.generate(text, this)) {
					Collection<HintEntry> entries = getHints(altHint);
					// A sort is needed only when a later generated hint adds entries after earlier
					// ones. A single non-empty batch keeps its original order.
					newDifferent |= (!entries.isEmpty() && !all.isEmpty()); 
					all.addAll(entries);
				}
				if (newDifferent) {
					Collections.sort(all);
				}
				h.addAll(all);
			}
		}
		return h;
	}

	/**
	 * Check whether this hints object contains a {@link HintEntry} with the given prefix.
	 */
	public final boolean containsPrefix(String text) {
		boolean contained = false;
		if (text != null && text.length() != 0 && hints != null) {		
			final byte [] utf8 = UTF8Utils.getUTF8(text);
			
			// Root arcs are tried from last to first, and the search stops at the first arc under
			// which the prefix exists.
			for (int i = rootArcs.length; --i >= 0;) {
				if (descend(rootArcs[i], utf8) != 0) {
					contained = true;
					break;
				}
			}
		}
		return contained;
	}

	private Collection<HintEntry> getHints(String text) {
		List<HintEntry> matches;
		if (hints == null || isInvalid(text)) {
			matches = Collections.emptyList();
		} else {
			// Sized to maxMatches; slots that stay null are dropped when the result list is built.
			final HintEntry [] entries = new HintEntry [this.maxMatches];
			final byte [] utf8 = UTF8Utils.getUTF8(text);

			/*
			 * Initial buffer for the extension of the last label's fragment.
			 */
			byte [] buffer = new byte [utf8.length + 20];

			int n = 0;
			for (int i = rootArcs.length; --i >= 0;) {
				n = collectMatches(entries, n, rootArcs[i], utf8, buffer);

				/*
				 * If the number of matches reached the limit, check if it contains an exact match. If it does,
				 * don't do anything, simply return unmodified list of entries. If it doesn't, check if hints
				 * dictionary contains an exact match. If so, replace the last element in the array with an
				 * (additional) exact match and return.
				 */
				if (n == entries.length) {
					if (perfectMatchIndex(entries, n, utf8) < 0) {
						// The remaining root arcs continue from the current i and are searched
						// only for an exact match. It replaces the last collected entry.
						for (; --i >= 0;) {
							if (hasExactSequence(rootArcs[i], utf8)) {
								entries[n - 1] = new HintEntry(text, getRank(rootArcs[i]));
								break;
							}
						}
					}
					break;
				}
			}

			matches = new ArrayList<HintEntry>();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] != null) {
					matches.add(entries[i]);
				}
			}

			/*
			 * Check if we have an exact match so that it is displayed at the top of the list of matches.
			 */
			final int perfectIndex = perfectMatchIndex(entries, n, utf8);
			if (perfectIndex >= 0) {
				HintEntry perfect = matches.get(perfectIndex);
				matches.remove(perfectIndex);
				matches.add(0, perfect);
			}
		}
		return matches;
	}

	private boolean isInvalid(String text) {
		// Text starting with a digit is rejected, because root arc labels are digit-encoded ranks.
		return text == null || text.length() == 0 || (text.charAt(0) >= '0' && text.charAt(0) <= '9');
	}

	private List<IHint> getPointsMatching(final PatternMatcher pattern, final int maxPoints) {
		final java.util.List<IHint> matchingPoints = 
			(new HintPointMatcher()).matchAll(hintPoints, pattern);
		// subList is a view of the matched list and is capped at maxPoints.
		return matchingPoints.subList(0, Math.min(matchingPoints.size(), maxPoints));
	}

	private int getRank(int arc) {
		return HintEntry.decodeRank(hints.getArcLabel(arc));
	}

	private int perfectMatchIndex(HintEntry [] entries, int n, byte [] utf8) {
		int perfectIndex = -1;
		for (int i = 0; i < n; i++) {
			if (arrayEquals(entries[i].buffer, entries[i].length, utf8, utf8.length)) {
				perfectIndex = i;
				break;
			}
		}
		return perfectIndex;
	}

	private static boolean arrayEquals(byte [] a1, int n1, byte [] a2, int n2) {
		if (n1 != n2) {
			return false;
		}

		for (int i = 0; i < n1; i++) {
			if (a1[i] != a2[i]) {
				return false;
			}
		}
		return true;
	}

	private boolean hasExactSequence(int arc, byte [] utf8) {
		int node = descend(arc, utf8);
		// The path must exist and end on a final arc; a plain prefix is not enough.
		return node != 0 && hints.isArcFinal(node);
	}

	/**
	 * Descend down the FSA from the end node of <code>startArc</code> by following the given byte sequence.
	 * 
	 * @return Returns the arc corresponding to the last byte in <code>sequence</code>.
	 * 
	 * Returns 0 if no such sequence exists or if a terminal arc is reached before the end of
	 * <code>sequence</code>.
	 */
	private int descend(int startArc, byte [] sequence) {
		int lastArc = 0;

		int node = hints.getEndNode(startArc);
		for (int idx = 0; idx < sequence.length; idx++) {
			final int arc = hints.getArc(node, sequence[idx]);
			if (arc == 0) {
				return 0;
			}

			if (idx + 1 == sequence.length) {
				lastArc = arc;
				break;
			}

			// A terminal arc has no outgoing node, so the sequence cannot continue past it.
			if (!hints.isArcTerminal(arc)) {
				node = hints.getEndNode(arc);
			} else {
				return 0;
			}
		}

		return lastArc;
	}

	private int collectMatches(HintEntry [] entries, int n, int arc, byte [] utf8, byte [] buffer) {
		int rank;
		rank = getRank(arc);

		arc = descend(arc, utf8);
		if (arc == 0) {
			return n;
		}

		if (hints.isArcFinal(arc)) {
			// The entry shares the utf8 array; it is never written to afterwards.
			entries[n++] = new HintEntry(utf8, utf8.length, rank);
			if (n >= entries.length) {
				return n;
			}
		}

		if (!hints.isArcTerminal(arc)) {
			// The buffer is reused across root arcs, so the prefix is rewritten each time.
			System.arraycopy(utf8, 0, buffer, 0, utf8.length);
			n = recurse(entries, n, rank, arc, buffer, utf8.length);
		}

		return n;
	}

	/**
	 * Collects all sequences reachable from the end node of <code>arc</code>, up to the capacity of
	 * <code>entries</code>.
	 */
	private int recurse(final HintEntry [] entries, int n, final int rank, int arc, byte [] sequence, int sequenceLength) {
		// Grows the buffer in steps of 20 bytes. Callers keep their old reference, which is fine
		// because each level writes only at its own index.
		if (sequence.length == sequenceLength) {
			sequence = Arrays.copyOf(sequence, sequence.length + 20);
		}

		/*
		 * Go through all arcs following sequence's last node and add all sequences to the set.
		 */
		for (arc = hints.getFirstArc(hints.getEndNode(arc)); arc != 0 && n < entries.length; arc = hints
		.getNextArc(arc)) {
			sequence[sequenceLength] = hints.getArcLabel(arc);

			if (hints.isArcFinal(arc)) {
				// The entry gets a copy because the sequence buffer is overwritten by later
				// siblings.
				entries[n++] = new HintEntry(Arrays.copyOf(sequence, sequenceLength + 1), sequenceLength + 1,
						rank);
			}

			// Descends depth first and stops as soon as entries is full.
			if (n < entries.length && !hints.isArcTerminal(arc)) {
				n = recurse(entries, n, rank, arc, sequence, sequenceLength + 1);
			}
		}
		return n;
	}
	

	private static Collection<IHint> convert(Iterable<HintPoint> points) {
		Collection<IHint> list = new ArrayList<IHint>();
		for (HintPoint p : points) {
			list.add(p);
		}
		return list;
	}
}
