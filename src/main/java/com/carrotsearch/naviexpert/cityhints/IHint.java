package com.carrotsearch.naviexpert.cityhints;

/**
 * A search hint: a dictionary entry or a hint point.
 */
public interface IHint {
	String getName();

	/**
	 * The hint point behind this hint, or null for dictionary entries.
	 */
	HintPoint getHintPoint();
}
