/*
 * A RegistrationStore that supplies its own primary and backup file names, so its data is kept
 * apart from other stores.
 */
package com.welrira.services.context;

import android.content.Context;

import com.welrira.services.core.RegistrationStore;

public final class SsoConfigStore extends RegistrationStore {

	public SsoConfigStore(Context context) {
		super(context);
	}

	@Override
	protected final String getPrimaryFileName() {
		return "nx.reginfo.sso";
	}

	@Override
	protected final String getBackupFileName() {
		return "nx.reginfo.sso.bak";
	}
}
