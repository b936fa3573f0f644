package com.carrotsearch.naviexpert.cityhints.generators;

import com.carrotsearch.naviexpert.cityhints.HintsContainer;

/**
 * Generates the spellings of a typed hint text to be looked up in the dictionary.
 */
public interface HintGenerator {
	Iterable<String> generate(String text, HintsContainer dictionary);
}
