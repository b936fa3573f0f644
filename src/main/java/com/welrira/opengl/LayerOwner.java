package com.welrira.opengl;

/**
 * GPU data that is uploaded for a program when attached, drawn with it, and freed when detached.
 */
interface LayerOwner {
	void attach(Program program);

	void draw();

	void detach();
}
