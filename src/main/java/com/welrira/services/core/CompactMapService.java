/*
 * Holds a SessionConfig built from a PropertyBag as this store's persisted state. It also keeps
 * mapsById, which looks up the config's speed-limit signs by identifier and is rebuilt after every
 * update.
 */
package com.welrira.services.core;

import android.util.SparseArray;

import com.welrira.datamodel.maps.compact.LimitList;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.SessionConfig;
import com.welrira.net.protocol.errors.ResourceManifestResponse;

import java.util.Iterator;

public final class CompactMapService extends RouteStore {

	public SparseArray<LimitSign> mapsById;
	public final SessionConfig storage;

	public CompactMapService(final StoreListener listener, final PropertyBag storage) {
		super(listener);
		this.mapsById = new SparseArray();
		this.storage = new SessionConfig(storage);
	}

	@Override
	protected final PropertyBag.PropertyBagProvider currentState() {
		return this.storage;
	}

	public final void update(final ResourceManifestResponse next) {
		SessionConfig nextStorage = this.storage;
		nextStorage.applyUpdate(next);
		final SparseArray<LimitSign> mapping = this.mapsById;
		final LimitList response = nextStorage.getSpeedLimit();
		// The map is cleared before it is refilled, so signs missing from the new list drop out,
		// and a duplicate identifier keeps the last sign seen.
		mapping.clear();
		final Iterator it = response.iterator();
		while (it.hasNext()) {
			final LimitSign limitSign = (LimitSign) it.next();
			mapping.put(limitSign.identifier, limitSign);
		}
		// Listeners are notified only after both the stored config and the lookup reflect the
		// response.
		this.notifyChanged();
	}
}
