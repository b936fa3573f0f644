/*
 * Ties each app screen to the background context service and handles runtime permission prompts.
 * It also relays server popups, web route declarations and crash reports to that service. onStart
 * starts the service, and onResume registers preference and roaming listeners and, when location
 * permission allows, binds through a ContextServiceConnection; onPause undoes this and flushes
 * pending favorite-location operations. When the bound service reports ready while the screen is
 * resumed, notifyServiceReady replays any deferred activity result and calls onServiceBound, which
 * notifies every registered ServiceListener fragment. Permission dialogs share one
 * PermissionsController, whose dialog state is saved to the instance bundle and restored in
 * onCreate.
 */
package com.welrira.ui.activity.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welrira.AppConstants;
import com.welrira.Application;
import com.welrira.Orange.R;
import com.welrira.crash.CrashReportType;
import com.welrira.crash.CrashReporter;
import com.welrira.exceptions.JobException;
import com.welrira.logging.DebugLog;
import com.welrira.model.FavoritesService;
import com.welrira.model.FavoritesStore;
import com.welrira.net.protocol.errors.HashResponse;
import com.welrira.net.protocol.objects.FavoriteLocationOperation;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.Prompt;
import com.welrira.net.protocol.objects.WebplannerRouteDeclaration;
import com.welrira.net.protocol.request.AcceptEulaRequest;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FavoriteLocationOperationsJob;
import com.welrira.jobs.PromptAnswerJob;
import com.welrira.jobs.AcceptEulaJob;
import com.welrira.services.background.BackgroundNotifier;
import com.welrira.services.background.NotificationPresenter;
import com.welrira.services.context.ContextService;
import com.welrira.services.context.ContextServiceConnection;
import com.welrira.services.context.NotificationController;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.IntentAction;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.messages.MessageListener;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.settings.SettingsStore;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.activity.dialogs.ServerPopupDialog;
import com.welrira.ui.activity.misc.ReportCrashActivity;
import com.welrira.ui.controller.PermissionNegativeListener;
import com.welrira.ui.controller.PermissionNeutralFallbackListener;
import com.welrira.ui.controller.PermissionNeutralListener;
import com.welrira.ui.controller.PermissionPositiveListener;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobHost;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.ColorCompat;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ExpansiveImageContainer;
import com.welrira.o.widget.WelriRaWidgetProvider;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;

public abstract class BaseActivity extends FacebookAwareActivity implements CrashReporter, MessageListener, ListenerRegistry, BrightnessPermissionsHost, PermissionsController.PermissionDialogListener, JobHost {

    /**
     * Used only by showBackgroundRunningNotification to post the autostart notification.
     */
    private final BackgroundNotifier appLifecycleNotifier = new NotificationPresenter(this);

    private PersistentSettingsStore persistentPreferences;

    private DefaultSettingsStore preferences;

    /**
     * Only the APP_VARIANT key of the persistent store triggers onVariantChanged; every other key
     * is ignored. The listener is added in onResume and removed in onPause, so a variant change
     * made while the screen is paused does not refresh it.
     */
    private final SettingsStore.SettingsListener nePreferencesListener = (source, key) -> {
        if (key instanceof PersistentRegistryKeys) {
            switch ((PersistentRegistryKeys) key) {
                case APP_VARIANT:
                    onVariantChanged();
                    break;
            }
        }
    };

    private final Handler handler = new Handler();

    private final EventLogger clientEventLogger = ClientEventLogger.getInstance();

    /**
     * True from onPostResume until the end of onPause. Popups, deferred activity results and
     * service-ready handling all check it before touching the screen.
     */
    private boolean resumed;

    /**
     * Holds at most one activity result that arrived before the service could handle it; a second
     * early result overwrites the first. notifyServiceReady replays it once and clears it.
     */
    private ActivityResult resultHandler;

    /**
     * Created lazily as an insertion-ordered set, so fragments are notified in the order they
     * attached and a fragment registered twice is notified once.
     */
    private Collection<ServiceListener> bindingListeners;

    /**
     * Non-null only between bindCoreService and onPause. The ready callback checks it, so a
     * callback that arrives after unbinding is ignored.
     */
    private ContextServiceConnection contextServiceConnection;

    /**
     * False until the first service-ready handling completes, so onServiceBound receives initial
     * == true only on the first bind of this instance.
     */
    private boolean subsequentConnection;

    private PermissionsController permissionsController;

    /**
     * Set only by forceClose; once true, service-ready handling is skipped.
     */
    private volatile boolean closing;

