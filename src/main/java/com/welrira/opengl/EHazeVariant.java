/*
 * Four corners, listed clockwise from bottom left.
 */
package com.welrira.opengl;

public enum EHazeVariant {
	BOTTOM_LEFT, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT;
}
