/*
 * Base AppCompat activity that links every subclass to an app-wide kill broadcast and to optional
 * Facebook and AdWords reporting. onCreate registers a local-broadcast receiver for the KILL_ALL
 * action, and onDestroy unregisters that same instance, so the two must stay paired. Facebook
 * features depend on the fb_appId string resource: an empty value turns them off. The nested
 * FacebookEventTracker initialises the SDK when it is built and sends events only while its
 * activity still reports support.
 */
package com.welrira.ui.activity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ChoiceOption;
import com.welrira.services.core.IntentAction;

/**
 * Base activity that is aware of facebook.
 */
public abstract class FacebookAwareActivity extends AppCompatActivity {

    protected final String TAG = getClass().getName();
    /**
     * Kept so onDestroy can unregister exactly the receiver that onCreate created.
     */
    private BroadcastReceiver killAllReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getLocalBroadcastManager().registerReceiver(this.killAllReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                FacebookAwareActivity.this.onKillAllReceived();
            }
        }, IntentAction.KILL_ALL.getFilter());
    }

    /**
     * By default KILL_ALL simply finishes the activity; subclasses can override this to react in
     * another way.
     */
    protected void onKillAllReceived() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String fbAppId = getFacebookAppId();
        // An empty app id resource means Facebook is not configured, so no logger is created.
        if (fbAppId.length() > 0) {
            AppEventsLogger.newLogger(this, fbAppId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onPause() {
        getFacebookAppId();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.getLocalBroadcastManager().unregisterReceiver(this.killAllReceiver);

        super.onDestroy();
    }

    protected final LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    private String getFacebookAppId() {
        return getString(R.string.fb_appId);
    }

    /**
     * True when the fb_appId resource is non-empty; the tracker checks this both before creating
     * its logger and before each event.
     */
    public final boolean isFacebookSupported() {
        return getFacebookAppId().length() > 0;
    }

    protected void logAdwordsConversion(ChoiceOption selOption) {
        // Conditional Adwords logging
        if (selOption != null && AppConfig.ADWORDS_ENABLED) {
            // The chosen option supplies the conversion id, label, value and repeatable flag, in
            // the order the reporter takes them.
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                    selOption.id, selOption.label, selOption.value, selOption.repeatable);
        }
    }

    /**
     * Wraps a Facebook AppEventsLogger for one activity; the logger stays null when the activity
     * did not support Facebook at construction.
     */
    public static final class FacebookEventTracker {

        private AppEventsLogger logger;
        private FacebookAwareActivity activity;


        public FacebookEventTracker(FacebookAwareActivity activity) {
            if (activity.isFacebookSupported()) {
                // The SDK is initialised with the application context before the logger is
                // created.
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                this.logger = AppEventsLogger.newLogger(activity);
            }

            this.activity = activity;
        }

        final void logEvent(String eventName, Bundle parameters) {
            // Checking support again guards the call on logger, which is only assigned when
            // support held at construction.
            if (this.activity != null && this.activity.isFacebookSupported()) {
                this.logger.logEvent(eventName, parameters);
            }
        }

        public final void logRegistrationComplete() {
            Bundle parameters = new Bundle();
            // Logs fb_mobile_complete_registration with fb_success set to 1.
            parameters.putInt("fb_success", 1);
            this.logEvent("fb_mobile_complete_registration", parameters);
        }
    }
}
