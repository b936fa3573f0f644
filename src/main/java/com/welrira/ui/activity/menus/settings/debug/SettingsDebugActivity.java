/*
 * Serves a debug menu of test actions: a filterable list where each row runs one tool when tapped.
 * The list can only be built once the service binds, because rows read live settings, stores and
 * job executors from the ContextService. Many rows open throw-away dialogs built in code. Others
 * start background jobs through the shared job executor, whose callbacks come back to static
 * helpers here that show results or write dumps. Shared state is small: the list view, a
 * main-thread Handler for toasts, and a cached package group reused by the package viewer.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.pellevio.geom.FPSphericalProjection;
import com.pellevio.io.IOUtil;
import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.audio.AudioQuality;
import com.welrira.prefs.CryptoFactory;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.Position;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.AuxiliaryRequestJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.jobs.GpsAgreementJob;
import com.welrira.jobs.ProtocolResponseJob;
import com.welrira.jobs.VoiceDownloadJob;
import com.welrira.jobs.SharedLocationJob;
import com.welrira.logging.DebugLog;
import com.welrira.model.FavoritesService;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.model.storage.StreamMapReader;
import com.welrira.net.protocol.errors.LandmarkResponse;
import com.welrira.net.protocol.errors.PromptRequest;
import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.net.protocol.objects.AnswerList;
import com.welrira.net.protocol.objects.ChoiceOption;
import com.welrira.net.protocol.objects.DestinationEntry;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.IdLabelType;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.net.protocol.objects.NamedPackageList;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.objects.VoiceList;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.StatusRequest;
import com.welrira.net.protocol.request.GpsAgreementRequest;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.DaylightSensorService;
import com.welrira.services.core.PreferenceStore;
import com.welrira.services.core.SimInfoCollector;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.map.MapManager;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.CTRegulatoryActivity;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.debug.AudioRecordDebugActivity;
import com.welrira.ui.activity.debug.IconsAdapter;
import com.welrira.ui.activity.debug.LocationsActivity;
import com.welrira.ui.activity.dialogs.NotificationDialog;
import com.welrira.ui.activity.dialogs.ParkingPaymentDialog;
import com.welrira.ui.activity.menus.dialogs.RateAppDialog;
import com.welrira.ui.activity.menus.settings.debug.audio.DebugSoundsActivity;
import com.welrira.ui.activity.menus.stats.UBIStatsActivity;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.activity.registration.SSOLoginActivity;
import com.welrira.ui.graphics.icons.IconSet;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.navigator.ParkingPaymentDataFactory;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.PointListItemFactory;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobHost;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.utils.Formatter;
import com.welrira.utils.MarketUtils;
import com.welrira.utils.ProtocolObjectFactory;
import com.welrira.utils.SimpleTextWatcher;
import com.welrira.utils.StringInterner;
import com.welrira.utils.StringUtils;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.FilterableListAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity that hosts the debug list and answers callbacks from the notification, parking payment
 * and rate-app dialogs it opens. Static helpers take the activity as their first argument, so
 * listener and callback classes can reach it through that argument rather than through an
 * enclosing instance.
 */
@SuppressLint({"NewApi"})
public class SettingsDebugActivity extends BaseActivity implements NotificationDialog.NotificationListener, ParkingPaymentDialog.ParkingPaymentListener, RateAppDialog.RateAppListener {
   // Fixed centre for all random test points; randomLocation moves away from it by a random
   // bearing and distance.
   private static final GeoLocation defaultLocation = new FixedPointLocation(52.069167D, 19.480556D);
   // Assigned in onCreate and given its adapter in populateList; the search box filters it through
   // setFilterText.
   ListView listView;
   // Created when the activity is constructed, so it posts to that thread's looper; postToast uses
   // it to show toasts from job callbacks.
   final Handler handler = new Handler();
   // Starts null; when it is set, showAdWordsPackages shows it directly instead of sending a new
   // AuxiliaryRequestJob.
   ProviderGroup pendingInfo = null;

   // Joins a route into one readable line, with "; " between parts. With a user-location index and
   // waypoints A and B, the result is "<current GPS text>; A; B". With no index and the same
   // waypoints, it is "A; B".
   static String describeRoute(Context context, RouteRequest request, FavoritesService favorites) {
      StringBuilder builder = new StringBuilder();
      // A non-null userLocationIndex only adds the current-position label at the front; where that
      // position sits in the route is not used here.
      if (request.userLocationIndex != null) {
         builder.append(context.getString(R.string.current_gps_position));
      }
      for (Iterator iterator = request.routePoints.iterator(); iterator.hasNext();) {
         Waypoint waypoint = (Waypoint) iterator.next();
         // A separator goes in only when something is already in the builder, so the first part
         // never gets a leading "; ".
         if (builder.length() > 0) {
            builder.append("; ");
         }
         // Each waypoint is turned into a favorite entry through getOrCreate so its display text
         // can be used; an empty routePoints list adds nothing.
         builder.append(favorites.getOrCreate(waypoint).getText());
      }
      return builder.toString();
   }

   // Shows the three prompt texts of a status reply in a simple dialog with a single OK button.
   static void showTrialMessages(SettingsDebugActivity activity, PromptRequest response) {
      LinearLayout layout = new LinearLayout(activity);
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setOrientation(1);
      TextView view = new TextView(activity);
      // A null reply or a reply without a prompt shows "Null response" rather than failing;
      // otherwise the three fields go into one HTML string, split by line breaks.
      view.setText(Formatter.fromHtml(response != null && response.getPrompt() != null
            ? String.format("HTML: %s <br/> Notification: %s <br/> Vague: %s", response.getPrompt().htmlMsg, response.getPrompt().notifyMsg, response.getPrompt().vagueMsg)
            : "Null response"));
      layout.setPadding(40, 10, 40, 10);
      layout.addView(view);
      // DismissOkListener gets the activity so the OK button can act on it.
      new AlertDialogBuilder(activity).setTitle("Trial messages").setView(layout)
            .setPositiveButton(R.string.ok, new DismissOkListener(activity)).create().show();
   }

   // Requests sound data for every voice at once, one job per voice, all writing into a shared
   // insertion-ordered map. The dump is written by the callback of the last reply to arrive.
   static void dumpVoiceSizes(SettingsDebugActivity activity, JobExecutor executor, SamplesResponse response) {
      // The voices payload is cast to VoiceList without checking, so the reply must carry a voice
      // list.
      VoiceList voices = (VoiceList) response.getVoices().obj;
      // One map is shared by every callback started in this loop. A LinkedHashMap keeps entries in
      // the order they are put in, and storeVoiceSizes writes them in that order.
      LinkedHashMap map = new LinkedHashMap<>();
      for (int i = 0; i < voices.voices.length; i++) {
         VoiceInfo voice = voices.voices[i];
         // Each callback gets the shared map, its voice, its index and the full list. With an
         // empty voices array no job starts, no callback runs and nothing is written.
         executor.executeWithDialog(new VoiceSizeCallback(activity, map, voice, i, voices), new VoiceDownloadJob(voice), activity);
      }
   }

