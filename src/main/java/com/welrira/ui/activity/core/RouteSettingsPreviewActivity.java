/*
 * Lets the user confirm route settings for a destination before routing starts. createIntent and
 * createIntentWithRouteType pack the dialog title, route types, destination and multi-route
 * settings into an intent. onCreate shows a RouteSettingsCountdownDialog from them, and the
 * dialog's forward or cancel callback sets the result and finishes. The caller then passes the
 * result intent to handleResult, which applies the settings to the map through applyRouteSettings.
 */
package com.welrira.ui.activity.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.ui.activity.menus.dialogs.RouteSettingsCountdownDialog;
import com.welrira.ui.activity.menus.settings.preference.RouteSettingsPreferenceActivity;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;

public class RouteSettingsPreviewActivity extends BaseActivity implements RouteSettingsCountdownDialog.CountdownListener {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A restored instance skips this, since the fragment manager brings back the dialog it
      // already showed.
      if(savedInstanceState == null) {
         Intent intent = this.getIntent();
         RouteSettingsCountdownDialog dialog = RouteSettingsCountdownDialog.newInstance(RouteTypes.fromStorage(DataChunkParcelable.readFromIntent(intent, "param.route_types")), (MultiRouteSettings)this.getIntent().getParcelableExtra("param.multi_route_settings"), intent.getStringExtra("param.dialog_title"));
         dialog.show(this.getSupportFragmentManager(), "dialog");
      }

   }

   public void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
      // Only requestCode 1793 with RESULT_OK (-1) forwards the settings; every other result just
      // finishes.
      if(requestCode == 1793 && resultCode == -1) {
         this.onRouteSettingsForward(RouteSettingsPreferenceActivity.getResult(data));
      }

      this.finish();
   }

   private static Intent buildIntent(Context context, FavoriteLocation destination, RouteTypes routeTypes, MultiRouteSettings settings) {
      // The title is the waypoint_to string, a colon and the destination text; route types and
      // destination travel as DataChunkParcelable, the settings as a Parcelable.
      return (new Intent(context, RouteSettingsPreviewActivity.class)).putExtra("param.dialog_title", context.getString(R.string.waypoint_to) + ": " + destination.getText()).putExtra("param.route_types", DataChunkParcelable.fromBuilder(routeTypes)).putExtra("param.destination", DataChunkParcelable.fromBuilder(destination)).putExtra("param.multi_route_settings", settings);
   }

   public static Intent createIntent(CoreService coreService, FavoriteLocation destination) {
      return buildIntent(coreService, destination, coreService.navigationService.settings.remoteData.storage.getRouteTypes(), new MultiRouteSettings(coreService));
   }

   public static Intent createIntentWithRouteType(CoreService coreService, FavoriteLocation destination, int routeType) {
      RouteTypes routeTypes = coreService.navigationService.settings.remoteData.storage.getRouteTypes();
      MultiRouteSettings settings = new MultiRouteSettings(coreService);
      // The route type is turned into the matching trip type id before the intent is built.
      settings.tripType = settings.findTripTypeId(routeTypes, routeType);
      return buildIntent(coreService, destination, routeTypes, settings);
   }

   @Override
   public final void onRouteSettingsForward(MultiRouteSettings settings) {
      // The destination is copied from the launch intent so handleResult can read it under
      // result.destination.
      this.setResult(-1, new Intent().putExtra("result.multi_route_settings", settings).putExtra("result.destination", (DataChunkParcelable)this.getIntent().getParcelableExtra("param.destination")));
      this.finish();
   }

   @Override
   public final void onRouteSettingsCancelled() {
      // Cancel reports result code 1794 with no data.
      this.setResult(1794);
      this.finish();
   }

   public static void handleResult(CoreService coreService, Intent intent) {
      applyRouteSettings(coreService, FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(intent, "result.destination")), (MultiRouteSettings)intent.getParcelableExtra("result.multi_route_settings"));
   }

   public static void applyRouteSettings(CoreService coreService, FavoriteLocation destination, MultiRouteSettings settings) {
      // The current route is reset first; then the destination is recorded as recent, and the new
      // request, built from the stored route types, is set.
      coreService.mapManager.resetRoute();
      coreService.addRecent(destination);
      RouteRequest request = settings.buildRouteRequestForType(destination.location, coreService.navigationService.settings.remoteData.storage.getRouteTypes());
      ClientEventLogger.getInstance().log(LogCategory.SMART_POINTS, "DeclarationChanged", "%s, handleResult", RouteSettingsPreviewActivity.class.getSimpleName());
      coreService.mapManager.setRoute(request);
   }
}
