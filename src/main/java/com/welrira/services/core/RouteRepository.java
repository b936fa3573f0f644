/*
 * Keeps saved routes in a RecentEntryStore over a PropertyBag and tells the StoreListener
 * inherited from RouteStore after each change. Most mutators notify only when the store call
 * reports a change, so calls that alter nothing stay silent; renameRoute and restoreState notify
 * every time. getRoutes and exportRoutes read the same entry array. getRoutes wraps each
 * declaration in a RouteRepresentation, and exportRoutes packs them into a StoredDeclarationList.
 */
package com.welrira.services.core;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.StoredDeclaration;
import com.welrira.net.protocol.objects.StoredDeclarationList;
import com.welrira.services.map.RouteRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class RouteRepository extends RouteStore {
   final RecentEntryStore store;

   public RouteRepository(StoreListener listener, PropertyBag bag) {
      super(listener);
      this.store = new RecentEntryStore(bag);
   }

   @Override
   public final PropertyBagProvider currentState() {
      return this.store;
   }

   public final List<RouteRepresentation> getRoutes() {
      StoredDeclaration[] declarations = this.store.getEntries();
      List<RouteRepresentation> result = new ArrayList<RouteRepresentation>(declarations.length);
      for (StoredDeclaration declaration : declarations) {
         result.add(new RouteRepresentation(declaration));
      }
      return result;
   }

   public final UUID createRoute(String description, RouteRequest destination, boolean auto) {
      UUID createdUUID = null;
      // A route needs at least two points; with one or none nothing is stored, no listener call
      // happens and null is returned.
      if (destination.routePoints.items.length > 1) {
         StoredDeclaration storedDeclaration = new StoredDeclaration(description, destination, auto);
         createdUUID = storedDeclaration.uuid;
         this.store.addEntry(storedDeclaration);
         this.notifyChanged();
      }
      return createdUUID;
   }

   public final void updateRoute(UUID uuid, RouteRequest destination, boolean avoidLocked) {
      if(this.store.updateEntry(uuid, destination, avoidLocked)) {
         this.notifyChanged();
      }
   }

   public final void removeRoute(UUID uuid) {
      // Goes through touchEntry rather than removeEntry; the listener hears of it only if
      // touchEntry returns true.
      if (this.store.touchEntry(uuid)) {
         this.notifyChanged();
      }
   }

   public final void deleteRoute(UUID uuid) {
      if(this.store.removeEntry(uuid)) {
         this.notifyChanged();
      }
   }

   public final void clearRoutes() {
      if(this.store.clearAll()) {
         this.notifyChanged();
      }
   }

   public final void renameRoute(UUID uuid, String description) {
      // The result of renameEntry is not consulted, so the listener is always called.
      this.store.renameEntry(uuid, description);
      this.notifyChanged();
   }

   public final synchronized StoredDeclarationList exportRoutes() {
      return new StoredDeclarationList(this.store.getEntries());
   }

   public final void restoreState(ContentHash hash, StoredDeclarationList declarations) {
      // The hash is set before the entries are replaced, so the notified state carries both.
      this.store.setHash(hash);
      this.store.replaceAll(declarations);
      this.notifyChanged();
   }
}
