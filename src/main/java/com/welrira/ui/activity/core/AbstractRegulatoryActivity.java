/*
 * Runs a regulations acceptance screen that can show the terms, download the agreement files or
 * replay a saved prompt, then returns a result to its caller. After the service binds,
 * onServiceBound picks one step from intent extras, the saved message and whether a permission
 * request started. Jobs run on the service's job executor, and getListener sends their results to
 * callbacks that fetch file URLs or register the downloaded files. The activity finishes only
 * through finishWithCode, which sets the result and, on OK with confirm.ack, starts an
 * acknowledgement job. Subclasses supply the dialogs, job launching and file saving through the
 * abstract hooks.
 */
package com.welrira.ui.activity.core;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.RegulationsAcceptedJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FileDownloadJob;
import com.welrira.jobs.GetCTEULAJob;
import com.welrira.jobs.EulaFilesJob;
import com.welrira.net.protocol.errors.UrlsResponse;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.services.context.ContextService;
import com.welrira.services.core.IntentAction;
import com.welrira.services.notifications.NaviNotificationCompat;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.controller.PermissionsController;
import com.welrira.ui.model.SystemPermissionModel;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractRegulatoryActivity extends BaseActivity implements RegulatoryHelper.ButtonListener,
        RegulatoryHelper.EulaListener, JobClient {
    /**
     * message, question and resultCode describe the last prompt shown. They survive recreation,
     * and while message is non-empty onServiceBound redisplays that prompt instead of restarting
     * the flow.
     */
    private String message;
    private String question;
    private int resultCode;
    /**
     * Stays false until the first onServiceBound, so checkPermissions receives true only on a
     * fresh activity's first binding, and restored state keeps it true.
     */
    private boolean scheduled;
    /**
     * Only saved and restored here, through DataChunkParcelable and ContentHash.fromStorage.
     */
    private ContentHash pendingRequest;
    /**
     * Parsed from the "mode" extra in onCreate; error prompts take their question text from it.
     */
    protected Mode mode;

    /**
     * Local broadcast for IntentAction.CANCEL_JOB; registered in onServiceBound and unregistered
     * in onPause, so it only acts while the activity is attached.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    };

    /**
     * The URL list in the response is passed straight to downloadEulaFiles, which may still stop
     * to ask for storage permission.
     */
    private final JobListener<UrlsResponse, EulaFilesJob> eulaCallback = new ResultCallback<UrlsResponse, EulaFilesJob>() {
        @Override
        protected final void handleResult(UrlsResponse value) {
            downloadEulaFiles(value.getUrls());
        }
    };

    private final JobListener<FileDownloadJob.DownloadedFile[], FileDownloadJob> downloadCallback = new ResultCallback<FileDownloadJob.DownloadedFile[], FileDownloadJob>() {
        @Override
        protected final void handleResult(FileDownloadJob.DownloadedFile[] value) {
            // A null or empty array counts as a failed save.
            if (value != null && value.length != 0) {
                // The folder opened on success comes from the first file only.
                final String path = value[0].file.getParent();
                final ArrayList<String> errors = new ArrayList<>();

                // Each notification posted takes the next id, so three files shown by notification
                // get ids 256, 257 and 258 and do not replace each other.
                int requestCode = 256;
                for (FileDownloadJob.DownloadedFile file : value) {
                    // A file without sha1 is recorded as failed, but the remaining files are still
                    // registered.
                    if (file.sha1 != null) {
                        final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                        // If the system downloads provider is in any of the three disabled states,
                        // or DownloadManager is unavailable, the file is announced by a
                        // notification whose tap opens it with ACTION_VIEW.
                        final int status = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                        final boolean downloadsDisabled = status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                                status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
                        if (downloadsDisabled || manager == null) {
                            // This file URI can be handed to another app because of the empty VM
                            // policy set in onCreate.
                            final PendingIntent intent = PendingIntent.getActivity(AbstractRegulatoryActivity.this, 0,
                                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file.file), file.contentType), 0);
                            final Notification notification = NaviNotificationCompat
                                    .createChannel(AbstractRegulatoryActivity.this, NaviNotificationCompat.NaviNotificationChannel.MAIN_CHANNEL)
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(file.file.getName())
                                    .setContentIntent(intent).setAutoCancel(true)
                                    .build();

                            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(requestCode++, notification);
                            }
                        } else {
                            // Lists the existing file in the system downloads as a finished
                            // download with its own notification; nothing is fetched again.
                            manager.addCompletedDownload(file.file.getName(), file.file.getName(), false,
                                    file.contentType, file.file.getPath(), file.size, true);
                        }
                    } else {
                        errors.add(file.file.getPath());
                    }
                }

                // A single failed file shows the save error and the folder is not opened.
                if (errors.size() != 0) {
                    showSaveError();
                } else {
                    openDownloadFolder(path);
                }
            } else {
                showSaveError();
            }
        }

        // Goes through showPrompt, so the recorded result code becomes BUTTON_NEGATIVE.
        private void showSaveError() {
            AbstractRegulatoryActivity.this.showPrompt(getString(R.string.eula_save_error), mode.getQuestionText(AbstractRegulatoryActivity.this));
        }
    };

    /**
     * True until downloadEulaFiles makes its first storage permission request, which passes it to
     * askForPermission and then clears it; each onCreate resets it.
     */
    protected boolean permissionPending = true;

    /**
     * Mode.valueOf throws if the "mode" extra is missing or names no constant, so every launch
     * must set it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        this.mode = Mode.valueOf(getIntent().getStringExtra("mode"));
        this.permissionPending = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Mode.valueOf(getIntent().getStringExtra("mode"));
        setContentView(R.layout.single_fragment_transparent_activity);
        permissionPending = true;
        // empty VM policy, so file URIs may be handed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Runs on every binding, after recreation too, so each branch must tolerate being repeated.
     */
    @Override
    protected void onServiceBound(boolean created, ContextService service) {
        super.onServiceBound(created, service);

        getLocalBroadcastManager().registerReceiver(cancelReceiver, IntentAction.CANCEL_JOB.getFilter());
        // Attached here so job results reach getListener; onPause unregisters again.
        service.jobExecutor.resumeFor(this, false);

        // When a permission request is under way the EULA steps are skipped, and a later binding
        // takes them up again.
        boolean permissionRequested = service.permissionChecker.checkPermissions(this, !scheduled);

        // A saved prompt wins over every other step and is replayed with its saved result code.
        if (Formatter.isNotEmpty(this.message)) {
            showMessageWithResult(this.message, this.question, this.resultCode);
        } else if (!permissionRequested) {
            // URLs stored by downloadEulaFiles before it asked for permission resume that download
            // here.
            EulaUrls urls = EulaUrls.fromStorage(getIntent().getParcelableExtra("download.urls"));
            if (urls != null) {
                downloadEulaFiles(urls);
            } else if (getIntent().getBooleanExtra("download.only", false)) {
                loadEulaJob(GetCTEULAJob.ResultType.GET);
            } else if (isEulaRequired()) {
                startEula();
            }
        }

        // Set last, so the checkPermissions call above still saw the previous value.
        this.scheduled = true;
    }

    @Override
    protected void onPause() {
        // Mirrors onServiceBound: the cancel receiver goes and the executor is detached, so job
        // callbacks do not reach a paused activity.
        getLocalBroadcastManager().unregisterReceiver(cancelReceiver);
        hideProgress();
        JobExecutor executor = getJobExecutor();
        if (executor != null)
            executor.unregister(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("message", this.message);
        outState.putString("question", this.question);
        outState.putInt("result", this.resultCode);
        outState.putBoolean("scheduled", this.scheduled);
        // The pending request is kept under its own key, apart from the boolean above.
        outState.putParcelable("pending_request", DataChunkParcelable.fromBuilder(this.pendingRequest));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        // Restores the prompt so that the next onServiceBound replays it.
        if (savedInstanceState != null) {
            this.message = savedInstanceState.getString("message");
            this.question = savedInstanceState.getString("question");
            this.resultCode = savedInstanceState.getInt("result");
            this.scheduled = savedInstanceState.getBoolean("scheduled");
            this.pendingRequest = ContentHash.fromStorage(DataChunkParcelable.readFromBundle(savedInstanceState, "pending_request"));
            this.scheduled = savedInstanceState.getBoolean("scheduled");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Both helpers record BUTTON_NEGATIVE, which a NEUTRAL press later returns as the activity
     * result.
     */
    private void showPrompt(String message, String question) {
        showMessageWithResult(message, question, DialogInterface.BUTTON_NEGATIVE);
    }

    protected final void showMessage(String message) {
        showMessageWithResult(message, null, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * State is stored before the display call so a recreated activity can show the same prompt
     * again.
     */
    protected final void showMessageWithResult(String message, String question, int result) {
        this.message = message;
        this.question = question;
        this.resultCode = result;

        displayEula(message, question);
    }

    /**
     * The toast appears at the top, and the activity then finishes with RESULT_OK, which also runs
     * the acknowledgement branch.
     */
    protected final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
        toast.show();

        finishWithCode(Activity.RESULT_OK, null);
    }

    protected final void requestEula(GetCTEULAJob.ResultType message) {
        loadEulaJob(message);
    }

    /**
     * No parcel and confirm.ack false, so finishing with OK skips the acknowledgement job.
     */
    protected static void startRegulatoryActivity(Activity activity, boolean download, int code, RegistrationAction resultAction, Mode mode, Class<? extends AbstractRegulatoryActivity> clazz) {
        startRegulatoryActivityWithParcel(activity, download, code, resultAction, false, mode, null, clazz);
    }

    protected static void startRegulatoryActivityWithParcel(Activity activity, boolean download, int code, RegistrationAction resultAction, boolean confirmAck, Mode mode, @Nullable DataChunkParcelable parcel, Class<? extends AbstractRegulatoryActivity> clazz) {
        final Intent intent = new Intent(activity, clazz).putExtra("download.only", download);

        // Enums travel as their names; onCreate turns "mode" back with Mode.valueOf.
        intent.putExtra("extra.result_action", resultAction.name());
        intent.putExtra("confirm.ack", confirmAck);
        intent.putExtra("mode", mode.name());

        if (parcel != null)
            intent.putExtra("extra.service", parcel);

        activity.startActivityForResult(intent, code);
    }

    /**
     * Subclasses override this and fall back here; a job of any other type gets null.
     */
    @Override
    public <V, T extends CancelableJob<V>> JobListener getListener(T job) {
        if (job instanceof EulaFilesJob) {
            return eulaCallback;
        } else if (job instanceof FileDownloadJob) {
            return downloadCallback;
        }
        return null;
    }

    /**
     * Final and empty, so no progress indicator comes through this path.
     */
    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancellable, T job) {
    }

    protected final void downloadEulaFiles(EulaUrls urls) {
        // With no URLs there is nothing to save, so the flow counts as accepted.
        if (urls.items.length == 0) {
            finishWithCode(RESULT_OK, null);
            return;
        }

        // Without storage permission the URLs and download.only go onto the intent and message is
        // cleared, so after the grant onServiceBound resumes the download instead of replaying an
        // old prompt.
        if (PermissionsController.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.message = null;
            getIntent().putExtra("download.only", true);
            getIntent().putExtra("download.urls", DataChunkParcelable.fromBuilder(urls));

            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, permissionPending);
            permissionPending = false;
        } else {
            // Default-locale date and time with colons replaced, so a time shown as 10:30:15
            // becomes 10_30_15.
            String timestamp = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())).replace(":", "_");

            // Files go to the public Downloads folder only when external storage is mounted;
            // otherwise the save error is prompted.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                showPrompt(getString(R.string.eula_save_error), getString(R.string.eula_save_question));
            } else {
                File collectorDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                saveEulaFile(urls, timestamp, collectorDirectory);
            }

        }
    }

    /**
     * NEUTRAL returns the recorded code. After showPrompt that is BUTTON_NEGATIVE (-2), which is
     * not RESULT_OK (-1), so the caller gets -2 with no data; after a job failure it is
     * RESULT_CANCELED (0).
     */
    @Override
    public final void onButton(RegulatoryHelper.Button button) {
        switch (button) {
            case POSITIVE:
                finishWithCode(RESULT_OK, null);
                break;
            case NEGATIVE:
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            case NEUTRAL:
                finishWithCode(resultCode, null);
                break;
        }
    }

    /**
     * A positive press fetches the agreement for saving, and a negative press finishes cancelled
     * with the negative-button flag.
     */
    @Override
    public void onAction(RegulatoryHelper.ShowEulaAction mode) {
        switch (mode) {
            case POSITIVE_CLICKED:
                loadEulaJob(GetCTEULAJob.ResultType.GET);
                break;
            case NEGATIVE_CLICKED:
                finishWithCode(RESULT_CANCELED, true);
                break;
            case LINK_CLICKED:
                openEulaLink();
                break;
        }
    }

    /**
     * Opens the privacy policy screen; this activity is not finished here.
     */
    @Override
    public final void onDismiss() {
        RegulationsInfoActivity.start(this, RegulationsInfoActivity.Mode.PRIVACY_POLICY);
    }

    @Override
    public void onNegativeClicked(String permission) {
        // Declining storage permission ends the flow as accepted, without saving files; other
        // permissions keep the base behaviour.
        if (PermissionsController.containsPermission(SystemPermissionModel.Permission.STORAGE, permission)) {
            onButton(RegulatoryHelper.Button.POSITIVE);
        } else {
            super.onNegativeClicked(permission);
        }
    }

    protected final void finishWithResult(int resultCode) {
        finishWithCode(resultCode, null);
    }

    private void finishWithCode(int resultCode, Boolean negativeButtonClicked) {
        if (resultCode == RESULT_OK) {
            // A missing extra counts as true; startRegulatoryActivity always passes false.
            if (getIntent().getBooleanExtra("confirm.ack", true)) {
                if (pendingRequest == null) {
                    new ContentHash();
                }
                // The acknowledgement job's outcome is ignored, and the activity finishes right
                // after without waiting for it.
                getJobExecutor().execute(new IgnoringCallback<>(), new RegulationsAcceptedJob());
            }

            // On OK the launching intent, with all its extras, goes back as the result data.
            super.setResult(resultCode, getIntent());
        } else if (negativeButtonClicked != null) {
            getIntent().putExtra("extra.negative_button_clicked", true);
            super.setResult(resultCode, getIntent());
        } else {
            super.setResult(resultCode);
        }

        finish();
    }

    /**
     * Subclass hooks: dialogs, job launch and file saving are defined there.
     */
    protected abstract void saveEulaFile(EulaUrls urls, String timestamp, File directory);
    protected abstract void displayEula(String message, String question);
    protected abstract boolean isEulaRequired();
    protected abstract void hideProgress();
    protected abstract void loadEulaJob(GetCTEULAJob.ResultType message);
    protected abstract void startEula();
    protected abstract void openDownloadFolder(String path);
    protected abstract void openEulaLink();

    /**
     * Every constant has a primary message and link pair plus a question string for error prompts;
     * only REGULATORY has a secondary pair.
     */
    protected enum Mode {
        REGULATORY(
                new MessageResources(R.string.regulations_accepted_new, R.string.regulations_string),
                new MessageResources(R.string.managing_data_short, R.string.managing_data_string),
                R.string.eula_save_question),
        RENEWAL(
                new MessageResources(R.string.eula_renewal_popup_message, R.string.eula_renewal_popup_link),
                null,
                R.string.eula_save_question),
        MY_CT(
                new MessageResources(R.string.regulations_my_ct, R.string.eula_string),
                null,
                R.string.continue_confirmation),
        EULA_UPDATE(
                new MessageResources(R.string.services_purchase_eula_updated, R.string.services_purchase_eula_updated_highlight),
                null,
                R.string.continue_confirmation);

        final MessageResources primaryText;
        final MessageResources secondaryText;

        private final int questionRes;

        Mode(@NonNull MessageResources text, @Nullable MessageResources secondary, int question) {
            this.primaryText = text;
            this.secondaryText = secondary;
            this.questionRes = question;
        }

        public final String getQuestionText(Context context) {
            return context.getString(questionRes);
        }
    }

    /**
     * Holds two string resource ids that are resolved against a Context on each call.
     */
    public static final class MessageResources {
        private final int messageRes;
        private final int linkRes;

        MessageResources(int message, int link) {
            this.messageRes = message;
            this.linkRes = link;
        }

        public final String getLinkText(Context context) {
            return context.getString(this.linkRes);
        }

        public final String getMessageText(Context context) {
            return context.getString(this.messageRes);
        }
    }

    /**
     * Shared job handling: only onResult passes data on, failures become a prompt with result
     * RESULT_CANCELED, and onSuccess ends the activity as cancelled.
     */
    private abstract class ResultCallback<V, T extends CancelableJob<V>> implements JobListener<V, T> {
        @Override
        public final void onFailure(T job, JobException exception) {
            String message = exception.describe(AbstractRegulatoryActivity.this);
            AbstractRegulatoryActivity.this.showMessageWithResult(message, mode.getQuestionText(AbstractRegulatoryActivity.this), Activity.RESULT_CANCELED);
        }

        @Override
        public final void onResult(T job, V value) {
            handleResult(value);
        }

        protected abstract void handleResult(V value);

        @Override
        public final void onSuccess(T job) {
            AbstractRegulatoryActivity.this.finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    // the outcome of the acknowledgement job is ignored
    private final class IgnoringCallback<V, T extends CancelableJob<V>> implements JobListener<V, T> {
        @Override
        public final void onFailure(T job, JobException exception) {
        }

        @Override
        public final void onResult(T job, V value) {
        }

        @Override
        public final void onSuccess(T job) {
        }
    }
}
