/*
 * Handles a pick in the stored routes dialog. The clicked index is looked up in the same adapter
 * that fills the list, and the route's declaration and UUID are passed to TripPlannerActivity with
 * the edit action.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.welrira.services.map.RouteRepresentation;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;

/**
 * Opens the chosen stored route in edit mode in the trip planner.
 */
final class StoredRouteEditListener implements DialogInterface.OnClickListener {
   final SettingsDebugActivity activity;
   final ArrayAdapter adapter;

   StoredRouteEditListener(SettingsDebugActivity activity, ArrayAdapter adapter) {
      this.activity = activity;
      this.adapter = adapter;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // which must be a valid position in this adapter.
      RouteRepresentation item = (RouteRepresentation) this.adapter.getItem(which);
      TripPlannerActivity.start(this.activity, item.getDeclaration(), "action.edit.route", item.getUuid());
   }
}
