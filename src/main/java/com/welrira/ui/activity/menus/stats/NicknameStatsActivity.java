/*
 * Shows stats and rankings only once the player's nickname is known, and asks for it otherwise.
 * When the job executor is ready and there is no nickname, a UserProfileJob fetches the profile.
 * Its listener takes the nickname from the profile or the editor, stores it and re-enters
 * onJobExecutorReady so the parent can load stats. Four views (progress, content, nicknameLayout,
 * statsRefresh) are switched so that loading, the nickname form or the refresh panel is shown.
 * Storing a typed nickname sends the same job type with a profile request, so both paths share one
 * listener.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.welrira.AppConfig;
import com.welrira.Flavor;
import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.UserProfileJob;
import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.net.protocol.errors.UserProfileResponse;
import com.welrira.net.protocol.objects.UserProfile;
import com.welrira.net.protocol.request.UserProfileRequest;
import com.welrira.services.context.ContextService;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.socialized.SocialControllerFactory;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.NicknameEditor;

public class NicknameStatsActivity extends StatsActivity implements NicknameEditor.EditorActionListener {

    /**
     * Null until it is restored from saved state or set from a non-blank profile or editor
     * nickname; whether it is null decides if onJobExecutorReady fetches the profile or loads
     * stats.
     */
    private String nickname;
    private NicknameEditor nicknameEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the nickname lets a recreated activity skip the profile fetch in
            // onJobExecutorReady.
            this.nickname = savedInstanceState.getString("extra.nickname");
        }
        this.nicknameEditor = findViewById(R.id.nickname);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.stats_layout_with_nick;
    }

    @Override
    protected final void bindData(StatsAndRankingsData statsAndRankings) {
        if (this.nickname != null) {
            super.bindData(statsAndRankings);
        }
    }

    @Override
    protected void onPause() {
        // Detaches the editor's nickname manager; onServiceBound installs a new one from
        // SocialControllerFactory.
        this.nicknameEditor.detachManager();
        super.onPause();
    }

    @Override
    protected void onServiceBound(boolean createdNow, ContextService service) {
        super.onServiceBound(createdNow, service);
        this.nicknameEditor.setNicknameManager(SocialControllerFactory.create(this, this.nicknameEditor));
        this.nicknameEditor.setEditorActionListener(NicknameStatsActivity.this);
    }

    @Override
    protected final void onJobExecutorReady(JobExecutor jobExecutor) {
        // With no nickname, this starts the profile fetch and returns without calling super, so
        // stats are not requested yet. The UserProfileJob listener calls this method again once a
        // nickname is set.
        if (this.nickname == null) {
            this.getVariantExtra();
        } else {
            // Rebinds data that arrived while bindData was skipping it, but only when the pager is
            // missing or empty, so pages already shown are not rebuilt.
            if (this.statsAndRankings != null && (this.pagerAdapter == null || !this.pagerAdapter.hasData())) {
                this.bindData(this.statsAndRankings);
            }
            super.onJobExecutorReady(jobExecutor);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra.nickname", this.nickname);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final String getSubtitle() {
        // Null before the nickname is known, or whenever AppConfig.showNickname is false.
        return AppConfig.showNickname ? this.nickname : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        if (job instanceof UserProfileJob) {
            return (JobListener<V, T>) new JobListener() {
                @Override
                public void onSuccess(CancelableJob job) {
                    // Leaves only the refresh panel visible.
                    NicknameStatsActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
                    NicknameStatsActivity.this.findViewById(R.id.content).setVisibility(View.GONE);
                    NicknameStatsActivity.this.findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
                    NicknameStatsActivity.this.findViewById(R.id.statsRefresh).setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(CancelableJob job, Object result) {
                    String userNick;
                    // The nickname is taken from the profile's nickname first, then from the
                    // editor's non-blank text, and otherwise there is none. Example: a null
                    // profile while the editor holds "pilot7" gives "pilot7".
                    UserProfileResponse profileRequest = (UserProfileResponse) result;

                    // Throws IllegalStateException when not on the main thread, so the view
                    // changes below only run there.
                    NicknameStatsActivity.this.refreshFacebookFriends();
                    UserProfile userProfile = profileRequest.getProfile();
                    if (userProfile != null) {
                        String profileEmail = userProfile.email;
                        if (Flavor.GOOGLE.orange) {
                            NicknameStatsActivity.this.nicknameEditor.setSelectedEmail(profileEmail);
                        }
                        userNick = userProfile.nickname;
                    } else if (Formatter.isNotBlank(NicknameStatsActivity.this.nicknameEditor.getNickname())) {
                        userNick = NicknameStatsActivity.this.nicknameEditor.getNickname();
                    } else {
                        userNick = null;
                    }

                    // A blank result keeps any earlier nickname instead of clearing it.
                    if (Formatter.isNotBlank(userNick)) {
                        nickname = userNick;
                    }

                    if (Formatter.isNotBlank((CharSequence) nickname)) {
                        // Re-entering onJobExecutorReady now takes the else branch and loads
                        // stats, and ASK_FOR_NICKNAME is stored as false.
                        onJobExecutorReady(getJobExecutor());
                        getPersistentPreferences().putBoolean(PersistentRegistryKeys.ASK_FOR_NICKNAME, false);
                    } else {
                        // No nickname came from any source, so only the nickname form is shown.
                        NicknameStatsActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
                        NicknameStatsActivity.this.findViewById(R.id.content).setVisibility(View.GONE);
                        NicknameStatsActivity.this.findViewById(R.id.nicknameLayout).setVisibility(View.VISIBLE);
                        NicknameStatsActivity.this.findViewById(R.id.statsRefresh).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(CancelableJob job, JobException e) {
                    if (e instanceof RemoteServiceException) {
                        ErrorResponse errorResponse = ((RemoteServiceException) e).detail;
                        // Error number 45 is shown in a dialog and the current views stay as they
                        // are. Other remote errors show a toast and the refresh panel. Failures
                        // that are not RemoteServiceException show the refresh panel.
                        if (errorResponse != null && errorResponse.getErrno() == 45) {
                            NicknameStatsActivity.this.buildHelpItems(((RemoteServiceException) e).describe(getResources()));
                        } else {
                            Toast.makeText(NicknameStatsActivity.this,
                                    ((RemoteServiceException) e).describe(NicknameStatsActivity.this.getResources()), Toast.LENGTH_LONG).show();
                            NicknameStatsActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
                            NicknameStatsActivity.this.findViewById(R.id.content).setVisibility(View.GONE);
                            NicknameStatsActivity.this.findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
                            NicknameStatsActivity.this.findViewById(R.id.statsRefresh).setVisibility(View.VISIBLE);
                        }
                    } else {
                        NicknameStatsActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
                        NicknameStatsActivity.this.findViewById(R.id.content).setVisibility(View.GONE);
                        NicknameStatsActivity.this.findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
                        NicknameStatsActivity.this.findViewById(R.id.statsRefresh).setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        return super.getListener(job);
    }

    /**
     * Does nothing; progress for this activity is the progress view that findStatsFragment shows.
     */
    @Override
    public <V, T extends CancelableJob<V>> void showProgress(String message, boolean cancelable, T job) { }

    /**
     * Leaves only the progress view visible while a UserProfileJob runs.
     */
    private void findStatsFragment() {
        NicknameStatsActivity.this.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        NicknameStatsActivity.this.findViewById(R.id.content).setVisibility(View.GONE);
        NicknameStatsActivity.this.findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
        NicknameStatsActivity.this.findViewById(R.id.statsRefresh).setVisibility(View.GONE);
    }

    /**
     * Returns only on the main looper's thread and throws IllegalStateException anywhere else,
     * including on threads with no looper, where myLooper() is null.
     */
    protected static void refreshFacebookFriends() {
        Looper myLooper = Looper.myLooper();
        if (myLooper == Looper.getMainLooper()) {
            return;
        }
        throw new IllegalStateException("You should call this only in main thread!");
    }

    @Override
    public final void onStatsRefresh() {
        this.findViewById(R.id.nicknameLayout).setVisibility(View.GONE);
        this.findViewById(R.id.content).setVisibility(View.VISIBLE);
        this.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Checks the thread, then starts a profile fetch with a UserProfileJob that has no request and
     * whose result goes to getListener, then shows progress.
     */
    private void getVariantExtra() {
        this.refreshFacebookFriends();
        this.getJobExecutor().executeFor(new UserProfileJob(), this);
        this.findStatsFragment();
    }

    public void onRefresh(View view) {
        // Clearing the editor first means a null profile cannot fall back to old editor text, so
        // the nickname form appears again.
        this.nicknameEditor.clearNickname();
        this.getVariantExtra();
    }

    public void onStoreNickClicked(View view) {
        this.refreshFacebookFriends();
        String storedNickname = this.nicknameEditor.getNickname();
        // Stops any pending check on the editor before the nickname is submitted.
        this.nicknameEditor.cancelPendingCheck();
        // An empty nickname shows the fill_nick dialog and sends nothing.
        if (Formatter.isEmpty((CharSequence) storedNickname)) {
            this.buildHelpItems(this.getResources().getString(R.string.fill_nick));
        } else {
            // The stored registration email is sent together with the typed nickname in a new
            // UserProfile.
            String newEmail = this.getPersistentPreferences().getString(PersistentRegistryKeys.REGISTRATION_EMAIL);
            UserProfile newProfile = new UserProfile(storedNickname, newEmail);

            // The reply goes through the same UserProfileJob listener; if it carries no profile,
            // the editor's nickname becomes the nickname.
            this.getJobExecutor().executeFor(new UserProfileJob(new UserProfileRequest(newProfile), null), this);
            this.findStatsFragment();
        }
    }

    /**
     * Shows a one-button alert with the given text; the OK button only closes it.
     */
    private void buildHelpItems(String which) {
        new AlertDialogBuilder(this).setMessage(which).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onNicknameEditorAction(View view) {
        // Handles the editor's action key as a store click, then hides the keyboard.
        this.onStoreNickClicked(view);
        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(this);
        softKeyboardHelper.hideKeyboard(this.nicknameEditor.nickEditor);
    }

}
