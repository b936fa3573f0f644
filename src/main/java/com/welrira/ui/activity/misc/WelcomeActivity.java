/*
 * Shows a greeting screen whose title and body come from a Greeting carried in the launching
 * intent, with the body passed through Formatter.stripHtml. On back it returns RESULT_OK together
 * with an intent the caller supplied. startForResult and putMessage pack the Greeting with
 * DataChunkParcelable under EXTRA_MESSAGE, and getMessage unpacks it through Greeting.fromStorage.
 * onCreate relies on that extra being present.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.Greeting;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.Formatter;
import com.welrira.view.RegistrationLayout;

public class WelcomeActivity extends BaseActivity {

    private static final String EXTRA_MESSAGE = "extra.message";

    private static final String EXTRA_DATA = "extra.data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_welcome);
        final Greeting message = getMessage(getIntent());
        ((TextView) findViewById(R.id.welcomeTitle)).setText(message.title);
        ((TextView) findViewById(R.id.welcomeMessage)).setText(Formatter.stripHtml(message.content));
        ((RegistrationLayout) findViewById(R.id.root)).setOnBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.this.onBackClicked(v);
            }
        });
    }

    public static void startForResult(Activity activity, Greeting message, Intent data) {
        // Request code 5633 is the code the calling activity receives in onActivityResult. The
        // extra data intent is stored so that onBackClicked can hand it back as the result.
        activity.startActivityForResult(new Intent(activity, WelcomeActivity.class)
       .putExtra(EXTRA_MESSAGE, DataChunkParcelable.fromBuilder(message))
            .putExtra(EXTRA_DATA, data), 5633);
    }

    public void onBackClicked(View view) {
        // The result intent is the one startForResult put under EXTRA_DATA; getParcelableExtra
        // gives null when none was put.
        setResult(RESULT_OK, (Intent) getIntent().getParcelableExtra(EXTRA_DATA));
        finish();
    }

    public static Intent putMessage(Intent intent, Greeting message) {
        return intent.putExtra(EXTRA_MESSAGE, DataChunkParcelable.fromBuilder(message));
    }

    public static Greeting getMessage(Intent intent) {
        return Greeting.fromStorage(DataChunkParcelable.readFromIntent(intent, EXTRA_MESSAGE));
    }
}
