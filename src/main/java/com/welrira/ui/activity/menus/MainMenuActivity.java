/*
 * Hosts the main menu screen: a search fragment on top, a two-page pager of recent points and
 * saved routes kept in step with a tab strip, a menu bar, a slide-out drawer and a trial banner.
 * onCreate builds the views and reads one-shot launch extras, but most work waits for
 * onServiceBound, which wires the pager and lists to the bound ContextService and then decides
 * which startup dialogs to show. Menu, drawer, list and dialog callbacks end up in onAction or in
 * activity launches, and request codes 513, 514 and 515 tie those launches to
 * onActivityResultPostService. Back presses and finish() together need two presses to exit.
 */
package com.welrira.ui.activity.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.bridge.loader.BridgeLoader;
import com.welrira.configuration.PromoVariant;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.AccountLookupJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.PopupRequest;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.MessageSet;
import com.welrira.net.protocol.objects.PointArray;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.context.ContextController;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.model.storage.SessionConfig;
import com.welrira.services.core.NavigationService;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.services.messages.MessagesChangedListener;
import com.welrira.services.messages.NotificationMessages;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.remote.PacketListener;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.RegistrationCheckActivity;
import com.welrira.ui.activity.core.RouteSettingsPreviewActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.core.VoiceSearchActivity;
import com.welrira.ui.activity.dialogs.AcknowledgeDialog;
import com.welrira.ui.activity.dialogs.InfoDialog;
import com.welrira.ui.activity.dialogs.PreviewRouteDetailsDialog;
import com.welrira.ui.activity.dialogs.ServiceCodeResultDialog;
import com.welrira.ui.activity.dialogs.SettingsRedirectDialog;
import com.welrira.ui.activity.map.MapSearchResults;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.dialogs.CoordinatesDialog;
import com.welrira.ui.activity.menus.dialogs.NewVersionDialog;
import com.welrira.ui.activity.menus.dialogs.RateAppDialog;
import com.welrira.ui.activity.menus.dialogs.ServerMessageDialog;
import com.welrira.ui.activity.menus.dialogs.WhatsNewDialog;
import com.welrira.ui.activity.menus.fragments.PointListFragment;
import com.welrira.ui.activity.menus.fragments.RouteListFragment;
import com.welrira.ui.activity.menus.fragments.TripPlannerActivity;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions.ServiceCodeEntryData;
import com.welrira.ui.activity.menus.settings.SettingsAccountActivity;
import com.welrira.ui.activity.menus.settings.SettingsAccountServicesActivity;
import com.welrira.ui.activity.menus.settings.preference.SettingsPreferenceActivity;
import com.welrira.ui.activity.menus.stats.StatsActivity;
import com.welrira.ui.activity.menus.stats.StatsActivityBase;
import com.welrira.ui.activity.misc.NicknameInducementActivity;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.SearchFragment;
import com.welrira.ui.activity.search.fragments.EditPointNameDialog;
import com.welrira.ui.activity.search.fragments.PointsListFragment;
import com.welrira.ui.controller.MenuActionSource;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.controller.SliderMenuAction;
import com.welrira.ui.controller.SliderMenuHelper;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.MarketUtils;
import com.welrira.utils.Formatter;
import com.welrira.utils.freesearch.QueryParams;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.BeakSelector;
import com.welrira.view.FocusLayout;
import com.welrira.view.FocusLayoutAdapter;
import com.welrira.view.MenuBar;
import com.welrira.view.ParkingLocationLayout;

import dagger.android.AndroidInjection;

import java.util.List;

import javax.inject.Inject;

