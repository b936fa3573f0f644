/*
 * Packet of type 65554 that carries four data sets, each paired with a content hash: favorites,
 * route history, stored declarations and settings. The full constructor nests each argument as a
 * bag under its own key. Each getter reads its key back and rebuilds the typed object, returning
 * null when the bag is absent.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.StoredDeclarationList;

public final class FavoritesSyncRequest extends Packet {

	public FavoritesSyncRequest(
			ContentHash favoritesHash,
			FavoriteLocationList favorites, 
			ContentHash routeHistoryHash,
			RouteDestinations routeHistory,
			ContentHash storedDeclarationDataListHash,
			StoredDeclarationList storedDeclarationDataList,
			ContentHash settingsHash,
			FeatureSettings settings) {

		// Sets the message type first; the root record is filled only after that.
		this();
		
		PropertyBag bag = this.getRootRecord();
		bag.putBag("favorites.hash", favoritesHash);
		bag.putBag("favorites", favorites);
		bag.putBag("route.history.hash", routeHistoryHash);
		bag.putBag("route.history", routeHistory);
		bag.putBag("stored.declaration.data.list.hash", storedDeclarationDataListHash);
		bag.putBag("stored.declaration.data.list", storedDeclarationDataList);
		bag.putBag("settings.hash", settingsHash);
		bag.putBag("settings", settings);
	}
	
	public FavoritesSyncRequest() {
		super(65554);
	}
	
	public final ContentHash getFavoritesHash() {
		// The hash is wrapped in a ContentHash only when the bag exists, so a missing key gives
		// null.
		final PropertyBag bag = this.getRootRecord().getBag("favorites.hash");
		return bag != null ? new ContentHash(bag) : null;  
	}
	
	public final FavoriteLocationList getFavorites() {
		// FavoriteLocationList.fromStorage returns null for a missing bag, which matches the other
		// getters.
		return FavoriteLocationList.fromStorage(this.getRootRecord().getBag("favorites"));
	}
	
	public final ContentHash getRouteHistoryHash() {
		final PropertyBag bag = this.getRootRecord().getBag("route.history.hash");
		return bag != null ? new ContentHash(bag) : null;  
	}
	
	public final RouteDestinations getRouteHistory() {
		final PropertyBag bag = this.getRootRecord().getBag("route.history");
		return bag != null ? new RouteDestinations(bag) : null;  
	}	
	
	public final ContentHash getStoredDeclarationDataListHash() {
		final PropertyBag bag = this.getRootRecord().getBag("stored.declaration.data.list.hash");
		return bag != null ? new ContentHash(bag) : null;
	}
	
	public final StoredDeclarationList getStoredDeclarationDataList() {
		final PropertyBag bag = this.getRootRecord().getBag("stored.declaration.data.list");
		return bag != null ? new StoredDeclarationList(bag) : null;
	}	
}
