/*
 * Shows either the EULA or the privacy policy, chosen by a mode passed in the launch intent.
 * onCreate reads the mode and sets the screen title. Once the context service is bound,
 * onServiceBound either reattaches the fragment that an earlier instance left under the tag
 * "regulations_fragment" or starts a download job for the chosen text. The job callback builds a
 * content fragment and hands it to showFragment, which hides the progress button and installs the
 * fragment under that same tag, so later bindings find it and skip the download.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.EulaJob;
import com.welrira.jobs.PrivacyPolicyJob;
import com.welrira.net.protocol.errors.EulaResponse;
import com.welrira.net.protocol.errors.PolicyResponse;
import com.welrira.services.context.ContextService;
import com.welrira.utils.Formatter;
import com.welrira.view.ProgressButton;
import com.welrira.view.ScreenTitle;

public class RegulationsInfoActivity extends BaseActivity {

    /**
     * Key for the mode extra; the class-name prefix keeps it apart from extras other screens put
     * in the same intent.
     */
    private final static String modeExtra = RegulationsInfoActivity.class.getSimpleName() + ".extra_mode";

    /**
     * Set in onCreate and read again by onRefresh, so a reload requests the same document as the
     * first load.
     */
    private Mode mode;
    ProgressButton progressButton;
    Fragment fragment;

    /**
     * Each mode carries the string resource shown as the screen title.
     */
    public enum Mode {
        EULA(R.string.my_account_show_eula_title),
        PRIVACY_POLICY(R.string.my_account_privacy_policy_title),
        ;

        final int captionRes;

        Mode(int captionRes) {
            this.captionRes = captionRes;
        }
    }

    /**
     * The mode travels as its enum name and is turned back into a Mode by valueOf in onCreate.
     */
    public static void start(Activity activity, Mode mode) {
        activity.startActivity(new Intent(activity, RegulationsInfoActivity.class)
                .putExtra(modeExtra, mode.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.regulations_info_activity);

        progressButton = (ProgressButton) findViewById(R.id.progress);

        // Without the extra the screen falls back to EULA; a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        if (getIntent().hasExtra(modeExtra)) {
            mode = Mode.valueOf(getIntent().getStringExtra(modeExtra));
        } else {
            mode = Mode.EULA;
        }

        ScreenTitle screenTitle = ((ScreenTitle) findViewById(R.id.screen_title));
        screenTitle.setCaption(mode.captionRes);
        screenTitle.setCaptionSize(R.dimen.regulations_header_size);
    }

    @Override
    protected void onServiceBound(boolean firstTime, ContextService contextService) {
        super.onServiceBound(firstTime, contextService);

        // After a recreation the fragment manager still holds the fragment added by showFragment,
        // so it is shown again instead of downloading the text a second time.
        fragment = getSupportFragmentManager().findFragmentByTag("regulations_fragment");
        if (fragment != null) {
            showFragment(fragment);
        } else {
            loadRegulations(contextService, mode);
        }
    }

    private void loadRegulations(ContextService contextService, Mode mode) {
        // With no service nothing happens, not even the progress indicator, so onRefresh before
        // binding does nothing.
        if (contextService != null) {
            this.progressButton.showProgress();
            switch (mode) {
                case PRIVACY_POLICY: {
                    PrivacyPolicyJob job = new PrivacyPolicyJob(contextService.getClientConfig(), contextService.registrationStore.secret);
                    contextService.jobExecutor.execute(new JobCallback() {
                        @Override
                        public void onResult(CancelableJob cancelableJob, Object result) {
                            PolicyResponse policyResponse = (PolicyResponse) result;
                            String jsonPrivacyPolicy = policyResponse.getJsonPolicy();
                            String plainTextPolicy = policyResponse.getPlainTextPolicy();

                            // A finishing activity skips the fragment transaction. An empty JSON
                            // policy picks RegulationsInfoFragment with the plain text; otherwise
                            // RegulationsPlainTextFragment receives the JSON text.
                            if (!isFinishing()) {
                                if (Formatter.isEmpty(jsonPrivacyPolicy)) {
                                    fragment = RegulationsInfoFragment.newInstance(plainTextPolicy);
                                } else {
                                    fragment = RegulationsPlainTextFragment.newInstance(jsonPrivacyPolicy);
                                }
                                showFragment(fragment);
                            }
                        }

                        @Override
                        public void onFailure(CancelableJob cancelableJob, JobException e) {
                            super.onFailure(cancelableJob, e);
                            // Only the progress is hidden and the button stays visible, so the
                            // user can retry through onRefresh.
                            progressButton.hideProgress();
                        }
                    }, job);
                    break;
                }
                case EULA: {
                    // Same flow as the privacy policy branch: an empty JSON EULA sends the
                    // plain-text EULA to RegulationsInfoFragment, a non-empty one goes to
                    // RegulationsPlainTextFragment.
                    EulaJob job = new EulaJob(contextService.getClientConfig(), contextService.registrationStore.secret);
                    contextService.jobExecutor.execute(new JobCallback() {
                        @Override
                        public void onResult(CancelableJob cancelableJob, Object result) {
                            EulaResponse eulaResponse = (EulaResponse) result;
                            String jsonEula = eulaResponse.getJsonEula();
                            String plainTextEula = eulaResponse.getEula();

                            if (!isFinishing()) {
                                if (Formatter.isEmpty(jsonEula)) {
                                    fragment = RegulationsInfoFragment.newInstance(plainTextEula);
                                } else {
                                    fragment = RegulationsPlainTextFragment.newInstance(jsonEula);
                                }
                                showFragment(fragment);
                            }
                        }

                        @Override
                        public void onFailure(CancelableJob cancelableJob, JobException e) {
                            super.onFailure(cancelableJob, e);
                            progressButton.hideProgress();
                        }
                    }, job);
                    break;
                }
            }
        }
    }

    final void showFragment(Fragment fragment) {
        // The button leaves the layout once content arrives; the tag used in replace is the one
        // onServiceBound looks up to reuse the fragment.
        this.progressButton.hideProgress();
        this.progressButton.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "regulations_fragment");
        transaction.commit();
    }

    public void onRefresh(View view) {
        loadRegulations(getContextService(), mode);
    }
}