public class MainMenuActivity extends VoiceSearchActivity implements ViewPager.OnPageChangeListener,
	ContextController.StateListener, MessagesChangedListener, PreviewRouteDetailsDialog.PreviewRouteListener, AcknowledgeDialog.Listener,
	SettingsRedirectDialog.SettingsRedirectListener, CoordinatesDialog.OnCoordinateChosenListener, RateAppDialog.RateAppListener, RouteListFragment.RouteListener,
	PointListFragment.PointListener, ServiceCodeActions.ServiceCodeHost, SearchFragment.SearchHost, EditPointNameDialog.PointEditListener,
	SliderMenuAction.SliderMenuActionListener, MenuActionSource.ActionListener, JobClient, BeakSelector.SelectionListener {
	/**
	 * Intent action set by callers of createActionIntent; onCreate only launches the wrapped
	 * "extra.action.intent" when the incoming intent carries this action.
	 */
	public static final String ACTION_PROCEED = MainMenuActivity.class.getPackage().getName() + "ACTION_PROCEED";

	/**
	 * Supplies the subscription state behind the trial banner; this activity listens to it only
	 * between onResume and onPause.
	 */
	@Inject
	ContextController subscriptionManager;

	/**
	 * Non-null while the exit confirmation toast is pending, so a second finish() during that time
	 * closes the app.
	 */
	Toast exitToast;
	/**
	 * Set only by onBackPressed; finish() returns at once while it is false, so other finish()
	 * calls on this activity do nothing.
	 */
	boolean exitRequested;

	/**
	 * Service code result passed in the launch intent; onServiceBound shows it on the first
	 * binding and then removes the extra.
	 */
	private ServiceCodeEntryData serviceCodeData;
	/**
	 * Read by onStateChanged, which can run apart from the shortcut toggling, so a state change
	 * does not re-show a banner the shortcuts view has hidden.
	 */
	private volatile boolean trialBannerHidden;
	/**
	 * Created in onCreate and used only to post the delayed task that ends the exit confirmation
	 * window.
	 */
	private Handler handler;
	private SearchFragment searchFragment;
	private FocusLayoutAdapter beakBar;
	private ViewPager mainPager;
	/**
	 * Null until the first onServiceBound; that null check is what stops the pager adapter being
	 * built twice, and onPause uses it to tell whether the pager has a valid current tab worth
	 * saving.
	 */
	private PagerAdapter pagerAdapter;
	private MenuBar menuBar;
	private SoftKeyboardHelper keyboardLayout;
	private SliderMenuHelper drawerController;
	private ParkingLocationLayout parkingLocation;

	final ServiceCodeActions serviceCodeActions = new ServiceCodeActions(this, this);

	/**
	 * Runs the numbered menu actions from the menu bar; drawer actions reuse 210, 220 and 230
	 * through onAction(SliderMenuAction). Unknown ids do nothing.
	 */
	@Override
	public final void onAction(final int actionId) {
		switch (actionId) {
			// Drops any active route before opening the trip planner.
			case 110:
				cancelGuidance();
				TripPlannerActivity.start(this, null, "action.plan.route", null);
				break;
			// Clears the current route as well before opening the plain map.
			case 120:
				cancelGuidance();
				startActivity(MapViewActivity.createMapIntent(this, -1, false));
				break;
			// The selected favourite comes back as request 514 and leads on to the route settings
			// preview.
			case 130:
				startActivityForResult(PointsListFragmentActivity.createIntent(this, PointsListFragment.ListType.FAVORITE, -1),
						514);
				break;
			case 210:
				startActivity(new Intent(this, SettingsAccountActivity.class));
				break;
			case 220:
				SettingsAccountServicesActivity.startVoices(this, Category.MENU, Action.VOICES);
				break;
			// Does nothing when the navigation service is not yet available, since route types and
			// warnings come from its stored remote settings.
			case 230: {
				final NavigationService userSettings = getUserSettings();
				if (userSettings != null) {
					final SessionConfig preferenceSettings = userSettings.settings.remoteData.storage;
					SettingsPreferenceActivity.launch(this, preferenceSettings.getRouteTypes(),
							preferenceSettings.getWarnings());
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Resets the route on the map manager; quietly skipped when no service is bound.
	 */
	private void cancelGuidance() {
		final CoreService context = getContextService();
		if (context != null) {
			context.mapManager.resetRoute();
		}
	}

	/**
	 * Shows server messages in a dialog, looking it up by tag first so repeated change events open
	 * at most one dialog.
	 */
	@Override
	public final void onMessagesChanged() {
		if (getSupportFragmentManager().findFragmentByTag("server_messages_dialog") == null) {
			new ServerMessageDialog().show(getSupportFragmentManager(), "server_messages_dialog");
		}
	}

	/**
	 * Injection must run before super.onCreate so that subscriptionManager is set before any base
	 * class code or the banner setup below uses it.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AndroidInjection.inject(this);
		super.onCreate(savedInstanceState);

		this.handler = new Handler();

		setContentView(R.layout.main_menu);

		final RelativeLayout trialBanner = (RelativeLayout)findViewById(R.id.trialBanner);
		final TextView trialBannerContent = (TextView)findViewById(R.id.trialBannerWebContent);
		// Clears the text view's background so the banner's own background shows through it.
		trialBannerContent.setBackgroundColor(Color.TRANSPARENT);

		final MessageSet message = this.subscriptionManager.currentState();

		// The banner shows only when there is a current subscription message and the app config
		// enables it; otherwise it is removed from layout.
		if (message != null && AppConfig.trialBannerEnabled) {
			setTrialBannerText(message.htmlMsg);
			setViewVisibility(trialBanner, View.VISIBLE);
		} else {
			setViewVisibility(trialBanner, View.GONE);
		}

		final FragmentManager fragmentManager = this.getSupportFragmentManager();
		// After a recreation the fragment manager has already restored the search fragment under
		// its tag, so a new one is added only on a fresh start; adding anyway would stack two
		// search fragments.
		final SearchFragment existingFragment = (SearchFragment) fragmentManager.findFragmentByTag("searchFragmentTag");
		if (existingFragment != null) {
			this.searchFragment = existingFragment;
		} else {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			this.searchFragment = (SearchFragment) Fragment.instantiate(this, SearchFragment.class.getName(), SearchFragment.newArguments(new QueryParams(null), false));
			transaction.add(R.id.search_fragment_container, this.searchFragment, "searchFragmentTag");
			transaction.commit();
		}

		this.parkingLocation = (ParkingLocationLayout)findViewById(R.id.parking_location);

		// Tab 0 lists recent addresses and tab 1 routes, matching pager positions 0 and 1 built in
		// onServiceBound.
		this.beakBar = new FocusLayoutAdapter((FocusLayout)findViewById(R.id.main_menu_beakbar));
		this.beakBar.setItemWithoutIcon(0, R.string.menu_recently_used_addresses);
		this.beakBar.setItemWithoutIcon(1, R.string.menu_routes);

		this.mainPager = (ViewPager)findViewById(R.id.main_menu_pager);
		this.menuBar = (MenuBar)findViewById(R.id.main_menu_flipper);
		this.menuBar.setActionExecutor(this);
		this.drawerController = SliderMenuHelper.create(this);
		// Passes the saved keyboard state back in, or null on a fresh start, so the helper can
		// restore it.
		this.keyboardLayout = new SoftKeyboardHelper(this, findViewById(R.id.top_layout), savedInstanceState != null ? Boolean.valueOf(savedInstanceState.getBoolean("state.keyboard_visible")) : null);
		// A restored instance takes the menu bar state from onSaveInstanceState; the launch-intent
		// extras below are read only on a fresh start, so they are not acted on twice.
		if (savedInstanceState != null) {
			this.menuBar.setCurrentBar(savedInstanceState.getInt("state.menu_bar_id", 0));
			this.menuBar.setVisibility(savedInstanceState.getInt("state.menu_bar_visibility", View.VISIBLE));
		} else {
			// Post-registration data shows a message built from its email; when enabled the dialog
			// gives yes/no choices, otherwise just OK.
			final PostEmailStoredData regData = (PostEmailStoredData) getIntent().getParcelableExtra("post.reg");
			if (regData != null) {
				if (regData != null && !Formatter.isBlank(regData.email)) {
					final String msg = regData.email;
					final AlertDialog.Builder builder = new AlertDialogBuilder(this).setMessage(msg);
					if (regData.enabled)
						builder.setNegativeButton(R.string.no, new PostRegistrationCancelListener(this))
								.setPositiveButton(R.string.yes, new PostRegistrationOkListener(this));
					else
						builder.setPositiveButton(R.string.ok, null);
					builder.show();
				}
			}
			this.serviceCodeData = (ServiceCodeEntryData) getIntent().getParcelableExtra("extra.service.code.data");

			final String popupMessage = getIntent().getStringExtra("extra.popup.message");

			// If showing the dialog throws IllegalStateException, the extra is not yet cleared, so
			// onPostResume tries the same popup again.
			if (popupMessage != null)
				try {
					showPopupMessage(popupMessage);
				} catch (final IllegalStateException exception) {
				}
		}

		// Starts the wrapped intent once, then removes it and clears the action so a later
		// recreation with the same intent does not start it again.
		if (ACTION_PROCEED.equals(getIntent().getAction()) && getIntent().hasExtra("extra.action.intent")) {
			startActivity((Intent) getIntent().getParcelableExtra("extra.action.intent"));
			getIntent().removeExtra("extra.action.intent");
			getIntent().setAction(null);
		}

		BridgeLoader.getBridge();
	}

	/**
	 * Null-tolerant visibility setter, since some views looked up by id may be absent from the
	 * layout.
	 */
	private static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Click handler for the trial banner; it opens the purchase screen under the menu category.
	 */
	public void onTrialBannerClicked(View view) {
		SettingsAccountServicesActivity.startPurchase(this, Category.MENU, Action.SHOP);
	}

	/**
	 * Shows a popup that is still pending in the intent, unless the popup dialog is already on
	 * screen; showPopupMessage clears the extra, so each message appears once.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (this.getSupportFragmentManager().findFragmentByTag("dialog.notification.popup") == null) {
			final String message = getIntent().getStringExtra("extra.popup.message");

			if (message != null) {
				showPopupMessage(message);
			}
		}
	}

	/**
	 * The optional screen intent is handed to the dialog so it can open that screen; clearing the
	 * message extra afterwards stops onPostResume and later resumes from showing it again.
	 */
	private void showPopupMessage(String message) {
		final Intent screenIntent = this.getIntent().hasExtra("extra.show.screen.intent") ?
				(Intent)this.getIntent().getParcelableExtra("extra.show.screen.intent") : null;

		SettingsRedirectDialog.newInstance(message, screenIntent).show(getSupportFragmentManager(), "dialog.notification.popup");

		getIntent().putExtra("extra.popup.message", (String)null);
	}

	/**
	 * The base handling runs for any permission other than GPS, and for GPS only when
	 * shouldCheckForLocationPermission() says the location check still applies.
	 */
	@Override
	public void onNegativeClicked(String s) {
		if (!PermissionsController.containsPermission(SystemPermissionModel.Permission.GPS, s) || shouldCheckForLocationPermission()) {
			super.onNegativeClicked(s);
		}
	}

	private void showWhatsNewDialog() {
		if (AppConfig.whatsNewEnabled) {
			WhatsNewDialog.newInstance().show(this.getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Results are dropped when no service is bound, since every branch needs it. 514 and 515 come
	 * from this activity's own launches, and 513 is the route preview started by
	 * startRouteSettingsPreview.
	 */
	@Override
	protected void onActivityResultPostService(final int requestCode, final int resultCode, final Intent data) {
		final CoreService context = getContextService();
		if (context != null) {
			switch (requestCode) {
			case 514:
				if (resultCode == Activity.RESULT_OK) {
					this.startRouteSettingsPreview(context, PointsListFragmentActivity.parseSelectedPoint(data).location);
				}
				break;
			// After the preview result is applied to the service, the map opens to download and
			// navigate the route.
			case 513:
				if (resultCode == RESULT_OK) {
					RouteSettingsPreviewActivity.handleResult(context, data);
					this.startActivity(MapViewActivity.createDownloadAndNavigateIntent(this));
				}
				break;
			// The chosen home point goes into route history as a route whose start and end are
			// both home, and the point list is refreshed so it shows up.
			case 515:
				if (resultCode == RESULT_OK) {
					final FavoriteLocation home = FavoriteLocation.fromStorage(DataChunkParcelable.readFromIntent(data,
							"result.select_point"));
					ClientEventLogger.getInstance().log(LogCategory.SMART_POINTS, "PointAdded", "Home point added");
					context.navigationService.settings.routeHistory.onRouteChanged(new RouteBuilder(new PointArray(new Waypoint[]{home.location, home.location}), 1).build());
					context.pointList.refresh();
				}
				break;
			default:
				super.onActivityResultPostService(requestCode, resultCode, data);
				break;
			}
		}
	}

    /**
     * The drawer toggle gets the first chance to handle the item, for example the home button;
     * other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem treMenuItem) {

        return this.drawerController.drawerToggle.onOptionsItemSelected(treMenuItem) || super.onOptionsItemSelected(treMenuItem);
    }

	/**
	 * Saves exactly the three keys onCreate reads back on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("state.menu_bar_id", this.menuBar.getCurrentBarID());
		outState.putBoolean("state.keyboard_visible", this.keyboardLayout.keyboardVisible);
		outState.putInt("state.menu_bar_visibility", this.menuBar.getVisibility());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Voice search callbacks pass their outcome to the search fragment: cancel resets it, a result
	 * or a chosen point is handed to it.
	 */
	@Override
	protected final void onVoiceCancelled() {
		this.searchFragment.reset();
	}

	@Override
	protected final void onVoiceResult(final String result) {
		this.searchFragment.onMessage(result);
	}

	@Override
	protected final void onPointSelected(final FavoriteLocation point) {
		this.searchFragment.onObjectReceived(point);
	}

	public static void startMainMenu(final Activity context) {
		context.startActivity(createLaunchIntent(context, null, null));
	}

	/**
	 * Builds the same intent as startMainMenu; both clear the task and start a fresh main menu.
	 */
	public static void restartMainMenu(final Activity context) {
		context.startActivity(createLaunchIntent(context, null, null));
	}

	/**
	 * The message goes in "extra.popup.message", which onCreate and onPostResume show through
	 * SettingsRedirectDialog.
	 */
	public static void startMainMenuWithPopup(final Activity context, final String msg) {
		final Intent intent = createLaunchIntent(context, null, null);
		intent.putExtra("extra.popup.message", msg);
		context.startActivity(intent);
	}

	/**
	 * As startMainMenuWithPopup, with an intent that the popup dialog can open.
	 */
	public static void startMainMenuWithScreen(final Activity context, final String msg, final Intent screen) {
		final Intent intent = createLaunchIntent(context, null, null);
		intent.putExtra("extra.popup.message", msg);
		intent.putExtra("extra.show.screen.intent", screen);
		context.startActivity(intent);
	}

	/**
	 * Wraps another intent so that this activity starts first, on a cleared task, and then
	 * launches the wrapped intent from onCreate when the action is ACTION_PROCEED.
	 */
	public static Intent createActionIntent(final Context context, final String action, final Intent actionIntent) {
		final Intent intent = new Intent(context, MainMenuActivity.class);
		intent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
		intent.setAction(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra.action.intent", actionIntent);
		return intent;
	}

	/**
	 * Returns the lowest byte value as this screen's priority.
	 */
	@Override
	protected byte getScreenPriority() {
		return -128;
	}

	public static Intent createDefaultIntent(final Activity context) {
		return createLaunchIntent(context, null, null);
	}

	/**
	 * Copies the calling activity's extras, action and data into a clear-task intent, so launch
	 * data such as popup messages carried by the caller reach the new main menu; regData and
	 * serviceCodeData overwrite their keys even when null.
	 */
	public static Intent createLaunchIntent(final Activity context, final PostEmailStoredData regData,
											final ServiceCodeEntryData serviceCodeData) {
		final Intent intent = new Intent(context, MainMenuActivity.class);
		intent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
		final Bundle extras = context.getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("post.reg", regData);
		intent.setAction(context.getIntent().getAction());
		intent.setData(context.getIntent().getData());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra.service.code.data", serviceCodeData);
		return intent;
	}

    @Override
    protected void onKillAllReceived() {
		super.finish();
	}

	/**
	 * Back closes, in order: an open drawer, anything the search fragment handles, then one menu
	 * bar level while more than one is stacked; only after all of them does it count as an exit
	 * request.
	 */
	@Override
	public void onBackPressed() {
		if (this.drawerController.closeMenuIfOpen()) return;

		if (this.searchFragment.isBackHandled()) return;

		final MenuBar menuBar = this.menuBar;
		final boolean handled;
		if (menuBar.backStack.size() > 1) {
			menuBar.backStack.pop();
			menuBar.setDisplayedChild(menuBar.backStack.peek().intValue());
			handled = true;
		} else {
			handled = false;
		}

		if (!handled) {
			this.exitRequested = true;
			// When resumed, the platform back handling runs, which can end in finish(); otherwise
			// finish() is called directly.
			if (this.getResumed()) {
				super.onBackPressed();
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Exit needs two back presses: the first shows the confirmation toast and posts
	 * MainMenuResetTask after 3.5 seconds; a second press while the toast is still set cancels it
	 * and force-closes.
	 */
	@Override
	public void finish() {
		if (!this.exitRequested) {
			return;
		}

		if (this.exitToast != null) {
			this.exitToast.cancel();
			this.exitToast = null;
			this.forceClose();
		} else {
			this.exitToast = Toast.makeText(this, R.string.confirm_application_exit, Toast.LENGTH_LONG);
			this.exitToast.show();
			this.handler.postDelayed(new MainMenuResetTask(this), 3500L);
		}
	}

	/**
	 * Called after the service binds; bindingStarted marks a new binding, and the one-time launch
	 * work below only runs then.
	 */
	@Override
	protected void onServiceBound(final boolean bindingStarted, final ContextService context) {
		super.onServiceBound(bindingStarted, context);

		this.parkingLocation.setParkingLocationManager(context.parkingLocationManager);

		context.routeActionHandler.routeMap.reloadRoutes();
		context.settingsManager.serverMessages.setListener(this);

		// FragmentPagerAdapter looks up existing fragments by tag before calling getItem, so after
		// recreation getItem is skipped and the loop further down has to give the restored
		// fragments their adapters.
		if (this.pagerAdapter == null) {
			this.pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
				@Override
				public final Fragment getItem(final int position) {
					// The service may be gone by the time the pager asks for a page, so the list
					// adapter is only set when the service is present.
					final CoreService context = MainMenuActivity.this.getContextService();
					final Fragment fragment;
					switch (position) {
					case 0: {
						final PointListFragment pointListFragment = new PointListFragment();
						fragment = pointListFragment;
						pointListFragment.setArguments(new Bundle());
						if (context != null) {
							pointListFragment.setAdapter(context.pointList);
						}
						break;
					}
					case 1: {
						final RouteListFragment routeListFragment = new RouteListFragment();
						fragment = routeListFragment;
						routeListFragment.setArguments(new Bundle());
						if (context != null) {
							routeListFragment.setAdapter(context.routeActionHandler.routeMap);
						}
						break;
					}
					default:
						throw new IllegalArgumentException();
					}
					return fragment;
				}

				@Override
				public final int getCount() {
					return 2;
				}
			};
			this.mainPager.setAdapter(this.pagerAdapter);
			this.beakBar.listener = this;
			// Restores the tab saved in onPause; the beak bar reports the selection to
			// onSelectionChanged, which moves the pager.
			this.beakBar.select(this.getPreferences().getInt(RegistryKeys.MAIN_MENU_LAST_TAB));
		}

		// Clearing first keeps this activity registered once, since onServiceBound can run again
		// after onPause removed it.
		this.mainPager.clearOnPageChangeListeners();
		this.mainPager.addOnPageChangeListener(this);

		// Offline registration sends the user to the registration check; otherwise the
		// registration id is stored once if none is saved yet.
		if (!context.registrationStore.isOnline()) {
			RegistrationCheckActivity.startWithMessage(this, getString(R.string.authorize_error_msg_1));
		} else {
			if (Formatter.isBlank(this.getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_ID))) {
				this.getPersistentPreferences().putString(PersistentRegistryKeys.REGISTRATION_ID, context.registrationStore.secret);
			}
		}

		this.searchFragment.onServiceAvailable(context);

		if (bindingStarted) {
			DefaultSettingsStore settings = this.getPreferences();

			// The update dialog shows only when the stored checked version matches the running
			// version; otherwise the stored update url, version and message are removed so a stale
			// notice is not offered.
			if (this.getResumed() && settings.getBoolean(RegistryKeys.AUTO_UPDATE) && Formatter.isNotBlank(settings.getString(RegistryKeys.NEW_VERSION_URL))) {
				final String currentVersion = context.getClientConfig().version;
				String msg = settings.getString(RegistryKeys.NEW_VERSION_CHECKED_VERSION);
				if (Formatter.isNotBlank(msg) && msg.equals(currentVersion)) {
					NewVersionDialog.newInstance().show(this.getSupportFragmentManager(), "update_dialog");
				} else {
					settings.remove(RegistryKeys.NEW_VERSION_URL);
					settings.remove(RegistryKeys.NEW_VERSION_CHECKED_VERSION);
					settings.remove(RegistryKeys.NEW_VERSION_MESSAGE);
				}
			}

			if (this.serviceCodeData != null) {
				this.serviceCodeActions.showResult(ServiceCodeEntryData.getConfirmation(this.serviceCodeData), ServiceCodeEntryData.getCaption(this.serviceCodeData),
						ServiceCodeEntryData.getResultCode(this.serviceCodeData), ServiceCodeEntryData.getTitle(this.serviceCodeData),
						ServiceCodeEntryData.getDescription(this.serviceCodeData), ServiceCodeEntryData.getAgreement(this.serviceCodeData));
				// Removing the extra stops the result from being shown again on a later binding.
				getIntent().removeExtra("extra.service.code.data");
			}
		}

		// Hands the service's adapters to list fragments the fragment manager restored by itself;
		// getFragments can return null, which is checked.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (final Fragment fragment : fragments) {
				if (fragment instanceof PointListFragment) {
                    ((PointListFragment)fragment).setAdapter(context.pointList);
                } else if (fragment instanceof RouteListFragment) {
					((RouteListFragment)fragment).setAdapter(context.routeActionHandler.routeMap);
				}
			}
		}

		context.pointList.refresh();

		UserTutorialManager.checkVersionUpgrade(this);
		// The prompts below show only when no tutorial was shown for this activity.
		if (!UserTutorialManager.showForActivity(this)) {

			final DefaultSettingsStore prefs = getPreferences();
			final PersistentSettingsStore persistentPreferences = getPersistentPreferences();
			final boolean askForAppRate = persistentPreferences.getBoolean(PersistentRegistryKeys.ASK_FOR_APP_RATE);
			final int appStartupCount = persistentPreferences.getInt(PersistentRegistryKeys.APP_STARTUP_COUNT);
			final int previousAppRatePrompt = persistentPreferences.getInt(PersistentRegistryKeys.PREVIOUS_APP_RATE_PROMPT);
			// The rating prompt is due every 20 startups while allowed; for example with startup
			// count 45 and the last prompt at 20, 45 - 20 = 25 is at least 20, so it shows and the
			// last prompt becomes 45, making 65 the next due count.
			final boolean rateDialogDue = askForAppRate && (appStartupCount - previousAppRatePrompt) >= 20 && AppConfig.appRatingEnabled;

			if (rateDialogDue) {
				RateAppDialog.newInstance().show(this.getSupportFragmentManager(), "app.rate.dialog");

				int startupCount = getPersistentPreferences().getInt(PersistentRegistryKeys.APP_STARTUP_COUNT);
				getPersistentPreferences().putInt(PersistentRegistryKeys.PREVIOUS_APP_RATE_PROMPT, startupCount);
			}

			// Each one-time dialog flag is cleared before its dialog shows, so it appears once
			// even if this runs again.
			if (prefs.getBoolean(RegistryKeys.SHOW_WHATS_NEW_DIALOG)) {
				prefs.putBoolean(RegistryKeys.SHOW_WHATS_NEW_DIALOG, false);
				showWhatsNewDialog();
			}

			if (prefs.getBoolean(RegistryKeys.SHOW_VERIFY_EMAIL_DIALOG)) {
				prefs.putBoolean(RegistryKeys.SHOW_VERIFY_EMAIL_DIALOG, false);

				final InfoDialog dialog = InfoDialog.newInstance(getString(R.string.information), getString(R.string.verify_email_info));
				dialog.show(getSupportFragmentManager(), "dialog.verify.email");
			}

			final boolean flavorRequestsPermission = Flavor.ORANGE.orange;
			final boolean beenRequested = getPersistentPreferences().hasValue(PersistentRegistryKeys.USER_AGREED_FOR_GPS);
			final boolean userAllowed = getPersistentPreferences().getBoolean(PersistentRegistryKeys.USER_AGREED_FOR_GPS);

			// The system GPS check is skipped only when the flavor flag asks for its own
			// permission, the user was already asked, and the user refused.
			if (!flavorRequestsPermission || !beenRequested || userAllowed) {
				checkSystemGpsPermission(context);
			}

			final boolean askForNick = AppConfig.nicknameEnabled && getPersistentPreferences().getBoolean(PersistentRegistryKeys.ASK_FOR_NICKNAME);

			if (askForNick) {
			    NicknameInducementActivity.showIfNeeded(this);
            }
		}

		// The drawer controller listens to remote status while bound; onPause removes it.
		context.getRemoteService().setStatusListener(this.drawerController);
		this.drawerController.showServerMessages();
	}

	@Override
	public final int getPanelBackground() {
		return android.R.color.transparent;
	}

	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
	}

	/**
	 * Pager swipes update the tab strip; onSelectionChanged handles the other direction.
	 */
	@Override
	public void onPageSelected(final int arg0) {
		this.beakBar.select(arg0);
	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {
	}

	@Override
	public final void onSelectionChanged(final int position) {
		this.mainPager.setCurrentItem(position);
	}

	/**
	 * Undoes what onResume and onServiceBound registered, saves the current tab for the next
	 * onServiceBound, and cancels pending searches so no results arrive while paused.
	 */
	@Override
	protected void onPause() {
		this.subscriptionManager.removeStateListener(this);

		// The adapter is null until the service has bound, and then the pager's current item is
		// not a real choice, so nothing is saved.
		if (pagerAdapter != null) {
			final int currentItem = this.mainPager.getCurrentItem();
			getPreferences().putInt(RegistryKeys.MAIN_MENU_LAST_TAB, currentItem);
		}

		this.mainPager.removeOnPageChangeListener(this);

		final NotificationMessages manager = this.getServerMessagesManager();

		if (manager != null)
			manager.setListener((MessagesChangedListener) null);
		final CoreService context = this.getContextService();

		if (context != null) {
			context.navigationService.tracker.cancelPendingSearches();
			context.getRemoteService().setStatusListener((PacketListener) null);
		}

		final JobExecutor jobExecutor = this.getJobExecutor();
		if (jobExecutor != null) {
			jobExecutor.unregister(this);
		}

		super.onPause();
	}

	@Override
	public final void showSearchResults(final QueryParams query, final MapSearchResults results, final FavoriteLocation remoteResults) {
		this.startActivity(MapViewActivity.createSearchResultsIntent(this, query, results));
	}

	/**
	 * Showing shortcuts hides the toolbar, recents, menu bar, pager and tab strip; hiding them
	 * shows these again. The trial banner follows only while a subscription message exists and
	 * banners are enabled.
	 */
	@Override
	public final void onShortcutsToggled(final boolean showShortcuts) {
		final int visibility = showShortcuts ? View.GONE : View.VISIBLE;
		this.drawerController.setToolbarVisibility(visibility);
		setViewVisibility(findViewById(R.id.recents_container), visibility);
		setViewVisibility(this.menuBar, visibility);
		setViewVisibility(this.mainPager, visibility);
		setViewVisibility(this.beakBar.container, visibility);

		final MessageSet message = subscriptionManager.queryState(false);
		final View trialBanner = findViewById(R.id.trialBanner);
		if (message != null && AppConfig.trialBannerEnabled) {
			setViewVisibility(trialBanner, visibility);
		} else {
			setViewVisibility(trialBanner, View.GONE);
		}

		// Remembered so that onStateChanged keeps the banner hidden while shortcuts are shown.
		this.trialBannerHidden = showShortcuts;
	}

	@Override
	public final boolean shouldShowGridEdge() {
		return false;
	}

	/**
	 * A null state removes the banner; otherwise an active subscription shows the html message and
	 * an inactive one the vague message, and the banner stays hidden while shortcuts are shown.
	 */
	@Override
	public final void onStateChanged(final MessageSet state, final boolean subscriptionActive) {
		(new Object[1])[0] = new StringBuilder().append(state).append(state == null ? "" : " " + state.htmlMsg).toString();
		final RelativeLayout trialBanner = (RelativeLayout)findViewById(R.id.trialBanner);
		final int visibility;
		if (state == null) {
			visibility = View.GONE;
		} else {
			this.setTrialBannerText(subscriptionActive ? state.htmlMsg : state.vagueMsg);
			visibility = this.trialBannerHidden ? View.GONE : View.VISIBLE;
		}
		setViewVisibility(trialBanner, visibility);
	}

	/**
	 * Keys typed while the search field lacks focus move focus there and are passed on to it, so
	 * typing anywhere starts a search.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final EditText searchField = (EditText)findViewById(R.id.editor);

		if (!searchField.hasFocus()) {
			searchField.requestFocus();
			searchField.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The hardware menu key opens or closes the drawer.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.drawerController.toggleMenu();
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		drawerController.drawerToggle.onConfigurationChanged(newConfig);
	}

    /**
     * Adds the subscription listener that onPause removes, and refreshes parking data each time
     * the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != drawerController) {
            drawerController.updateForAppVariant();
        }

        this.subscriptionManager.addStateListener(this);

		parkingLocation.refresh();
    }

	/**
	 * A chosen coordinate is written into the search editor as text.
	 */
	@Override
	public final void onCoordinateChosen(final CoordinatesDialog.Coordinate coordinate, final int clickedButton) {
		this.searchFragment.editor.setText(coordinate.format());
	}

	@Override
	public final void onSearchOpened() {
	}

	/**
	 * CHANGE edits the route, FORWARD_MEMORY continues navigation and tells the map whether a
	 * route is loaded, FORWARD_STORED saves the route and opens the map to download and show it;
	 * all are skipped when no service is bound.
	 */
	@Override
	public final void onRouteAction(final PreviewRouteDetailsDialog.Mode mode, final RouteRepresentation route) {
		final CoreService context = getContextService();

		if (context != null) {
			switch (mode) {
				case CHANGE:
					context.routeActionHandler.editRoute(route, (Activity) this);
					break;
				case FORWARD_MEMORY:
					this.startActivity(MapViewActivity.createContinueNavigatingIntent(this,
							context.mapManager.hasRoute()));
					break;
				case FORWARD_STORED:
					context.routeActionHandler.saveRoute(route);
					this.startActivity(MapViewActivity.createDownloadAndDisplayIntent(this));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A tapped point opens the route preview for it, whose result returns as request 513.
	 */
	@Override
	public final void onPointSelected(final PointListItem pli) {
		final ContextService context = this.getContextService();
		if (context != null) {
			this.startRouteSettingsPreview(context, pli.location);
		}
	}

	/**
	 * The long-click dialog is told whether the point is already among the user's saved locations.
	 */
	@Override
	public final void onPointLongPressed(final PointListItem pli) {
		final CoreService context = getContextService();
		if (context != null) {
			MainMenuLongClickDialog.newInstance(pli, context.navigationService.settings.userLocations.getAll().contains(pli.location)).show(this.getSupportFragmentManager(), "main_menu_long_click");
		}
	}

	/**
	 * The chosen home point returns as request 515.
	 */
	@Override
	public final void onAddHomeSelected() {
		startActivityForResult(MapViewActivity.createHomeFavoriteIntent(this), 515);
	}

	@Override
	public final void onRouteSelected(final RouteRepresentation detailedRoute) {
		final CoreService context = getContextService();
		if (context != null) {
			context.routeActionHandler.showRoute(detailedRoute, this);
		}
	}

	@Override
	public final void onRouteLongPressed(final RouteRepresentation route) {
		final CoreService context = getContextService();
		if (context != null) {
			context.routeActionHandler.showRouteMenu(route, this);
		}
	}

	@Override
	public final void onAccepted() {
		this.serviceCodeActions.onAccepted();
	}

	@Override
	public final void getHostActivity() {
		this.serviceCodeActions.getHostActivity();
	}

	@Override
	public final void onSettingsRequested(final Intent intent) {
		startActivity(intent);
	}

	private void startRouteSettingsPreview(final CoreService context, final FavoriteLocation point) {
		this.startActivityForResult(RouteSettingsPreviewActivity.createIntent(context, point), 513);
	}

	/**
	 * Refreshes the point list after a point edit so the list shows the change.
	 */
	@Override
	public final void onPointChanged(final FavoriteLocation point) {
		final CoreService context = getContextService();
		if (context != null) {
			context.pointList.refresh();
		}
	}

	/**
	 * Maps drawer items to screens; account, settings and voices reuse the numbered actions so
	 * they behave as the menu bar does.
	 */
	@Override
	public final void onAction(final SliderMenuAction action) {
		switch (action) {
			case MAIN_MENU_MY_ACCOUNT:
				this.onAction(210);
				break;
			case MAIN_MENU_BUY_SERVICES:
				SettingsAccountServicesActivity.startPurchase(this, Category.MENU, Action.SHOP);
				break;
			case MAIN_MENU_ABOUT:
			case MAIN_MENU_HELP:
				startActivity(HelpMenuActivity.class);
				break;
			case MAIN_MENU_SETTINGS:
				trackMenuAction(Action.SETTINGS);
				this.onAction(230);
				break;
			case MAIN_MENU_MANAGE_VOICES:
				this.onAction(220);
				break;
			case MAIN_MENU_TRAFFIC_INFO:
				TwitterTrafficActivity.start(this);
				break;
			case MAIN_MENU_STATISTICS:
				StatsActivityBase.start(this, getString(action.stringId), null);
				break;
			case MAIN_MENU_WHATS_NEW:
				showWhatsNewDialog();
				break;
			case MAIN_MENU_RATE_APP:
				trackMenuAction(Action.RATE_APP);
				rateApp();
				break;
			// Variant statistics open only while resumed and only when the app variant key maps to
			// a known PromoVariant; otherwise the tap is ignored.
			case MAIN_MENU_VARIANT_STATS_AS:
			case MAIN_MENU_VARIANT_STATS_PZU:
			case MAIN_MENU_VARIANT_STATS_LINK:
			case MAIN_MENU_VARIANT_STATS_LINK_CASHBACK:
				final int title = action.stringId;
				if (this.getResumed()) {
					final PromoVariant variant = PromoVariant.fromKey(this.getAppVariant());
					if (variant != null) {
						StatsActivity.start(this, getString(title), variant.key);
					}
				}
				break;
			case MAIN_MENU_SERVER_MESSAGES:
				new EventHitBuilder(getApplication())
						.withCategory(Category.MENU).withAction(Action.MY_ACCOUNT).withLabel(Label.MESSAGES)
						.send();
				this.startActivity(ServerMessagesActivity.class);
				break;
			default:
				break;
		}
	}

	private void trackMenuAction(Action action) {
		trackAction(Category.MENU, action);
	}

	private void trackRatingAction(Action action) {
		trackAction(Category.RATING, action);
	}

	private void trackAction(Category category, Action action) {
		new EventHitBuilder(getApplication())
				.withCategory(category).withAction(action)
				.send();
	}

	/**
	 * Opening the store page also stops future rating prompts, whether it came from the drawer or
	 * from the dialog.
	 */
	private void rateApp() {
		MarketUtils.openRatingPage(this);
		disableAppRatePrompt();
	}

	/**
	 * Syncs the drawer toggle icon with the drawer state once the restored state is in place.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerController.drawerToggle.syncState();
	}

	@Override
	public final <V, T extends CancelableJob<V>> void showProgress(String text, boolean isCancellable, T job) {

	}

	/**
	 * Only account lookup jobs get a listener: success passes the PopupRequest result to
	 * serviceCodeActions, failure shows its error. Other jobs get null.
	 */
	@Override
	public final <V, T extends CancelableJob<V>> JobListener getListener(T job) {
		if (job instanceof AccountLookupJob) {
			return new JobCallbackAdapter() {
				@Override
				public final void onResult(CancelableJob job, Object result) {
					final PopupRequest request = (PopupRequest)result;
					serviceCodeActions.handleResponse(request);
				}

				@Override
				public final void onFailure(CancelableJob job, JobException exception) {
					serviceCodeActions.showError(exception, false);
				}
			};
		}

		return null;
	}

	@Override
	public final JobExecutor getActiveJobExecutor() {
		return getJobExecutor();
	}

	@Override
	public final ServiceCodeResultDialog.DialogResultListener getResultListener() {
		return this.serviceCodeActions;
	}

	/**
	 * Rebuilds the drawer controller so its items match the new app variant.
	 */
	@Override
	protected void onVariantChanged() {
		super.onVariantChanged();
		this.drawerController = SliderMenuHelper.create(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BridgeLoader.getBridge();
	}

	/**
	 * The rating dialog choices are tracked; "later" leaves prompting on, while declining or
	 * rating turns it off.
	 */
	@Override
	public void onCancel() {
		this.trackRatingAction(Action.RATING_LATER);
	}

	@Override
	public final void onDecline() {
		this.trackRatingAction(Action.RATING_NO);
		this.disableAppRatePrompt();
	}

	@Override
	public final void onRate() {
		this.trackRatingAction(Action.RATING_RATE);
		this.rateApp();
	}

	/**
	 * Clears the persistent flag that onServiceBound checks before showing the rating prompt.
	 */
	private void disableAppRatePrompt() {
		getPersistentPreferences().putBoolean(PersistentRegistryKeys.ASK_FOR_APP_RATE, false);
	}

	/**
	 * The banner text is given as HTML and shown formatted through Formatter.fromHtml.
	 */
	private void setTrialBannerText(final String message) {
		((TextView)findViewById(R.id.trialBannerWebContent)).setText(Formatter.fromHtml(message));
	}
}
