/*
 * Shows agreements passed in the launch intent and enables the accept button only when the adapter
 * reports all of them accepted; acceptance and service-code handling go to a ServiceCodeActions
 * helper. start() packs AgreementsData into the intent and launches for a result. onCreate unpacks
 * it, builds a caption row followed by one agreement row and an optional link row per agreement,
 * and restores checked state, button state and the result code from saved state. The adapter is
 * attached in onServiceBound, where the job executor is resumed for this client; onPause
 * unregisters it again. An AccountLookupJob's result or failure sets the activity result and goes
 * to the helper.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.AccountLookupJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.net.protocol.errors.PopupRequest;
import com.welrira.net.protocol.objects.AgreementsData;
import com.welrira.net.protocol.objects.RegulationContent;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.SimpleWebViewActivity;
import com.welrira.ui.activity.dialogs.AcknowledgeDialog;
import com.welrira.ui.activity.dialogs.ServiceCodeResultDialog;
import com.welrira.ui.activity.menus.settings.ServiceCodeActions;
import com.welrira.ui.utils.AgreementItem;
import com.welrira.ui.utils.AgreementView;
import com.welrira.ui.utils.AgreementViewData;
import com.welrira.ui.utils.AgreementsAdapter;
import com.welrira.ui.utils.AgreementsViewType;
import com.welrira.ui.utils.CaptionItem;
import com.welrira.ui.utils.LinkItem;
import com.welrira.ui.utils.StringCallback;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.ScreenTitle;

import java.util.ArrayList;
import java.util.List;

public class AgreementsActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener,
        AcknowledgeDialog.Listener,
        ServiceCodeActions.ServiceCodeHost,
        JobClient, StringCallback {

    /**
     * Keys for saved instance state; these three are read back only in onCreate and
     * buildAgreementItems.
     */
    private static final String EXTRA_RESULT_CODE = "extra.saved.result";
    private static final String EXTRA_BUTTON = "extra.saved.button.enabled";
    private static final String EXTRA_AGREEMENTS = "extra.saved.agreements";
    public static final String EXTRA_AGREEMENTS_DATA = "extra.agreements.data";
    /**
     * Built during field initialisation with this activity as both arguments; its acceptAction is
     * filled in onCreate from the agreements' service code.
     */
    private final ServiceCodeActions serviceCodeActions = new ServiceCodeActions(this, this);
    private AgreementsAdapter adapter;
    /**
     * Held in a field as well as passed to setResult so onSaveInstanceState can save it and
     * onCreate can restore it.
     */
    private int resultCode;
    private AgreementsData agreements;

    public static void start(Activity from, AgreementsData agreements) {
        final Intent intent = new Intent(from, AgreementsActivity.class);
        intent.putExtra(EXTRA_AGREEMENTS_DATA, DataChunkParcelable.fromBuilder(agreements));
        // The request code comes back with the result to the launching activity's
        // onActivityResult.
        from.startActivityForResult(intent, 7425);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final Button accept = (Button) findViewById(R.id.accept_button);
        // Runs on every checkbox change; the null check covers a change arriving before onCreate
        // has created the adapter.
        accept.setEnabled(adapter != null && adapter.hasAllAgreementsAccepted());
    }

    public void onAcceptClicked(View v) {
        // RESULT_OK is set first; a later AccountLookupJob callback can replace it through
        // setResultCode.
        setResult(Activity.RESULT_OK);
        serviceCodeActions.onAccepted();
    }

    @Override
    public final void accept(String uri) {
        // Link rows receive this activity as their callback and open their URL in the in-app web
        // view through this method.
        SimpleWebViewActivity.startFromContext(this, uri);
    }

    @Override
    public void onBackPressed() {
        serviceCodeActions.getHostActivity();
        super.onBackPressed();
    }

    @Override
    public final JobExecutor getActiveJobExecutor() {
        return getJobExecutor();
    }

    @Override
    public final ServiceCodeResultDialog.DialogResultListener getResultListener() {
        return serviceCodeActions;
    }

    @Override
    public final void onAccepted() {
        serviceCodeActions.onAccepted();
    }

    @Override
    public final void getHostActivity() {
        serviceCodeActions.getHostActivity();
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener getListener(T job) {
        // Only AccountLookupJob gets a listener; every other job type gets null.
        if (job instanceof AccountLookupJob) {
            return new JobCallbackAdapter() {
                @Override
                public final void onResult(CancelableJob j, Object response) {
                    PopupRequest popupRequest = (PopupRequest) response;
                    // The result code is set before the helper handles the popup, so it is in
                    // place whatever the helper does next.
                    setResultCode(Activity.RESULT_OK);
                    serviceCodeActions.handleResponse(popupRequest);
                }

                @Override
                public final void onFailure(CancelableJob job, JobException error) {
                    // A failed lookup marks the result as canceled before the error is shown.
                    setResultCode(Activity.RESULT_CANCELED);
                    serviceCodeActions.showError(error, true);
                }
            };
        } else {
            return null;
        }
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String msg, boolean temporary, T job) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreements_activity);

        // Requires a launch through start(), since the AgreementsData is read only from this
        // extra.
        agreements = AgreementsData.fromStorage(DataChunkParcelable.readFromIntent(getIntent(), EXTRA_AGREEMENTS_DATA));

        // The action is created from the service code before any row or button can trigger
        // acceptance.
        serviceCodeActions.acceptAction = serviceCodeActions.createAction(agreements.serviceCode);
        if (savedInstanceState != null) {
            setResultCode(savedInstanceState.getInt(EXTRA_RESULT_CODE));
        }

        final ScreenTitle title = (ScreenTitle) findViewById(R.id.screen_title);
        title.setCaption(agreements.title);

        final List<AgreementView> items = new ArrayList<>();
        // The caption always occupies the first row, ahead of the agreement and link rows.
        items.add(new CaptionItem(agreements.message));

        final List<AgreementView> agreementItems = buildAgreementItems(savedInstanceState);
        items.addAll(agreementItems);

        adapter = new AgreementsAdapter(this, items);

        final Button button = (Button) findViewById(R.id.accept_button);
        // A fresh start keeps the button disabled until every agreement is checked; after a
        // restore the saved flag is used instead of querying the adapter.
        button.setEnabled(savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_BUTTON));
        final String buttonText = agreements.positiveButton;
        // A blank or missing label keeps the button text from the layout.
        if (Formatter.isNotBlank(buttonText)) {
            button.setText(buttonText);
        }
    }

    @Override
    protected void onServiceBound(boolean isFirst, ContextService service) {
        super.onServiceBound(isFirst, service);
        final ListView listView = (ListView) findViewById(R.id.agreements_list);

        // Runs on every bind, so the list gets the same adapter again on a rebind.
        listView.setAdapter(adapter);
        service.jobExecutor.resumeFor(this, false);
    }

    @Override
    protected void onPause() {
        final JobExecutor executor = getJobExecutor();
        // Guarded because getJobExecutor may return null here.
        if (executor != null) {
            executor.unregister(this);
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final AgreementsAdapter wrapper = adapter;

        final ArrayList<AgreementViewData> agreements = new ArrayList<>();
        // Only AGREEMENT rows are saved; the caption and link rows are rebuilt from that data on
        // restore.
        for (int i = 0; i < wrapper.getCount(); ++i) {
            final AgreementView data = wrapper.getItem(i);
            if (data != null && data.getType() == AgreementsViewType.AGREEMENT) {
                agreements.add(((AgreementItem) data).data);
            }
        }
        outState.putParcelableArrayList(EXTRA_AGREEMENTS, agreements);
        outState.putBoolean(EXTRA_BUTTON, adapter.hasAllAgreementsAccepted());
        outState.putInt(EXTRA_RESULT_CODE, resultCode);
    }

    /**
     * Builds rows either from the intent data on a fresh start or from saved AgreementViewData
     * after a restore; each agreement is followed by a link row when it has a non-blank URL.
     */
    private List<AgreementView> buildAgreementItems(Bundle savedInstanceState) {
        final List<AgreementView> items = new ArrayList<>();

        if (savedInstanceState == null) {
            for (RegulationContent agr : agreements.agreements) {
                items.add(new AgreementItem(new AgreementViewData(agr), this));

                final String url = agr.regulationUrl;
                final String title = agr.prettyUrlName;

                if (Formatter.isNotBlank(url)) {
                    // The label falls back to the URL itself: a URL with a blank prettyUrlName
                    // shows the raw URL as its text.
                    items.add(new LinkItem(url, Formatter.isNotBlank(title) ? title : url, this));
                }
            }
        } else {
            // Restored rows come from the saved AgreementViewData rather than the intent; if the
            // list is missing, no agreement rows are added.
            final List<AgreementViewData> savedAgreements = savedInstanceState.getParcelableArrayList(EXTRA_AGREEMENTS);

            if (savedAgreements != null) {
                for (AgreementViewData data : savedAgreements) {
                    items.add(new AgreementItem(data, this));

                    final String url = data.agreement.regulationUrl;
                    final String title = data.agreement.prettyUrlName;

                    if (Formatter.isNotBlank(url)) {
                        items.add(new LinkItem(url, Formatter.isNotBlank(title) ? title : url, this));
                    }
                }
            }
        }

        return items;
    }

    /**
     * Keeps the stored field and the activity's result in step so both survive a state save.
     */
    private void setResultCode(int code) {
        this.resultCode = code;
        setResult(resultCode);
    }

}
