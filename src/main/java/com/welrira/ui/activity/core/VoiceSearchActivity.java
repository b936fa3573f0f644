/*
 * Base activity that runs the voice-search flow and turns its outcome into three callbacks for
 * subclasses: a recognized phrase, a chosen saved location, or a cancel. requestVoiceSearch may
 * first show a cost prompt, startVoiceSearch launches the platform speech recognizer, and its
 * results open VoiceResultsDialog under the tag dialog. The dialog either reports back directly or
 * starts a points list whose result returns here, so onActivityResultPostService handles both
 * request codes, 3841 and 3842. When no recognizer resolves but the store intent does, the user is
 * offered an install prompt instead.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.context.ContextService;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class VoiceSearchActivity extends BaseActivity implements VoiceAvailability {

    /**
     * Built once and reused both to test whether any activity can open it and to start it from the
     * install prompt.
     */
    private final Intent voiceMarketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.voicesearch"));

    protected abstract void onVoiceResult(String query);

    protected abstract void onPointSelected(FavoriteLocation point);

    protected abstract void onVoiceCancelled();

    @Override
    protected void onServiceBound(boolean isBound, ContextService contextService) {
        super.onServiceBound(isBound, contextService);

        // A results dialog restored before the service bound has no matches yet; this hands it the
        // service so it can search saved locations and set its icons.
        VoiceResultsDialog resultsDialog = (VoiceResultsDialog) this.getFragmentManager().findFragmentByTag("dialog");
        if (resultsDialog != null) {
            resultsDialog.updateMatches(contextService);
        }
    }

    @Override
    public final void requestVoiceSearch() {
        DefaultSettingsStore registry = this.getPreferences();

        // The cost prompt appears only while it has been accepted fewer than 3 times and its text
        // is not blank; a counter of 2 still prompts, while 3 goes straight to recognition.
        boolean voiceEnabled = registry.getInt(RegistryKeys.VOICE_COST_PROMPT_COUNTER) < 3 && Formatter.isNotBlank(this.getString(R.string.voice_cost_prompt));

        if (voiceEnabled) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.voice_cost_prompt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    DefaultSettingsStore registry = VoiceSearchActivity.this.getPreferences();
                    // Only OK increments the counter; Cancel neither counts nor starts
                    // recognition, and back cannot close the prompt because it is not cancelable.
                    registry.putInt(RegistryKeys.VOICE_COST_PROMPT_COUNTER, registry.getInt(RegistryKeys.VOICE_COST_PROMPT_COUNTER) + 1);
                    VoiceSearchActivity.this.startVoiceSearch();
                }
            }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
        } else {
            this.startVoiceSearch();
        }
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Result of the points list that the dialog's More row opened; any result code other than
        // OK or CANCELED is ignored.
        case 3842: {
            switch (resultCode) {
            case Activity.RESULT_OK: {
                FavoriteLocation selectedPoint =
                        PointsListFragmentActivity.parseSelectedPoint(data).location;
                this.onPointSelected(selectedPoint);
            }
            break;
            case Activity.RESULT_CANCELED:
                this.onVoiceCancelled();
            }
        }
        break;
        case 3841: {
            switch (resultCode) {
            case Activity.RESULT_OK: {
                // The recognizer's candidate phrases fill the choice dialog; the tag dialog lets
                // onServiceBound find it again after the service binds.
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                VoiceResultsDialog.newInstance(matches).show(this.getFragmentManager(), "dialog");
            }
            break;
            case Activity.RESULT_CANCELED: {
                this.onVoiceCancelled();
            }
            break;
            }
        }
        break;
        default: {
            super.onActivityResultPostService(requestCode, resultCode, data);
        }
        }
    }

    private void startVoiceSearch() {
        // Recognition starts only if some activity resolves ACTION_RECOGNIZE_SPEECH; otherwise the
        // install prompt appears only if the store intent resolves, and if neither resolves
        // nothing happens.
        if (this.onAccepted()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks for as many as 20 alternatives, and each becomes a dialog row.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
            startActivityForResult(intent, 3841);
        } else if (this.getHostActivity()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.android_install_voice_prompt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(voiceMarketIntent);
                }
            }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    @Override
    public final boolean isVoiceAvailable() {
        // Voice counts as available when recognition can run now or can be installed, which
        // matches the two branches of startVoiceSearch.
        return this.onAccepted() || this.getHostActivity();
    }

    private boolean onAccepted() {
        return this.onSettingsRequested(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    }

    private boolean getHostActivity() {
        return this.onSettingsRequested(voiceMarketIntent);
    }

    /**
     * True when at least one activity resolves the intent; a RuntimeException from the package
     * manager leaves the result false.
     */
    private boolean onSettingsRequested(Intent requestSettings) {
        boolean result = false;

        try {
            List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(requestSettings, 0);
            result = list.size() > 0;
        } catch (RuntimeException exception) {
            if (exception.getCause() != null) {
                exception.getCause().getMessage();
            } else {
                exception.getMessage();
            }
        }

        return result;
    }
}
