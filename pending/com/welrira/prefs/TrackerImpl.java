package com.welrira.prefs;

import android.content.Context;

import com.welrira.services.core.Registration;

import java.security.GeneralSecurityException;

public final class TrackerImpl extends BaseCryptoFactory {
	private final Registration registration;

	public TrackerImpl(final Registration registration, final Context ctx) {
		super(ctx);
		this.registration = registration;
	}

	@Override
	public final String getPassword() throws GeneralSecurityException {
		if ((registration != null) && (registration.isOnline())) {
			return registration.secret;
		}
		throw new GeneralSecurityException();
	}
}
