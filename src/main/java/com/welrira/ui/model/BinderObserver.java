/*
 * Callback through which a ModelBinder reports to its supervisor that it has changed.
 */
package com.welrira.ui.model;

public interface BinderObserver {
	void onBinderChanged(ModelBinder<?> binder);
}
