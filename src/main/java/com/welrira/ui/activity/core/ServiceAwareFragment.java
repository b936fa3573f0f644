/*
 * Fragment base with an empty hook that subclasses override to receive the core service.
 */
package com.welrira.ui.activity.core;

import android.support.v4.app.Fragment;

import com.welrira.services.core.CoreService;

abstract public class ServiceAwareFragment extends Fragment {
	public void onServiceAvailable(CoreService service) {
	}
}
