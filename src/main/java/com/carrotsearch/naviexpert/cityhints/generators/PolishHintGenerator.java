package com.carrotsearch.naviexpert.cityhints.generators;

import com.carrotsearch.naviexpert.cityhints.HintsContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the typed text and the spellings that put Polish diacritics on its plain letters
 * (a - \u0105, c - \u0107, ...), as users often type without them. Only spellings that are
 * prefixes of some dictionary entry are followed, letter by letter.
 */
public final class PolishHintGenerator implements HintGenerator {

	private static final String PLAIN = "acelnoszz";
	private static final String DIACRITIC = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a";

	/**
	 * Upper bound of the spellings followed at once.
	 */
	private static final int MAX_VARIANTS = 32;

	@Override
	public Iterable<String> generate(String text, HintsContainer dictionary) {
		final List<String> result = new ArrayList<String>();
		result.add(text);

		List<String> prefixes = new ArrayList<String>();
		prefixes.add("");
		boolean changed = false;
		for (int i = 0; i < text.length() && !prefixes.isEmpty(); i++) {
			final char c = text.charAt(i);
			final List<String> next = new ArrayList<String>();
			for (String prefix : prefixes) {
				addIfPrefix(next, prefix + c, dictionary);
				for (int k = PLAIN.indexOf(c); k >= 0; k = PLAIN.indexOf(c, k + 1)) {
					changed |= addIfPrefix(next, prefix + DIACRITIC.charAt(k), dictionary);
				}
			}
			prefixes = next.size() > MAX_VARIANTS ? next.subList(0, MAX_VARIANTS) : next;
		}

		if (changed) {
			for (String variant : prefixes) {
				if (!variant.equals(text)) {
					result.add(variant);
				}
			}
		}
		return result;
	}

	private static boolean addIfPrefix(List<String> list, String candidate, HintsContainer dictionary) {
		if (dictionary.containsPrefix(candidate)) {
			list.add(candidate);
			return true;
		}
		return false;
	}
}