   // Toasts must be shown on the handler's thread, so callers on other threads post a runnable
   // that shows the message there.
   static void postToast(SettingsDebugActivity activity, String message) {
      activity.handler.post(new ToastShowRunnable(activity, message));
   }

   // Builds one list covering every icon store kind. Each kind that has an icon set adds a header
   // and then one row per index from 0 to count-1. Kinds whose iconsFor returns null are skipped
   // entirely.
   static void showIcons(SettingsDebugActivity activity) {
      IconsAdapter adapter = new IconsAdapter(activity, activity.getContextService());
      DrawableFactory drawables = activity.getContextService().drawableFactory;
      for (IconStoreKind kind : IconStoreKind.values()) {
         IconSet icons = drawables.iconsFor(kind);
         if (icons != null) {
            adapter.add(new IconsAdapter.HeaderItem(kind.name()));
            int count = icons.getCount();
            for (int i = 0; i < count; i++) {
               adapter.add(new IconsAdapter.IconItem(kind, i));
            }
         }
      }
      // A plain ListView inside a dialog without buttons; it closes through the usual back or
      // outside-tap handling.
      ListView view = new ListView(activity);
      view.setAdapter(adapter);
      new AlertDialogBuilder(activity).setView(view).show();
   }

   // Entry point for job callbacks that bring back a provider group to be listed.
   static void showPackages(SettingsDebugActivity activity, ProviderGroup group) {
      activity.showInfoList(group);
   }

   // Decodes the file straight from its path into a drawable and shows it alone in a dialog. The
   // OK listener gets the file, so it knows which image was shown.
   static void showImage(SettingsDebugActivity activity, File file) {
      ImageView view = new ImageView(activity);
      view.setImageDrawable(new BitmapDrawable(activity.getResources(), file.getPath()));
      new AlertDialogBuilder(activity).setView(view)
            .setNeutralButton(R.string.ok, new ImageBackOkListener(activity, file)).show();
   }

   // Passes no runnable, so showMessage adds no OK button.
   static void showStatus(SettingsDebugActivity activity, String message) {
      activity.showMessage(message, null);
   }

   // Walks the app's private routes folder and builds a read, decode and re-serialize task for
   // each file, using the user-key decryptor.
   static void runSerializeTest(SettingsDebugActivity activity) {
      // The decryptor opens each stored file as a decrypted input stream; benchmarkFiles passes it
      // to every task.
      UserKeyCryptoFactory decryptor = new UserKeyCryptoFactory(activity, activity.getContextService());
      // listFiles returns null when the folder is missing, and then there is nothing to benchmark.
      File[] files = new File("/data/data/" + activity.getPackageName() + "/files/routes").listFiles();
      if (files == null) {
         return;
      }
      DebugLog.isEnabled();
      // A single-thread pool, handed to benchmarkFiles along with the files.
      ExecutorService service = Executors.newFixedThreadPool(1);
      SystemClock.elapsedRealtime();
      activity.benchmarkFiles(files, decryptor, service);
      DebugLog.isEnabled();
   }

   // Entry point for listeners that need to open the file browser at a given file or folder.
   static void browseFile(SettingsDebugActivity activity, File file) {
      activity.browse(file);
   }

   // Starts browsing at the app's data folder. Its parent is /data/data, which showFileList leaves
   // out, so the list shows no up entry at this level.
   static void listAppFiles(SettingsDebugActivity activity) {
      activity.browse(new File("/data/data/" + activity.getPackageName()));
   }

   // Shows the cached group at once when one is held; otherwise it fetches one with a progress
   // dialog, and PackagesJobListener handles the reply.
   static void showAdWordsPackages(SettingsDebugActivity activity) {
      if (activity.pendingInfo != null) {
         activity.showInfoList(activity.pendingInfo);
      } else {
         PackagesJobListener listener = new PackagesJobListener(activity);
         activity.getContextService().jobExecutor.executeWithDialog(listener, new AuxiliaryRequestJob(), activity);
      }
   }

