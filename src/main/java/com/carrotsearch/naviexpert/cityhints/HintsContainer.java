package com.carrotsearch.naviexpert.cityhints;

/**
 * A hint dictionary that can be asked whether any entry starts with a given text.
 */
public interface HintsContainer {
	boolean containsPrefix(String text);
}
