/*
 * Connects to the Play Store billing service, starts subscription purchases, and keeps purchase
 * events in step with a remote server. When setup finishes, refreshPurchases loads the inventory
 * on the single market thread. A completion-pool thread waits for that result and posts it to the
 * main-looper handler, so callbacks run on the main thread and are skipped once onStop sets
 * destroyed. Purchases and billing support collect in events, which createPurchaseJob moves into a
 * PurchaseJob and then replaces with a fresh object. getTitle blocks until queryInventory
 * publishes a tokens snapshot, and failed polls retry after five minutes.
 */
package com.welrira.services.context;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.Orange.R;
import com.welrira.exceptions.AppMarketException;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ResponseJob;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.GpProduct;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.request.MarketJsonRequest;
import com.welrira.net.protocol.errors.JsonResponse;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.services.market.BillingHelper;
import com.welrira.services.market.BillingResult;
import com.welrira.services.market.BillingServiceConnection;
import com.welrira.services.market.IabException;
import com.welrira.services.market.Inventory;
import com.welrira.services.market.ProductPurchase;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;
import com.welrira.utils.PriorityThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

class BillingController extends BaseContextHandler implements BillingHelper.SetupListener, BillingHelper.PurchaseListener, JobListener<JsonResponse, CancelableJob<JsonResponse>> {

	static final String logTag = BillingController.class.getSimpleName();

	/**
	 * Also used by InventoryCallable and PurchaseJob, which call loadInventory and consume on it
	 * away from the main thread.
	 */
	final BillingHelper billingHelper;

	private final CoreService contextService;

	/**
	 * Bound to the service's main looper; all result callbacks, pollTask and delayed refreshes run
	 * through it, which is why onStop and scheduleRetry can cancel a pending poll with
	 * removeCallbacks.
	 */
	private final Handler handler;

	/**
	 * A cached pool whose threads block in Future.get, so the single market thread is never held
	 * waiting for its own results.
	 */
	private final ExecutorService completionExecutor;

	/**
	 * A single thread, so inventory loads and consumes submitted through submitTask run one at a
	 * time, in submission order.
	 */
	private final ExecutorService marketExecutor;

	/**
	 * The purchase now in the Play Store flow; while it is non-null, handleRequest starts no other
	 * purchase, and onPurchaseFinished clears it after building its broadcast.
	 */
	private PurchaseProduct pendingRequest;

	/**
	 * Set when billing setup fails; from then on handleRequest skips subscription purchases but
	 * still reports the request as handled.
	 */
	private boolean setupFailed;

	/**
	 * Accumulates purchases and billing support until createPurchaseJob swaps it out, so each job
	 * sends only the events gathered since the previous job.
	 */
	GooglePlayEvents events;

	/**
	 * Written by queryInventory, and replaced only while its single element is still null;
	 * getTitle waits on this object's monitor until the field is set.
	 */
	private volatile String[] tokens;

	/**
	 * Set by onStop; pollTask, scheduleRetry and the posted result runnables check it so that no
	 * work starts after shutdown.
	 */
	boolean destroyed;

	BillingController(CoreService contextService) {
		this.contextService = contextService;
		this.handler = new Handler(contextService.getMainLooper());
		this.completionExecutor = Executors.newCachedThreadPool(PriorityThreadFactory.createNamedFactory("MarketCompletionHandler"));
		this.marketExecutor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createNamedFactory("MarketExecutor"));
		this.events = new GooglePlayEvents();
		this.billingHelper = new BillingHelper(contextService, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		// binds to the Play Store billing service; the result arrives in onSetupFinished
		BillingHelper billingHelper = this.billingHelper;
		billingHelper.checkNotDisposed();
		// A helper may be set up only once; a second setup throws.
		if (billingHelper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding happens only if the Play Store package offers the billing service; otherwise
		// setup fails at once with code 3, and onSetupFinished runs synchronously inside this
		// constructor.
		List<ResolveInfo> services = billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			billingHelper.context.bindService(serviceIntent, billingHelper.serviceConnection, 1);
		} else {
			onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
		}
	}

