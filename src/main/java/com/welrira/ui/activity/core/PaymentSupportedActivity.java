/*
 * Hosts the purchase flow for a list of payable services and routes each pick to a Google Play,
 * network (NE) or SMS path by the product's type. Purchases run as jobs on the context service's
 * executor. Their callbacks send purchase-finished broadcasts on the local broadcast manager, and
 * this activity's receiver picks them up and passes them to the success or failure hooks. Helper
 * screens such as details, SSO login, Wi-Fi control and registration report back through request
 * codes handled in the post-service result handler. Three flags survive recreation through the
 * saved-instance bundle.
 */
package com.welrira.ui.activity.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.exceptions.SmsJobException;
import com.welrira.jobs.AbstractSmsJob;
import com.welrira.jobs.AddressLookupJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ConnectionJob;
import com.welrira.jobs.ProtocolResponseJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.BaseResponse;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.errors.InfoMessageRequest;
import com.welrira.net.protocol.objects.NamedPackageList;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.net.protocol.request.ResignationRequest;
import com.welrira.services.context.ContextService;
import com.welrira.services.context.PurchaseIntents;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EcommerceHitBuilder;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.dialogs.SmsNecessityDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.activity.registration.SSOLoginActivity;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.utils.jobdialogs.JobCallback;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.listitems.IconItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.ui.utils.listitems.TextItem;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.utils.connectivity.ConnectivityMonitor;
import com.welrira.utils.connectivity.WiFiStatus;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SMS dialog listener and as the job client that supplies callbacks for the jobs
 * it starts, so results reach this activity rather than a separate controller.
 */
public abstract class PaymentSupportedActivity extends ListIconActivity implements SmsNecessityDialog.SmsDialogListener, JobClient {

	final static String TAG = PaymentSupportedActivity.class.getSimpleName();

	private final static String PARAM_GRANTING_PERMISSION = "param.granting.permission";
	private final static String PARAM_SKIP_SERVICES_SIZE_CHECK = "param.skip.services.size.check";
	private final static String PARAM_ONLY_ONE_SERVICE_MODE = "param.only.one.service.mode";

	private boolean grantingPermission;
	private boolean skipServicesSizeCheck;
	private boolean onlyOneServiceMode;
	private boolean serviceCheckEnabled = true;

