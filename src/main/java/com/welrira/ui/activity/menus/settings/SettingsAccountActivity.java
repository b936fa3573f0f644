/*
 * Builds the account settings list and reacts to taps on it, including Facebook login and
 * disabling a promo variant. loadItems picks entries by registration mode and build type, mostly
 * only while Wi-Fi or mobile data is connected, and a tap on a row calls that item's own
 * performClick. A FacebookSessionTracker keeps the login state, saved and restored with the
 * instance state, and sends its jobs through this screen's executor; Facebook login results reach
 * it through the SDK callback manager. Disabling a promo variant runs a job whose result sets the
 * new variant, rebuilds the list and may show a message.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.configuration.PromoVariant;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.DisablePromoVariantJob;
import com.welrira.net.protocol.errors.AppVariantResponse;
import com.welrira.services.context.ContextService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.CustomFeatureRegistryKeys;
import com.welrira.ui.activity.core.ListTitleActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.registration.AccountEnterEmailActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.listitems.IconItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsAccountActivity extends ListTitleActivity implements JobClient {

    /**
     * Created in onCreate and used by every lifecycle method that follows it.
     */
    FacebookSessionTracker accountPresenter;
    private List<ListItem> items;
    /**
     * The promo entry currently shown, if any; onVariantChanged swaps it in the adapter whenever
     * the variant changes.
     */
    private ListItem promoItem;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        findViewById(R.id.grinch).setVisibility(View.VISIBLE);
        new SoftKeyboardHelper(this).setAdjustResize();

        accountPresenter = new FacebookSessionTracker(this) {
            @Override
            public final JobExecutor getJobExecutor() {
                return SettingsAccountActivity.this.getJobExecutor();
            }
        };

        // Runs on every create, including a first start where bundle is null.
        accountPresenter.restoreState(bundle);

        if (isFacebookSupported()) {
            // The SDK is initialised before the callback manager and the login callbacks are
            // created.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object loginResult) {
                    AccessToken token = ((LoginResult) loginResult).getAccessToken();
                    accountPresenter.updateLoginState(token, SettingsAccountActivity.this);
                }

                @Override
                public void onCancel() {
                    // On cancel the current token is applied again, so the tracker reflects
                    // whatever login is still in place; that token may be null.
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    accountPresenter.updateLoginState(token, SettingsAccountActivity.this);
                }

                @Override
                public void onError(FacebookException e) {
                    // An error only shows a toast; the login state is left as it was.
                    Toast.makeText(SettingsAccountActivity.this, R.string.facebook_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        JobExecutor job = this.getJobExecutor();
        if (job != null) {
            job.unregister(this);
        }

        // Cancels whatever the tracker has pending on every pause, after this screen has stopped
        // receiving job callbacks.
        accountPresenter.cancelPending();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after the base class, into the same bundle that restoreState reads back in
        // onCreate.
        accountPresenter.saveState(outState);
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        super.onActivityResultPostService(requestCode, resultCode, data);
        // Login results are forwarded only when Facebook was set up in onCreate. The login screen
        // is started from the Facebook dialog, whose request code reaches this screen with the
        // fragment's index in the upper 16 bits; the Facebook SDK knows it by the lower ones.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    @Override
    protected void onServiceBound(boolean visible, ContextService contextService) {
        super.onServiceBound(visible, contextService);

        // The session is refreshed before this screen registers with the executor.
        accountPresenter.refreshSession();
        contextService.jobExecutor.resumeFor(this, false);

        // Applies a login left over from an earlier session without waiting for a callback, now
        // that the tracker has the executor to send it with.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (isFacebookSupported() && token != null) {
            accountPresenter.updateLoginState(token, this);
        }
    }

    @Override
    protected final int getCaption() {
        return R.string.registration;
    }

    @Override
    public final List<ListItem> loadItems(ContextService service) {
        this.items = new ArrayList<ListItem>();
        // Either network counts as connected; with neither, only email mode can show anything, and
        // then only the monapi messages entry.
        boolean connected = service.wifiStatus.isWifiConnected() || service.wifiStatus.isMobileConnected();

        // The monapi messages entry appears only when at least one user location is flagged.
        boolean thereAreNewMonApiMessages = !service.settingsManager.userLocations.getFlagged().isEmpty();

        // Modes are checked in this order and only the first that applies is used; a build
        // matching none falls through to the last branch.
        if (RegistrationMode.MSISDN.enabled) {
            if (connected) {
                addPurchasedServicesItem();

                addServiceCodeItem();

                if (isFacebookSupported()) {
                    addFacebookItem();
                }

                addMonapiMessagesItem(thereAreNewMonApiMessages);

                // The my ct entry is left out whenever Flavor.ORANGE.orange is set.
                if (!Flavor.ORANGE.orange) {
                    addMyCtItem();
                }
            }
        } else if (RegistrationMode.EMAIL.enabled) {
            if (connected) {
                addMyProfileItem();

                addPurchasedServicesItem();

                addServiceCodeItem();

                // addFacebookItem checks Facebook support itself, so this branch needs no check of
                // its own.
                addFacebookItem();

                addVoiceNotesItem();

                // The throw-exception entry needs the setting both present and true; hasValue
                // comes first so an unset key is never read as a boolean.
                if (service.coreServices.settings.hasValue(CustomFeatureRegistryKeys.THROW_EXCEPTION)
                        && service.coreServices.settings.getBoolean(CustomFeatureRegistryKeys.THROW_EXCEPTION)) {
                    items.add(new ListItem(R.string.cf_throw_exception, new SettingsAccountRunClickListener(this)));
                }
            }

            addMonapiMessagesItem(thereAreNewMonApiMessages);

            if (connected) {
                // When the stored variant maps to no promo, createPromoItem returns null and no
                // entry is added.
                PromoVariant promoVariant = PromoVariant.fromKey(getAppVariant());
                promoItem = createPromoItem(promoVariant);
                if (promoItem != null) {
                    items.add(promoItem);
                }
            }
        } else if (AppConfig.ctBuild) {
            if (connected) {
                addPurchasedServicesItem();
                addServiceCodeItem();
                // This branch is the only one that adds the email registration entry.
                items.add(new ListItem(R.string.email_registration_info, new SettingsAccountActionClickListener(this)));

                addMonapiMessagesItem(thereAreNewMonApiMessages);
                addMyCtItem();
            }
        } else {
            if (connected) {
                addMyProfileItem();
                addPurchasedServicesItem();

                addServiceCodeItem();

                addVoiceNotesItem();

                addMonapiMessagesItem(thereAreNewMonApiMessages);
            }
        }

        return items;
    }

    private void addMyCtItem() {
        items.add(new ListItem(R.string.my_ct_title, new CtAgreementClickListener(this)));
    }

    private void addMyProfileItem() {
        items.add(new ListItem(R.string.my_profile, new MyProfileClickListener(this)));
    }

    final void openMyProfile() {
        trackMenuEvent(Label.MY_PROFILE);
        // The event is tracked even when the screen is no longer resumed; only the screen start is
        // skipped.
        if (getResumed()) {
            // The flavor picks the profile screen: GOOGLE opens MyProfileActivity, otherwise GETNE
            // opens ProfileActivity.
            startActivity(Flavor.GOOGLE.orange ? MyProfileActivity.class : Flavor.GETNE.orange ? ProfileActivity.class : null);
        }
    }

    /**
     * Returns null for a null variant so callers can skip the entry. A click tracks the variant's
     * own label and then, only if the screen is resumed, asks for confirmation; only Yes goes on
     * to DialogConfirmClickListener.
     */
    private ListItem createPromoItem(final PromoVariant variant) {
        return variant == null ? null : new ListItem(variant.resources.disableText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackMenuEvent(variant.tracker.label);

                        if (getResumed()) {
                            new AlertDialogBuilder(SettingsAccountActivity.this)
                                    .setTitle(R.string.confirm)
                                    .setMessage(variant.resources.confirmText)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.yes, new DialogConfirmClickListener(SettingsAccountActivity.this))
                                    .show();
                        }
                    }
                });
    }

    private void addFacebookItem() {
        if (isFacebookSupported()) {
            ListItem item = new IconItem(getString(R.string.facebook_account),
                    null,
                    null,
                    R.drawable.facebook_logo_blue,
                    new FacebookLoginClickListener(this),
                    0);
            items.add(item);
        }
    }

    final void openEmailRegistration() {
        startActivity(AccountEnterEmailActivity.class);
    }

    private void addPurchasedServicesItem() {
        items.add(new ListItem(R.string.purchased_services, new MyAccountServicesClickListener(this)));
    }

    private void addServiceCodeItem() {
        items.add(new ListItem(R.string.enter_service_code, new ServiceCodeClickListener(this)));
    }

    private void addMonapiMessagesItem(boolean thereAreNewMonApiMessages) {
        if (thereAreNewMonApiMessages) {
            items.add(new ListItem(R.string.monapi_show_msgs, new ReceivedPointsClickListener(this)));
        }
    }

    private void addVoiceNotesItem() {
        items.add(new ListItem(R.string.voice_notes, new VoiceNotesClickListener(this)));
    }

    @Override
    protected final void onListItemClicked(ListView lv, View v, int position, long id) {
        super.onListItemClicked(lv, v, position, id);
        // The position indexes items directly, so the rows shown must keep the order loadItems
        // built them in.
        items.get(position).performClick(v);
    }

    @Override
    protected final boolean isLoadWithoutService() {
        return true;
    }

    /**
     * Every event goes under the menu category with the my-account action; only the label varies.
     */
    final void trackMenuEvent(Label label) {
        //noinspection unchecked
        new EventHitBuilder(getApplication())
                .withCategory(Category.MENU).withAction(Action.MY_ACCOUNT).withLabel(label).send();
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        return this.getJobListener(job);
    }

    private <V, T extends CancelableJob<V>> JobListener<V, T> getJobListener(T job) {
        // Only DisablePromoVariantJob gets a listener; other jobs get null.
        return (job instanceof DisablePromoVariantJob) ?
                (JobListener<V, T>) new JobCallback() {
                    @Override
                    public final void onResult(CancelableJob job, Object result) {
                        // The cast relies on this listener being given only to
                        // DisablePromoVariantJob, whose result is taken to be an
                        // AppVariantResponse.
                        AppVariantResponse typedResult = (AppVariantResponse) result;

                        String newAppVariant = typedResult.getVariant();
                        setAppVariant(newAppVariant);

                        // The list is rebuilt after the variant is set, so loadItems sees the new
                        // variant when choosing the promo entry.
                        showItems(getContextService());

                        String message = typedResult.getMessage();
                        // A blank message shows no dialog.
                        if (Formatter.isNotBlank(message)) {
                            new AlertDialogBuilder(SettingsAccountActivity.this)
                                    .setTitle(R.string.information)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                        // Posted to a Handler, so the refresh runs after this callback has
                        // returned rather than inside it.
                        new Handler().post(new BackgroundRefreshRunnable(SettingsAccountActivity.this));
                    }
                } : null;
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancelable, T job) {
        // show no progress
    }

    @Override
    protected void onVariantChanged() {
        super.onVariantChanged();
        ListViewAdapter listAdapter = (ListViewAdapter) this.adapter;
        // The old entry is removed before a new one is built, so the adapter holds at most one
        // promo entry, and a variant without a promo leaves none.
        if (promoItem != null) {
            listAdapter.remove(promoItem);
        }
        PromoVariant newPromoVariant = PromoVariant.fromKey(getAppVariant());
        promoItem = createPromoItem(newPromoVariant);
        if (promoItem != null) {
            listAdapter.add(promoItem);
        }
    }
}