	/**
	 * On success this loads the inventory. On failure it also publishes a null snapshot, so
	 * getTitle callers wake with null instead of waiting out their timeout.
	 */
	@Override
	public final void onSetupFinished(BillingResult result) {
		if (result.isSuccess()) {
			refreshPurchases();
		} else {
			setupFailed = true;
			queryInventory(null);
		}
	}

	/**
	 * Adds the inventory and the helper's subscription support flag to the given events and
	 * returns the result of addBillingSupport; throws if the helper has been disposed.
	 */
	private GooglePlayEvents processEvents(GooglePlayEvents events, Inventory inventory) {
		BillingHelper billingHelper = this.billingHelper;
		billingHelper.checkNotDisposed();
		return events.addBillingSupport(inventory, billingHelper.subscriptionsSupported);
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, ProductPurchase purchase) {
		Integer errorMsgId;

		Intent response;
		// Success needs both an OK result and a purchase; an OK result with a null purchase takes
		// the failure branch.
		if (result.isSuccess() && purchase != null) {
			String sku = purchase.sku;
			GpProduct product = this.pendingRequest.gpProduct;

			// A purchase whose SKU or item type differs from the pending product throws here,
			// before anything is recorded or broadcast.
			if (!sku.equals(product.identifier) || !purchase.itemType.equals(product.productType)) {
				throw new IllegalStateException();
			}

			Object[] param1 = new Object[] { purchase.originalJson, sku, purchase.signature };
			// The purchase is recorded first, so the job built by notifyListener carries it, and
			// building that job starts a fresh events object.
			this.events.addPurchase(purchase);
			this.notifyListener(false);
			response = PurchaseIntents.successIntent(this.pendingRequest, null, false);
		} else {
			// billing response codes: 1 user canceled, 7 item already owned, 8 item not owned
			switch (result.responseCode) {
				case 1:
					errorMsgId = R.string.user_canceled;
					break;

				case 7:
					errorMsgId = R.string.service_already_owned;
					break;

				case 8:
					errorMsgId = R.string.item_not_owned;
					break;

				default:
					// Every other code, including the negative codes built in handleRequest, sends
					// a failure intent with no message id.
					errorMsgId = null;
					break;
			}

			response = PurchaseIntents.failureIntent(this.pendingRequest, errorMsgId, null);
		}
		this.pendingRequest = null;
		LocalBroadcastManager.getInstance(this.contextService).sendBroadcast(response);
	}

	/**
	 * Waits in one-second slices until queryInventory sets tokens, then returns its first element,
	 * which is null when no inventory was available. It gives up with null on interrupt or once
	 * elapsedRealtime passes the deadline 30 seconds after the call; notifyAll ends a wait early.
	 */
	@Override
	public synchronized final String getTitle() {
		long t = SystemClock.elapsedRealtime() + (long)30000;
		String v = null;
		while (v == null && this.tokens == null) {
			try {
				this.wait(1000);
			}
			catch (InterruptedException e) {
				return v;
			}

			if(SystemClock.elapsedRealtime() > t) {
				return v;
			}
		}
		if (this.tokens != null) {
			v = this.tokens[0];
		}

		return v;
	}

	/**
	 * Synchronized, so the tokens update and notifyAll share the monitor that getTitle waits on.
	 * It stores the JSON of a fresh events object holding this inventory's billing support, or
	 * null when there is no inventory. Once a non-null JSON is stored, later calls keep it but
	 * still wake the waiters.
	 */
	private synchronized void queryInventory(Inventory inventory) {
		if (this.tokens == null || this.tokens[0] == null) {
			String t;
			if (inventory != null) {
				GooglePlayEvents ev = processEvents(new GooglePlayEvents(), inventory);
				t = ev.toJson();
			} else {
				t = null;
			}

			this.tokens = new String[] { t };
		}

		this.notifyAll();
	}

