/*
 * Drives registration from the pending-service result to the finished screen. After request 772
 * returns, submitRegistration builds a RegistrationJob from the stored tokens and the subclass's
 * login details and hands it to the job executor. In getListener, the job's callback saves the id
 * and the certificate login, resets first-run counters, fills resultIntent, and then queues a
 * NullResponseJob; that job's onDone shows any info message before calling proceed. proceed
 * finishes through onDismiss, or when restoreWifi is set it first asks for Wi-Fi under 773. The
 * 773 result clears the flag and finishes.
 */
package com.welrira.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.gcm.GcmRegistrationForcer;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NullResponseJob;
import com.welrira.jobs.RegistrationJob;
import com.welrira.jobs.ResponseJob;
import com.welrira.model.storage.BagHolder;
import com.welrira.net.xcg.XcgInvoker;
import com.welrira.net.protocol.errors.AccountRegistrationResponse;
import com.welrira.net.protocol.objects.DialogInfo;
import com.welrira.net.protocol.objects.Greeting;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.SsoTokens;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.IntentAction;
import com.welrira.services.notifications.OfflineNotifier;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.FacebookAwareActivity;
import com.welrira.ui.activity.core.PaymentSupportedActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.activity.menus.PostEmailStoredData;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions;
import com.welrira.ui.activity.misc.WelcomeActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;
import com.welrira.utils.CompressedStorage;
import com.welrira.utils.Formatter;
import com.welrira.utils.connectivity.ConnectivityMonitor;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.widget.WidgetService;

/**
 * Runs the registration request, stores the login result and then finishes, restoring Wi-Fi first
 * when it had been switched for the request.
 */
public abstract class RegistrationRequestActivity extends PaymentSupportedActivity implements StringArraySource, JobClient {
    /**
     * Holds the token set read in onResult just before it is removed from preferences; it stays
     * null until a response arrives.
     */
    protected String savedAuthTokens;
    /**
     * The id from the server response, also kept in persistent preferences and across recreation.
     */
    String registrationId;
    /**
     * Built only after a saved login; onDismiss copies it into the activity result.
     */
    protected Intent resultIntent;
    /**
     * Set from the response's available packages after a saved login.
     */
    protected ProviderGroup profile;
    /**
     * Created in onCreate, so getItems can be used only after onCreate.
     */
    RegistrationBaseActivity.RegistrationPresenter registrationHelper;
    String password;
    /**
     * Shown by the NullResponseJob's onDone before proceeding; a blank value means no dialog
     * appears.
     */
    String infoMessage;
    /**
     * True only when handlePendingServiceResult saw -1, and cleared by the 773 result. It decides
     * whether finishing waits for Wi-Fi and whether an error restores it.
     */
    private volatile boolean restoreWifi;

    public RegistrationRequestActivity() {
        this.savedAuthTokens = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the presenter reads the device accounts once.
        this.registrationHelper = new RegistrationBaseActivity.RegistrationPresenter(this);
    }

    protected void submitRegistration() {
        ContextService service = this.getContextService();
        DefaultSettingsStore settings = this.getPreferences();
        // Both tokens are optional; SsoTokens is built only when at least one is present.
        final String ssoToken = settings.hasValue(RegistryKeys.SSO_TOKEN) ? settings.getString(RegistryKeys.SSO_TOKEN) : null;
        final String applicationToken = settings.hasValue(RegistryKeys.OAUTH_PLAY_TOKEN) ? settings.getString(RegistryKeys.OAUTH_PLAY_TOKEN) : null;
        SsoTokens ssoTokens = ssoToken == null && applicationToken == null ? null : new SsoTokens(ssoToken, applicationToken);
        // A stored token set replaces the tokens read above; if it cannot be decoded, no tokens
        // are sent at all.
        if (settings.hasValue(RegistryKeys.AUTH_TOKEN_SET)) {
            final BagHolder tokenSetHolder = CompressedStorage.decodeStorage(settings.getString(RegistryKeys.AUTH_TOKEN_SET));
            if (tokenSetHolder == null) {
                ssoTokens = null;
            } else {
                ssoTokens = new SsoTokens(tokenSetHolder.getBag());
            }
        }

        // Unlike the tokens, this is read without a hasValue check, so the job gets whatever
        // getString returns for a missing key.
        String salesManagoEmailLabel = settings.getString(RegistryKeys.SALESMANAGO_REFERRER);
        // The service id comes from the launching intent and is null when absent.
        final String serviceId = this.getIntent().getStringExtra("service.id");
        // The hooks getLoginName, getReferrerCode, getUserEmail, getSource, shouldSkipVerification
        // and getAutoLoginFlag let subclasses fill the request; only getLoginName has no default.
        final RegistrationJob job = new RegistrationJob(service.getClientConfig(), this.getLoginName(), this.getReferrerCode(), ssoTokens, service.tracker, salesManagoEmailLabel, this.getUserEmail(), serviceId, this.getSource(), this.shouldSkipVerification(), this.getAutoLoginFlag(), null, ConnectivityMonitor.getActiveConnectionType(this));
        // The result comes back through getListener, which supplies the RegistrationJob callback.
        this.getJobExecutor().executeFor(job, this);
        // Tracked as soon as the job is handed over, before any answer arrives.
        this.trackAction(Action.USER_CREATION_REQUESTED);
    }