   // Offers a fixed set of variant names. The first entry is the literal text "null", not a null
   // reference. The listener gets the same array, so it can map the tapped position back to a
   // name.
   static void showVariantChooser(SettingsDebugActivity activity) {
      String[] variants = {"null", "link4", "auto_swiat", "link4_cashback", "pzu_drive_ne"};
      ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, variants);
      new AlertDialogBuilder(activity).setAdapter(adapter, new VariantChoiceListener(activity, variants)).show();
   }

   // Asks for a target path, prefilled with a default under /export, and passes the text field to
   // the OK listener, which reads the path at click time.
   static void showZipDialog(SettingsDebugActivity activity) {
      EditText text = new EditText(activity);
      int padding = (int) activity.getResources().getDimension(R.dimen.navi_padding_big);
      text.setPadding(padding, padding, padding, padding);
      text.setText("/export/paczka.zip");
      // A new ExportState is made for every dialog, with succeeded starting as true. It is an
      // inner class, so it needs the activity instance to create it.
      ExportState state = activity.new ExportState();
      new AlertDialogBuilder(activity).setTitle("Ścieżka zapisu:").setView(text)
            .setPositiveButton("Spakuj i zapisz", new ZipExportOkListener(activity, text, state)).setView(text)
            .create().show();
   }

   // Shows the first configured server name in an editable field, with preset buttons under it.
   // When no names are configured, the field starts with a placeholder word instead.
   static void showServerAddressDialog(SettingsDebugActivity activity) {
      String[] addresses = activity.getContextService().namesProvider.getNames();
      String current = addresses.length > 0 ? addresses[0] : "brak";
      EditText text = new EditText(activity);
      text.setText(current);
      // The preset buttons are stacked in this layout, which sits inside a ScrollView so a longer
      // preset list can scroll under the text field.
      LinearLayout buttons = new LinearLayout(activity);
      buttons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      buttons.setOrientation(1);
      ScrollView scroll = new ScrollView(activity);
      scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      scroll.addView(buttons);
      LinearLayout layout = new LinearLayout(activity);
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setOrientation(1);
      layout.addView(text);
      layout.addView(scroll);
      // One button per preset. All buttons share one listener, which gets the EditText and the
      // clicked view.
      String[] presets = new String[]{"http://beta.server.example/protocol/v3"};
      AddressPresetClickListener presetListener = new AddressPresetClickListener(activity, text);
      for (int i = 0; i < presets.length; i++) {
         Button button = (Button) View.inflate(activity, R.layout.styled_button, null);
         button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         button.setText(presets[i]);
         button.setOnClickListener(presetListener);
         buttons.addView(button);
      }
      // The OK listener reads the EditText when it is pressed, so edits made after a preset tap
      // are the ones that count.
      new AlertDialogBuilder(activity).setTitle("Server address").setMessage("Specify the server address:")
            .setView(layout).setPositiveButton(R.string.ok, new ServerAddressOkListener(activity, text)).create()
            .show();
   }

   // Lists the stored routes read from the settings manager when the dialog opens. Tapping a row
   // goes to StoredRouteEditListener together with the adapter, so the listener can look up the
   // tapped route.
   static void showStoredTrips(SettingsDebugActivity activity) {
      StoredRouteAdapter adapter = new StoredRouteAdapter(activity, activity.getContextService(),
            activity.getContextService().settingsManager.storedRoutes.getRoutes());
      new AlertDialogBuilder(activity).setAdapter(adapter, new StoredRouteEditListener(activity, adapter)).show();
   }

   // Sets up only the views. The items need the ContextService, so the list stays empty until
   // onServiceBound fills it.
   @Override
   public void onCreate(@Nullable Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.debug_activity);
      this.listView = (ListView)this.findViewById(R.id.listView);
      // Row taps go to SettingsItemClickListener, which is given the activity.
      this.listView.setOnItemClickListener(new SettingsItemClickListener(this));
      // Text filtering must be turned on for setFilterText to narrow the list.
      this.listView.setTextFilterEnabled(true);
      ((EditText)this.findViewById(R.id.editText)).addTextChangedListener(new SimpleTextWatcher() {
         @Override
         public final void afterTextChanged(Editable editable) {
            // Each edit in the search box feeds its full current text into the list's filter;
            // clearing the box shows every row again.
            SettingsDebugActivity.this.listView.setFilterText(editable.toString());
         }
      });
   }

   // Builds the list once the service arrives. Each call makes a new set of rows and adapter, so
   // values shown in row titles are read at this moment.
   @Override
   protected void onServiceBound(boolean bound, ContextService service) {
      super.onServiceBound(bound, service);
      this.populateList(service);
   }

   // Only the base class handling applies; no request code is checked here.
   @Override
   protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
      super.onActivityResultPostService(requestCode, resultCode, data);
      DebugLog.isEnabled();
   }

   // Builds every debug row in a fixed order. Each ListItem takes a title, an optional subtitle
   // and a click listener. Several rows show values read now, such as the audio quality and stored
   // counters, and these stay as they are until the list is rebuilt. Captured finals (service,
   // hints, quality) are read later by the listeners.
   private List<ListItem> buildDebugItems(final ContextService service) {
      // Server-side search examples come from the remote dictionary. Client-side ones come from
      // splitting a string resource at line breaks. Both are used later by the HintsSearch row.
      final String[] serverHints = service.navigationService.settings.remoteData.storage.getDictionary().examples;
      final String[] clientHints = StringUtils.split(this.getString(R.string.free_search_help_example), '\n');
      List<ListItem> list = new ArrayList<>();
      // Read once at build time. The "Quality …" subtitles do not change after a toggle until the
      // list is rebuilt.
      final AudioQuality quality = service.navigationService.settings.voiceData.quality;
      // Two rows share the title "Do oAuth"; only their subtitles, "webview" and "job", tell them
      // apart in the list.
      list.add(new ListItem("Do oAuth", "webview", new WifiAskClickListener(this)));
      list.add(new ListItem("Show eula", "job", new EulaClickListener(this)));
      list.add(new ListItem("Show privacy policy", "job", new PrivacyPolicyClickListener(this)));
      list.add(new ListItem("Do oAuth", "job", new RegistrationClickListener(this)));
      list.add(new ListItem("Check share token", null, new TokenInputDialogClickListener(this)));
      // Uses a shared static listener, since it needs no activity or service.
      list.add(new ListItem("throw silent Exception", null, StaticActionClickListener.CLICK_LISTENER));
      list.add(new ListItem("Check and refresh firebase token", null, new StartThreadClickListener(this)));
      // The job submitter gets the service, so it can read the voice list when tapped.
      list.add(new ListItem("Dump all voices sizes", "Quality " + quality, new JobSubmitClickListener(this, service)));
      list.add(new ListItem("Force quality change", "Quality " + quality, new AudioQualityToggleClickListener(this, service, quality)));
      // Looks the sensor service up by its string name; getDefaultSensor below returns null when
      // the device lacks that sensor type.
      SensorManager sensorManager = (SensorManager)this.getSystemService("sensor");
      // light sensor entries only when the device has one
      if (sensorManager.getDefaultSensor(5) != null) {
         list.add(new ListItem("Dump light data", null, new ModelFileExportClickListener(this, service)));
         list.add(new ListItem("Read light database", null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Reads db.csv from the app's external files folder. Only a DaylightSensorService
               // can restore from a file. For any other store the tap does nothing and shows no
               // toast, and the toast shows whether restoreFrom reported success.
               File file = new File(SettingsDebugActivity.this.getExternalFilesDir(null), "db.csv");
               PreferenceStore sensors = service.navigationService.sessionStore;
               if (sensors instanceof DaylightSensorService) {
                  Toast.makeText(SettingsDebugActivity.this,
                        ((DaylightSensorService) sensors).restoreFrom(file) ? "Succeed" : "fail", 0).show();
               }
            }
         }));
         list.add(new ListItem("Read light model", null, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Same flow as the database row, but restores from model.txt; both rows call the
               // same restoreFrom method.
               File file = new File(SettingsDebugActivity.this.getExternalFilesDir(null), "model.txt");
               PreferenceStore sensors = service.navigationService.sessionStore;
               if (sensors instanceof DaylightSensorService) {
                  Toast.makeText(SettingsDebugActivity.this,
                        ((DaylightSensorService) sensors).restoreFrom(file) ? "Succeed" : "fail", 0).show();
               }
            }
         }));
      }

      // Reads three views of saved points one after another: the merged favorites list, the raw
      // stored locations, and each row of the shared point-list adapter up to its count.
      list.add(new ListItem("List Recent points", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CoreService contextService = SettingsDebugActivity.this.getContextService();
            FavoritesService favorites = contextService.navigationService.settings.userLocations;
            List<FavoriteLocation> all = favorites.getAll();
            List<FavoriteLocation> stored = favorites.store.getLocations();
            ListAdapter adapter = contextService.pointList;
            DebugLog.isEnabled();
            for (Object point : all) {
               DebugLog.isEnabled();
            }

            DebugLog.isEnabled();
            for (Object point : stored) {
               DebugLog.isEnabled();
            }

            int count = adapter.getCount();
            DebugLog.isEnabled();
            for (int i = 0; i < count; ++i) {
               adapter.getItem(i);
               DebugLog.isEnabled();
            }
         }
      }));
      // Opens the icon browser built by showIcons.
      list.add(new ListItem("show icons", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showIcons(SettingsDebugActivity.this);
         }
      }));
      // Empties the bitmap cache of every icon set that exists. Kinds whose iconsFor returns null
      // are only passed over.
      list.add(new ListItem("clean icons store", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            DrawableFactory drawables = SettingsDebugActivity.this.getContextService().drawableFactory;
            IconStoreKind[] kinds = IconStoreKind.values();
            for (IconStoreKind kind : kinds) {
               IconSet icons = drawables.iconsFor(kind);
               DebugLog.isEnabled();
               if (icons != null) {
                  DebugLog.isEnabled();
                  icons.bitmapCache.clear();
               }
            }
         }
      }));
      // Removes only folders in the cache dir whose names start with "textures-". Plain files and
      // other folders stay.
      list.add(new ListItem("clean textures", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            for (File file : SettingsDebugActivity.this.getCacheDir().listFiles()) {
               if (file.isDirectory() && file.getName().startsWith("textures-")) {
                  DebugLog.isEnabled();
                  this.deleteRecursive(file);
                  DebugLog.isEnabled();
               }
            }
         }

         // Deletes depth-first, children before their folder, because File.delete does not remove
         // a folder that still has content.
         private void deleteRecursive(File file) {
            DebugLog.isEnabled();
            if (file.isDirectory()) {
               File[] children = file.listFiles();
               for (File child : children) {
                  this.deleteRecursive(child);
               }
            }

            file.delete();
         }
      }));
      // The next four rows only open other debug screens.
      list.add(new ListItem("StoredLocations", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.startActivity(new Intent(SettingsDebugActivity.this, LocationsActivity.class));
         }
      }));
      list.add(new ListItem("playSounds", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.startActivity(new Intent(SettingsDebugActivity.this, DebugSoundsActivity.class));
         }
      }));
      list.add(new ListItem("Stats screen", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.startActivity(UBIStatsActivity.class);
         }
      }));
      list.add(new ListItem("SerializeTest", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.runSerializeTest(SettingsDebugActivity.this);
         }
      }));
      list.add(new ListItem("listFiles", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.listAppFiles(SettingsDebugActivity.this);
         }
      }));
      // Starts an initial map data load using the device's current data model location.
      list.add(new ListItem("download init maps", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ContextService contextService = SettingsDebugActivity.this.getContextService();
            MapManager mapManager = contextService.mapManager;
            GeoLocation current = contextService.dataSupplier.getDataModel();
            // Downloads nothing off Wi-Fi. The current location is always included, and the
            // last known one is added when it exists.
            if (mapManager.networkState.isMobileDataConnected()) {
               LocationInfo info = mapManager.locationService.getLastInfo();
               GeoLocation[] locations;
               if (info == null) {
                  locations = new GeoLocation[]{current};
               } else {
                  locations = new GeoLocation[]{current, info.location};
               }

               // The regular data source loads around each location given, on the map manager's
               // worker and sized by its maximum screen size.
               mapManager.regularDataSource.load(locations, mapManager.worker, mapManager.maxScreenSize);
            }
         }
      }));
      // Three test rows open the same message dialog with a fixed id and text. They differ only in
      // whether answer options are attached and in the read and answered flags.
      list.add(new ListItem("show NaviMessage", "without question", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ServerMessage message = new ServerMessage(17022015L, "Wiadomosc testowa", null);
            message.read = false;
            message.date = System.currentTimeMillis();
            // The date passed to the dialog is formatted from the timestamp set just above, so it
            // shows the moment of the tap.
            NotificationDialog.newInstance(message, Formatter.formatDateTime(message.getDate()))
                  .show(SettingsDebugActivity.this.getSupportFragmentManager(), "dialog.navi.message");
         }
      }));
      list.add(new ListItem("show NaviMessage", "with question", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Two answer options, each with its own id, label and a trailing int of 0 or 1, let
            // the dialog show a question.
            ServerMessage message = new ServerMessage(17022015L, "Wiadomosc testowa", new AnswerList(new IdLabelType[]{new IdLabelType(1702L, "Positive", 0), new IdLabelType(2015L, "Negative", 1)}));
            message.read = false;
            message.date = System.currentTimeMillis();
            NotificationDialog.newInstance(message, Formatter.formatDateTime(message.getDate()))
                  .show(SettingsDebugActivity.this.getSupportFragmentManager(), "dialog.navi.message");
         }
      }));
      list.add(new ListItem("show NaviMessage", "with question answered", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ServerMessage message = new ServerMessage(17022015L, "Wiadomosc testowa", new AnswerList(new IdLabelType[]{new IdLabelType(1702L, "Positive", 0), new IdLabelType(2015L, "Negative", 1)}));
            // Marked read and answered, so the dialog gets a question that already has a reply.
            message.read = true;
            message.questionAnswered = true;
            message.date = System.currentTimeMillis();
            NotificationDialog.newInstance(message, Formatter.formatDateTime(message.getDate()))
                  .show(SettingsDebugActivity.this.getSupportFragmentManager(), "dialog.navi.message");
         }
      }));
      // Uses two stores: the email is removed from the persistent preferences, while the
      // fake-register flag is set to false in the regular preferences.
      list.add(new ListItem("Remove email", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.REGISTRATION_EMAIL);
            SettingsDebugActivity.this.getPreferences().putBoolean(RegistryKeys._SHOW_FAKE_REGISTER, false);
         }
      }));
      // Releases both the simplified and the regular map data sources, so each must fetch its data
      // again.
      list.add(new ListItem("Purge map tiles", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MapManager mapManager = SettingsDebugActivity.this.getContextService().mapManager;
            mapManager.simplifiedDataSource.release();
            mapManager.regularDataSource.release();
         }
      }));
      list.add(new ListItem("service adWords", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showAdWordsPackages(SettingsDebugActivity.this);
         }
      }));
      list.add(new ListItem("setVariant", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showVariantChooser(SettingsDebugActivity.this);
         }
      }));
      // Starts the login flow with request code 555 and no extra arguments.
      list.add(new ListItem("RegistrationWizard", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SSOLoginActivity.start(SettingsDebugActivity.this, 555, null, null);
         }
      }));
      list.add(new ListItem("record audio", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AudioRecordDebugActivity.start(SettingsDebugActivity.this);
         }
      }));
      // Builds a settings store from the service, reads the server list and then removes it, so
      // the next read falls back to whatever default the store uses.
      list.add(new ListItem("Remove server", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            DefaultSettingsStore store = new DefaultSettingsStore(service);
            store.getString(RegistryKeys.SERVERS_LIST_KEY);
            DebugLog.isEnabled();
            store.remove(RegistryKeys.SERVERS_LIST_KEY);
         }
      }));
      // Clears all three GPS agreement keys together: the flag, its date and the server
      // acknowledgement, so no partial agreement state is left.
      list.add(new ListItem("clear gps agreement", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PersistentSettingsStore store = new PersistentSettingsStore(SettingsDebugActivity.this);
            store.remove(PersistentRegistryKeys.USER_AGREED_FOR_GPS);
            store.remove(PersistentRegistryKeys.USER_AGREED_FOR_GPS_DATE);
            store.remove(PersistentRegistryKeys.USER_AGREED_FOR_GPS_SERVER_ACK);
         }
      }));
      // Sends an agreement stamped with the current time. The callback only logs, so the result
      // shows up only in the log and the progress dialog.
      list.add(new ListItem("send gps agreement", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            GpsAgreementRequest request = new GpsAgreementRequest(System.currentTimeMillis());
            GpsAgreementJob job = new GpsAgreementJob(request);
            com.welrira.ui.utils.jobdialogs.JobCallback callback = new com.welrira.ui.utils.jobdialogs.JobCallback() {
               @Override
               public final void onError(CancelableJob job, JobException e) {
                  DebugLog.isEnabled();
               }

               @Override
               public final void onSuccess(CancelableJob job, Object result) {
                  DebugLog.isEnabled();
               }
            };
            // Adapts the activity to the JobHost interface by passing its fragment manager and
            // resumed state straight through.
            JobHost host = new JobHost() {
               @Override
               public final FragmentManager getSupportFragmentManager() {
                  return SettingsDebugActivity.this.getSupportFragmentManager();
               }

               @Override
               public final boolean getResumed() {
                  return SettingsDebugActivity.this.getResumed();
               }
            };
            SettingsDebugActivity.this.getJobExecutor().executeWithDialog(callback, job, host);
         }
      }));
      // Shows the serials the collector reports. "Generate new" stores the current millisecond
      // time as a fake IMSI, and "Clean" removes it. Both then ask the collector to refresh.
      list.add(new ListItem("Imsi generator", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            final SimInfoCollector collector = SettingsDebugActivity.this.getContextService().roamingListener.roamingCallback;
            List<String> imsis = collector.getSerials();
            TextView text = new TextView(SettingsDebugActivity.this);
            text.setText(imsis.toString());
            AlertDialogBuilder builder = new AlertDialogBuilder(SettingsDebugActivity.this);
            builder.setPositiveButton("Generate new", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // commit() writes synchronously, so the new value is already stored when refresh
                  // runs on the next line.
                  SettingsDebugActivity.this.getSharedPreferences("debug.imsi", Context.MODE_PRIVATE).edit()
                        .putString("imsi", "" + System.currentTimeMillis()).commit();
                  collector.refresh(SettingsDebugActivity.this.getContextService());
               }
            });
            builder.setNegativeButton("Clean", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  SettingsDebugActivity.this.getSharedPreferences("debug.imsi", Context.MODE_PRIVATE).edit().remove("imsi").commit();
                  collector.refresh(SettingsDebugActivity.this.getContextService());
               }
            });
            builder.setView(text);
            builder.show();
         }
      }));
      // Prefills the current fake MSISDN and selects it so typing replaces it. On OK the new value
      // is stored and the server connection is dropped.
      list.add(new ListItem("set fake MSISDN", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            String current = SettingsDebugActivity.this.getPreferences().getString(RegistryKeys.FAKE_MSISDN);
            final EditText text = new EditText(SettingsDebugActivity.this);
            text.setSelectAllOnFocus(true);
            text.setText(current);
            text.selectAll();
            // The number passed to setInputType sets the keyboard kind for this field.
            text.setInputType(3);
            new AlertDialogBuilder(SettingsDebugActivity.this).setMessage("Add MSISDN").setView(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  String value = text.getText().toString();
                  DebugLog.isEnabled();
                  SettingsDebugActivity.this.getPreferences().putString(RegistryKeys.FAKE_MSISDN, value);
                  SettingsDebugActivity.this.getContextService().serverConnectionManager.disconnect();
               }
            }).show();
         }
      }));
      // Stores the handicap as raw text without checking that it parses, then drops the server
      // connection, just like the MSISDN row.
      list.add(new ListItem("set live route snap handicap", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            String current = SettingsDebugActivity.this.getPreferences().getString(RegistryKeys.LIVE_ROUTE_SNAP_HANDICAP);
            final EditText text = new EditText(SettingsDebugActivity.this);
            text.setSelectAllOnFocus(true);
            text.setText(current);
            text.selectAll();
            // The number passed to setInputType sets the keyboard kind for this field.
            text.setInputType(8194);
            new AlertDialogBuilder(SettingsDebugActivity.this).setMessage("Set live route snap handicap").setView(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  String value = text.getText().toString();
                  DebugLog.isEnabled();
                  SettingsDebugActivity.this.getPreferences().putString(RegistryKeys.LIVE_ROUTE_SNAP_HANDICAP, value);
                  SettingsDebugActivity.this.getContextService().serverConnectionManager.disconnect();
               }
            }).show();
         }
      }));
      // Same flow as the IMSI row, but for a fake network code stored under "debug.mnc".
      list.add(new ListItem("Mnc generator", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            final SimInfoCollector collector = SettingsDebugActivity.this.getContextService().roamingListener.roamingCallback;
            List<String> operators = collector.getOperators();
            TextView text = new TextView(SettingsDebugActivity.this);
            text.setText(operators.toString());
            AlertDialogBuilder builder = new AlertDialogBuilder(SettingsDebugActivity.this);
            builder.setPositiveButton("Generate new", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // The value is the current time modulo 100, so it falls between 0 and 99 with no
                  // leading zero. A time ending in …4507 gives "7", and one ending in …4567 gives
                  // "67".
                  SettingsDebugActivity.this.getSharedPreferences("debug.mnc", Context.MODE_PRIVATE).edit()
                        .putString("mnc", "" + System.currentTimeMillis() % 100L).commit();
                  collector.refresh(SettingsDebugActivity.this.getContextService());
               }
            });
            builder.setNegativeButton("Clean", new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  SettingsDebugActivity.this.getSharedPreferences("debug.mnc", Context.MODE_PRIVATE).edit().remove("mnc").commit();
                  collector.refresh(SettingsDebugActivity.this.getContextService());
               }
            });
            builder.setView(text);
            builder.show();
         }
      }));
      // Sets the stored first-run time to 0 instead of removing the key.
      list.add(new ListItem("Reset first run", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPreferences().putLong(RegistryKeys.FIRST_RUN_10P, 0L);
         }
      }));
      // Opens the path dialog from showZipDialog; the export itself happens in its OK listener.
      list.add(new ListItem("ZIP data and save to SD", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showZipDialog(SettingsDebugActivity.this);
         }
      }));
      // The next three rows use listener classes that each get the activity.
      list.add(new ListItem("Show Notify Prompt", "", new NotificationTestClickListener(this)));
      list.add(new ListItem("Debug notification", "", new NotificationPostClickListener(this)));
      list.add(new ListItem("Remove first notification data", "", new NotificationCancelClickListener(this)));
      // Sends one free-text search per hint part, first for every server hint and then for every
      // client hint. Each hint is split at commas and each part is trimmed, so "a, b" becomes two
      // queries, "a" and "b".
      list.add(new ListItem("HintsSearch", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            this.runSearch("server", serverHints);
            this.runSearch("client", clientHints);
         }

         private void runSearch(String source, String[] hints) {
            for (String hint : hints) {
               for (String part : hint.split(",")) {
                  String query = part.trim();
                  FreeSearchJob job = new FreeSearchJob(SettingsDebugActivity.this.getContextService(), query);
                  // Local listener that keeps the query as name and the hint source ("server" or
                  // "client") as label, so each result can be tied to its query.
                  final class HintsListener implements JobListener {
                     private final String name;
                     private final String label;

                     @Override
                     public final void onSuccess(CancelableJob job) {
                     }

                     @Override
                     public final void onResult(CancelableJob job, Object result) {
                        List results = (List) result;
                        Object[] args = {this.label, name, results.size()};
                     }

                     @Override
                     public final void onFailure(CancelableJob job, JobException e) {
                     }

                     public HintsListener(String name, String label) {
                        this.name = name;
                        this.label = label;
                     }
                  }
                  // Every query part starts its own job with a dialog, so a hint list with n parts
                  // in total starts n jobs.
                  SettingsDebugActivity.this.getJobExecutor().executeWithDialog(new HintsListener(query, source), job, SettingsDebugActivity.this);
               }
            }
         }
      }));
      // Opens the regulatory screens. The second one expects a result under request code 856, for
      // the new-user registration action.
      list.add(new ListItem("Regulatory CT", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CTRegulatoryActivity.start(SettingsDebugActivity.this);
         }
      }));
      list.add(new ListItem("Regulatory", "", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            RegulatoryActivity.startForResult(SettingsDebugActivity.this, 856, RegistrationAction.CREATE_NEW_USER);
         }
      }));
      // "Continue" has no listener and only closes the dialog. "Exit" calls forceClose on the
      // activity.
      list.add(new ListItem("Destination dialog", "no parking", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialogBuilder(SettingsDebugActivity.this).setTitle(R.string.destination_reached).setNegativeButton(R.string.do_continue, null).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  SettingsDebugActivity.this.forceClose();
               }
            });
            builder.setMessage(R.string.destination_reached_message);
            builder.show();
         }
      }));
      // Same as the no-parking dialog, plus a neutral button that opens the parking payment
      // dialog.
      list.add(new ListItem("Destination dialog", "parking", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialogBuilder(SettingsDebugActivity.this).setTitle(R.string.destination_reached).setNegativeButton(R.string.do_continue, null).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  SettingsDebugActivity.this.forceClose();
               }
            });
            builder.setMessage(R.string.parking_payment_stopped_in_paid_zone).setNeutralButton(R.string.parking_payment_close_and_pay, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // The payment data is built only while the service is bound; if it is not, the
                  // neutral button just closes the dialog.
                  ContextService contextService = SettingsDebugActivity.this.getContextService();
                  if (contextService != null) {
                     ParkingPaymentDialog.newInstance(ParkingPaymentDataFactory.create(contextService)).show(SettingsDebugActivity.this.getSupportFragmentManager(), "dialog");
                  }
               }
            });
            builder.show();
         }
      }));
      // Asks before clearing, and only "yes" calls clearCredentials on the registration store.
      list.add(new ListItem("Remove registration info", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            new AlertDialogBuilder(SettingsDebugActivity.this).setMessage("Remove registration info?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  SettingsDebugActivity.this.getContextService().registrationStore.clearCredentials();
               }
            }).setNegativeButton(R.string.no, null).show();
         }
      }));
      // Opens the editable server address dialog built by showServerAddressDialog.
      list.add(new ListItem("Server address", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showServerAddressDialog(SettingsDebugActivity.this);
         }
      }));
      // Removes the server list key from the regular preferences, the same key the "Remove server"
      // row clears through a DefaultSettingsStore.
      list.add(new ListItem("Set default server address", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPreferences().remove(RegistryKeys.SERVERS_LIST_KEY);
         }
      }));
      // Opens the stored trips list built by showStoredTrips.
      list.add(new ListItem("storedTrips", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.showStoredTrips(SettingsDebugActivity.this);
         }
      }));
      // Throws on a new background thread after three seconds. Nothing catches it, so the thread's
      // uncaught-exception handler decides the outcome.
      list.add(new ListItem("Throw Exception (3s delay)", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            (new Thread() {
               @Override
               public final void run() {
                  SystemClock.sleep(3000L);
                  throw new RuntimeException("Don't worry, test only!");
               }
            }).start();
         }
      }));
      // Removes only the shown-tutorials list and confirms with a toast.
      list.add(new ListItem("Clear shown tutorials in NEPreferences", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST);
            Toast.makeText(SettingsDebugActivity.this, "Tutorials reset", Toast.LENGTH_SHORT).show();
         }
      }));
      // The count in the title is read when the list is built. recreate() rebuilds the activity
      // and its list, so the title then shows the cleared value.
      list.add(new ListItem(String.format("Clear map entries count: %d and tutorials", this.getPersistentPreferences().getInt(PersistentRegistryKeys.MAP_ENTRY_COUNT)), null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.MAP_ENTRY_COUNT);
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST);
            Toast.makeText(SettingsDebugActivity.this, "app start-ups count reset", Toast.LENGTH_SHORT).show();
            SettingsDebugActivity.this.recreate();
         }
      }));
      // Resets the start-up count together with both rate-prompt keys, then recreates the activity
      // so the title counter refreshes.
      list.add(new ListItem(String.format("Clear app starts count: %d", this.getPersistentPreferences().getInt(PersistentRegistryKeys.APP_STARTUP_COUNT)), null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.APP_STARTUP_COUNT);
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.PREVIOUS_APP_RATE_PROMPT);
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.ASK_FOR_APP_RATE);
            Toast.makeText(SettingsDebugActivity.this, "app start-ups count reset", Toast.LENGTH_SHORT).show();
            SettingsDebugActivity.this.recreate();
         }
      }));
      // Clears both nickname prompt keys. The toast text is the same one the start-up rows use.
      list.add(new ListItem("Clear nickname prompt shown", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.FIRST_NICKNAME_PROMPT_SHOWN);
            SettingsDebugActivity.this.getPersistentPreferences().remove(PersistentRegistryKeys.ASK_FOR_NICKNAME);
            Toast.makeText(SettingsDebugActivity.this, "app start-ups count reset", Toast.LENGTH_SHORT).show();
         }
      }));
      // Shows the rate dialog and stores the current start-up count as the count at the previous
      // prompt, as if the app had just asked.
      list.add(new ListItem("show app rate dialog", null, new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            RateAppDialog.newInstance().show(SettingsDebugActivity.this.getSupportFragmentManager(), "app.rate.dialog");
            int startups = SettingsDebugActivity.this.getPersistentPreferences().getInt(PersistentRegistryKeys.APP_STARTUP_COUNT);
            SettingsDebugActivity.this.getPersistentPreferences().putInt(PersistentRegistryKeys.PREVIOUS_APP_RATE_PROMPT, startups);
         }
      }));
      // The last rows use listener classes; the RouteHistory filler also gets the service.
      list.add(new ListItem("StopConnection", null, new ConnectingStopClickListener(this)));
      list.add(new ListItem("StartConnection", null, new ConnectingRunClickListener(this)));
      list.add(new ListItem("GCM", null, new GcmTestClickListener(this)));
      list.add(new ListItem("Generate massive RouteHistory and Recent Points entries", null, new RouteHistoryFillClickListener(this, service)));
      list.add(new ListItem("Get TrialOrBuy packet", null, new ActivityRefreshClickListener(this)));
      return list;
   }

   // Sends a new, empty Exception to the client event logger, giving a test report with a stack
   // trace but no thrown error.
   static final void logException() {
      ClientEventLogger.getInstance().logException(new Exception());
   }

   // Sends a StatusRequest whose reply is read as a PromptRequest, and passes it to
   // TrialMessagesCallback with a progress dialog.
   final void requestTrialMessages() {
      ProtocolResponseJob job = new ProtocolResponseJob<>(new StatusRequest(), PromptRequest.class);
      this.getJobExecutor().executeWithDialog(new TrialMessagesCallback(this), job, this);
   }

   // Replaces any earlier adapter with a new filterable one over a newly built list of rows.
   final void populateList(ContextService service) {
      FilterableListAdapter adapter = new FilterableListAdapter(this, this.buildDebugItems(service));
      this.listView.setAdapter(adapter);
   }

   // Posts under the fixed id 8, so posting again replaces the earlier notification instead of
   // adding another.
   static final void showNotification(SettingsDebugActivity activity, Notification notification) {
      ((NotificationManager)activity.getSystemService("notification")).notify(8, notification);
   }

   // Looks up a shared location by the entered text. On a reply it builds a favorite from the
   // landmark, adds it to recent points when the service is bound, and shows its name and location
   // text. The OK button runs MapShowRunnable for that point.
   final void searchPoint(EditText text) {
      String query = text.getText().toString();
      com.welrira.ui.activity.core.JobCallback callback = new com.welrira.ui.activity.core.JobCallback(this) {
         @Override
         public final void onResult(CancelableJob job, Object result) {
            LandmarkResponse response = (LandmarkResponse) result;
            FavoriteLocation point = new FavoriteLocation(null, ProtocolObjectFactory.createWaypoint(response));
            new PointListItemFactory(SettingsDebugActivity.this);
            // The factory is built and dropped; the item itself comes from the static fromPoint,
            // with no extra data and false for its last flag.
            PointListItem item = PointListItemFactory.fromPoint(point, null, null, false);
            if (SettingsDebugActivity.this.getContextService() != null) {
               SettingsDebugActivity.this.getContextService().addRecent(point);
            }

            SettingsDebugActivity.this.showMessage("(" + point.getName() + ", " + point.location.getLocation().getText() + ")", new MapShowRunnable(this, point, item));
         }
      };
      this.getJobExecutor().executeWithDialog(callback, new SharedLocationJob(query), this);
   }

   // Static helper that cancels a dialog, which triggers its cancel listener, unlike dismiss.
   static final void cancelDialog(DialogInterface dialog) {
      dialog.cancel();
   }

   // Plain dialog with the given title. The OK button is added only when a runnable is given, so a
   // null runnable leaves a dialog without buttons.
   private void showMessage(String title, Runnable onOk) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage("m");
      if (onOk != null) {
         builder.setPositiveButton(R.string.ok, new RunnableDialogOkListener(onOk));
      }

      builder.show();
   }

   // Message dialog whose OK button has no listener and only closes it.
   final void showInfo(String message) {
      new AlertDialogBuilder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
   }

   // Runs the runnable on the calling thread at once, without posting it.
   static final void runNow(Runnable runnable) {
      runnable.run();
   }

   // Joins the inner lists in order into one new list. An empty outer list or empty inner lists
   // give an empty result.
   static List<DestinationEntry> flattenLists(List<List<DestinationEntry>> lists) {
      List<DestinationEntry> result = new ArrayList<>();
      for (List<DestinationEntry> entries : lists) {
         result.addAll(entries);
      }
      return result;
   }

   // random point around the default location
   private static GeoLocation randomLocation() {
      // A new Random is made per call, so points are not reproducible from a seed.
      Random random = new Random();
      // distance is 1/(255·u) for u in [0,1). u = 0.5 gives 1/127.5 ≈ 0.0078, values near 1
      // approach the minimum 1/255 ≈ 0.0039, and small u give much larger distances. The unit is
      // whatever moveAlong takes.
      double distance = 1.0D / (255.0D * random.nextDouble());
      // Bearing is uniform in radians over [0, 2π), so points spread in every direction.
      double bearing = random.nextDouble() * 2.0D * Math.PI;
      return FPSphericalProjection.moveAlong(defaultLocation, bearing, distance);
   }

   // Wraps a random point in a Position inside a Waypoint, copying only latitude and longitude
   // into a new fixed-point location.
   static Waypoint randomLocationInfo() {
      GeoLocation location = randomLocation();
      return new Waypoint(new Position(new FixedPointLocation(location.getLatitude(), location.getLongitude())));
   }

   // Always returns exactly 150 random destination entries, all with the given kind and date.
   static List<DestinationEntry> randomPoints(int kind, Date date) {
      List<DestinationEntry> points = new ArrayList<>();
      for (int i = 0; i < 150; ++i) {
         GeoLocation location = randomLocation();
         points.add(new DestinationEntry(new FixedPointLocation(location.getLatitude(), location.getLongitude()), kind, date));
      }
      return points;
   }

   // Dialog callbacks below: dismissal is only logged, and the message option and delete callbacks
   // do nothing.
   @Override
   public final void onDismissed(boolean dismissed) {
      DebugLog.isEnabled();
   }

   @Override
   public final void onOptionSelected(ServerMessage message, IdLabelType option) {
   }

   @Override
   public final void onDelete(ServerMessage message) {
   }

   // Reports a conversion only when an option is given and tracking is on in the app config. The
   // option's id, label, value and repeatable flag are passed as they are.
   @Override
   protected void logAdwordsConversion(ChoiceOption option) {
      if (option != null && AppConfig.trackingEnabled) {
         AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), option.id, option.label, option.value, option.repeatable);
      }
   }

   // Flattens the group: every item is treated as a package list and every entry in it as a
   // product. Each row title is the list name, a space, then the product name with carriage
   // returns turned into colons. So list "Basic" and product "Month\r30" give "Basic Month:30".
   private void showInfoList(ProviderGroup group) {
      ArrayList<RouteListItem> items = new ArrayList<>();
      for (int i = 0; i < group.items.length; ++i) {
         NamedPackageList packages = (NamedPackageList) group.items[i];
         for (int j = 0; j < packages.items.length; ++j) {
            PurchaseProduct product = (PurchaseProduct) packages.items[j];
            items.add(new RouteListItem(packages.name + " " + product.name.replace('\r', ':'), product.conversionTrackingData));
         }
      }

      ListView view = new ListView(this);
      // ArrayAdapter shows each row through toString, which RouteListItem makes return its title.
      ArrayAdapter<RouteListItem> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
      adapter.addAll(items);
      view.setAdapter(adapter);
      AlertDialog.Builder builder = new AlertDialogBuilder(this);
      builder.setView(view);
      AlertDialog dialog = builder.create();
      // Tapping a row only logs; the conversion data in each item is not used here.
      view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            DebugLog.isEnabled();
         }
      });
      dialog.show();
   }

   // Rate-app callbacks: rating opens the store page, while cancel and decline do nothing.
   @Override
   public final void onRate() {
      MarketUtils.openRatingPage(this);
   }

   @Override
   public void onCancel() {
   }

   @Override
   public final void onDecline() {
   }

   // Walks the tree depth-first, going into folders and building a task for each plain file with
   // the shared decryptor. The task reads the decrypted file in full, parses it into a PropertyBag
   // with a shared string interner, then does ten write-and-read round trips, timing each step
   // with elapsedRealtime.
   private void benchmarkFiles(File[] files, final CryptoFactory decryptor, ExecutorService service) {
      for (final File file : files) {
         if (file.isDirectory()) {
            DebugLog.isEnabled();
            this.benchmarkFiles(file.listFiles(), decryptor, service);
         } else {
            new Object();
            new Runnable() {
               @Override
               public final void run() {
                  try {
                     DebugLog.isEnabled();
                     // The decryptor opens the file for reading, so the bytes read next are the
                     // decrypted content.
                     InputStream stream = decryptor.openInput(file);
                     SystemClock.elapsedRealtime();
                     byte[] bytes = IOUtil.readFully(stream);
                     SystemClock.elapsedRealtime();
                     // The parse works from an in-memory copy, so the timing covers decoding only,
                     // not file input.
                     PropertyBag bag = new StreamMapReader(new ByteArrayInputStream(bytes), StringInterner.getInstance()).readMap();
                     SystemClock.elapsedRealtime();
                     DebugLog.isEnabled();
                     // Each round writes the bag to a fresh buffer and reads that buffer back, so
                     // one file gives ten serialize and ten deserialize timings.
                     for (int i = 0; i < 10; ++i) {
                        SystemClock.elapsedRealtime();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        new StorageWriter(out).write(bag);
                        SystemClock.elapsedRealtime();
                        new StorageReader(new ByteArrayInputStream(out.toByteArray())).read();
                        SystemClock.elapsedRealtime();
                        DebugLog.isEnabled();
                     }

                     stream.close();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }
            };
         }
      }
   }

   // For a file, lists its folder's contents, with the grandparent as the up entry. For a folder,
   // lists its contents with its parent as the up entry. Opening a file therefore shows the file
   // together with its siblings.
   private void browse(File file) {
      if (file.isFile()) {
         this.showFileList(file.getParentFile().listFiles(), file.getParentFile().getParentFile());
      } else {
         this.showFileList(file.listFiles(), file.getParentFile());
      }
   }

   // Shows the given files, with an optional up entry, in a dialog, and opens a new dialog for
   // each step down or up.
   private void showFileList(File[] files, final File parent) {
      // Capacity allows for the up entry even when the /data/data check below leaves it out.
      final ArrayList<File> entries = new ArrayList<>((parent != null ? 1 : 0) + files.length);
      // The up entry is left out when it is /data/data. Browsing /data/data/<package> therefore
      // has no way up, which keeps the browser inside the app's own folder.
      if (parent != null && !parent.getPath().equals("/data/data")) {
         entries.add(parent);
      }
      entries.addAll(Arrays.asList(files));
      final ArrayAdapter<File> adapter = new ArrayAdapter<File>(getContextService(), R.layout.listview_item,
            R.id.listivew_item_title, entries) {
         // Sizes are cached per File for this adapter only. Each size is computed on first
         // display, since sizeOf walks whole folder trees.
         private HashMap<File, String> sizes = new HashMap<>(entries.size());

         @Override
         public final View getView(int position, View convertView, @NonNull ViewGroup group) {
            File item = getItem(position);
            View view;
            if (item == null) {
               view = null;
            } else {
               // Uses the adapter's drop-down view as the row layout, then adjusts its text size
               // and background.
               view = getDropDownView(position, convertView, group);
               ((TextView) view.findViewById(R.id.listivew_item_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
               // parent entry, files and folders get different backgrounds
               if (item == parent) {
                  view.setBackgroundColor(-12935168);
               } else if (item.isFile()) {
                  view.setBackgroundColor(-6250336);
               } else {
                  view.setBackgroundColor(-15556608);
               }
               // The size line is filled only when the layout has a subtitle view. Sizes are
               // formatted by appendByteSize with "," as its last argument.
               TextView subtitle = (TextView) view.findViewById(R.id.listivew_item_subtitle);
               if (subtitle != null) {
                  subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0F);
                  String size = sizes.get(item);
                  if (size == null) {
                     size = Formatter.appendByteSize(new StringBuilder(), SettingsDebugActivity.this.sizeOf(item), ",").toString();
                     sizes.put(item, size);
                  }
                  subtitle.setText(size);
               }
            }
            return view;
         }
      };
      // parent entry first, then folders before files, each by name
      adapter.sort(new Comparator<File>() {
         @Override
         public final int compare(File file, File other) {
            // Order traced: the up entry against anything gives -1, and anything against the up
            // entry gives 1. Two folders or two files compare by name. A folder against a file
            // gives -1, while a file against a folder falls through to 1.
            int result = -1;
            if (file != parent) {
               if (other != parent) {
                  if (file.isDirectory() && other.isDirectory() || !file.isDirectory() && !other.isDirectory()) {
                     return file.getName().compareTo(other.getName());
                  }
                  if (file.isDirectory()) {
                     return result;
                  }
               }
               result = 1;
            }
            return result;
         }
      });
      // Tapping a folder, including the up entry, opens a new list of its contents. Names ending
      // in "jpg" in any case open as images. Any other file shows a toast and reopens its folder
      // through browse.
      new AlertDialogBuilder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            File item = adapter.getItem(which);
            if (item.isDirectory()) {
               SettingsDebugActivity.this.showFileList(item.listFiles(), item.getParentFile());
            } else if (item.getAbsolutePath().toLowerCase().endsWith("jpg")) {
               SettingsDebugActivity.showImage(SettingsDebugActivity.this, item);
            } else {
               Toast.makeText(SettingsDebugActivity.this, "file: " + item, Toast.LENGTH_SHORT).show();
               SettingsDebugActivity.this.browse(item);
            }
         }
      }).show();
   }

   // Sums file lengths through the whole tree. A plain file gives its length, and a folder gives
   // the total of all files below it.
   private long sizeOf(File file) {
      long size;
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         size = 0L;
         for (File child : children) {
            size = sizeOf(child) + size;
         }
      } else {
         size = file.length();
      }
      return size;
   }

   // Writes the collected voice sizes to a text file whose name includes the currently selected
   // voice. Each map key is written on its own line, then one "first = second" line for every pair
   // in its list. So key "x" with pairs (a,12) and (b,5) writes "x", "a = 12", "b = 5".
   static void storeVoiceSizes(SettingsDebugActivity activity, Map map) {
      try {
         File file = new File(activity.getExternalFilesDir(null),
               "voice_sizes_dump_" + activity.getContextService().settingsManager.voiceData.store.getSelectedVoice().name + ".txt");
         PrintWriter writer = new PrintWriter(file);
         for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            writer.println((String) entry.getKey());
            for (Pair pair : (List<Pair>) entry.getValue()) {
               writer.println(String.format(Locale.getDefault(), "%s = %d", pair.first, pair.second));
            }
         }
         // The writer is closed before the toast, so the file is complete when its path is shown.
         writer.close();
         Toast.makeText(activity, "Dump stored in " + file.getCanonicalPath(), Toast.LENGTH_LONG).show();
      } catch (IOException e) {
         e.printStackTrace();
         Toast.makeText(activity, "Failed to store voice sizes", Toast.LENGTH_SHORT).show();
      }
   }

   // Mutable flag that the zip dialog passes to its OK listener; it starts as true for every new
   // dialog.
   final class ExportState {
      boolean succeeded = true;

      private ExportState() {
      }
   }

   // Row for the package list. title is shown through toString, and info keeps the product's
   // conversion tracking data alongside it.
   private static final class RouteListItem {
      final String title;
      final ChoiceOption info;

      RouteListItem(String title, ChoiceOption info) {
         this.title = title;
         this.info = info;
      }

      @Override
      public final String toString() {
         return this.title;
      }
   }
}