	/**
	 * Cancels the pending poll, interrupts both executors, and unbinds only if a service was
	 * actually connected. It then clears the helper's references and marks it disposed, and sets
	 * destroyed so that later callbacks do nothing.
	 */
	@Override
	final void onStop() {
		this.handler.removeCallbacks(this.pollTask);
		this.completionExecutor.shutdownNow();
		this.marketExecutor.shutdownNow();
		BillingHelper billingHelper = this.billingHelper;
		billingHelper.setupDone = false;
		if (billingHelper.serviceConnection != null && billingHelper.context != null && billingHelper.service != null) {
			billingHelper.context.unbindService(billingHelper.serviceConnection);
		}
		billingHelper.disposed = true;
		billingHelper.context = null;
		billingHelper.serviceConnection = null;
		billingHelper.service = null;
		billingHelper.purchaseListener = null;
		this.destroyed = true;
	}

	/**
	 * Returns false only when the request has no Play product; otherwise it returns true, even
	 * when nothing starts because a purchase is pending or setup failed. Products without the
	 * subscribe flag open the Play Store details page for their identifier instead of a purchase
	 * flow.
	 */
	@Override
	public final boolean handleRequest(Activity activity, PurchaseProduct request) {
		boolean supported;
		GpProduct product = request.gpProduct;

		if(product == null) {
			supported = false;
		} else {
			String sku;
			if(this.pendingRequest == null) {
				sku = product.identifier;
				// A null subscribe value counts as false.
				boolean subly = product.subscribe != null && product.subscribe.booleanValue();

				if(!subly) {
					Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=" + sku));
					activity.startActivity(intent);
				} else {
					if(!this.setupFailed) {
						this.pendingRequest = request;
						String extraData;
						// The registration secret is passed to getBuyIntent as its last argument.
						extraData = this.contextService.registrationStore.secret;

						// starts the Play Store purchase flow; the result arrives in onPurchaseFinished
						BillingHelper billingHelper = this.billingHelper;
						String itemType = product.productType;
						billingHelper.checkNotDisposed();
						billingHelper.checkSetupDone("launchPurchaseFlow");
						// The helper allows one async operation at a time; each failure path below
						// calls flagEndAsync to release it before reporting through
						// onPurchaseFinished.
						if (billingHelper.asyncInProgress) {
							throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) because another async operation("
									+ billingHelper.asyncOperation + ") is in progress.");
						}
						billingHelper.asyncOperation = "launchPurchaseFlow";
						billingHelper.asyncInProgress = true;
						// A subscription requested while subscriptions are unsupported fails at
						// once, without a call to the Play service.
						if ("subs".equals(itemType) && !billingHelper.subscriptionsSupported) {
							BillingResult failure = new BillingResult(-1009, "Subscriptions are not available.");
							billingHelper.flagEndAsync();
							onPurchaseFinished(failure, null);
						} else if (billingHelper.service != null && billingHelper.context != null) {
							try {
								new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ")
										.append(itemType);
								// Requests the buy intent with billing API version 3 for this
								// package, SKU and item type.
								Bundle buyIntentBundle = billingHelper.service.getBuyIntent(3, billingHelper.context.getPackageName(), sku, itemType, extraData);
								int responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
								// Any nonzero response code means no buy intent, so the purchase
								// is reported as failed with that code.
								if (responseCode != 0) {
									new StringBuilder("Unable to buy item, Error response: ")
											.append(BillingHelper.getResponseDesc(responseCode));
									billingHelper.flagEndAsync();
									BillingResult failure = new BillingResult(responseCode, "Unable to buy item");
									onPurchaseFinished(failure, null);
								} else {
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: 257");
									// The request code, listener and item type are stored on the
									// helper for the activity result that onActivityResult
									// forwards to it.
									billingHelper.requestCode = 257;
									billingHelper.purchaseListener = this;
									billingHelper.purchasingItemType = itemType;
									activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 257, new Intent(), 0, 0, 0);
								}
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
								billingHelper.flagEndAsync();
								BillingResult failure = new BillingResult(-1004, "Failed to send intent.");
								onPurchaseFinished(failure, null);
							} catch (RemoteException e) {
								e.printStackTrace();
								billingHelper.flagEndAsync();
								BillingResult failure = new BillingResult(-1001, "Remote exception while starting purchase flow");
								onPurchaseFinished(failure, null);
							}
						} else {
							// With no bound service or no context, the purchase fails with a
							// service error.
							BillingResult failure = new BillingResult(-1008, "Service error.");
							billingHelper.flagEndAsync();
							onPurchaseFinished(failure, null);
						}
					}
				}
			}

