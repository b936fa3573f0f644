/*
 * Turns a service-code lookup reply into the matching screen, and sends entered codes off as
 * lookup jobs. A reply carrying agreements opens the agreements screen, and one carrying a popup
 * shows an acknowledge dialog; in both cases acceptAction is armed to submit the follow-up code
 * the reply names, and onAccepted runs it. Any other reply shows a result dialog, whose buttons
 * start a purchase, open a link or do nothing, and then close the activity. Submitted codes run on
 * the job executor the host supplies, with the activity as job client. ServiceCodeEntryData
 * carries one lookup entry through a Parcel.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.AccountLookupJob;
import com.welrira.net.protocol.errors.PopupRequest;
import com.welrira.net.protocol.objects.AgreementsData;
import com.welrira.net.protocol.objects.PopupDialog;
import com.welrira.net.protocol.objects.DialogInfo;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SimpleWebViewActivity;
import com.welrira.ui.activity.dialogs.AcknowledgeDialog;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.ui.activity.dialogs.ServiceCodeResultDialog;
import com.welrira.ui.activity.misc.AgreementsActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class ServiceCodeActions implements ServiceCodeResultDialog.DialogResultListener, AcknowledgeDialog.Listener {
    /**
     * Supplies the executor that submitCode runs each job on.
     */
    private final ServiceCodeHost host;
    final BaseActivity activity;
    private Runnable dismissAction;
    /**
     * Set by showResult only when a reply needs a follow-up; a reply that just shows a result
     * dialog leaves it unchanged, so an action armed earlier can still run on a later accept.
     */
    public Runnable acceptAction;

    public ServiceCodeActions(BaseActivity activity, ServiceCodeHost host) {
        this.activity = activity;
        this.host = host;
    }

    public final void handleResponse(PopupRequest response) {
        showResult(response.getPopup(), response.getMessage(), response.getAction(), response.getInfoUrl(), response.getVariant(), response.getAgreements());
    }

    /**
     * Agreements take priority over a popup, and a popup over the plain result; the variant is
     * applied afterwards in every case. Example: a reply with both agreements and a popup opens
     * only the agreements screen and arms the action with the agreements' service code.
     */
    public final void showResult(PopupDialog dialog, String message, Integer code, String url, String variant, AgreementsData agreementsData) {
        if (agreementsData != null) {
            this.acceptAction = this.createAction(agreementsData.serviceCode);
            AgreementsActivity.start(activity, agreementsData);
        } else if (dialog != null) {
            this.acceptAction = this.createAction(dialog.serviceCode);
            AcknowledgeDialog.newInstance(dialog.title, dialog.message, dialog.checkbox, dialog.checkHint, dialog.positiveButton, dialog.negativeButton)
                    .show(activity.getSupportFragmentManager(), "dialog.with.checkbox");
        } else {
            ServiceCodeResultDialog.newInstance(message, code, url).show(activity.getSupportFragmentManager(), "dialog.service.code.response");
        }

        // A blank variant leaves the activity's current app variant as it is.
        if (Formatter.isNotBlank(variant)) {
            activity.setAppVariant(variant);
        }
    }

    @NonNull
    public final Runnable createAction(final String serviceCode) {
        return new Runnable() {
            @Override
            public final void run() {
                if (Formatter.isNotBlank(serviceCode)) {
                    submitCode(serviceCode);
                }
            }
        };
    }

    /**
     * closeActivity decides whether pressing OK also finishes the activity; the dialog cannot be
     * cancelled, so OK is the only way to leave it.
     */
    public final void showError(JobException exception, final boolean closeActivity) {
        new AlertDialogBuilder(activity)
                .setTitle(R.string.information)
                .setView(DialogViews.createLinkifiedView(activity, exception.describe(activity.getResources()), null))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (closeActivity) {
                            activity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public final void submitCode(final String serviceCode) {
        // An empty code submits nothing and starts no job.
        if (Formatter.isNotEmpty(serviceCode)) {
            AccountLookupJob serviceCodeJob = new AccountLookupJob(serviceCode);
            // The cast throws ClassCastException unless the activity also implements JobClient;
            // the activity is passed both as that client and as itself, along with a please-wait
            // text.
            host.getActiveJobExecutor().executeForDialog(serviceCodeJob, (JobClient) this.activity, this.activity, activity.getString(R.string.please_wait));
        }
    }

    @Override
    public final void onAccepted() {
        // Does nothing until showResult has armed an action.
        if (this.acceptAction != null) {
            this.acceptAction.run();
        }
    }

    @Override
    public final void getHostActivity() {
        if (dismissAction != null) {
            dismissAction.run();
        }
    }

    @Override
    public final void onAction(Integer code, String url) {
        // A code takes priority over the URL: when a code is present the URL is ignored even if it
        // is set. Only code 1 has an effect, starting the purchase screen tracked as service code
        // and OK; any other code does nothing.
        if (code != null) {
            switch (code) {
                case 1:
                    SettingsAccountServicesActivity.startPurchase(activity, Category.SERVICE_CODE, Action.OK);
                    break;
                default:
                    // do nothing
            }
        } else if (Formatter.isNotBlank(url)) {
            SimpleWebViewActivity.start(activity, url);
        }

        // Reached on every path, so choosing any action, even one that does nothing, closes the
        // activity.
        activity.finish();
    }

    /**
     * Holds one lookup entry so it can travel in a Parcel; the static getters are the only way to
     * read its private fields.
     */
    public static class ServiceCodeEntryData implements Parcelable {
        public static final Creator<ServiceCodeEntryData> CREATOR = new Creator<ServiceCodeEntryData>() {
            public final ServiceCodeEntryData createFromParcel(Parcel in) {
                return new ServiceCodeEntryData(in);
            }

            public final ServiceCodeEntryData[] newArray(int size) {
                return new ServiceCodeEntryData[size];
            }
        };
        private final String title;
        private final String description;
        private final String caption;
        private final Integer resultCode;
        private final PopupDialog confirmation;
        private final AgreementsData agreement;

        public static PopupDialog getConfirmation(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.confirmation;
        }

        public static String getCaption(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.caption;
        }

        public static Integer getResultCode(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.resultCode;
        }

        public static String getTitle(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.title;
        }

        public static String getDescription(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.description;
        }

        public int describeContents() {
            return 0;
        }

        public static AgreementsData getAgreement(ServiceCodeEntryData serviceCodeEntryData) {
            return serviceCodeEntryData.agreement;
        }

        public ServiceCodeEntryData(DialogInfo lookupData) {
            this.caption = lookupData.message;
            this.confirmation = lookupData.popup;
            this.description = lookupData.variant;
            this.title = lookupData.infoUrl;
            this.resultCode = lookupData.action;
            this.agreement = lookupData.agreementsData;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other shifts every later field.
         */
        protected ServiceCodeEntryData(Parcel in) {
            this.title = in.readString();
            this.description = in.readString();
            this.caption = in.readString();
            this.resultCode = in.readInt();
            this.confirmation = PopupDialog.from(DataChunkParcelable.readFromParcel(in));
            this.agreement = AgreementsData.fromStorage(DataChunkParcelable.readFromParcel(in));
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeString(this.caption);
            // writeInt takes a primitive, so a null code is written as 0 and after a round trip
            // the entry cannot tell null from 0.
            dest.writeInt(this.resultCode != null ? this.resultCode : 0);
            dest.writeParcelable(DataChunkParcelable.fromBuilder(this.confirmation), 0);
            dest.writeParcelable(DataChunkParcelable.fromBuilder(this.agreement), 0);
        }
    }

    /**
     * Implemented by the screen that owns a ServiceCodeActions; submitCode asks it for the
     * executor on each call, so an executor must be available whenever a code is submitted.
     */
    public interface ServiceCodeHost {
        JobExecutor getActiveJobExecutor();

        ServiceCodeResultDialog.DialogResultListener getResultListener();
    }
}
