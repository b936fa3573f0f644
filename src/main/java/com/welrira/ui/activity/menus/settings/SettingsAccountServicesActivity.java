/*
 * Shows one of three account pages, chosen by an integer page index: granted service packages (0),
 * packages available for purchase (1), or voice guidance voices (2). Once the service is bound,
 * the activity either reuses restored data or calls loadContent, which starts a request job or
 * re-attaches to the one the tracker reports as active. Job results return through getListener,
 * which stores them in the fields, rebuilds the ListAdapter and hands it to a PageFragment through
 * showContent. Choosing a paid voice starts a purchase flow; onPurchaseSucceeded then matches the
 * product against purchasedVoice to download that voice.
 */
package com.welrira.ui.activity.menus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.jobs.AuxiliaryRequestJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ListenerNotifyJob;
import com.welrira.jobs.VoiceSamplesJob;
import com.welrira.jobs.VoiceDownloadJob;
import com.welrira.net.protocol.errors.PackagesRequest;
import com.welrira.net.protocol.errors.SamplesResponse;
import com.welrira.net.protocol.errors.SoundResponse;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.objects.ProviderGroup;
import com.welrira.net.protocol.objects.ServiceLabel;
import com.welrira.net.protocol.objects.ServicePackage;
import com.welrira.net.protocol.objects.ServicePackageGroup;
import com.welrira.net.protocol.objects.ServicePackageGroups;
import com.welrira.net.protocol.objects.VoiceInfo;
import com.welrira.net.protocol.objects.VoiceList;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.VoiceSampleStore;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.ui.activity.core.DialogRegulatoryActivity;
import com.welrira.ui.activity.core.PaymentSupportedActivity;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.fragments.PageFragment;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.graphics.icons.IconStoreKind;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;
import com.welrira.ui.utils.listitems.IconItem;
import com.welrira.ui.utils.listitems.ListItem;
import com.welrira.ui.utils.listitems.TextItem;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsAccountServicesActivity extends PaymentSupportedActivity implements JobClient {
    /**
     * Page selector read from the intent and saved state; values other than 1 and 2 fall back to
     * the page 0 behaviour in each switch that has a default branch.
     */
    protected int pageIndex;
    ListAdapter adapter;
    /**
     * Cached request results and flags, written back to the saved-state bundle so a recreated
     * activity can skip the network fetch.
     */
    ServicePackageGroups grantedPackages;
    ProviderGroup availablePackages;
    boolean eulaRequired;
    /**
     * Voice whose purchase is in progress; onPurchaseSucceeded compares the bought product with
     * its service package to decide whether to download it.
     */
    private VoiceInfo purchasedVoice;
    private boolean startMainMenuOnBack;
    /**
     * Set only after a voice sample response is handled, so page 2 refetches on every bind until
     * one has succeeded.
     */
    boolean voicesUpdated;
    private Category category = Category.NO_DATA;
    private Action action = Action.NO_DATA;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_account_services);

        // The intent value is the default, and a saved page index overrides it when the activity
        // is recreated.
        pageIndex = getIntent().getIntExtra("param.page_index", 0);
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("state.page_index", pageIndex);
        }

        category = Category.fromName(getIntent().getStringExtra("extra.event_tracker.category"));
        action = Action.fromName(getIntent().getStringExtra("extra.event_tracker.action"));

        // A tracking hit is sent only on a fresh start, not on recreation, and only for page 0.
        if (savedInstanceState == null && pageIndex == 0) {
            final EventHitBuilder eventHitBuilder = new EventHitBuilder(getApplication()).withCategory(category).withAction(action);
            switch (pageIndex) {
                case 0:
                    eventHitBuilder.withLabel(Label.MY_SERVICES);
                    break;
                case 1:
                    eventHitBuilder.withLabel(Label.PURCHASE);
                    break;
                case 2:
                    eventHitBuilder.withLabel(Label.VOICES);
                    break;
            }
            eventHitBuilder.send();
        }

        startMainMenuOnBack = getIntent().getBooleanExtra("params.start_main_menu_activity_on_back", false);

        final int labelId;
        // The default branch shares the page 0 title, so an unknown index still gets a caption.
        switch (pageIndex) {
            default:
            case 0:
                labelId = R.string.purchased_services;
                break;

            case 1:
                labelId = R.string.pay_sms;
                break;

            case 2:
                labelId = R.string.settings_menu_sound_voices_settings;
                break;
        }

        ((ScreenTitle) findViewById(R.id.screen_title)).setCaption(labelId);

        // Restores the cached results so onServiceBound can rebuild the adapter without a new
        // request; the keys mirror onSaveInstanceState.
        if (savedInstanceState != null) {
            grantedPackages = ServicePackageGroups.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, "state.granted_packages"));
            availablePackages = ProviderGroup.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, "state.available_packages"));
            eulaRequired = savedInstanceState.getBoolean("state.eula_required");
            purchasedVoice = VoiceInfo.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, "state.purchased_voice"));
            voicesUpdated = savedInstanceState.getBoolean("state.voices.updated");
        }
    }

    @Override
    protected void onServiceBound(final boolean firstTime, final ContextService service) {
        super.onServiceBound(firstTime, service);

        // Re-attaches this client to the job executor after onPause unregistered it.
        service.jobExecutor.resumeFor(this, false);

        boolean fetchData = false;
        // Each page checks only its own cached data: page 1 needs availablePackages, page 2 needs
        // a completed voice sync, and the rest need grantedPackages.
        switch (pageIndex) {
            case 1:
                fetchData = (availablePackages == null);
                break;

            case 2:
                fetchData = !voicesUpdated;
                break;

            default:
                fetchData = (grantedPackages == null);
                break;
        }

        if (fetchData) {
            loadContent();
        } else {
            // An adapter that already exists is reused; otherwise it is rebuilt from the restored
            // fields.
            if (adapter == null) {
                adapter = buildAdapter(service, grantedPackages, availablePackages, eulaRequired, pageIndex);
            }
            showContent();
        }
    }

    /**
     * Builds the list for the given page; only page 0 is built inline, while pages 1 and 2
     * delegate to buildServiceList and buildVoicesAdapter.
     */
    private ListAdapter buildAdapter(final ContextService service, final ServicePackageGroups grantedPackages, final ProviderGroup availablePackages,
            final boolean eulaRequired, int pageIndex) {
        switch (pageIndex) {
            case 0:
            default:
                final List<ListItem> items = new ArrayList<>();
                // Each group adds a header TextItem followed by one IconItem per package; a null
                // result gives an empty list.
                if (grantedPackages != null) {
                    for (ServicePackageGroup group : grantedPackages) {
                        items.add(new TextItem(group.name));
                        for (final ServicePackage pkg : group) {
                            items.add(new IconItem(pkg.name, pkg.hint, loadIcon(pkg.iconId), pkg.iconText, new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    final CharSequence title = pkg.name;
                                    final CharSequence message = pkg.description;
                                    final ServiceLabel unsub = pkg.unsubscribe;

                                    // A tap shows a dialog only when the package has a non-blank
                                    // description; otherwise it does nothing.
                                    if (Formatter.isNotBlank(message)) {
                                        AlertDialogBuilder builder = new AlertDialogBuilder(SettingsAccountServicesActivity.this);
                                        builder.setTitle(title);
                                        builder.setView(DialogViews.createLinkifiedView(SettingsAccountServicesActivity.this, message, null));
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // The unsubscribe button is added only when the package
                                        // defines one, and it opens that label's service.
                                        if (unsub != null) {
                                            builder.setNegativeButton(unsub.label, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    openService(unsub.service);
                                                }
                                            });
                                        }
                                        builder.create().show();
                                    }
                                }
                            }));
                        }
                    }
                }
                return createAdapter(items);

            case 1:
                return buildServiceList(availablePackages, eulaRequired, (pageIndex == 1));

            case 2:
                return buildVoicesAdapter(service, eulaRequired);
        }
    }

    @Override
    protected void onPause() {
        // The executor may be absent, so the null check is needed before unregistering.
        final JobExecutor jobExecutor = getJobExecutor();
        if (jobExecutor != null)
            jobExecutor.unregister(this);
        super.onPause();
    }

    /**
     * Swaps the progress indicator for the list container and reuses an existing PageFragment so
     * that a second one is not added.
     */
    final void showContent() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);

        PageFragment fragment = (PageFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = PageFragment.newInstance(pageIndex);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        // The adapter may be null here, as in onPostServiceSetup, which clears it before calling.
        fragment.setListAdapter(adapter);
    }

    /**
     * Opens the purchase page with the flag that makes Back restart the main menu; no tracker
     * extras are added.
     */
    public static Intent createPurchaseIntent(final Context from) {
        return new Intent(from, SettingsAccountServicesActivity.class).putExtra("param.page_index", 1).putExtra(
                "params.start_main_menu_activity_on_back", true);
    }

    /**
     * Enum names are stored so onCreate can turn them back into values with fromName.
     */
    private static void startPage(final Context from, final int pageIndex, Category c, Action a) {
        final Intent intent = new Intent(from, SettingsAccountServicesActivity.class).putExtra("param.page_index", pageIndex);
        intent.putExtra("extra.event_tracker.category", c.name());
        intent.putExtra("extra.event_tracker.action", a.name());
        from.startActivity(intent);
    }

    public static void startMyServices(final Context from, Category category, Action action) {
        startPage(from, 0, category, action);
    }

    public static void startPurchase(final Context from, Category category, Action action) {
        startPage(from, 1, category, action);
    }

    public static void startVoices(Context from, Category category, Action action) {
        startPage(from, 2, category, action);
    }

    @Override
    public void onBackPressed() {
        // The main menu is restarted before the default Back handling finishes this activity.
        if (startMainMenuOnBack) {
            MainMenuActivity.restartMainMenu(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("state.page_index", pageIndex);
        outState.putParcelable("state.granted_packages", DataChunkParcelable.fromBuilder(grantedPackages));
        outState.putParcelable("state.available_packages", DataChunkParcelable.fromBuilder(availablePackages));
        outState.putBoolean("state.eula_required", eulaRequired);
        outState.putParcelable("state.purchased_voice", DataChunkParcelable.fromBuilder(purchasedVoice));
        outState.putBoolean("state.voices.updated", voicesUpdated);
    }

    /**
     * Orders voices into three sections: the selected voice, available voices, and paid voices.
     * Free voices and non-free voices without a service package share the available section, with
     * free ones first. For example, A selected, B free, C non-free without a package and D
     * non-free with a package gives active A, available B then C, and paid D. An empty stored list
     * gives an empty adapter.
     */
    private ListAdapter buildVoicesAdapter(final ContextService service, final boolean eulaRequired) {
        final VoiceSampleStore vs = service.navigationService.settings.voiceData;
        final HashedObject samples = vs.store.getVoiceList();
        final List<VoiceInfo> voices = samples != null ? vs.filterVoices((VoiceList) samples.obj) : Collections.<VoiceInfo>emptyList();
        final List<ListItem> adapter = new ArrayList<>();
        if (voices != null) {
            final VoiceInfo selectedVoice = vs.store.getSelectedVoice();
            List<ListItem> selectedList = new ArrayList<>();
            List<ListItem> freeList = new ArrayList<>();
            List<ListItem> notSelectedList = new ArrayList<>();
            List<ListItem> paidList = new ArrayList<>();
            for (final VoiceInfo voice : voices) {
                final Drawable icon = super.loadIcon(voice.iconId, IconStoreKind.VOICE);
                // Free voices carry no badge (0); non-free ones get a lock badge when they have a
                // service package and an unlock badge otherwise.
                int iconId = 0;
                boolean purchased = false;
                if (!voice.free) {
                    purchased = voice.servicePackage != null;
                    iconId = purchased ? R.drawable.voices_lock : R.drawable.voices_unlock;
                }

                // Equality with the store's selected voice decides both the section and whether
                // the dialog offers a choose button.
                final boolean selected = voice.equals(selectedVoice);

                final IconItem iconItem = new IconItem(voice.name, voice.description, icon, iconId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(SettingsAccountServicesActivity.this);
                        alertDialog.setTitle(voice.name);
                        alertDialog.setNegativeButton(R.string.settings_menu_sound_play_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CoreService cs = getContextService();
                                if (cs != null) {
                                    // The play button needs the core service, so it does nothing
                                    // while that service is unavailable.
                                    cs.voiceGuidance.player.getSound(voice.id);
                                }
                            }
                        });
                        // An already selected voice gets no choose button, only playback.
                        if (!selected) {
                            alertDialog.setPositiveButton(R.string.search_s_choose, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A voice without a package is downloaded directly, and the
                                    // content is then reloaded; a packaged voice needs EULA
                                    // acceptance first if required, and otherwise goes straight to
                                    // purchase.
                                    if (voice.servicePackage == null) {
                                        downloadVoice(voice);
                                        loadContent();
                                    } else if (eulaRequired) {
                                        // the result comes back in onActivityResultPostService
                                        DialogRegulatoryActivity.startEulaUpdate(SettingsAccountServicesActivity.this, 5377,
                                                DataChunkParcelable.fromBuilder(voice), RegistrationAction.DEFAULT);
                                    } else {
                                        selectVoice(voice);
                                    }
                                }
                            });
                        }

                        alertDialog.show();
                    }
                }, selected ? 1 : 0);

                if (selected) {
                    selectedList.add(iconItem);
                } else if (voice.free) {
                    freeList.add(iconItem);
                } else if (purchased) {
                    paidList.add(iconItem);
                } else {
                    notSelectedList.add(iconItem);
                }
            }
            // Merging here places free voices before the non-free voices without a package within
            // the single available section.
            freeList.addAll(notSelectedList);

            addSection(adapter, selectedList, R.string.active_voice);
            addSection(adapter, freeList, R.string.available_voices);
            addSection(adapter, paidList, R.string.paid_voices);
        }
        return createAdapter(adapter);
    }

    /**
     * Appends a header and its items only when the section is non-empty, so empty sections leave
     * no stray heading.
     */
    private void addSection(List<ListItem> adapter, List<ListItem> items, int titleRes) {
        if (!items.isEmpty()) {
            adapter.add(new TextItem(getString(titleRes)));
            adapter.addAll(items);
        }
    }

    /**
     * Starts the request matching the page: pages 0, 1 and unknown indices share
     * AuxiliaryRequestJob, and page 2 sends a voice sample request built from the current voice
     * data.
     */
    protected final void fetchData() {
        final JobExecutor jobExecutor = getJobExecutor();
        switch (pageIndex) {
            case 0:
            case 1:
            default:
                jobExecutor.executeFor(new AuxiliaryRequestJob(), this);
                break;
            case 2:
                jobExecutor.executeFor(new VoiceSamplesJob(getUserSettings().settings.voiceData.createRequest()), this);
                break;
        }
    }

    private void downloadVoice(final VoiceInfo voice) {
        // Runs as a dialog job with a downloading message; the result arrives in the
        // VoiceDownloadJob listener.
        getJobExecutor().executeForDialog(new VoiceDownloadJob(voice), this, this, getString(R.string.downloading_voices));
    }

    /**
     * Shows the progress indicator, then resumes the tracker's active job if there is one instead
     * of starting a second request.
     */
    final void loadContent() {
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // Unchecked cast: the active job is assumed to be a CancelableJob whatever its result
        // type.
        final CancelableJob<Void> currentJob = (CancelableJob<Void>) getContextService().tracker.getActiveJob();

        if (currentJob != null) {
            getJobExecutor().executeFor(currentJob, this);
        } else {
            fetchData();
        }
    }

    final void selectVoice(final VoiceInfo voice) {
        // Remembered before the purchase flow starts so the success callback can recognise this
        // voice's product.
        purchasedVoice = voice;
        openService(voice.servicePackage);
    }

    @Override
    protected final void onPurchaseSucceeded(final PurchaseProduct product, final String paymentMethod, final boolean saveAsDefaultMethod) {
        final VoiceInfo voice = purchasedVoice;
        // Only a product whose identifier equals the pending voice's package identifier triggers
        // the download; any other product gets the purchase dialog.
        if (voice != null && product.identifier.equals(voice.servicePackage.identifier)) {
            if (getContextService() != null) {
                downloadVoice(voice);
            }
        } else {
            showPurchaseDialog(product, null, true, paymentMethod, saveAsDefaultMethod);
        }
    }

    @Override
    protected final void onPurchaseFailed(final PurchaseProduct product, final Integer errorCode, final String error) {
        // Products with a gpProduct use the inherited failure handling; others show the purchase
        // dialog with the error code and message.
        if (product.gpProduct != null) {
            super.onPurchaseFailed(product, errorCode, error);
        } else {
            showPurchaseDialog(product, errorCode, false, error, false);
        }
    }

    @Override
    protected final void finishPurchase(final boolean success, final PurchaseProduct product, final String paymentMethod, final boolean saveAsDefaultMethod) {
        // On the purchase page, when the Flavor.PLUS flag is set, a titled synchronizing job runs
        // before the result is reported.
        if (Flavor.PLUS.orange) {
            switch (pageIndex) {
                case 1:
                    final CoreService svc = getContextService();
                    if (svc != null) {
                        svc.jobExecutor.executeForTitled(
                                new ListenerNotifyJob(svc.navigationService),
                                this,
                                getString(R.string.synchronizing_data)
                        );
                    }
                    break;
            }
        }
        // Calls the superclass handlers directly, so the overrides in this class are not
        // re-entered; on failure the payment method is passed as the error text.
        if (success) {
            super.onPurchaseSucceeded(product, paymentMethod, saveAsDefaultMethod);
        } else {
            super.onPurchaseFailed(product, null, paymentMethod);
        }
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the EULA activity started from the voice dialog; the voice comes back in
            // the intent and continues to purchase only if the user accepted.
            case 5377:
                if (resultCode == Activity.RESULT_OK) {
                    selectVoice(VoiceInfo.fromStorage(DataChunkParcelable.readFromIntent(data, "extra.service")));
                }
                break;
            default:
                super.onActivityResultPostService(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final void onPostServiceSetup() {
        // Clearing the adapter and showing content resets the fragment's list before loadContent
        // hides it and fetches fresh data.
        adapter = null;
        showContent();
        loadContent();
    }

    @Override
    protected final void onRegistrationChecked() {
        super.onRegistrationChecked();
        // Reloads the page once the registration check completes.
        loadContent();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(final T job) {

        // Listeners from the superclass take priority; the job-specific callbacks below apply only
        // when it returns null.
        JobListener<V, T> result = super.getListener(job);

        if (result != null) {
            return result;
        }

        if (job instanceof AuxiliaryRequestJob) {
            return (JobListener<V, T>) new JobCallback<PackagesRequest, CancelableJob<PackagesRequest>>() {

                @Override
                public void onResult(final CancelableJob<PackagesRequest> job, final PackagesRequest result) {
                    final ContextService service = getContextService();

                    grantedPackages = result.getGrantedPkgs();
                    availablePackages = result.getAvailablePkgs();
                    final Boolean eulaRequired = result.getEulaRequired();

                    // A null EULA flag in the response counts as false.
                    SettingsAccountServicesActivity.this.eulaRequired = eulaRequired != null && eulaRequired;

                    // The adapter is built for the current page, so this one request fills both
                    // page 0 and page 1.
                    adapter = buildAdapter(service, grantedPackages, availablePackages, SettingsAccountServicesActivity.this.eulaRequired, pageIndex);
                    showContent();
                }
            };
        }

        if (job instanceof VoiceSamplesJob) {
            return (JobListener<V, T>) new JobCallback<SamplesResponse, CancelableJob<SamplesResponse>>() {

                @Override
                public void onResult(final CancelableJob<SamplesResponse> job, final SamplesResponse result) {
                    final ContextService service = getContextService();

                    // A null response is ignored, which leaves the progress indicator visible and
                    // voicesUpdated false.
                    if (result != null) {
                        // The sync response is stored first, because buildVoicesAdapter reads its
                        // voice list from that store.
                        service.navigationService.settings.voiceData.handleSyncResponse(result);
                        final Boolean eulaRequired = result.getEulaRequired();

                        SettingsAccountServicesActivity.this.eulaRequired = eulaRequired != null && eulaRequired;
                        adapter = buildVoicesAdapter(service, SettingsAccountServicesActivity.this.eulaRequired);
                        voicesUpdated = true;

                        showContent();
                    }
                }
            };
        }

        if (job instanceof VoiceDownloadJob) {
            return (JobListener<V, T>) new JobCallback<SoundResponse, CancelableJob<SoundResponse>>() {

                @Override
                public void onResult(final CancelableJob<SoundResponse> job, final SoundResponse result) {
                    // The job's target is the voice the download was started for, used both to
                    // store the sound and in the message.
                    final VoiceInfo voice = ((VoiceDownloadJob) job).target;

                    if (result != null) {
                        getUserSettings().settings.voiceData.handleUpdate(voice.id, result);

                        new AlertDialogBuilder(SettingsAccountServicesActivity.this).setTitle(R.string.information)
                                .setMessage(getString(R.string.reader_voice_changed) + " " + voice.name)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            };
        }

        // Any other job, such as the synchronizing job or a resumed tracker job, gets a
        // tracker-wrapped listener that refetches the page's data when it finishes.
        return getContextService().tracker.wrapListener(new SimpleJobListener<V, T>() {

            @Override
            public final void onDone() {
                fetchData();
            }
        });
    }
}
