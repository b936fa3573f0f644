/*
 * InfoModel base adding a model-type enum and a no-argument package callback.
 */
package com.welrira.ui.model;

public abstract class AbstractInfoModel extends InfoModel {
	
	public static enum ModelType {
		WARNING,
		AVERAGE_SPEED_CHECK,
		ALERT
	}
		
	interface Callback {
		void run();
	}
	
}
