/*
 * Shows the about screen: onCreate reads this app's package info, and on the first service bind
 * the views are filled with the version, a fixed revision string, a fixed build-job label, the
 * version code and an optional ID line, and the update button is wired. Pressing update runs an
 * UpdateCheckJob through the job executor with a dialog. Its callback stores the returned URL and
 * message in preferences and, if the activity is still resumed, opens the new-version dialog or
 * shows an up-to-date toast. The licenses handler opens the acknowledgements screen.
 */
package com.welrira.ui.activity.misc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.RegistrationMode;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.UpdateCheckJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.UpdateCheckResponse;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.dialogs.NewVersionDialog;
import com.welrira.util.ChecksumFormatter;
import com.welrira.utils.Formatter;

public class AboutProgramActivity extends BaseActivity {
    /**
     * Stays null when the lookup in onCreate fails; the version line is then left as the layout
     * has it.
     */
    private PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_program);

        try {
            // A failure is swallowed so the screen still opens, which is why onServiceBound checks
            // for null before use.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
    }

    @Override
    protected void onServiceBound(boolean isFirst, ContextService service) {
        super.onServiceBound(isFirst, service);
        // Only the first bind fills the views and attaches the click listener, so a rebind does
        // not redo the work.
        if (isFirst) {
            if (packageInfo != null) {
                ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_program_version) + " " + packageInfo.versionName);
            }

            ((TextView) findViewById(R.id.about_revision)).setText("201805081225:c7b37bc:282");

            StringBuilder sb = new StringBuilder();
            
            String mail = service.registrationStore.secret;
            // The ID line is appended only when this flag is set; otherwise sb stays empty and the
            // about_id view is never made visible.
            if (RegistrationMode.EMAIL.msisdn) {
                sb.append(getString(R.string.your_id)).append(": ").append(ChecksumFormatter.formatCode(mail));
            }

            DebugLog.isEnabled();
            ((TextView) findViewById(R.id.about_job)).setText("welrira-android-release-brands");
            TextView verCodeView = (TextView) findViewById(R.id.about_ver_code);
            try {
                // A separate lookup from packageInfo, so if it fails only the version-code view is
                // hidden and the rest of the screen is unaffected.
                String verCode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                verCodeView.setText(getResources().getString(R.string.version_code) + ": " + verCode);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                verCodeView.setVisibility(View.GONE);
            }

            String additionalInfo = sb.toString();
            // Shown only when something was appended above, so blank text never makes the view
            // visible.
            if (Formatter.isNotBlank(additionalInfo)) {
                TextView tv = (TextView) findViewById(R.id.about_id);
                tv.setVisibility(View.VISIBLE);
                tv.setText(additionalInfo);
            }

            findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched before the job starts so the callback writes to this same store.
                    final DefaultSettingsStore preferences = getPreferences();
                    getJobExecutor().executeWithDialog(
                            new BaseActivity.JobCallback() {
                                @Override
                                public final void onResult(CancelableJob cancelableJob, Object response) {
                                    // The job result is cast directly, so the callback assumes
                                    // this job always answers with an UpdateCheckResponse.
                                    UpdateCheckResponse updateCheckRequest = (UpdateCheckResponse) response;
                                    String url = updateCheckRequest.getUrl();
                                    // Both values are written even when the URL is blank or null,
                                    // replacing any update info saved earlier.
                                    preferences.putString(RegistryKeys.NEW_VERSION_URL, url);
                                    preferences.putString(RegistryKeys.NEW_VERSION_MESSAGE, updateCheckRequest.getText());

                                    // Preferences are updated either way; the dialog or toast
                                    // appears only while the activity is resumed, so no UI is
                                    // shown on a screen that has left the foreground.
                                    if (getResumed()) {
                                        if (Formatter.isNotBlank(url)) {
                                            NewVersionDialog.newInstance().show(getSupportFragmentManager(), "update_dialog");
                                        } else {
                                            Toast.makeText(AboutProgramActivity.this, R.string.update_up_to_date, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            },
                            new UpdateCheckJob(getContextService().getClientConfig()),
                            AboutProgramActivity.this);
                }
            });
        }
    }

    /**
     * Takes a View to match the click-handler signature; the argument is not used.
     */
    public void onShowLicenses(View source) {
            startActivity(AcknowledgementsActivity.class);
    }

}
