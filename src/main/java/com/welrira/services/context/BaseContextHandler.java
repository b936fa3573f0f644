/*
 * A ContextHandler base whose package-private constructor and onStop hook limit subclassing to
 * this package.
 */
package com.welrira.services.context;

public abstract class BaseContextHandler implements ContextHandler {
	
	BaseContextHandler() {
	}
	
	abstract void onStop();
}
