/*
 * Defers a storage initialisation: the constructor captures a SettingsManager, a ManagerBinding
 * and a state provider, and run() passes the binding and the state, along with the manager's
 * context, to the manager's storage factory.
 */
package com.welrira.services.core;

import com.welrira.model.storage.PropertyBag;

final class BindingTask implements Runnable {
	private final SettingsManager manager;
	private final ManagerBinding binding;
	private final PropertyBag.PropertyBagProvider state;

	@Override
	public final void run() {
		final SettingsManager settingsManager = this.manager;
		final ManagerBinding binding = this.binding;
		final PropertyBag.PropertyBagProvider state = this.state;
		settingsManager.storageFactory.initStorage(settingsManager.context, binding, state);
	}

	BindingTask(final SettingsManager manager, final ManagerBinding binding, final PropertyBag.PropertyBagProvider state) {
		this.manager = manager;
		this.binding = binding;
		this.state = state;
	}
}
