/*
 * Declares one mapping from an int index to another int index.
 */
package com.welrira.ui.controller;

public interface IndexMapper {

	public int mapIndex(int index);

}
