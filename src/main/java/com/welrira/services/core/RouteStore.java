/*
 * Base for stores that report every change to one listener, passing the store itself and the state
 * that currentState returns.
 */
package com.welrira.services.core;

import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public abstract class RouteStore {
   private final StoreListener listener;

   public RouteStore(StoreListener listener) {
      // The listener is required, since notifyChanged calls it unchecked.
      if(listener == null) {
         throw new NullPointerException();
      } else {
         this.listener = listener;
      }
   }

   protected final void notifyChanged() {
      this.listener.onChanged(this, this.currentState());
   }

   protected abstract PropertyBagProvider currentState();

   public interface StoreListener {
      void onChanged(RouteStore store, PropertyBagProvider state);
   }
}