	private BroadcastReceiver resultReceiver;
	WiFiStatus connectivityState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every purchase outcome arrives here. When a Wi-Fi prompt is pending, the result is
		// parked in pendingIntent and only handled once the Wi-Fi request returns.
		this.resultReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				PaymentSupportedActivity.this.pendingIntent = intent;
				if (PaymentSupportedActivity.this.wifiPending) {
					WiFiControlSupportActivity.enableWiFi(PaymentSupportedActivity.this, REQUEST_ENABLE_WIFI);	
				} else {
					PaymentSupportedActivity.this.handlePurchaseResult(PaymentSupportedActivity.this.pendingIntent);
				}
			}
		};

		// Restores the flags saved in onSaveInstanceState so that auto-selection and one-service
		// finishing behave the same after a rotation.
		if (savedInstanceState != null) {
			PaymentSupportedActivity.this.grantingPermission = savedInstanceState.getBoolean(PARAM_GRANTING_PERMISSION);
			this.skipServicesSizeCheck = savedInstanceState.getBoolean(PARAM_SKIP_SERVICES_SIZE_CHECK);
			this.onlyOneServiceMode = savedInstanceState.getBoolean(PARAM_ONLY_ONE_SERVICE_MODE);
		}
		
		// Registered in onCreate and unregistered in onDestroy, so results are caught even while
		// the activity is paused.
		this.getLocalBroadcastManager().registerReceiver(
			this.resultReceiver,
			new IntentFilter("com.welrira.services.context.ACTION_PURCHASE_FINISHED")
		);

	}
	
	/**
	 * Holds a purchase result that arrived while wifiPending was set. It is cleared by
	 * handlePurchaseResult so the same result is never handled twice.
	 */
	private Intent pendingIntent;
	private boolean wifiPending = false;
	
	/**
	 * Reads the product, message and success flag that the purchase intents put in the broadcast
	 * and dispatches to the overridable success or failure hook.
	 */
	private void handlePurchaseResult(Intent intent) {
		PurchaseProduct product = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.service_package"));
		String message = intent.getStringExtra("extra.message");

		if (intent.getBooleanExtra("extra.success", false)) {
			this.onPurchaseSucceeded(product, message, intent.getBooleanExtra("extra.unknown.sms.status", false));
		} else {
			// The message id stays null unless the extra is present, so the -1 default never
			// reaches onPurchaseFailed.
			this.onPurchaseFailed(
				product,
				intent.hasExtra("extra.message_id") ? intent.getIntExtra("extra.message_id", -1) : null,
				message
			);
		}
		this.pendingIntent = null;
	}

	@Override
	protected void onServiceBound(boolean bound, ContextService service) {
		super.onServiceBound(bound, service);
		// Re-attaches this client to the executor after onPause unregistered it, so callbacks from
		// jobs still running reach this activity again.
		service.jobExecutor.resumeFor(this, false);

		PurchaseProduct product = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(this.getIntent(), "service.package.to.buy"));

		// granting permission for SMS
		if (PermissionsController.isMarshmallowOrLater()) {
			// Resumes a purchase deferred for the SMS permission: it needs a product stored by
			// openService, the permission now granted and the grantingPermission flag still set.
			// The flag is cleared first so a later rebind does not buy twice.
			if (product != null && PermissionsController.hasPermission(this, Manifest.permission.SEND_SMS)) {
				if (this.grantingPermission) {
					this.grantingPermission = false;
					this.purchaseService(product);
				}
			}
		}

		// Cached for the Wi-Fi check in the ConnectionJob error handler. It is null until the
		// service binds.
		this.connectivityState = service.wifiStatus;
	}

	@Override
	public void onNegativeClicked(String tag) {
		// A negative answer on the SMS permission prompt counts as a cancelled purchase. Other
		// prompts keep the parent's handling.
		if (PermissionsController.containsPermission(SystemPermissionModel.Permission.SMS, tag)) {
			this.onPurchaseCancelled();
		} else {
			super.onNegativeClicked(tag);
		}
	}

	@Override
	protected void onPause() {
		// The executor may be absent if the service is not bound, hence the null check.
		JobExecutor executor = this.getJobExecutor();
		if (executor != null) {
			executor.unregister(this);
		}
		super.onPause();
	}
	
	/**
	 * REQUEST_SKIP_ALL and REQUEST_SERVICE_GRANTED share 0x0104, so a result with that code goes
	 * through both the pre-service case and the post-service case.
	 */
	private static final int REQUEST_SKIP_ALL = 0x0104;
	private static final int REQUEST_SERVICE_GRANTED = 0x0104;
	private static final int REQUEST_SERVICE_DETAILS = 0x0102;
	private static final int REQUEST_PENDING_SERVICE = 0x0103;
	private static final int REQUEST_ENABLE_WIFI = 0x0106;
	private static final int REQUEST_PENDING_SERVICE_AUX = 0x0105;
	private static final int REQUEST_PAYMENT_REGISTRATION = 0x0107;
	
	

	@Override
	public final void onClosed() {
		// Runs after the SMS necessity dialog closes. It sends the SMS through an AddressLookupJob
		// for the product that openService stored in the intent, and the job's callback reports
		// back by broadcast.
		PurchaseProduct product = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(this.getIntent(), "service.package.to.buy"));

		JobExecutor executor = this.getJobExecutor();
		if (executor != null) {
			executor.executeForDialog(new AddressLookupJob(this, product), this, this, this.getString(R.string.pay_sms_ms_sending));
		}
	}

	@Override
	protected void onDestroy() {
		this.getLocalBroadcastManager().unregisterReceiver(this.resultReceiver);
		this.resultReceiver = null;
		super.onDestroy();
	}

	/**
	 * Reports the purchase to the ecommerce tracker, the conversion log and the Facebook tracker,
	 * then closes the screen with RESULT_OK. The Facebook event is skipped when the name is blank.
	 */
	protected void onPurchaseSucceeded(PurchaseProduct product, String message, boolean unknown) {

		EcommerceHitBuilder tracker = new EcommerceHitBuilder(this.getApplication());
		tracker.withCategory(Category.GOOGLE_PLAY)
			.withAction(Action.PURCHASE)
			.withLabelText(product.price);
		if (product.gpProduct != null) {
			tracker.product.setId(product.gpProduct.identifier);
		}
		tracker.product.setName(product.name);
		tracker.setProductAction("purchase");
		tracker.send();

		this.logAdwordsConversion(product.conversionTrackingData);
		FacebookAwareActivity.FacebookEventTracker facebook = new FacebookAwareActivity.FacebookEventTracker(this);
			
		String serviceName = product.name;
		Bundle params = new Bundle();
		if (Formatter.isNotBlank(serviceName)) {
			params.putString("fb_content_id", serviceName);
			facebook.logEvent("fb_mobile_purchase", params);
		}
		
		// The context source stops its loading before finishing. The context service may already
		// be unbound, hence the null check.
		this.setResult(RESULT_OK);
		ContextService contextService = this.getContextService();
		if (contextService != null) { 
			contextService.locationSource.reset();
		}
		this.finish();
	}

	/**
	 * A text message wins over a resource id; with neither, no toast is shown. A failed NE
	 * purchase then opens a registration check whose result lands in onRegistrationChecked.
	 */
	protected void onPurchaseFailed(PurchaseProduct product, Integer messageId, String message) {
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (messageId != null) {
			Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		}

		if (product.neProduct != null) {
			RegistrationCheckActivity.startForResult(this, REQUEST_PAYMENT_REGISTRATION);
		}
	}

	protected void onRegistrationChecked() {}
	
	protected boolean isDetailsAsDialog() {
		return false;
	}	

	@Override
	protected boolean onActivityResultPreService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Marks the size check as done so buildServiceList stops auto-selecting. One-service
			// mode survives only when it was already on and the screen was cancelled; for example,
			// RESULT_OK turns it off.
			case REQUEST_SKIP_ALL: {
				this.skipServicesSizeCheck = true;
				this.onlyOneServiceMode = this.onlyOneServiceMode && resultCode == RESULT_CANCELED;
				// not consumed, the post-service handler processes the same request
				return false;
			}
			default: {
				return super.onActivityResultPreService(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 0x0101 results go to the Play billing tracker, and the setup hook runs only on
			// RESULT_OK.
			case 0x0101: {
				this.getContextService().tracker.onActivityResult(requestCode, resultCode, data);
				if (resultCode == RESULT_OK) {
					this.onPostServiceSetup();
				}
				break;
			}
			// An OK from the details dialog carries the chosen product and continues to
			// openService. Backing out in one-service mode closes this screen, since there is no
			// list to return to.
			case REQUEST_SERVICE_DETAILS: {
				if (resultCode == RESULT_OK) {
					PurchaseProduct product = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(data, "extra.service"));
					this.openService(product);
				} else if (this.onlyOneServiceMode) {
					this.finish();
				}
				break;
			}
			case REQUEST_PENDING_SERVICE: {
				DebugLog.isEnabled();
				// Only results that carry a pending service are handled; a bare result is ignored.
				if (data != null && data.hasExtra("extra.pending.service")) {
					this.handlePendingServiceResult(resultCode, data);
				}
				break;
			}
			case REQUEST_SERVICE_GRANTED: {
				// On OK, a resignation request is sent alongside the purchase and the choice is
				// tracked. On cancel, the screen is closed if only one service was shown.
				PurchaseProduct product = PurchaseProduct.fromStorage(data.<DataChunkParcelable>getParcelableExtra("extra.pending.service"));

				if (resultCode == RESULT_OK) {
					JobExecutor executor = this.getJobExecutor();
					executor.execute(null, new ProtocolResponseJob<BaseResponse>(new ResignationRequest(true, product.identifier, product.name), BaseResponse.class));

					this.purchaseService(product);
					this.trackServiceDisplayed(Label.BUY_SERVICE_ACCEPTED, product.name);
				} else if (resultCode == RESULT_CANCELED) {
					this.onPurchaseCancelled();
					this.trackServiceDisplayed(Label.BUY_SERVICE_DENIED, product.name);
					if (this.onlyOneServiceMode) {
						this.finish();
					}
				}

				break;
			}
			// After a Wi-Fi prompt from the network-required error, OK sets wifiPending so the
			// coming purchase result first asks to re-enable Wi-Fi. In the Orange flavor, a
			// refusal is turned into a failure broadcast with a Wi-Fi message.
			case REQUEST_PENDING_SERVICE_AUX: {
				if (resultCode == RESULT_OK) {
					this.wifiPending = true;
					handlePendingServiceResult(resultCode, data);
				} else if (Flavor.ORANGE.orange) {
					if (data != null && data.hasExtra("extra.pending.service")) {
						PurchaseProduct product = PurchaseProduct.fromStorage(data.<DataChunkParcelable>getParcelableExtra("extra.pending.service"));
						LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
								PurchaseIntents.failureIntent(product, null, this.getString(R.string.payment_wifi_disabled_required))
						);
					}
				}
				break;
			}
			// Wi-Fi handling is finished whatever the result, so any parked purchase result is
			// processed now.
			case REQUEST_ENABLE_WIFI: {
				this.wifiPending = false;
				if (this.pendingIntent != null) {
					this.handlePurchaseResult(this.pendingIntent);
				}
				break;
			}
			case REQUEST_PAYMENT_REGISTRATION:
				this.onRegistrationChecked();
				break;
			default: {
				super.onActivityResultPostService(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Shared by the pending-service request codes. An SSO error message or a non-OK result becomes
	 * a failure broadcast, and otherwise the purchase is retried.
	 */
	private void handlePendingServiceResult(int resultCode, Intent data) {
		PurchaseProduct product = PurchaseProduct.fromStorage(data.<DataChunkParcelable>getParcelableExtra("extra.pending.service"));

		if (resultCode == RESULT_OK) {
			String message = SSOLoginActivity.getErrorMessage(data);

			if (message != null) {
				LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(PurchaseIntents.failureIntent(product, null, message));
			} else {
				DebugLog.isEnabled();
				this.purchaseService(product);
			}
		} else {
			LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(PurchaseIntents.failureIntent(product, null, null));
		}
	}

	protected void onPostServiceSetup() {}

	/**
	 * Without a bound service nothing happens. Play products go to the billing tracker. NE and SMS
	 * products are stored in the intent so onClosed and onServiceBound can find them, and UNKNOWN
	 * products are ignored.
	 */
	public final void openService(PurchaseProduct product) {
		ContextService contextService = this.getContextService();
		if (contextService == null) {
			return;
		}

		ServiceType type = ServiceType.typeOf(product);

		switch (type) {
			case GP:
				contextService.tracker.handleRequest(this, product);
				break;
			case NE:
			case SMS:
				this.getIntent().putExtra("service.package.to.buy", DataChunkParcelable.fromBuilder(product));
				// A non-blank prompt shows a details screen first; its OK result comes back to
				// purchaseService through REQUEST_SERVICE_GRANTED (260 is 0x0104).
				if (Formatter.isNotBlank(product.prompt)) {
					ServiceDetailsActivity.launch(this, product, this.isDetailsAsDialog());
				} else {
					this.purchaseService(product);
				}
				break;
		}
	}

	/**
	 * The label gets the service name with each run of whitespace turned into one underscore; for
	 * example, "Gold  Pack" becomes "Gold_Pack".
	 */
	private void trackServiceDisplayed(Label label, String serviceName) {
		new EventHitBuilder(this.getApplication())
			.withCategory(Category.BUY_SERVICES)
			.withAction(Action.SERVICE_DISPLAYED)
			.withLabelText(label.toString() + serviceName.replaceAll("\\s+", "_")).send();
	}

	private enum ServiceType {
		GP,
		NE,
		SMS,
		IOS,
		WP,
		UNKNOWN;

		/**
		 * Checks in a fixed order: a product with both a Play and an NE part is GP, and SMS
		 * applies only when there are no Play or NE parts and at least one SMS entry. IOS and WP
		 * are never returned.
		 */
		public static ServiceType typeOf(PurchaseProduct product) {
			return product.gpProduct != null ? GP : product.neProduct != null ? NE : product.sms.length > 0 ? SMS : UNKNOWN;
		}
	}

	/**
	 * Only NE and SMS products start anything here. NE runs a ConnectionJob with the current
	 * connection type, and SMS opens the necessity dialog whose close continues in onClosed.
	 */
	private final void purchaseService(PurchaseProduct product) {
		ServiceType type = ServiceType.typeOf(product);
		switch (type) {
			case NE:
				this.getJobExecutor().executeForDialog(
						new ConnectionJob(product, ConnectivityMonitor.getActiveConnectionType(this)),
						this,
						this,
						this.getString(R.string.please_wait)
				);
				break;
			case SMS:
				if (PermissionsController.hasPermission(this, Manifest.permission.SEND_SMS)) {
					new SmsNecessityDialog().show(this.getSupportFragmentManager(), "dialog.sms.necessity");
				} else {
					new SmsNecessityDialog().show(this.getSupportFragmentManager(), "dialog.sms.necessity");
				}
				break;
		}
	}

	/**
	 * Builds a header item for each category and an icon row for each product, each row opening
	 * the product when tapped. The full list is built even when a product was auto-selected.
	 */
	protected final ListAdapter buildServiceList(ProviderGroup data, boolean asDialog, boolean skipUnanyServices) {
		List<ListItem> services = new ArrayList<>();
		if (data != null) {

			// On the first build only, a single category holding a single product is opened at
			// once when skipUnanyServices is set, and one-service mode records whether that
			// happened.
			if (!this.skipServicesSizeCheck) {
				boolean exit = false;
				if (data != null && data.items.length == 1) {
					NamedPackageList packages = data.items[0];
					if (packages.items.length == 1 && skipUnanyServices) {
						this.onServiceSelected(asDialog, packages.items[0]);
						exit = true;
					}
				}
				this.onlyOneServiceMode = exit;
			}

			for (NamedPackageList category : data) {

				services.add(new TextItem(category.name));

				for (final PurchaseProduct product : category) {
					services.add(new IconItem(product.nameShort, product.area, product.price, product.hint, this.loadIcon(product.iconId), new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							PaymentSupportedActivity.this.onServiceSelected(asDialog, product);
						}
					}));
				}

			}
		}
		return this.createAdapter(services);
	}

	/**
	 * In dialog mode the product goes through the regulatory dialog, whose result comes back as
	 * REQUEST_SERVICE_DETAILS.
	 */
	private void onServiceSelected(boolean asDialog, PurchaseProduct product) {
		if (asDialog) {
			DialogRegulatoryActivity.startEulaUpdate(this, REQUEST_SERVICE_DETAILS, DataChunkParcelable.fromBuilder(product), RegistrationAction.DEFAULT);
		} else {
			this.openService(product);
		}
	}

	protected void onPurchaseCancelled() {}

	@Override
	public <V, T extends CancelableJob<V>> void showProgress(String message, boolean show, T job) {}

	@SuppressWarnings("unchecked")
	@Override
	public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job) {
		if (job instanceof AddressLookupJob) {
			return (JobListener<V, T>)new com.welrira.ui.utils.jobdialogs.JobCallback<List<AbstractSmsJob.SmsJobResultType>, AddressLookupJob>() {
				@Override
				public final void onSuccess(AddressLookupJob job, List<AbstractSmsJob.SmsJobResultType> result) {
					LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
						PurchaseIntents.successIntent(
							job.request,
							null,
							result.contains(AbstractSmsJob.SmsJobResultType.UNKNOWN_STATE)
					));
				}

				@Override
				public final void onError(AddressLookupJob job, JobException e) {
					PurchaseProduct product = job.request;
					// SMS failures carry a string resource id; other errors send a failure with
					// neither id nor text.
					if (e instanceof SmsJobException) {
						LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
							PurchaseIntents.failureIntent(product, e != null ? ((SmsJobException)e).getMessageResId() : null, null)
						);
					} else {
						LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(PurchaseIntents.failureIntent(product, null, null));
					}
				}
			};
		} else if (job instanceof ConnectionJob) { 
			return (JobListener<V, T>)new com.welrira.ui.utils.jobdialogs.JobCallback<InfoMessageRequest, ConnectionJob>() {
				@Override
				public final void onSuccess(ConnectionJob job, InfoMessageRequest result) {
					PurchaseProduct product = job.settings;
					LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
						PurchaseIntents.successIntent(product, result.getMessage(), false)
					);
				}

				@Override
				public final void onError(ConnectionJob job, JobException e) {
					PurchaseProduct product = job.settings;
					// Remote errors branch on the server's error number, and any other exception
					// becomes a failure without a message.
					if (e instanceof RemoteServiceException) {
						ErrorResponse errorResponse = ((RemoteServiceException)e).detail;
						int ec = errorResponse.getErrno();
						DebugLog.isEnabled();
						switch (ec) {
							// Passes the error's category and token set to the server callbacks,
							// then fails with the server's localized message.
							case 14:
								SsoTokens t = errorResponse.getTokenSet();
								PaymentSupportedActivity.this.getContextService().serverCallbacks.onErrorResponse(errorResponse.getErrca(), t);
								LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
									PurchaseIntents.failureIntent(product, null, errorResponse.getLocMsg())
								);
								break;
							case 64:
								if (Flavor.ORANGE.orange) {
									// A prompt to disable Wi-Fi is shown only when Wi-Fi is both
									// enabled and connected; otherwise the failure states the
									// network requirement. No broadcast is sent outside the Orange
									// flavor.
									boolean wifiRequired = PaymentSupportedActivity.this.connectivityState.isWifiEnabled() && PaymentSupportedActivity.this.connectivityState.isWifiConnected();
									if (wifiRequired) {
										WiFiControlSupportActivity.requestWiFiDisableWithService(
											PaymentSupportedActivity.this,
											PaymentSupportedActivity.this.getString(R.string.payment_do_wifi_disabled),
											product
										);
									} else {
										LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
											PurchaseIntents.failureIntent(
												product,
												null,
												PaymentSupportedActivity.this.getString(R.string.payment_orange_network_required)
											)
										);
									}
								}
								break;
							// Sends the user to SSO login with the product pending; the login
							// result comes back through a pending-service request code.
							case 61:
								if (Flavor.PLAY.orange) {
									SsoWebViewActivity.launchWithPendingService(PaymentSupportedActivity.this, WifiManageableWebViewActivity.WifiState.ASK, product);
								} else {
									SSOLoginActivity.startForPendingService(PaymentSupportedActivity.this, product);
								}
								break;
							default:
								LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(
									PurchaseIntents.failureIntent(product, null, errorResponse.getLocMsg())
								);
								break;
						}
					} else {
						LocalBroadcastManager.getInstance(PaymentSupportedActivity.this.getApplicationContext()).sendBroadcast(PurchaseIntents.failureIntent(product, null, null));
					}
				}
			};
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the flags read back in onCreate.
		outState.putBoolean(PARAM_GRANTING_PERMISSION, PaymentSupportedActivity.this.grantingPermission);
		outState.putBoolean(PARAM_SKIP_SERVICES_SIZE_CHECK, this.skipServicesSizeCheck);
		outState.putBoolean(PARAM_ONLY_ONE_SERVICE_MODE, this.onlyOneServiceMode);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the text to show unless a message is already given, then finishes the purchase either
	 * after the user confirms or at once.
	 */
	protected final void showPurchaseDialog(final PurchaseProduct product, final Integer messageId, final boolean success, String message, final boolean unknown) {
		if (message == null) {
			// The resolved messageId text is appended on its own line; for example, a success text
			// "Done" and extra "Sent" give "Done\nSent".
			String extra = messageId == null ? null : this.getString(messageId);
			String header;
			if (unknown) {
				header = product.unknownSmsStatusMessage;
				// A blank product text for the unknown status falls back to a generic resource
				// plus the extra line.
				if (!Formatter.isNotBlank(header)) {
					header = this.getString(R.string.unknown_sms_status_fallback) + (extra != null ? "\n" + extra : "");
				}
			} else {
				header = (success ? product.success : product.failure) + (extra != null ? "\n" + extra : "");
			}
			message = header;
		}

		if (Formatter.isNotBlank(message)) {
			new AlertDialogBuilder(this)
				.setTitle(R.string.information)
				.setView(DialogViews.createLinkifiedView(this, message, null))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After the dialog the message has been shown, so null is passed on.
						PaymentSupportedActivity.this.finishPurchase(success, product, null, unknown);
					}
				})
				.setCancelable(false).show();
		} else {
			// Reached only when the text is blank, so the blank message is passed on as is.
			this.finishPurchase(success, product, message, unknown);
		}
	}

	/**
	 * Called once the outcome has been shown, or at once when there was nothing to show.
	 */
	protected abstract void finishPurchase(final boolean success, final PurchaseProduct product, String message, final boolean unknown);

}
