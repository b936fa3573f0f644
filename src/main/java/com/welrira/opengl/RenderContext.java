/*
 * Every program field is null until initialize runs. Each call builds six new program objects and
 * replaces the previous ones, so code still holding old references keeps the old objects.
 */
package com.welrira.opengl;

/**
 * The GL programs shared by everything a renderer draws. They are made by initialize, on the GL
 * thread, each time a new surface is created.
 */
public final class RenderContext {

	public AlphaProgram alphaProgram;
	public OffsetShaderProgram offsetShaderProgram;
	public BillboardProgram billboardProgram;
	/**
	 * The program route geometry is uploaded for.
	 */
	RouteShaderProgram resources;
	HazeProgram hazeProgram;
	RotatedTextureProgram rotatedTextureProgram;

	public void initialize() {
		this.alphaProgram = new AlphaProgram();
		this.offsetShaderProgram = new OffsetShaderProgram();
		this.billboardProgram = new BillboardProgram();
		this.resources = new RouteShaderProgram();
		this.hazeProgram = new HazeProgram();
		this.rotatedTextureProgram = new RotatedTextureProgram();
	}
}
