/*
 * Keeps the app's record of the Facebook link in step with the SDK access token. updateLoginState
 * compares token validity with the saved loggedIn flag. On a change, it starts a ProfileFetchJob
 * when logged in, or a FacebookIdentifierJob with a null name when logged out. getListener then
 * chains a fetched profile into a FacebookIdentifierJob carrying the profile id; success records
 * lastSentIdentifier and, when verbose, shows a toast. Subclasses supply the JobExecutor, and
 * saveState/restoreState carry the three fields across recreation.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FacebookIdentifierJob;
import com.welrira.net.protocol.errors.FacebookIdentifierResponse;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.jobdialogs.JobCallbackAdapter;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;

public abstract class FacebookSessionTracker implements JobClient {
    /**
     * Used for the connection toasts and for error display in the job callbacks.
     */
    final Context context;

    /**
     * When true, jobs run behind a progress dialog and toasts are shown. Otherwise jobs run
     * silently through executeFor.
     */
    public boolean verbose;

    /**
     * Last token validity acted on; only updateLoginState changes it, and only when the token's
     * validity differs from it.
     */
    private boolean loggedIn;

    /**
     * Set only after an identifier job succeeds. A null value here after a logout job means the
     * server was told there is no identifier.
     */
    String lastSentIdentifier;

    public FacebookSessionTracker(Context context) {
        this.context = context;
    }

    /**
     * A null bundle leaves all three fields as they are. The key strings must match the ones
     * written by saveState.
     */
    public final void restoreState(Bundle savedInstanceState) {
        final String STATE_PREFIX = "FacebookSessionTracker_state.";

        if (savedInstanceState != null) {
            this.loggedIn = savedInstanceState.getBoolean(STATE_PREFIX + "logged_in");
            lastSentIdentifier = savedInstanceState.getString(STATE_PREFIX + "last_sent_identifier");
            verbose = savedInstanceState.getBoolean(STATE_PREFIX + "verbose");
        }
    }

    public abstract JobExecutor getJobExecutor();

    /**
     * Unlike cancelPending, this does not check for null, so it may only be called while
     * getJobExecutor returns an executor.
     */
    public final void refreshSession() {
        getJobExecutor().resumeFor(this, false);
    }

    /**
     * Does nothing when no executor exists.
     */
    public final void cancelPending() {
        final JobExecutor jobExecutor = getJobExecutor();
        if (jobExecutor != null)
            jobExecutor.unregister(this);
    }

    public final void saveState(Bundle outState) {
        final String STATE_PREFIX = "FacebookSessionTracker_state.";
        outState.putBoolean(STATE_PREFIX + "logged_in", loggedIn);
        outState.putString(STATE_PREFIX + "last_sent_identifier", this.lastSentIdentifier);
        outState.putBoolean(STATE_PREFIX + "verbose", this.verbose);
    }

    /**
     * Returns true only when the login state flipped and a job was submitted. For example, with
     * loggedIn false and a valid, unexpired token, it sets loggedIn to true, submits a
     * ProfileFetchJob and returns true; a second call with the same token returns false.
     */
    public final boolean updateLoginState(AccessToken accessToken, final BaseActivity activity) {
        final JobExecutor jobExecutor = getJobExecutor();

        if (jobExecutor == null)
            return false;

        // A null token counts as logged out, the same as an expired one.
        final boolean reallyLoggedIn = isTokenValid(accessToken);

        if (this.loggedIn != reallyLoggedIn) {
            // The flag changes before the job runs, so a failed job does not make the next call
            // with the same token retry.
            this.loggedIn = reallyLoggedIn;
            // Logging in first fetches the profile; logging out sends a FacebookIdentifierJob carrying a null
            // name straight away.
            final CancelableJob job = reallyLoggedIn ? new ProfileFetchJob() : new FacebookIdentifierJob(null);
            // The verbose path shows a please_wait dialog hosted by the given activity; the quiet
            // path passes no activity at all.
            if (verbose)
                jobExecutor.executeForDialog(job, this, activity, activity.getString(R.string.please_wait));
            else
                jobExecutor.executeFor(job, this);
            return true;
        } else
            return false;
    }

    /**
     * Null and expired tokens are both invalid.
     */
    public static boolean isTokenValid(AccessToken accessToken) {
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Profile fetch results chain into a FacebookIdentifierJob with the profile id, which reaches the second
     * listener. Unknown job types get no listener.
     */
    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        if (job instanceof ProfileFetchJob)
            //noinspection unchecked
            return (JobListener<V, T>) new ErrorCallback<Profile, ProfileFetchJob>() {
                @Override
                public final void onResult(ProfileFetchJob job, Profile result) {
                    // A null profile produces an identifier job with a null name, the same request
                    // the logout path sends.
                    getJobExecutor().executeFor(new FacebookIdentifierJob(result != null ? result.getId() : null), FacebookSessionTracker.this);
                }
            };
        else if (job instanceof FacebookIdentifierJob) {
            //noinspection unchecked
            return (JobListener<V, T>) new ErrorCallback<FacebookIdentifierResponse, FacebookIdentifierJob>() {
                @Override
                public final void onResult(FacebookIdentifierJob job, FacebookIdentifierResponse result) {
                    // Recorded only after the FacebookIdentifierJob succeeds, so lastSentIdentifier reflects
                    // what was actually sent.
                    lastSentIdentifier = job.name;
                    // A non-blank name gives the connected message, and a null or blank name the
                    // disconnected one.
                    showConnectionToast(lastSentIdentifier);
                }
            };
        } else
            return null;
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancelable, T job) {
    }

    /**
     * Not final, so subclasses may replace it; as written, it shows nothing unless verbose is set.
     */
    public void showConnectionToast(String name) {
        if (verbose)
            Toast.makeText(context, Formatter.isNotBlank(name) ? R.string.facebook_account_connected : R.string.facebook_account_disconnected, Toast.LENGTH_LONG).show();
    }

    /**
     * Shared failure handling for both listeners: every job failure goes to
     * ErrorResponseHandler.showError with the tracker's context, so the anonymous subclasses only
     * supply onResult.
     */
    private abstract class ErrorCallback<V, T extends CancelableJob<V>> extends JobCallbackAdapter<V, T> {
        @Override
        public final void onFailure(T job, JobException e) {
            ErrorResponseHandler.showError(e, context, false);
        }
    }
}
