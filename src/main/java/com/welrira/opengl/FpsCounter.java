package com.welrira.opengl;

@SuppressWarnings("javadoc")
final class FpsCounter {

	long startTime;
	long lastTime;
	int frames;
	int fps;
	volatile float frameRate;
	int frameInterval;
	/**
	 * Fixed history of 256 samples.
	 */
	final int[] history = new int[256];
	/**
	 * Sum of the frame times in history and the slot the next one goes to.
	 */
	long totalTime;
	int cursor;

	final void setFrameRate(float frameRate) {
		// Converts to a whole number of milliseconds, for example 60 fps gives 16. A frame rate of
		// 0 yields Integer.MAX_VALUE through float division.
		frameInterval = (int)(1000 / frameRate);
	}

}