    /**
     * Passed as surrenderToFallback on the first checkSystemGpsPermission call only. Only that
     * first call may fall back to a direct system request when no dialog is built.
     */
    private boolean firstAsk = true;

    public final PersistentSettingsStore getPersistentPreferences() {
        return persistentPreferences;
    }

    public final DefaultSettingsStore getPreferences() {
        return preferences;
    }

    @Nullable
    public final ContextService getContextService() {
        // Reads the field once into a local, so a concurrent clear in onPause cannot cause a null
        // dereference between the check and the call.
        final ContextServiceConnection connection = contextServiceConnection;
        return connection != null ? connection.getService() : null;
    }

    public final NavigationService getUserSettings() {
        CoreService service = getContextService();
        return service != null ? service.navigationService : null;
    }

    public final JobExecutor getJobExecutor() {
        CoreService service = getContextService();
        return service != null ? service.jobExecutor : null;
    }

    public NotificationMessages getServerMessagesManager() {
        NavigationService service = getUserSettings();
        return service != null ? service.settings.serverMessages : null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Fragments that implement ServiceListener are registered and attached automatically, so
        // they receive onServiceChanged on every bind without extra wiring.
        if (fragment instanceof ServiceListener) {
            register((ServiceListener) fragment);
        }

        super.onAttachFragment(fragment);
    }

    private Collection<ServiceListener> getBindingListeners() {
        if (bindingListeners == null) {
            bindingListeners = new LinkedHashSet<>();
        }

        return bindingListeners;
    }

    private void register(ServiceListener listener) {
        getBindingListeners().add(listener);
        listener.attach(this);
    }

    @Override
    public void unregister(ServiceListener listener) {
        // Only removes the listener from the set; it does not reverse the attach done in register.
        getBindingListeners().remove(listener);
    }

    @Override
    public void onPopupMessageReceived(final Prompt prompt) {
        // Runs on the UI thread and shows the popup only while resumed and when the prompt
        // priority is at least the screen priority. With the default priority 0, a priority 0
        // prompt shows; a screen returning 5 drops a priority 3 prompt.
        runOnUiThread(() -> {
            if (resumed && prompt.priority >= getScreenPriority()) {
                ServerPopupDialog.newInstance(prompt)
                    .show(getSupportFragmentManager(), "server_popup_message_dialog");
            }
        });
    }

    @Override
    public void onRouteDeclarationReceived(final WebplannerRouteDeclaration declaration) {
        runOnUiThread(() -> {
            final CoreService coreService = getContextService();
            // The trip is saved only when a service is bound and the WEBTRIP_ALLOWED preference is
            // on.
            if ((coreService != null) && getPreferences().getBoolean(RegistryKeys.WEBTRIP_ALLOWED)) {
                coreService.routeActionHandler.saveWebTrip(declaration, this);
            }
        });
    }

    /**
     * Subclasses raise this value to suppress server popups with a lower priority.
     */
    protected byte getScreenPriority() {
        return 0;
    }

    private void notifyServiceReady(ContextService contextService) {
        // Skipped while closing or not resumed. subsequentConnection stays unchanged in that case,
        // so a later ready call still counts as the initial bind.
        if (!closing && getResumed()) {
            // Makes this screen the receiver of route declarations; onPause sets the listener back
            // to null.
            contextService.getRemoteService().setRouteListener(this);

            ReportCrashActivity.reportCrashDefault(this, AppConstants.webAddress(this, "https://crash-logger.example/client_crash_logger/"), contextService.registrationStore.secret);

            // The pending result is copied and the field cleared before posting, so it is
            // delivered at most once. The posted runnable checks resumed again because the screen
            // may pause before it runs.
            if (resumed && resultHandler!=null) {
                final ActivityResult pending = resultHandler;
                resultHandler = null;
                handler.post(() -> {
                    if (resumed) {
                        onActivityResultPostService(pending.requestCode, pending.resultCode, pending.data);
                    }
                });
            }

            // Subclass hook runs after the deferred result has been queued; the flag flips
            // afterwards so only the first call sees true.
            onServiceBound(!subsequentConnection, contextService);
            subsequentConnection = true;
        }
    }

