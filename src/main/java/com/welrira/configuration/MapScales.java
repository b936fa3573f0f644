/*
 * Sixteen scale steps in ascending order, from 0.1 to 5000.
 */
package com.welrira.configuration;

public interface MapScales {

	float [] scaleValues = {0.1f, 0.2f, 0.5f, 1, 2, 3, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000};
}
