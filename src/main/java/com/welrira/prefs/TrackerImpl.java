/*
 * Supplies the password from which BaseCryptoFactory derives its key: the registration secret,
 * while the registration reports itself online.
 */
package com.welrira.prefs;

import android.content.Context;

import com.welrira.services.core.RegistrationStore;

import java.security.GeneralSecurityException;

public final class TrackerImpl extends BaseCryptoFactory {
	private final RegistrationStore registration;

	public TrackerImpl(final RegistrationStore registration, final Context ctx) {
		super(ctx);
		this.registration = registration;
	}

	@Override
	public final String getPassword() throws GeneralSecurityException {
		// With no registration, or while it is offline, key creation fails; wrapInput and
		// wrapOutput turn that failure into IOException.
		if ((registration != null) && (registration.isOnline())) {
			return registration.secret;
		}
		throw new GeneralSecurityException();
	}
}