    protected Boolean getAutoLoginFlag() {
        // Null by default; a subclass returns a Boolean to pass a choice to the job.
        return null;
    }

    protected boolean shouldSkipVerification() {
        return false;
    }

    protected abstract String getLoginName();

    protected String getSource() {
        return null;
    }

    @Override
    protected void onServiceBound(boolean wasRunning, ContextService service) {
        super.onServiceBound(wasRunning, service);
        // Called on every bind, after the superclass has handled the service.
        GcmRegistrationForcer.forceRegistration(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JobExecutor jobExecutor = this.getJobExecutor();
        // The executor can be null here, so unregister is only called when one exists.
        if (jobExecutor != null) {
            jobExecutor.unregister(this);
        }

    }

    /**
     * Result code -1 is Activity.RESULT_OK. A copy of resultIntent is used; if resultIntent is
     * null, this Intent copy constructor call would throw.
     */
    private void onDismiss() {
        this.setResult(-1, new Intent(this.resultIntent));
        // The post-registration broadcast and the first-run record both happen before finish is
        // called.
        IntentAction.POST_REGISTRATION.send(this);
        OfflineNotifier.recordFirstRun(this);
        this.finish();
    }

    protected void onRegistrationDone() {
        // The default only dismisses; a subclass can override this to do more first.
        this.onDismiss();
    }

    /**
     * An empty hook called from onResult with the filled result intent, before the flow goes on,
     * so a subclass can add extras.
     */
    protected void onRegistrationResponse(Intent registrationIntentWithNickname, AccountRegistrationResponse response) {
    }

    /**
     * When Wi-Fi has to be restored, finishing is deferred until the 773 result arrives, and that
     * result clears the flag first.
     */
    private void retryOrFinish() {
        if (this.restoreWifi) {
            // The result of this request returns through onActivityResultPostService under 773.
            WiFiControlSupportActivity.enableWiFiForResult(this, 773, true);
        } else {
            this.onRegistrationDone();
        }
    }

    protected String getUserEmail() {
        return null;
    }

    protected String getReferrerCode() {
        return null;
    }

    @Override
    public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        JobListener<V, T> listener;
        if (job instanceof RegistrationJob) {
            // RegistrationJob gets a JobCallback built with true. The cast is unchecked because
            // the method is generic in V and T.
            listener = (JobListener<V, T>) new JobCallback<AccountRegistrationResponse, RegistrationJob>(true) {
                @Override
                public final void onSuccess(RegistrationJob registrationJob) {
                    // The superclass's success handling runs first.
                    super.onSuccess(registrationJob);
                    // A successful job runs the error hook with null, so Wi-Fi is restored and
                    // subclasses can reset state whatever the outcome.
                    RegistrationRequestActivity.this.onRegistrationError(null);
                }

                @Override
                public final void onResult(RegistrationJob registrationJob, AccountRegistrationResponse request) {
                    try {
                        // The stored e-mail is the job's name, which came from getLoginName when
                        // the job was built.
                        RegistrationRequestActivity.this.getPersistentPreferences().putString(PersistentRegistryKeys.REGISTRATION_EMAIL, registrationJob.name);
                        // The token set is kept in memory and then removed from preferences, so it
                        // is used only for this one request.
                        RegistrationRequestActivity.this.savedAuthTokens = RegistrationRequestActivity.this.getPreferences().getString(RegistryKeys.AUTH_TOKEN_SET);
                        RegistrationRequestActivity.this.getPreferences().remove(RegistryKeys.AUTH_TOKEN_SET);
                        RegistrationRequestActivity.this.registrationId = request.getId();
                        // The password stays in memory and in the saved instance state; it is not
                        // written to preferences here.
                        RegistrationRequestActivity.this.password = request.getPass();
                        // The certificate is used only for the login call below.
                        String cert = request.getCert();
                        // A registration id different from the stored one means a different user,
                        // which triggers the user-data and message resets and the cache clear. A
                        // null id from the response would throw here.
                        boolean shouldResetUserId = !RegistrationRequestActivity.this.registrationId.equals(RegistrationRequestActivity.this.getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_ID));


                        // Both reset flags take the same value. With no stored id, equals gives
                        // false, so even a first registration sets both flags to true.
                        RegistrationRequestActivity.this.getPreferences().putBoolean(RegistryKeys.SHOULD_RESET_USER_DATA, shouldResetUserId);
                        RegistrationRequestActivity.this.getPreferences().putBoolean(RegistryKeys.SHOULD_RESET_NAVIMESSAGES, shouldResetUserId);
                        // The new id is stored after the comparison, so the next registration is
                        // compared against this one.
                        RegistrationRequestActivity.this.getPersistentPreferences().putString(PersistentRegistryKeys.REGISTRATION_ID, RegistrationRequestActivity.this.registrationId);
                        CoreService contextService = RegistrationRequestActivity.this.getContextService();
                        if (contextService != null && shouldResetUserId) {
                            // The cache clear goes out only when the service is bound, while the
                            // reset flags are stored either way.
                            contextService.sendBroadcast(WidgetService.createClearCacheIntent(contextService));
                        }

                        // Every further step runs only when the service is bound and the login is
                        // saved; otherwise only a toast is shown.
                        if (contextService != null && contextService.registrationStore.login(cert, RegistrationRequestActivity.this.registrationId, false)) {
                            String xcgUrl = request.getXcgUrl();
                            if (xcgUrl != null) {
                                // Any XCG URL in the response is invoked before the rest of the
                                // setup.
                                XcgInvoker.invoke(xcgUrl);
                            }

                            contextService.navigationService.scheduleTimeout();
                            // The what's-new dialog is turned off for a new registration.
                            RegistrationRequestActivity.this.getPreferences().putBoolean(RegistryKeys.SHOW_WHATS_NEW_DIALOG, false);
                            // The startup counter is set to 1 and the map entry counter to 0, as
                            // for a fresh install.
                            RegistrationRequestActivity.this.getPersistentPreferences().putInt(PersistentRegistryKeys.APP_STARTUP_COUNT, 1);
                            RegistrationRequestActivity.this.getPersistentPreferences().putInt(PersistentRegistryKeys.MAP_ENTRY_COUNT, 0);
                            RegistrationRequestActivity.this.profile = request.getAvailablePkgs();
                            if (RegistrationRequestActivity.this.isFacebookSupported()) {
                                (new FacebookAwareActivity.FacebookEventTracker(RegistrationRequestActivity.this)).logRegistrationComplete();
                            }

                            if (AppConfig.nicknamePromptEnabled) {
                                // Reset to false so the first nickname prompt can be shown again
                                // after registering.
                                RegistrationRequestActivity.this.getPersistentPreferences().putBoolean(PersistentRegistryKeys.FIRST_NICKNAME_PROMPT_SHOWN, false);
                            }

                            // Any forced nickname stored earlier is dropped.
                            RegistrationRequestActivity.this.getPreferences().remove(RegistryKeys.FORCE_NICKNAME);
                            // A fresh intent replaces any earlier one, so extras from a previous
                            // attempt do not carry over.
                            RegistrationRequestActivity.this.resultIntent = new Intent();
                            RegistrationRequestActivity.this.resultIntent.putExtra("result.email_entered", true);
                            // A null confirmation flag leaves the stored setting unchanged.
                            if (request.isConfirmationEmailSent() != null) {
                                // Reached only with a non-null flag, so the unboxing cannot throw.
                                RegistrationRequestActivity.this.getPreferences().putBoolean(RegistryKeys.SHOW_VERIFY_EMAIL_DIALOG, request.isConfirmationEmailSent());
                            }

                            Boolean userInfoMmBuy = request.getUserInfoMmBuy();
                            // A null buy flag is treated as false.
                            RegistrationRequestActivity.this.resultIntent.putExtra("post.email.data", new PostEmailStoredData(request.getUserInfoMmMsg(), userInfoMmBuy != null && userInfoMmBuy));
                            DialogInfo serviceCodeData = request.getServiceCodeData();
                            if (serviceCodeData != null) {
                                // Service-code data is added only when the response holds it,
                                // wrapped so it can travel in the intent.
                                RegistrationRequestActivity.this.resultIntent.putExtra("extra.service.code.data", new ServiceCodeActions.ServiceCodeEntryData(serviceCodeData));
                            }

                            // A null or blank message lets onDone proceed without a dialog.
                            RegistrationRequestActivity.this.infoMessage = request.getUserInfoMsg();
                            Greeting greeting = request.getGreetingData();
                            if (greeting != null) {
                                WelcomeActivity.putMessage(RegistrationRequestActivity.this.resultIntent, greeting);
                            }

                            // Called after all the standard extras are in place, so a subclass
                            // sees the full intent and can change it.
                            RegistrationRequestActivity.this.onRegistrationResponse(RegistrationRequestActivity.this.resultIntent, request);
                            JobExecutor jobExecutor = RegistrationRequestActivity.this.getJobExecutor();
                            // Without an executor nothing continues: no info message is shown,
                            // proceed is never called, and the activity stays open.
                            if (jobExecutor != null) {
                                // The empty job routes continuation through the executor; its
                                // onDone shows infoMessage or proceeds directly.
                                jobExecutor.executeFor(new NullResponseJob(), RegistrationRequestActivity.this);
                            }

                            // Tracked only after a saved login; the request itself was tracked
                            // when submitted.
                            RegistrationRequestActivity.this.trackAction(Action.REGISTRATION_SUCCESSFUL);
                        } else {
                            // When the login cannot be saved, nothing continues and resultIntent
                            // is left as it was.
                            Toast.makeText(RegistrationRequestActivity.this, RegistrationRequestActivity.this.getString(R.string.error_saving_registration_data), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e1) {
                        // The error hook runs before the exception is thrown again, so Wi-Fi is
                        // restored even when a step fails.
                        RegistrationRequestActivity.this.onRegistrationError(null);
                        // Rethrown unchanged. Catching Exception and rethrowing it compiles
                        // because the try block throws only unchecked exceptions.
                        throw e1;
                    }
                }

                @Override
                public final void onFailure(RegistrationJob registrationJob, JobException error) {
                    // Subclasses may handle the error themselves, which suppresses the default
                    // failure handling; the error hook runs in either case.
                    if (!RegistrationRequestActivity.this.handleJobError(error)) {
                        super.onFailure(registrationJob, error);
                    }

                    // Runs after the failure handling, whether or not the subclass took the error.
                    RegistrationRequestActivity.this.onRegistrationError(error);
                }
            };
        } else {
            if (job instanceof NullResponseJob) {
                // This listener ignores the job's result and acts only once the job is done.
                listener = (JobListener<V, T>) new SimpleJobListener<Void, ResponseJob<Void>>() {
                    @Override
                    public final void onDone() {
                        // The dialog cannot be cancelled, so the user reaches proceed only through
                        // its OK button and ProceedListener.
                        if (Formatter.isNotBlank(RegistrationRequestActivity.this.infoMessage)) {
                            (new AlertDialogBuilder(RegistrationRequestActivity.this)).setMessage(RegistrationRequestActivity.this.infoMessage).setPositiveButton(R.string.ok, new ProceedListener(RegistrationRequestActivity.this)).setCancelable(false).show();
                        } else {
                            RegistrationRequestActivity.this.proceed();
                        }
                    }
                };
            } else {
                // Any other job gets the superclass's listener.
                listener = super.getListener(job);
            }
        }

        return listener;
    }

    protected boolean handleJobError(JobException error) {
        // By default every error receives the standard failure handling.
        return false;
    }

    protected final void proceed() {
        // Reached from ProceedListener or directly from onDone; finishing may still wait for
        // Wi-Fi.
        this.retryOrFinish();
    }

    protected void onRegistrationError(JobException error) {
        // Wi-Fi is restored under code 774, whose result is ignored, so no retry follows an error.
        if (this.restoreWifi) {
            // Unlike 773, the 774 result leaves restoreWifi set, so a later proceed still goes
            // through the 773 request.
            WiFiControlSupportActivity.enableWiFiForResult(this, 774, true);
        }

    }

    @Override
    public <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancellable, T job) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Id, password, the Wi-Fi flag and the result intent are all kept across recreation, so
        // the flow can finish afterwards.
        outState.putString("state.id", this.registrationId);
        outState.putString("state.pass", this.password);
        outState.putBoolean("restore.wifi", this.restoreWifi);
        // resultIntent is null before any response; putParcelable and getParcelable carry that
        // null through unchanged.
        outState.putParcelable("reg.intent", this.resultIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only when saved state exists, so the bundle is not null here.
        this.registrationId = savedInstanceState.getString("state.id");
        this.password = savedInstanceState.getString("state.pass");
        this.restoreWifi = savedInstanceState.getBoolean("restore.wifi");
        // savedAuthTokens, profile and infoMessage are not restored, so after recreation they hold
        // their initial values.
        this.resultIntent = savedInstanceState.getParcelable("reg.intent");
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 772:
                // 772 carries the result of the pending-service step, which decides whether to
                // submit.
                this.handlePendingServiceResult(resultCode, data);
                break;
            case 773:
                this.restoreWifi = false;
                // The flag is cleared before the retry, so this second call finishes instead of
                // asking for Wi-Fi again.
                this.retryOrFinish();
                break;
            case 774:
                // 774 is consumed here with no further action, so the Wi-Fi requests made on error
                // never reach the superclass.
                break;
            default:
                // Every other request code goes to the superclass.
                super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    protected void handlePendingServiceResult(int resultCode, Intent data) {
        switch (resultCode) {
            // -1 (RESULT_OK), 0 (RESULT_CANCELED) and 3 all submit, but only -1 marks Wi-Fi for
            // restoring afterwards; any other code ends the activity.
            case -1:
            case 0:
            case 3:
                // -1 sets the flag to true, while 0 or 3 set it to false, overriding any value
                // restored from saved state.
                this.restoreWifi = resultCode == -1;
                this.submitRegistration();
                break;
            default:
                // Finishing here skips onDismiss, so no result is set and no post-registration
                // broadcast is sent.
                this.finish();
        }

    }

    /**
     * Every event goes under the registration category.
     */
    protected final void trackAction(Action action) {
        (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(action).send();
    }

    @Override
    public final String[] getItems() {
        // Reads the presenter created in onCreate, so this must not be called earlier.
        return this.registrationHelper.getItems();
    }

    @Override
    protected final void onPurchaseCancelled() {
        super.onPurchaseCancelled();
        // A cancelled purchase still ends the flow through onDismiss, as do a finished service
        // setup and a failed purchase below.
        this.onDismiss();
    }

    @Override
    protected final void onPostServiceSetup() {
        super.onPostServiceSetup();
        this.onDismiss();
    }

    @Override
    protected final void onPurchaseFailed(PurchaseProduct product, Integer errorCode, String message) {
        super.onPurchaseFailed(product, errorCode, message);
        this.onDismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a request is in progress, with only a toast shown.
        if (this.isInProgress()) {
            // Whether a request is running comes from the subclass through isInProgress.
            Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(Action.FILL_DATA_SCREEN).withLabel(Label.GO_BACK).send();
            // The go-back event is sent before the default back handling closes the screen.
            super.onBackPressed();
        }

    }

    protected abstract boolean isInProgress();

    @Override
    protected final void finishPurchase(boolean success, PurchaseProduct product, String message, boolean emailVerificationRequired) {
        if (success) {
            // Both outcomes go to the superclass handlers; onPurchaseFailed here would dismiss as
            // well, so it is bypassed on purpose.
            super.onPurchaseSucceeded(product, message, emailVerificationRequired);
        } else {
            // The error code is passed as null because finishPurchase has none to give.
            super.onPurchaseFailed(product, null, message);
        }

    }
}
