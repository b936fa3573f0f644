/*
 * Drives the EULA step of registration on top of AbstractRegulatoryActivity, filling its hooks
 * with RegulatoryFragment screens in R.id.regulatory_container. Each screen replaces the previous
 * one and is kept in the fragment field, whose nextButton shows job progress. Jobs run on the
 * executor from getJobExecutor; while it is missing, loadEulaJob parks itself in pendingAction and
 * onServiceBound runs it after binding. Accepting the EULA and going back are both reported as
 * registration tracker events.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;

import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FileDownloadJob;
import com.welrira.jobs.GetCTEULAJob;
import com.welrira.jobs.EulaFilesJob;
import com.welrira.jobs.EulaJob;
import com.welrira.net.protocol.errors.EulaResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.services.context.ContextService;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.ui.activity.dialogs.EulaDialog;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

import java.io.File;

public class RegulatoryActivity extends AbstractRegulatoryActivity {
    /**
     * Latest fragment placed by showFragment; while it is null, loadEulaJob installs a PROGRESS
     * screen instead of spinning the button.
     */
    RegulatoryFragment fragment;
    private Runnable pendingAction;

    public static boolean isRenewal(Intent intent) {
        // A missing extra yields null and therefore false; an unknown name makes valueOf throw
        // IllegalArgumentException.
        String mode = intent.getStringExtra("mode");
        return (mode != null ? AbstractRegulatoryActivity.Mode.valueOf(mode) : null) == AbstractRegulatoryActivity.Mode.RENEWAL;
    }

    @Override
    protected final void openEulaLink() {
        if (this.getJobExecutor() != null && this.getContextService() != null) {
            this.getJobExecutor().execute(new JobCallback(true) {
                @Override
                public final void onResult(CancelableJob job, Object result) {
                    EulaResponse eulaResponse = (EulaResponse) result;
                    if (RegulatoryActivity.this.fragment != null) {
                        RegulatoryActivity.this.fragment.nextButton.hideProgress();
                    }
                    // Progress is hidden whether or not the dialog appears; the dialog needs a
                    // resumed activity because showing it after state is saved throws
                    // IllegalStateException.
                    if (RegulatoryActivity.this.getResumed()) {
                        EulaDialog dialog = EulaDialog.newInstance(eulaResponse.getEula());
                        dialog.show(RegulatoryActivity.this.getSupportFragmentManager(), "eula.dialog");
                    }
                }
            }, new EulaJob(this.getContextService().getClientConfig()));
        }
        if (fragment != null) {
            fragment.nextButton.showProgress();
        }
    }

    @Override
    protected void onServiceBound(boolean firstTime, ContextService contextService) {
        super.onServiceBound(firstTime, contextService);
        // Runs the load that loadEulaJob deferred while no executor existed.
        if (this.pendingAction != null) {
            this.pendingAction.run();
        }
    }

    @Override
    protected final void openDownloadFolder(String eulaFileName) {
        showToast(getString(R.string.eula_saved) + "\n" + eulaFileName);
    }

    @Override
    protected final boolean isEulaRequired() {
        // The EULA is needed only while the container is still empty, that is before any
        // RegulatoryFragment was placed.
        return this.getSupportFragmentManager().findFragmentById(R.id.regulatory_container) == null;
    }

    @Override
    protected final void hideProgress() {
    }

    @Override
    protected final void displayEula(String eulaUrl, String eulaUrlForDownload) {
        // MESSAGE mode shows the URL as the text with the download URL as its link, and no
        // secondary message.
        this.showFragment(new RegulatoryFragment.ClickableMessage(eulaUrl, eulaUrlForDownload), null, RegulatoryFragment.Mode.MESSAGE);
    }

    private void showFragment(RegulatoryFragment.ClickableMessage primaryText, RegulatoryFragment.ClickableMessage secondaryText, RegulatoryFragment.Mode mode) {
        this.fragment = RegulatoryFragment.newInstance(primaryText, secondaryText, mode);
        // replace keeps one fragment in the container; nothing goes on the back stack, so back
        // does not step through earlier screens.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.regulatory_container, this.fragment).commit();
    }

    @Override
    protected final void startEula() {
        // The mode field from the base class supplies both messages; each becomes a text plus the
        // link text that RegulatoryFragment underlines in QUESTION mode.
        MessageResources primaryText = mode.primaryText;
        MessageResources secondaryText = mode.secondaryText;
        this.showFragment(new RegulatoryFragment.ClickableMessage(primaryText.getMessageText(this), primaryText.getLinkText(this)), new RegulatoryFragment.ClickableMessage(secondaryText.getMessageText(this), secondaryText.getLinkText(this)), RegulatoryFragment.Mode.QUESTION);
    }

    @Override
    protected final void saveEulaFile(EulaUrls eulaUrls, String eulaFileName, File eulaPath) {
        JobExecutor jobExecutor = this.getJobExecutor();
        if (jobExecutor != null) {
            // Without an executor the save is skipped silently.
            jobExecutor.executeFor(new FileDownloadJob(eulaUrls, eulaFileName, eulaPath), this);
        }

    }

    @Override
    protected final void loadEulaJob(GetCTEULAJob.ResultType mode) {
        ClientConfig clientConfig = null;
        // An existing screen keeps its content and only spins its button; the first call shows a
        // PROGRESS screen instead.
        if (this.fragment != null) {
            this.fragment.nextButton.showProgress();
        } else {
            this.showFragment(null, null, RegulatoryFragment.Mode.PROGRESS);
        }

        if (this.getJobExecutor() == null) {
            // Retried once the service is bound.
            pendingAction = () -> {
                loadEulaJob(mode);
                // Cleared after the rerun so a later binding does not load again.
                pendingAction = null;
            };
        } else {
            ContextService contextService = this.getContextService();
            if (contextService != null) {
                // clientConfig stays null when no service is bound and is passed to the job as is.
                clientConfig = contextService.getClientConfig();
            }

            EulaFilesJob job;
            // With the Flavor.GOOGLE.orange flag set, the job also gets the stored registration
            // email.
            if (Flavor.GOOGLE.orange) {
                job = new EulaFilesJob(clientConfig, this.getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_EMAIL));
            } else {
                job = new EulaFilesJob(clientConfig);
            }

            this.getJobExecutor().executeFor(job, this);
        }
    }

    public static void start(Activity context, RegistrationAction registrationAction) {
        // Both start methods launch without waiting for a result, using the fixed request code
        // 5888; they differ only in the mode.
        startRegulatoryActivity(context, false, 5888, registrationAction, AbstractRegulatoryActivity.Mode.REGULATORY, RegulatoryActivity.class);
    }

    public static void startRenewal(Activity context, RegistrationAction registrationAction) {
        startRegulatoryActivity(context, false, 5888, registrationAction, AbstractRegulatoryActivity.Mode.RENEWAL, RegulatoryActivity.class);
    }

    public static void startForResult(Activity context, int requestCode, RegistrationAction registrationAction) {
        startRegulatoryActivity(context, true, requestCode, registrationAction, AbstractRegulatoryActivity.Mode.REGULATORY, RegulatoryActivity.class);
    }

    @Override
    public final void onAction(RegulatoryHelper.ShowEulaAction action) {
        // The label is the enum name of the action, e.g. "POSITIVE_CLICKED".
        super.onAction(action);
        (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(Action.ACCEPT_EULA).withLabelText(action.toString()).send();
    }

    @Override
    public void onBackPressed() {
        // The GO_BACK event is sent after the base class has handled back.
        super.onBackPressed();
        (new EventHitBuilder(this.getApplication())).withCategory(Category.REGISTRATION).withAction(Action.ACCEPT_EULA).withLabel(Label.GO_BACK).send();
    }
}
