/*
 * Shows one stats section's list of received thanks, fetched through the context service's job
 * executor. onCreate looks for a fragment that the FragmentManager already holds in the container.
 * If there is one, it is shown again; if not, the progress view stays visible until onServiceBound
 * starts a ThanksJob. The listener from getListener turns the response into either a
 * ThanksListFragment or a "no details" message, and shares the fragment field with showFragment.
 * onPause unregisters this client from the executor, and onServiceBound calls resumeFor on it
 * again.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ThanksJob;
import com.welrira.net.protocol.errors.ThanksResponse;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.ScreenTitle;

public class StatsDetailsActivity extends BaseActivity implements JobClient {
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats_details_activity);

        // The caption is set only when start() received a non-blank section name; otherwise the
        // title keeps whatever the layout gives it.
        if (getIntent().hasExtra(Extras.SECTION_NAME)) {
            final ScreenTitle title = (ScreenTitle) findViewById(R.id.screen_title);
            title.setCaption(getIntent().getStringExtra(Extras.SECTION_NAME));
        }

        // After a recreation such as a rotation, the FragmentManager has restored the earlier
        // list, so this lookup is non-null and no new job runs. On a first launch it is null.
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The empty-state text stays hidden until onResult finds that the response holds no
        // thanks.
        findViewById(R.id.no_details_info).setVisibility(View.GONE);

        if (fragment != null) {
            showFragment();
        } else {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }

            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the held fragment into the container and hides the progress view. When fragment is
     * null it does nothing, so the caller must hide progress itself, as the empty branch of
     * onResult does.
     */
    final void showFragment() {
        if (fragment != null) {
            // commitAllowingStateLoss lets this run even if the job's result arrives after the
            // activity state was saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();

            // Runs the transaction now, so the fragment is in place by the time the spinner
            // disappears.
            getSupportFragmentManager().executePendingTransactions();
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onServiceBound(boolean starting, ContextService context) {
        super.onServiceBound(starting, context);
        context.jobExecutor.resumeFor(this, true);

        // Starts a fetch only when no fragment was restored. A missing DETAILS_TYPE extra falls
        // back to 1.
        if (fragment == null) {
            context.jobExecutor.executeFor(
                    new ThanksJob(getIntent().getIntExtra(Extras.DETAILS_TYPE, 1)),
                    this);
        }
    }

    @Override
    protected void onPause() {
        if (getContextService() != null && getContextService().jobExecutor != null) {
            getContextService().jobExecutor.unregister(this);
        }

        super.onPause();
    }

    /**
     * Left empty on purpose: the layout's own progress view shows loading, not a dialog.
     */
    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String keyword, boolean indeterminate, T job) {
    }

    /**
     * The unchecked cast means this listener assumes each job it receives is a ThanksJob that
     * yields a ThanksResponse.
     */
    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        //noinspection unchecked
        return (JobListener<V, T>) new JobCallback<ThanksResponse, CancelableJob<ThanksResponse>>() {
            @Override
            public final void onSuccess(CancelableJob<ThanksResponse> job) {
                finish();
            }

            @Override
            public final void onResult(CancelableJob<ThanksResponse> job, ThanksResponse result) {
                // count on the request job picks the empty-state message: 1 gives
                // no_thanks_received, and any other value gives no_stat_details.
                ThanksJob requestJob = (ThanksJob) job;
                ThanksResponse details = result;

                Fragment f = null;
                Bundle args = new Bundle();
                DataChunkParcelable[] chunks = null;

                // Each thanks builder is wrapped in a DataChunkParcelable so the array can travel
                // in the fragment's argument Bundle. With no thanks, chunks stays null and null is
                // stored under the key.
                if (details.getThanks() != null) {
                    chunks = new DataChunkParcelable[details.getThanks().length];

                    for (int i = 0; i < chunks.length; i++) {
                        chunks[i] = DataChunkParcelable.fromBuilder(details.getThanks()[i]);
                    }
                }

                args.putParcelableArray(Extras.RECEIVED_THANKS, chunks);

                // Only a null thanks array leads to the message. An empty array still builds a
                // ThanksListFragment, with zero items.
                if (details.getThanks() != null) {
                    f = Fragment.instantiate(StatsDetailsActivity.this, ThanksListFragment.class.getCanonicalName(), args);
                } else {
                    int infoResId;
                    switch (requestJob.count) {
                        case 1: // thanks received
                            infoResId = R.string.no_thanks_received;
                            break;
                        default:
                            infoResId = R.string.no_stat_details;
                            break;
                    }

                    findViewById(R.id.no_details_info).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.no_details_info)).setText(infoResId);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }

                // In the empty branch f is null, so showFragment does nothing and fragment stays
                // null.
                fragment = f;
                showFragment();
            }

            @Override
            public final void onFailure(CancelableJob<ThanksResponse> job, JobException e) {
                super.onFailure(job, e);
                finish();
            }
        };
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
     */
    public static void start(Context context, Integer detailsTypeId, String sectionName) {
        Intent intent = new Intent(context, StatsDetailsActivity.class)
                .putExtra(Extras.DETAILS_TYPE, detailsTypeId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Formatter.isNotBlank((CharSequence) sectionName)) {
            intent.putExtra(Extras.SECTION_NAME, sectionName);
        }

        context.startActivity(intent);
    }

    /**
     * Intent extra keys, plus the argument key the list fragment reads the thanks from.
     */
    private static interface Extras {
        String DETAILS_TYPE = "extra.details.type";
        String RECEIVED_THANKS = "extra.received.thanks";
        String SECTION_NAME = "extra.section.name";
    }
}