    @Override
    public void reportCrash(Thread thread, Exception exception, int processId, CrashReportType type) {
        // Without a bound service the crash is neither stored nor sent.
        final CoreService coreService = getContextService();

        if (coreService != null) {
            final com.welrira.services.core.CrashReporter crashReport = new com.welrira.services.core.CrashReporter(this);

            // Stores the crash with the current time, the service build number and fixed build
            // descriptors. The flag marks whether the report type is DIALOG.
            crashReport.saveCrash(thread, exception, new Date(System.currentTimeMillis()), CoreService.BUILD_NUMBER, "navigation-android-release-brands", "partner", "201805081225:c7b37bc:282", CrashReportType.DIALOG == type, processId);

            // Submits the stored report with the registration secret; only the TOAST type
            // additionally shows a confirmation toast.
            ReportCrashActivity.reportCrash(this, AppConstants.webAddress(this, "https://crash-logger.example/client_crash_logger/"), coreService.registrationStore.secret, crashReport, true);
            if (CrashReportType.TOAST == type) {
                coreService.showToast(R.string.report_crash_message);
            }
        }
    }

    public void refreshBackground() {
        // Layouts without the expansive image container simply skip the variant refresh.
        ExpansiveImageContainer container = (ExpansiveImageContainer) findViewById(R.id.expansive_image_container);
        if (container != null) {
            container.applyVariant();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Logged before super.onCreate so the entry appears even if creation fails later.
        clientEventLogger.logSystem(getClass().getSimpleName(), "onCreate @ %s, orientation %s", this, ClientEventLogger.orientationName(getResources().getConfiguration().orientation));

        super.onCreate(savedInstanceState);

        // The stores are created before the isForwarded check, because forceClose writes to the
        // default preferences.
        persistentPreferences = new PersistentSettingsStore(this);
        preferences           = new DefaultSettingsStore(this);

        // A subclass that reports itself as forwarded closes the app at once; no permission
        // controller is created and no window setup is done.
        if (isForwarded()) {
            forceClose();
        }
        else {
            permissionsController = new PermissionsController(this, this);

            // Restores the dialog state written by onSaveInstanceState; the key strings must match
            // those used there, and the retry counter defaults to 0.
            if (savedInstanceState != null) {
                permissionsController.dialogType = PermissionsController.DialogType.fromName(savedInstanceState.getString("previous.dialog.type"));
                permissionsController.pendingDialogType = PermissionsController.DialogType.fromName(savedInstanceState.getString("current.dialog.type"));
                permissionsController.dialogRetries = savedInstanceState.getInt("current.dialog.shows.counter", 0);
            }
            // Hardware volume keys adjust the music stream on this screen.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            changeStatusBarColor();

            setTitle(null);

            // Lets the screen dismiss a non-secure keyguard when it comes to the front.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            disableStatusBarForMonkeys();
        }
    }

    private void disableStatusBarForMonkeys() {
        // Acts only when ActivityManager reports an automated test run. It adds a transparent,
        // status-bar-high system overlay at the top of the screen that swallows touches, so the
        // test run cannot pull down the status bar.
        if (ActivityManager.isUserAMonkey()) {
            final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams local = new WindowManager.LayoutParams();

            // The height comes from the platform's own status_bar_height dimension, so the overlay
            // matches the device's bar.
            final int statusBarHeight = getResources().getDimensionPixelSize(getResources().
                    getIdentifier("status_bar_height", "dimen", "android"));

            local.width = ViewGroup.LayoutParams.MATCH_PARENT;
            local.height = statusBarHeight;
            local.format = PixelFormat.TRANSPARENT;
            local.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            local.gravity = Gravity.TOP;
            local.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            // A view with no children that lays out nothing and returns true from
            // onInterceptTouchEvent, consuming every touch that lands on it.
            final class StatusBarShieldView extends ViewGroup {

                public StatusBarShieldView(Context context) {
                    super(context);
                }

                @Override
                protected final void onLayout(boolean changed, int l, int t, int r, int b) {
                }

                @Override
                public final boolean onInterceptTouchEvent(MotionEvent ev) {
                    return true;
                }
            }

            final ViewGroup shield = new StatusBarShieldView(this);

            // If the window manager refuses the overlay, for example because the window type is
            // not permitted, the error is printed and the screen continues without it.
            if (manager != null) {
                try {
                    manager.addView(shield, local);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeStatusBarColor() {
        // Only on devices that DeviceUtils treats as modern are the status and navigation bars
        // drawn in black by the app.
        if (com.welrira.utils.DeviceUtils.isModernDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ColorCompat.getColor(getResources(), R.color.black));
            getWindow().setNavigationBarColor(ColorCompat.getColor(getResources(), R.color.black));
        }
    }

    @Override
    protected void onResume() {
        clientEventLogger.logSystem(getClass().getSimpleName(), "onResume @ %s", this);

        super.onResume();

        // Both stores share one listener, so a key change in either store reaches the same switch.
        preferences.addListener(nePreferencesListener);
        persistentPreferences.addListener(nePreferencesListener);

        // When the check flag is set, location must be granted before binding. askForPermission
        // returns false while it shows a dialog or makes the direct request, so binding waits for
        // a later resume.
        boolean shouldCheckPermission = shouldCheckForLocationPermission();
        boolean shouldLaunch = !shouldCheckPermission
                || askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, false, true);
        // The roaming receiver, background refresh and service binding happen together only when
        // not forwarded and launch is allowed.
        if (!isForwarded() && shouldLaunch) {
            getLocalBroadcastManager().registerReceiver(roamingReceiver, new IntentFilter("com.welrira.actions.ROAMING_ACTION"));

            refreshBackground();

            bindCoreService();
        }

        // Clears the background-close notifications on every resume, whether or not the service
        // was bound.
        closeBackgroundCloseNotification();
    }

    protected boolean shouldCheckForLocationPermission() {
        // A missing key counts as false, so the check is skipped until checkSystemGpsPermission
        // stores true.
        return getPreferences().hasValue(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION) &&
                getPreferences().getBoolean(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1283 is the one requestPermission uses. Only the first result is examined. A denial
        // re-enters askForPermission in renewal mode, which may show the renewal dialog, and the
        // widget is told of the change either way.
        if (requestCode == 1283) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                askForPermission(permissions[0], true, false);
            }
            WelriRaWidgetProvider.sendPermissionChanged(this);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void bindCoreService() {
        // Passes the launch intent to the application's context manager before binding, when both
        // exist.
        final Application application = Application.from(getApplication());

        if (application != null) {
            final NotificationController contextManager = application.contextManager;
            if (contextManager != null) {
                contextManager.updateIntent(getIntent());
            }
        }

        contextServiceConnection = new ContextServiceConnection() {
            @Override
            public void onServiceReady(ContextService service) {
                if (contextServiceConnection != null) { // page may have been paused meanwhile
                    notifyServiceReady(service);
                }
            }

            @Override
            public boolean canConnect() {
                // Before API 23 the phone-state permission is granted at install. From API 23 the
                // connection proceeds only once READ_PHONE_STATE is granted; until then
                // askForPermission may show the explain dialog and returns false.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                                    askForPermission(Manifest.permission.READ_PHONE_STATE, false, false);
            }
        };

        contextServiceConnection.bind(this);
    }

    /**
     * Same as the four-argument form with the rationale check enabled.
     */
    protected boolean askForPermission(String permissionName, boolean renewal, boolean surrenderToFallback) {
        return askForPermission(permissionName, renewal, surrenderToFallback, false);
    }

    /**
     * Returns true only when the name is blank or the permission is already granted; otherwise it
     * may build one dialog or make the fallback request, and returns false. First-time
     * READ_PHONE_STATE uses the explain dialog. A platform rationale without renewal or skip uses
     * the rationale dialog. Renewal uses the renewal dialog, with openSettings set when the
     * platform no longer offers a rationale. Any other case builds no dialog.
     */
    @TargetApi(23)
    protected boolean askForPermission(String permissionName, boolean renewal, boolean surrenderToFallback, boolean skipRationaleCheck) {
        final boolean permissionGranted;

        if (Formatter.isBlank(permissionName)) {
            permissionGranted = true;
        } else if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            final DefaultSettingsStore preferences = getPreferences();

            // Asking for any GPS permission clears the check flag; checkSystemGpsPermission sets
            // it again once the permission is granted.
            if (PermissionsController.containsPermission(SystemPermissionModel.Permission.GPS, permissionName)) {
                preferences.putBoolean(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION, false);
            }
            // Permission group names are mapped to one member permission because the rationale
            // query needs a single permission name, e.g. the SMS group is queried as SEND_SMS.
            String rationale_ask_for = permissionName;

            if (Manifest.permission_group.LOCATION.equals(permissionName)) {
                rationale_ask_for = Manifest.permission.ACCESS_FINE_LOCATION;
            } else if (Manifest.permission_group.STORAGE.equals(permissionName)) {
                rationale_ask_for = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (Manifest.permission_group.SMS.equals(permissionName)) {
                rationale_ask_for = Manifest.permission.SEND_SMS;
            } else if (Manifest.permission_group.CAMERA.equals(permissionName)) {
                rationale_ask_for = Manifest.permission.CAMERA;
            }

            final boolean showRequestPermissionRationale = shouldShowRequestPermissionRationale(rationale_ask_for);

            AlertDialog.Builder dialogBuilder = null;

            final PermissionsController.DialogType dialogType;
            final boolean openSettings;

            if (Manifest.permission.READ_PHONE_STATE.equals(permissionName) && !renewal) {
                dialogType = PermissionsController.DialogType.EXPLAIN_DIALOG;
                openSettings = false;
            } else if (showRequestPermissionRationale && !renewal && !skipRationaleCheck) {
                //We can explain why we ask for location and have chance to convince user.
                dialogType = PermissionsController.DialogType.RATIONALE_DIALOG;
                openSettings = false;
            } else if (renewal) {
                //User may have permanently denied permission, can't show normal rationale message, we need to go with
                //platform provided one.
                dialogType = PermissionsController.DialogType.RENEWAL_DIALOG;
                openSettings = !showRequestPermissionRationale;
            } else {
                dialogType = null;
                openSettings = false;
            }

            // only one permission dialog may be shown at a time
            if (dialogType != null && permissionsController.pendingDialogType == PermissionsController.DialogType.NONE) {
                // Permission names unknown to SystemPermissionModel build no dialog and leave the
                // controller state unchanged.
                final SystemPermissionModel.Permission permission = SystemPermissionModel.Permission.fromPermissionName(permissionName);

                if (permission != null) {
                    final Activity activity = permissionsController.activity;
                    final PersistentSettingsStore persistentSettings = new PersistentSettingsStore(activity);

                    // Persisted texts, when present, replace the rationale and denied messages on
                    // the permission's message objects before the dialog is built.
                    if (persistentSettings.hasValue(PersistentRegistryKeys.ORANGE_ASK_FOR_GPS_MESSAGE)) {
                        permission.rationaleDialog.setText(persistentSettings.getString(PersistentRegistryKeys.ORANGE_ASK_FOR_GPS_MESSAGE));
                    }
                    if (persistentSettings.hasValue(PersistentRegistryKeys.ORANGE_ASK_FOR_GPS_MESSAGE_RATIONALE)) {
                        permission.deniedDialog.setText(persistentSettings.getString(PersistentRegistryKeys.ORANGE_ASK_FOR_GPS_MESSAGE_RATIONALE));
                    }

                    // The default branch breaks out of this block and leaves dialogBuilder null,
                    // so no dialog is shown.
                    buildDialog:
                    {
                        SystemPermissionModel.PermissionMessage message;
                        switch (dialogType) {
                            case EXPLAIN_DIALOG:
                            case RATIONALE_DIALOG:
                                message = permission.rationaleDialog;
                                break;
                            case RENEWAL_DIALOG:
                                message = null;
                                break;
                            default:
                                break buildDialog;
                        }
                        // The renewal dialog always uses the denied message; the explain and
                        // rationale dialogs use the rationale message.
                        if (message == null) {
                            message = permission.deniedDialog;
                        }

                        dialogBuilder = new AlertDialogBuilder(activity);
                        dialogBuilder.setCancelable(false);

                        // The title is set only for a valid message; otherwise the dialog has no
                        // title.
                        if (message.isValid()) {
                            dialogBuilder.setTitle(message.flags);
                        }

                        // Replaces every [brand_name] placeholder with the app name string.
                        final String text = message.getMessage(activity).replace("[brand_name]", activity.getString(R.string.name));

                        // The AGREEMENT permission uses a linkified view so links in its text can
                        // be tapped; other permissions get plain message text.
                        switch (permission) {
                            case AGREEMENT:
                                dialogBuilder.setView(DialogViews.createLinkifiedView(activity, text, null));
                                break;
                            default:
                                dialogBuilder.setMessage(text);
                                break;
                        }

                        // A resource id of zero or less means the button is absent. The positive
                        // listener receives openSettings so it can tell a settings redirect from a
                        // normal request.
                        if (message.positiveRes > 0) {
                            dialogBuilder.setPositiveButton(message.positiveRes,
                                    new PermissionPositiveListener(permissionsController, openSettings, permissionName));
                        }
                        if (message.negativeRes > 0) {
                            dialogBuilder.setNegativeButton(message.negativeRes,
                                    new PermissionNegativeListener(permissionsController, permissionName));
                        }
                        // When there is a neutral label but no positive one, the neutral action
                        // takes the positive slot with the fallback listener. When both exist, it
                        // becomes a separate neutral button.
                        if (message.neutralRes > 0 && message.positiveRes <= 0) {
                            dialogBuilder.setPositiveButton(message.neutralRes,
                                    new PermissionNeutralFallbackListener(permissionsController, permissionName));
                        } else if (message.neutralRes > 0) {
                            dialogBuilder.setNeutralButton(message.neutralRes,
                                    new PermissionNeutralListener(permissionsController, permissionName));
                        }
                    }

                    // Counts consecutive dialogs of the same type: two rationale dialogs in a row
                    // give 1, then a renewal dialog resets the count to 0 and records the new
                    // type.
                    if (permissionsController.dialogType == dialogType) {
                        permissionsController.dialogRetries++;
                    } else {
                        permissionsController.dialogRetries = 0;
                        permissionsController.dialogType = dialogType;
                    }
                    // A non-NONE pending type blocks any further permission dialog until the
                    // controller sets it back to NONE.
                    permissionsController.pendingDialogType = dialogType;
                }
            }

            // With no dialog and surrenderToFallback set, onNeutralClicked requests the permission
            // straight from the system. This also happens when another permission dialog is still
            // pending.
            if (dialogBuilder != null) {
                dialogBuilder.show();
            } else if (surrenderToFallback) {
                //Cant' explain or ask for GPS with dialogs, if this is multi option question - fallback to other allowed
                //method, otherwise do nothing.

                onNeutralClicked(permissionName);
            }
            permissionGranted = false;
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Writes the three keys that onCreate reads back when the screen is recreated.
        outState.putString("current.dialog.type", permissionsController.pendingDialogType.name());
        outState.putString("previous.dialog.type", permissionsController.dialogType.name());
        outState.putInt("current.dialog.shows.counter", permissionsController.dialogRetries);

        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onPause() {
        clientEventLogger.logSystem(getClass().getSimpleName(), "onPause @ %s", this);

        // While the service is still bound, detaches the route listener and sends queued
        // favorite-location operations.
        final ContextService service = getContextService();

        if (service != null) {
            service.getRemoteService().setRouteListener(null);
            updateUserLocations(getJobExecutor(), service.navigationService.settings.userLocations);
        }

        // Nulling the connection makes a late ready callback a no-op, and the next onResume
        // creates a fresh connection.
        if (contextServiceConnection != null) {
            contextServiceConnection.unbind(this);
            contextServiceConnection = null;
        }

        getLocalBroadcastManager().unregisterReceiver(roamingReceiver);

        preferences.removeListener(nePreferencesListener);
        persistentPreferences.removeListener(nePreferencesListener);

        super.onPause();

        // Cleared after super.onPause, so runnables posted earlier see false and skip delivering
        // results.
        resumed = false;
    }

    /**
     * Clears the dirty flag and snapshots the queued operations into an array. A non-empty
     * snapshot is sent as one job, and its result hash is broadcast locally.
     */
    private void updateUserLocations(final JobExecutor jobExecutor, final FavoritesService favoritesService) {
        FavoritesStore store = favoritesService.store;

        store.dirty = false;
        FavoriteLocationOperation[] mods;
        if (store.operations.isEmpty()) {
            mods = null;
        } else {
            mods = store.operations.toArray(new FavoriteLocationOperation[store.operations.size()]);
        }

        if (mods != null && mods.length != 0) {
            FavoriteLocationOperationsJob job = new FavoriteLocationOperationsJob(mods);
            if (jobExecutor != null) {
                jobExecutor.execute(new JobCallback() {
                    @Override
                    public void onResult(CancelableJob job, Object entry) {
                        // Treats the job result as a HashResponse and broadcasts its hash locally,
                        // so other local receivers learn the new favorites state.
                        ContentHash hash = ((HashResponse)entry).getHash();
                        getLocalBroadcastManager().sendBroadcast(FavoriteLocationOperationsJob.createIntent(hash));
                    }

                    @Override
                    public void onSuccess(CancelableJob job) {}

                    @Override
                    public void onFailure(CancelableJob job, JobException e) {}
                }, job);
            }
        }
    }

    /**
     * Attaches the light manager to this screen and shows the roaming warning when neither wifi
     * nor mobile data is connected. It then notifies each registered listener; subclasses extend
     * it through the initial flag.
     */
    protected void onServiceBound(boolean initial, ContextService contextService) {
        clientEventLogger.logSystem(TAG, "onServicesBound @ %s", this);

        contextService.lightManager.attach(this);
        Collection<ServiceListener> listeners = getBindingListeners();

        if (!contextService.wifiStatus.isWifiConnected() && !contextService.wifiStatus.isMobileConnected()) {
            showRoamingWarn();
        }

        for (ServiceListener listener : listeners) {
            listener.onServiceChanged();
        }
    }

    protected void checkSystemGpsPermission(final ContextService contextService) {
        // On API 23 and later, a granted location permission notifies the service and sets the
        // check flag, so later resumes verify the permission before binding. Older versions grant
        // it at install, so the service is told directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, false, firstAsk)) {
                contextService.onLocationPermissionGranted();
                getPreferences().putBoolean(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION, true);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            contextService.onLocationPermissionGranted();
        }
        firstAsk = false;
    }

    /**
     * Widens a permission or group name to its related pair so both are requested together, e.g.
     * ACCESS_COARSE_LOCATION requests fine and coarse location. Other names are requested alone,
     * with code 1283 so onRequestPermissionsResult handles the answer.
     */
    private void requestPermission(String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Manifest.permission_group.LOCATION.equals(permissionName)
                    || Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionName)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName)) {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            } else if (Manifest.permission_group.STORAGE.equals(permissionName)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName)) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else if (Manifest.permission_group.SMS.equals(permissionName)
                    || Manifest.permission.SEND_SMS.equals(permissionName)
                    || Manifest.permission.RECEIVE_SMS.equals(permissionName)) {
                permissions = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
            } else {
                permissions = new String[]{permissionName};
            }
            requestPermissions(permissions, 1283);
        }
    }

