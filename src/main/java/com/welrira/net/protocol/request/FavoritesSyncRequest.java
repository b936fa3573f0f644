package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.net.protocol.objects.ImageRef;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.StoredDeclarationList;

public final class FavoritesSyncRequest extends Packet {

	/**
	 * Each hash and payload pair travels under matching keys; any may be null. The getters below
	 * read the same keys back.
	 */
	public FavoritesSyncRequest(
			ImageRef favoritesHash,
			FavoriteLocationList favorites, 
			ImageRef routeHistoryHash,
			RouteDestinations routeHistory,
			ImageRef storedDeclarationDataListHash,
			StoredDeclarationList storedDeclarationDataList,
			ImageRef settingsHash,
			FeatureSettings settings) {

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
	
	/**
	 * Null when no hash bag was sent.
	 */
	public final ImageRef getFavoritesHash() {
		final PropertyBag bag = this.getRootRecord().getBag("favorites.hash");
		return bag != null ? new ImageRef(bag) : null;  
	}
	
	/**
	 * Null when favorites were not sent.
	 */
	public final FavoriteLocationList getFavorites() {
		return FavoriteLocationList.fromStorage(this.getRootRecord().getBag("favorites"));
	}
	
	public final ImageRef getRouteHistoryHash() {
		final PropertyBag bag = this.getRootRecord().getBag("route.history.hash");
		return bag != null ? new ImageRef(bag) : null;  
	}
	
	public final RouteDestinations getRouteHistory() {
		final PropertyBag bag = this.getRootRecord().getBag("route.history");
		return bag != null ? new RouteDestinations(bag) : null;  
	}	
	
	public final ImageRef getStoredDeclarationDataListHash() {
		final PropertyBag bag = this.getRootRecord().getBag("stored.declaration.data.list.hash");
		return bag != null ? new ImageRef(bag) : null;
	}
	
	public final StoredDeclarationList getStoredDeclarationDataList() {
		final PropertyBag bag = this.getRootRecord().getBag("stored.declaration.data.list");
		return bag != null ? new StoredDeclarationList(bag) : null;
	}	
}