			supported = true;
		}

		return supported;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded, and the helper receives the request code along with
		// it.
		this.billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces any pending poll with one that runs 300000 ms (five minutes) later; this does
	 * nothing after onStop.
	 */
	final void scheduleRetry() {
		if (!this.destroyed) {
			this.handler.removeCallbacks(this.pollTask);
			this.handler.postDelayed(this.pollTask, 300000L);
		}
	}

	/**
	 * Runs the task on the market thread and queues a FutureResultRunner on the completion pool,
	 * which posts the outcome to the handler. Returns false when either executor rejects, as after
	 * shutdownNow; if only the second submit is rejected, the task still runs but no callback
	 * fires.
	 */
	private <T> boolean submitTask(Callable<T> task, ResultCallback<T> callback) {
		boolean queued;
		try {
			Future future = this.marketExecutor.submit(task);
			this.completionExecutor.submit(new FutureResultRunner(future, callback));
			queued = true;
		} catch (RejectedExecutionException e) {
			queued = false;
		}

		return queued;
	}

	/**
	 * On success this publishes the tokens snapshot, adds billing support to events, and runs
	 * pollTask at once to report them. On failure it publishes null and retries after five
	 * minutes.
	 */
	final void refreshPurchases() {
		this.fetchInventory(new ResultCallback<Inventory>() {
            @Override
            public final void onSuccess(Inventory inventory) {
                queryInventory(inventory);
                processEvents(events, inventory);
                pollTask.run();
            }

            @Override
            public final void onFailure(IabException exception) {
                queryInventory(null);
                Object[] param = new Object[]{exception.result};
                scheduleRetry();
            }
        });
	}

	private void fetchInventory(ResultCallback<Inventory> callback) {
		this.submitTask(new InventoryCallable(this), callback);
	}

	/**
	 * Consumes each purchase in order and returns those that succeeded; a failed consume drops
	 * that purchase and the loop continues. Empty input gives an empty list.
	 */
	final List validatePurchases(List purchases) {
		List purses = new ArrayList();
		Iterator iterator = purchases.iterator();

		while(iterator.hasNext()) {
			ProductPurchase post = (ProductPurchase)iterator.next();

			try {
				this.billingHelper.consume(post);
				purses.add(post);
			} catch (IabException e) {
				Object[] param = new Object[]{post.sku, e.result};
			}
		}

		return purses;
	}

	/**
	 * With no job executor this does nothing and leaves events untouched; otherwise it hands the
	 * current events to a job that has syncRequired set to false.
	 */
	private void notifyListener(boolean isRestore) {
		JobExecutor jobExecutor = this.contextService.jobExecutor;
		if (jobExecutor != null) {
			PurchaseJob purchaseJob = createPurchaseJob(isRestore, false);
			jobExecutor.execute(this, purchaseJob);
		}
	}

	/**
	 * The job takes the current accumulator and a fresh one replaces it, so events added later go
	 * to the next job. isFetchRequest becomes the job's ownedOnly flag.
	 */
	private PurchaseJob createPurchaseJob(boolean isFetchRequest, boolean isSyncRequired) {
		GooglePlayEvents eventsCopy = this.events;
		PurchaseJob job = new PurchaseJob(eventsCopy, isFetchRequest, isSyncRequired);
		this.events = new GooglePlayEvents();
		return job;
	}

	@Override
	public final CancelableJob<?> getActiveJob() {
		return this.createPurchaseJob(true, true);
	}

    /**
     * A finished job is followed by a fresh inventory load.
     */
    @Override
    public final void onSuccess(CancelableJob<JsonResponse> job) {
        this.refreshPurchases();
    }

	@Override
	public final void onResult(CancelableJob<JsonResponse> job, JsonResponse result) {
		this.processResponse(result);
	}

	/**
	 * The wrapper lets PurchaseJob outcomes drive this controller: a refresh on success, a delayed
	 * refresh on failure, response processing on a result. On any outcome it also refreshes the
	 * location source when the service is a ContextService, then forwards the call to original.
	 */
	@Override
	public final <V, T extends CancelableJob<V>> JobListener<V, T> wrapListener(JobListener<V, T> original) {
		return new JobListener<V, T>() {
			@Override
			public final void onSuccess(T job) {
				if (job instanceof PurchaseJob) {
					BillingController.this.refreshPurchases();
				}

				if (BillingController.this.contextService instanceof ContextService) {
					ContextService service = (ContextService) BillingController.this.contextService;
					service.locationSource.refresh();
				}

				original.onSuccess(job);
			}

			@Override
			public final void onFailure(T job, JobException exception) {
				if (job instanceof PurchaseJob) {
					BillingController.this.scheduleRefresh();
				}

				if (BillingController.this.contextService instanceof ContextService) {
					ContextService service = (ContextService) BillingController.this.contextService;
					service.locationSource.refresh();
				}

				original.onFailure(job, exception);
			}

			@Override
			public final void onResult(T job, V result) {
				if (job instanceof PurchaseJob) {
					BillingController.this.processResponse((JsonResponse) result);
				}

				if (BillingController.this.contextService instanceof ContextService) {
					ContextService service = (ContextService) BillingController.this.contextService;
					service.locationSource.refresh();
				}

				original.onResult(job, result);
			}
		};
	}

	/**
	 * A failed job is retried by a refresh two minutes later.
	 */
	@Override
	public final void onFailure(CancelableJob<JsonResponse> job, JobException exception) {
		this.scheduleRefresh();
	}

	/**
	 * When Formatter.isNotBlank rejects the response JSON, this only polls again after five
	 * minutes. Otherwise it loads the inventory, parses restored purchases from the JSON against
	 * it, consumes them on the market thread, and lets InventoryListener record those that were
	 * consumed.
	 */
	public final void processResponse(final JsonResponse response) {
		final String responseJson = response.getResponseJson();
		if (Formatter.isNotBlank((CharSequence) responseJson)) {
			this.fetchInventory(new ResultCallback<Inventory>() {
                @Override
                public final void onSuccess(final Inventory inventory) throws JSONException {
                    // A JSONException from parsing reaches SuccessRunnable, which rethrows it
                    // unchecked.
                    final List purchases = events.parseRestoredPurchases(responseJson, inventory);
                    InventoryListener callback = new InventoryListener(BillingController.this);
                    // Consuming goes through submitTask, so it runs on the market thread instead
                    // of the main thread where this callback runs.
                    BillingController.this.submitTask(() -> BillingController.this.validatePurchases(purchases), callback);
                }

                @Override
                public final void onFailure(IabException exception) {
                    Object[] param = new Object[]{exception.result};
                    scheduleRetry();
                }
            });
		} else {
			this.scheduleRetry();
		}

	}

	/**
	 * Posts refreshPurchases 120000 ms later; earlier posts are not removed, so each call adds
	 * another delayed refresh.
	 */
	public final void scheduleRefresh() {
		this.handler.postDelayed(this::refreshPurchases, 120000);
	}

	/**
	 * Does nothing without a registration or after onStop. When online, it sends the accumulated
	 * events as an owned-only job; when offline, it reposts itself every 5000 ms until the
	 * registration is online.
	 */
	final Runnable pollTask = new Runnable() {
        @Override
        public final void run() {
            RegistrationStore registration = contextService.registrationStore;
            if (registration != null && !destroyed) {
                if (registration.isOnline()) {
                    notifyListener(true);
                } else {
                    handler.postDelayed(this, 5000);
                }
            }
        }
    };

	/**
	 * Carries one events snapshot. It loads the inventory and sends the events; when syncRequired
	 * is set and the server returns non-blank JSON, it consumes the restored purchases and sends a
	 * second request, returning that request's response instead.
	 */
	final class PurchaseJob extends ResponseJob {
		
		/**
		 * Passed as the second argument of every MarketJsonRequest this job sends.
		 */
		private final boolean ownedOnly;
		
		private final boolean syncRequired;
		
		private final GooglePlayEvents events;
		
		@Override
		protected final Object execute(RemoteConnection connection) throws RemoteServiceException, IOException {
			return this.fetchPurchases(connection);
		}
		
		private PurchaseJob(GooglePlayEvents events, boolean ownedOnly, boolean syncRequired) {
			this.events = events;
			this.ownedOnly = ownedOnly;
			this.syncRequired = syncRequired;
		}
		
		private JsonResponse fetchPurchases(RemoteConnection connection) throws RemoteServiceException, IOException {
			Inventory inventory;
            try {
                inventory = billingHelper.loadInventory();
            } catch (IabException e) {
                Object[] param = new Object[]{e.result};
                throw new AppMarketException();
            }

			// Only sync jobs add billing support to their snapshot before sending it.
			if (this.syncRequired) {
			    processEvents(this.events, inventory);
			}

			JsonResponse responser = this.sendRequest(connection, this.events);
			// A reply that is not a JsonResponse gives null, which skips the second round, and
			// null is returned.
			String responseJson = responser != null ? responser.getResponseJson() : null;
			if (this.syncRequired && Formatter.isNotBlank((CharSequence)responseJson)) {
				try {
					GooglePlayEvents ev = this.mergeEvents(inventory, responseJson);
					responser = this.sendRequest(connection, ev);
				}
				catch (JSONException exception) {
					throw new RuntimeException(exception);
				}
			}

			return responser;
		}

		/**
		 * Builds a new events object that holds only the restored purchases that were consumed
		 * successfully; a failed consume skips that purchase.
		 */
		private GooglePlayEvents mergeEvents(Inventory inventory, String responseJson) throws JSONException {
			GooglePlayEvents newEv = new GooglePlayEvents();
			List purchases = newEv.parseRestoredPurchases(responseJson, inventory);
			Iterator iterator = purchases.iterator();

			while(iterator.hasNext()) {
				ProductPurchase post = (ProductPurchase)iterator.next();

				try {
					BillingController.this.billingHelper.consume(post);
					newEv.addConsumedPurchase(post);
				} catch (IabException e) {
					Object[] param = new Object[]{post.sku, e.result};
				}
			}

			return newEv;
		}

		private JsonResponse sendRequest(RemoteConnection connection, GooglePlayEvents events) throws RemoteServiceException, IOException {
			Packet message2 = connection.sendRequest(new MarketJsonRequest(events.toJson(), this.ownedOnly));
			// Any other packet type is reported as null.
			return message2 instanceof JsonResponse ? (JsonResponse)message2 : null;
		}
	}

	/**
	 * Invoked on the main thread by SuccessRunnable or FailureRunnable; a JSONException thrown
	 * from onSuccess is rethrown unchecked.
	 */
	interface ResultCallback<T> {
		void onSuccess(T result) throws JSONException;

		void onFailure(IabException exception);
	}

	final class FutureResultRunner<T> implements Runnable {

		// read by SuccessRunnable and FailureRunnable
		final BillingController outer = BillingController.this;

		private final Future<T> future;

		final ResultCallback<T> callback;

		FutureResultRunner(Future<T> future, ResultCallback<T> callback) {
			this.future = future;
			this.callback = callback;
		}

		@Override
		public final void run() {
			try {
				T result = this.future.get();
				handler.post(new SuccessRunnable(this, result));
			} catch(InterruptedException e) {
			} catch(ExecutionException e) {
				Throwable t = e.getCause();
				// Only IabException causes reach onFailure; any other exception from the task
				// fires no callback at all.
				if(t instanceof IabException) {
					handler.post(new FailureRunnable(this, t));
				}
			}
		}
	}
}