    @Override
    public void onPositiveClicked(String permissionName) {
        requestPermission(permissionName);
    }

    @Override
    public void onNeutralClicked(String permissionName) {
        requestPermission(permissionName);
    }

    @Override
    public void onNegativeClicked(String permissionName) {
        // Refusing a required permission shuts the whole app down.
        forceClose();
    }

    @Override
    public void onPositiveAlternativeAction(String permissionName) {
        //we will show app details
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private final BroadcastReceiver roamingReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a broadcast carrying isRoam set to true shows the warning; a missing extra
            // counts as false.
            if (intent.getBooleanExtra("isRoam", false)) {
                showRoamingWarn();
            }
        }
    };

    @Override
    public PermissionsController getPermissionsController() {
        return permissionsController;
    }

    @Override
    public void ensureSystemBrightnessModeAuto() {
        getContextService().lightManager.enableAutoBrightness();
    }

    @Override
    public void ensureSystemBrightnessModeManual() {
        getContextService().lightManager.enableManualBrightness();
    }

    public void sendServerPopupResponse(final String promptId, final String response) {
        // Sends the answer behind a progress dialog; ServerPopupResponseListener shows any reply
        // text from the server.
        getJobExecutor().executeWithDialog(new ServerPopupResponseListener(this), new PromptAnswerJob(promptId, response), this);
    }

    protected final void startActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    protected final void startActivityForResult(Class<? extends Activity> activityClass, int requestCode) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    /**
     * Marks a bound service as stopping, sets the closing flag, clears the location check flag and
     * broadcasts KILL_ALL to close the app's screens.
     */
    public final void forceClose() {
        final CoreService service = getContextService();

        if (service != null) {
            service.setStopping(true);
        }

        closing = true;
        getPreferences().putBoolean(RegistryKeys.SHOULD_CHECK_LOCATION_PERMISSION, false);
        IntentAction.KILL_ALL.send(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the service on every start, passing whether the launch came from the bluetooth
        // autostart receiver. From API 26 a foreground start is used, because plain background
        // service starts are restricted there.
        final Intent intent = ContextServiceConnection.createIntent(this, getIntent());
        intent.putExtra("param_initialize_service_on_start", getIntent().getBooleanExtra("com.welrira.bluetooth.BluetoothAutostartReceiver.EXTRA_STARTED_BY_BLUETOOTH", false));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    protected final boolean isCallAvailable() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Devices without a phone radio report PHONE_TYPE_NONE and return false.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    protected void showRoamingWarn() {
        final CoreService service = getContextService();

        // Opens RoamingWarningActivity unless a bound service has its roaming flag set.
        if (service == null || !service.roaming) {
            RoamingWarningActivity.start(this);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handled now when resumed with a bound service, or when the subclass
        // pre-service hook accepts it; otherwise it waits for the service. Android delivers
        // results before onResume, so a result arriving there finds resumed false and is replayed
        // by notifyServiceReady.
        boolean handleNow = (resumed && getContextService() != null) || onActivityResultPreService(requestCode, resultCode, data);
        if (handleNow) {
            // Posting defers handling until the current lifecycle step finishes; resumed is
            // checked again when it runs.
            handler.post(() -> {
                if (resumed) {
                    onActivityResultPostService(requestCode, resultCode, data);
                }
            });
        } else {
            resultHandler = new ActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1024:
                // For request 1024, RESULT_OK means the agreement was accepted; any other code,
                // including a cancel, sends it as declined.
                final boolean enabled = (resultCode == RESULT_OK);
                notifyMyCtEnabled(enabled);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Subclasses return true to have a result handled without waiting for the service; it is still
     * dropped if the screen is not resumed when the post runs.
     */
    protected boolean onActivityResultPreService(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void onPostResume() {
        // Set here rather than in onResume, so posted result handlers and service-ready handling
        // wait until resume has fully finished.
        resumed = true;
        super.onPostResume();
    }

    @Override
    public boolean getResumed() {
        return resumed;
    }

    public boolean canSentSMS() {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
        // True when at least one installed activity can handle an sms: target; canDial does the
        // same for tel:.
        return getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public boolean canDial() {
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        return getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public String getAppVariant() {
        // Returns null when no variant has been stored.
        return persistentPreferences.getString(PersistentRegistryKeys.APP_VARIANT, null);
    }

    public void setAppVariant(final String newVariant) {
        DebugLog.get();
        // A null variant removes the key instead of storing null. Either change reaches the
        // preference listener and refreshes the background while resumed.
        if (newVariant != null) {
            persistentPreferences.putString(PersistentRegistryKeys.APP_VARIANT, newVariant);
        } else {
            persistentPreferences.remove(PersistentRegistryKeys.APP_VARIANT);
        }
    }

    protected boolean isForwarded() {
        return false;
    }

    @Override
    public boolean shouldFinishActivity() {
        return false;
    }

    /**
     * Inner job callback bound to this screen; the no-argument form does not report errors.
     */
    public abstract class JobCallback<V, T extends CancelableJob<V>> extends com.welrira.ui.activity.core.JobCallback<V, T> {

        protected JobCallback() {
            this(false);
        }

        protected JobCallback(boolean reportErrors) {
            super(BaseActivity.this, reportErrors);
        }
    }

    //My CT agreement
    public void notifyMyCtEnabled(final boolean enabled) {
        // Sends the agreement choice with the current time. The preference is stored only when a
        // result arrives; on failure, a dialog offers to retry with the same choice through
        // CtEnabledClickListener.
        AcceptEulaRequest request = new AcceptEulaRequest(enabled,
                System.currentTimeMillis());
        AcceptEulaJob job = new AcceptEulaJob(request);
        JobListener listener = new JobListener() {
            @Override
            public void onResult(CancelableJob job, Object entry) {
                getPreferences().putBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT, enabled);
            }

            @Override
            public void onSuccess(CancelableJob job) {

            }

            @Override
            public void onFailure(CancelableJob job, JobException e) {
                new AlertDialogBuilder(BaseActivity.this)
                        .setTitle(R.string.my_ct_title)
                        .setMessage(getString(R.string.my_ct_accept_error) + "\n\n" + e.describe(BaseActivity.this))
                        .setPositiveButton(R.string.yes, new CtEnabledClickListener(BaseActivity.this, enabled))
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        };
        getJobExecutor().executeWithDialog(listener, job, this);
    }

    @Override
    protected void onDestroy() {
        clientEventLogger.logSystem(getClass().getSimpleName(), "onDestroy @ %s", this);
        super.onDestroy();
    }

    protected void onVariantChanged() {
        // By default a variant change only reloads the background image.
        refreshBackground();
    }

    protected final void showBackgroundRunningNotification() {
        appLifecycleNotifier.showAutostartNotification();
    }

    protected final void closeBackgroundRunningNotification() {
        // Cancels the background-running notification posted by showBackgroundRunningNotification.
        NaviNotificationCompat.cancelNotification(this, 9);
    }

    protected final void closeBackgroundCloseNotification() {
        NaviNotificationCompat.cancelNotification(this, 10);
        NaviNotificationCompat.cancelNotification(this, 11);
    }
}
