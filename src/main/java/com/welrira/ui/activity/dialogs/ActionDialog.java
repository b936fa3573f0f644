/*
 * Base for dialogs that fetch a pending RouteAction from the core service's route action handler,
 * keyed by the int each subclass returns from getActionId, and remove that entry when they fetch
 * it.
 */
package com.welrira.ui.activity.dialogs;

import com.welrira.services.routeactions.RouteAction;
import com.welrira.services.routeactions.RouteActionHandler;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.core.BaseActivity;

abstract class ActionDialog extends BaseDialog {

	protected abstract int getActionId();

	/** Removes and returns the pending action stored under this dialog's request index. */
	protected RouteAction getActionListener() {

		final RouteAction routeAction;

		// Casts the host to BaseActivity; when it has no core service, null is returned instead of
		// an action.
		final CoreService contextService = ((BaseActivity) this.getActivity()).getContextService();

		if (contextService != null) {
			RouteActionHandler routeActionHandler = contextService.routeActionHandler;
			int index = this.getActionId();
			// The entry is read before it is removed, so the returned action is the one that was
			// stored under the index.
			routeAction = routeActionHandler.callbacks.get(index);
			routeActionHandler.callbacks.remove(index);
		} else {
			routeAction = null;
		}

		return routeAction;
	}

}
