/*
 * Three exclusive cases for a haze's placement relative to the view.
 */
package com.welrira.opengl;

/**
 * Where a haze stands: at a valid position in view, without a valid position, or live but out of
 * view.
 */
public enum HazeState {
	VALID_POSITION, INVALID_POSITION, LIVE_NOT_IN_VIEW
}
