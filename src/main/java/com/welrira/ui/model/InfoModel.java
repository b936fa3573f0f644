/*
 * Observer base for UI models: listeners register once and are called in registration order
 * whenever a subclass calls notifyObservers.
 */
package com.welrira.ui.model;

import com.welrira.ui.event.ModelListener;

import java.util.Enumeration;
import java.util.Vector;

public abstract class InfoModel {

	public final Vector<ModelListener> observers = new Vector<ModelListener>();  
	
	public final void addObserver(ModelListener observer) {
		// Null observers are rejected and duplicates ignored, so each listener is notified once
		// per change.
		if (observer == null) throw new NullPointerException();
		if (!this.observers.contains(observer))
			this.observers.addElement(observer);
	}
	
	protected void notifyObservers() {
		for (Enumeration<ModelListener> e = this.observers.elements(); e.hasMoreElements();)
			e.nextElement().onModelChanged(this);
	}

}
