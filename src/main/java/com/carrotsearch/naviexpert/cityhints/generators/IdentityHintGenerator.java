package com.carrotsearch.naviexpert.cityhints.generators;

import com.carrotsearch.naviexpert.cityhints.HintsContainer;

import java.util.Collections;

/**
 * Looks up the typed text only.
 */
public final class IdentityHintGenerator implements HintGenerator {

	@Override
	public Iterable<String> generate(String text, HintsContainer dictionary) {
		return Collections.singletonList(text);
	}
}
