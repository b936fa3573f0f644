/*
 * Something that reports its width and height as floats and also listens for configuration
 * changes.
 */
package com.welrira.ui.measure;

import com.welrira.configchange.ConfigurationListener;

public interface Measurable extends ConfigurationListener {

	float getWidth();
	
	float getHeight();
	
}
