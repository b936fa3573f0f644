/*
 * Adapter for the debug list of stored routes. Each row comes from ArrayAdapter's own inflation in
 * getDropDownView, and then every field is overwritten from the RouteRepresentation. The title
 * comes from describeRoute with the user's saved locations, the subtitle from the name and last
 * touched time, and the icon from the route kind.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.map.RouteRepresentation;

import java.util.Date;
import java.util.List;

/**
 * Row for one stored route: a webtrip marker, the route description, name and date, and an icon
 * for the route kind.
 */
final class StoredRouteAdapter extends ArrayAdapter<RouteRepresentation> {
   final SettingsDebugActivity activity;

   StoredRouteAdapter(SettingsDebugActivity activity, Context context, List list) {
      // The row layout also serves as the drop-down layout, and route_item_title is the field
      // ArrayAdapter fills with the item's toString.
      super(context, R.layout.stored_route_view, R.id.route_item_title, list);
      this.activity = activity;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup group) {
      RouteRepresentation item = getItem(position);
      View view;
      if (item == null) {
         view = null;
      } else {
         // Reuses convertView when one is given; the default toString text in the title is
         // replaced just below.
         view = getDropDownView(position, convertView, group);
         String name = item.getName();
         // 0 is VISIBLE and 4 is INVISIBLE, so the row keeps its layout space either way.
         view.findViewById(R.id.route_webtrip).setVisibility(item.isWebTrip() ? 0 : 4);
         ((TextView) view.findViewById(R.id.route_item_title))
               .setText(SettingsDebugActivity.describeRoute(this.activity, item.getDeclaration(), this.activity.getContextService().settingsManager.userLocations));
         // A null name adds nothing, so the date then stands alone.
         StringBuilder builder = new StringBuilder().append(name == null ? "" : name + "; ");
         Date date = item.getLastTouched();
         // Example: name "Home" with no date gives "Home; ", while a null name with no date leaves
         // the subtitle empty.
         if (date != null) {
            builder.append(DateFormat.format("dd-MM-yyyy HH:mm:ss", date));
         }
         ((TextView) view.findViewById(R.id.route_item_subtitle)).setText(builder.toString());
         int icon;
         // The kind is read from the route's declaration, the same object passed to describeRoute.
         switch (item.getDeclaration().kind) {
            case 1:
               icon = R.drawable.route_car;
               break;
            case 2:
               icon = R.drawable.route_pedestrian;
               break;
            case 3:
               icon = R.drawable.route_public_transport;
               break;
            case 4:
               icon = R.drawable.route_bike;
               break;
            // Kind 1 and any unknown kind both use the car icon.
            default:
               icon = R.drawable.route_car;
               break;
         }
         // The icon is set as the view's background, not as an image source.
         view.findViewById(R.id.route_item_kind).setBackgroundResource(icon);
      }
      return view;
   }
}
